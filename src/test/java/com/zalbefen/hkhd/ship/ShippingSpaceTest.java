/*
 * Exercises the shipping-space list with AsyncTask work run inline, so a click's request has
 * finished by the time the main looper is idled. Each test opens the screen fresh and reads the
 * flight numbers from the page-list fragment's adapter. The tests check how the arrival date,
 * taken from the seven-day strip or a calendar result, and the departure location narrow the list.
 * The last test follows a row through the destination picker and the query dialog, including a
 * second trip to the picker, up to the intent that starts the freight results.
 */
package com.zalbefen.hkhd.ship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.hkhd_account.bookInfo.QueryDialog;
import com.lorrazo.hkhd_common.ChooseCalendarActivity;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.airline.AirLineActivityTest;
import com.zalbefen.hkhd.backend.BackendRule;
import com.zalbefen.hkhd.query.QueryResultActivity;
import com.zalbefen.hkhd.tool.HKHDCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Tab 2, the shipping-space list: from today on, by arrival date and departure location. */
@RunWith(RobolectricTestRunner.class)
public class ShippingSpaceTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void loadersRunInLine() {
        // Runnable::run as the executor runs each AsyncTask body on the submitting thread, which
        // is what lets assertions follow a click without waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CtActEnvHelper.setClickDelayTime(0);
    }

    @After
    public void clickDelayBack() {
        // The delay is set through a static call, so it is put back to 1000 after each test rather
        // than carried into later tests.
        CtActEnvHelper.setClickDelayTime(1000);
    }

    /**
     * Uses the same yyyy-MM-dd form as the dates the screen shows; day(0) is today.
     */
    static String day(int add) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, add);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime());
    }

    static HKHDShippingSpaceActivity open() {
        HKHDShippingSpaceActivity act = Robolectric.buildActivity(HKHDShippingSpaceActivity.class).setup().get();
        // Idling the main looper lets posted main-thread work, such as the first list load's
        // results, finish before the caller reads the screen.
        ShadowLooper.idleMainLooper();
        return act;
    }

    static CtPgListFragment list(HKHDShippingSpaceActivity act) {
        return (CtPgListFragment) act.findCtListFragmentById(R.id.frg_wxlist);
    }

    /**
     * String.valueOf turns a missing 航班号 into the text "null" instead of failing, so an unexpected
     * row still shows up in the comparison.
     */
    static List<String> flights(HKHDShippingSpaceActivity act) {
        CtPgListFragment f = list(act);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < f.theListAdapter.getCount(); i++)
            l.add(String.valueOf(f.theListAdapter.getItemMap(i).get("航班号")));
        return l;
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void spaceFromTodayOn() {
        HKHDShippingSpaceActivity act = open();
        assertEquals("仓位播报", text(act, R.id.middle_title));
        assertEquals(day(0), text(act, R.id.tv_arriveTime));
        assertEquals("-全部-", text(act, R.id.tv_port));
        // by flight date; the PVG flight of two days ago is gone
        assertEquals(List.of("CZ327", "CZ659", "LH8425", "CX5034"), flights(act));
        // Position getHeaderViewsCount() is the first data row, because the list counts its header
        // views before the data.
        ListView lv = list(act).xListView;
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view in the first row must show the route text "SZX - LAX", spaces included.
        row.findViewsWithText(found, "SZX - LAX", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void arrivalDateFromTheStripOrTheCalendar() {
        HKHDShippingSpaceActivity act = open();
        // the strip: a week from today (cvId 13863), today chosen
        GridView strip = act.findViewById(R.id.lv_date);
        assertEquals(7, strip.getAdapter().getCount());
        View first = strip.getAdapter().getView(0, null, strip);
        assertEquals(day(0), ((TextView) first.findViewById(R.id.tv_day)).getText().toString());
        // Choosing position 1 moves the date to tomorrow, which drops CZ327 from the list.
        strip.performItemClick(strip.getAdapter().getView(1, null, strip), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(day(1), act.getIntent().getStringExtra("DATE"));
        assertEquals(List.of("CZ659", "LH8425", "CX5034"), flights(act));

        // A tap on the arrival-time field opens ChooseCalendarActivity for a result. A returned
        // date two days ahead updates the field and leaves only two flights.
        act.findViewById(R.id.tv_arriveTime).performClick();
        ShadowActivity.IntentForResult cal = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ChooseCalendarActivity.class.getName(), cal.intent.getComponent().getClassName());
        assertEquals(1001, cal.requestCode);
        shadowOf(act).receiveResult(cal.intent, Activity.RESULT_OK, new Intent().putExtra("date", day(2)));
        ShadowLooper.idleMainLooper();
        assertEquals(day(2), text(act, R.id.tv_arriveTime));
        assertEquals(List.of("LH8425", "CX5034"), flights(act));
    }

    @Test
    public void departureLocationAndOneWithNoSpace() {
        HKHDShippingSpaceActivity act = open();
        // The looper is idled so the location picker is showing before AirLineActivityTest.pick
        // chooses 广州, which narrows the list to CZ659.
        act.findViewById(R.id.tv_port).performClick();
        ShadowLooper.idleMainLooper();
        AirLineActivityTest.pick("广州");
        assertEquals("广州", text(act, R.id.tv_port));
        assertEquals(List.of("CZ659"), flights(act));

        act.findViewById(R.id.tv_port).performClick();    // the locations are kept: no new request
        // Picking 上海 empties the list, and the fragment's footer then reads "暂无仓位".
        AirLineActivityTest.pick("上海");
        assertEquals(0, list(act).theListAdapter.getCount());
        assertEquals("暂无仓位", AirLineActivityTest.footer(list(act)));
    }

    /** A row asks for the destination, then the query dialog leads to the freight results. */
    @Test
    public void rowLeadsThroughTheQueryDialogToTheResults() {
        // The 目的港 global parameter set here is what the query dialog later shows as its departure
        // port.
        UserApp.curApp().setGParamValue("目的港", "SZX");
        HKHDShippingSpaceActivity act = open();
        ListView lv = list(act).xListView;
        // A click on the first data row starts HKHDCodeActivity for a result, with request code
        // 1002 and Type "Query".
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
        ShadowActivity.IntentForResult code = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(HKHDCodeActivity.class.getName(), code.intent.getComponent().getClassName());
        assertEquals(1002, code.requestCode);
        assertEquals("Query", code.intent.getStringExtra("Type"));
        // Answering that request with an airport record makes the screen show a QueryDialog filled
        // with SZX, the chosen LAX and today's date.
        shadowOf(act).receiveResult(code.intent, Activity.RESULT_OK,
                new Intent().putExtra("Id", "5").putExtra("三字代码", "LAX").putExtra("机场名称", "洛杉矶国际机场"));

        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof QueryDialog);
        assertEquals("SZX", ((TextView) d.findViewById(com.lorrazo.hkhd_account.R.id.tv_port)).getText().toString());
        assertEquals("LAX", ((TextView) d.findViewById(com.lorrazo.hkhd_account.R.id.tv_arriveAddress)).getText().toString());
        assertEquals(day(0), ((TextView) d.findViewById(com.lorrazo.hkhd_account.R.id.tv_time)).getText().toString());
        ((EditText) d.findViewById(com.lorrazo.hkhd_account.R.id.et_weight)).setText("300");
        d.findViewById(com.lorrazo.hkhd_account.R.id.tv_ok).performClick();
        // With a weight typed but no volume, OK is refused with a toast.
        assertEquals("请输入体积！", ShadowToast.getTextOfLatestToast());

        // another destination from the dialog: the picker answers this screen, which opens the
        // dialog again with what was typed
        d.findViewById(com.lorrazo.hkhd_account.R.id.tv_arriveAddress).performClick();
        // Tapping the destination closes the dialog and starts the picker again under 1002. The
        // new answer brings back a dialog that keeps the typed weight.
        assertFalse(d.isShowing());
        code = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(1002, code.requestCode);
        shadowOf(act).receiveResult(code.intent, Activity.RESULT_OK,
                new Intent().putExtra("Id", "6").putExtra("三字代码", "FRA").putExtra("机场名称", "法兰克福机场"));
        // The dialog is read again from ShadowDialog, so the checks run on the latest one shown.
        d = ShadowDialog.getLatestDialog();
        assertEquals("FRA", ((TextView) d.findViewById(com.lorrazo.hkhd_account.R.id.tv_arriveAddress)).getText().toString());
        assertEquals("300", ((EditText) d.findViewById(com.lorrazo.hkhd_account.R.id.et_weight)).getText().toString());
        ((EditText) d.findViewById(com.lorrazo.hkhd_account.R.id.et_volume)).setText("1.5");
        // Earlier started intents are cleared, so the next one read is the one started by OK.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        d.findViewById(com.lorrazo.hkhd_account.R.id.tv_ok).performClick();

        // The results intent carries the dialog's ports, date, weight and volume, and the weight
        // is also stored as the 重量 global parameter.
        Intent results = shadowOf(act).getNextStartedActivity();
        assertEquals(QueryResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("SZX", results.getStringExtra("StartPort"));
        assertEquals("FRA", results.getStringExtra("EndPort"));
        assertEquals(day(0), results.getStringExtra("DATE"));
        assertEquals("300", results.getStringExtra("Weight"));
        assertEquals("1.5", results.getStringExtra("Volume"));
        assertEquals("300", UserApp.curApp().getGParamValue("重量"));
    }
}
