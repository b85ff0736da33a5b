/*
 * Drives the freight query form, built fresh in setUp after freshQueryState. Pickers are started
 * for a result: the test reads the started intent from the form's shadow, builds the picker itself
 * from it, taps a row and feeds the picker's result back with receiveResult, as pickPort does. The
 * pallet flag and sizes live in HKHDApp statics and the cargo figures in UserApp's global
 * parameters, which the asserts read directly. One test builds MainActivity to check the form as
 * its embedded first tab, where results reach the tab through the group.
 */
package com.zalbefen.hkhd.query;

import static com.zalbefen.hkhd.backend.BackendRule.waitFor;
import static com.zalbefen.hkhd.query.QueryTests.rowOf;
import static com.zalbefen.hkhd.query.QueryTests.tap;
import static com.zalbefen.hkhd.query.QueryTests.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.hkhd_common.ChooseCalendarActivity;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;
import com.zalbefen.hkhd.main.HKHDApp;
import com.lorrazo.fragment.LocalActivities;
import com.lorrazo.hkhd_account.HKHDMineActivity;
import com.zalbefen.hkhd.main.MainActivity;
import com.zalbefen.hkhd.ship.HKHDShippingSpaceActivity;
import com.zalbefen.hkhd.tool.HKHDCodeActivity;
import com.zalbefen.hkhd.tool.HKHDToolActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Tab 1, the freight query form: its pickers, the pallet sizes, the query and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class FreightQueryActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Rebuilt in setUp, so each test starts from an empty form.
     */
    private FreightQueryActivity form;

    @Before
    public void setUp() {
        QueryTests.freshQueryState();
        form = Robolectric.buildActivity(FreightQueryActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** Taps a port field, picks the airport with the code in the picker that opens, hands the choice back. */
    private <T extends Activity> T pickPort(String tag, Class<T> picker, int requestCode, String code) throws Exception {
        tap(form, tag);
        IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        // The picker intent also sits in the plain started-activities list. Clearing it keeps
        // later getNextStartedActivity checks, such as the null ones in the missing-field test,
        // from seeing it.
        shadowOf(form).clearNextStartedActivities();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        T act = Robolectric.buildActivity(picker, started.intent).setup().get();
        ListView lv = (ListView) act.findViewById(android.R.id.list);
        // rowOf returns -1 while the code is absent, so this waits until the airport list has
        // loaded that row.
        waitFor(() -> rowOf(lv, "三字代码", code) >= 0);
        tapRow(lv, rowOf(lv, "三字代码", code));
        // A picker finishes on a row tap, unlike the browse-only list opened by morePort.
        assertTrue(act.isFinishing());
        // Robolectric does not pass results between activities built separately, so the picker's
        // code and intent are handed to the form here.
        shadowOf(form).receiveResult(started.intent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
        return act;
    }

    @Test
    public void queryWithPortsDateCargoAndPalletSizes() throws Exception {
        String today = TypeUtil.getCurDateStr();
        // The current date is in yyyy-MM-dd form, so "2030-03-15" gives "03" from substring(5, 7)
        // and "15" from substring(8), shown as "03月15日".
        assertEquals(today.substring(5, 7) + "月" + today.substring(8) + "日", text(R.id.tv_time));

        // origin: the delivery places are the domestic airports, searchable
        tap(form, "cmd://startPort/");
        IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        HKHDStartCodeActivity start = Robolectric.buildActivity(HKHDStartCodeActivity.class, started.intent).setup().get();
        ListView lv = (ListView) start.findViewById(android.R.id.list);
        waitFor(() -> rowOf(lv, "三字代码", "SZX") >= 0);
        // The origin picker lists only domestic airports, so LAX has no row (-1).
        assertEquals(-1, rowOf(lv, "三字代码", "LAX"));
        start.et_search.setText("广州");
        start.search();
        // After searching, SZX drops out while CAN stays.
        waitFor(() -> rowOf(lv, "三字代码", "SZX") < 0);
        assertTrue(rowOf(lv, "三字代码", "CAN") >= 0);
        // A cancelled result leaves the form's origin unchanged before the real picks below.
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_CANCELED, null);

        // Request codes are 1002 for the origin and 1003 for the destination, while the date
        // picker uses 1001.
        pickPort("cmd://startPort/", HKHDStartCodeActivity.class, 1002, "SZX");
        assertEquals("深圳宝安国际机场", text(R.id.et_startPort));
        pickPort("cmd://endPort/", HKHDCodeActivity.class, 1003, "LAX");
        assertEquals("洛杉矶国际机场", text(R.id.et_endPort));

        tap(form, "cmd://choose_date/");
        started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ChooseCalendarActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1001, started.requestCode);
        // The calendar hands its choice back in the "date" extra as yyyy-MM-dd.
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("date", "2030-03-15"));
        assertEquals("03月15日", text(R.id.tv_time));

        ((EditText) form.findViewById(R.id.et_number)).setText("10");
        ((EditText) form.findViewById(R.id.et_weight)).setText("500");
        ((EditText) form.findViewById(R.id.et_volume)).setText("2.5");

        // pallets: the size list and its buttons show; a size is added in the dialog and can be removed
        ((RadioButton) form.findViewById(R.id.rb_tray)).performClick();
        // The pallet radio button sets the shared HKHDApp.isTray flag that the booking screen
        // reads later.
        assertEquals(1, HKHDApp.isTray);
        assertEquals(View.VISIBLE, form.findViewById(R.id.lv_plateFormat).getVisibility());
        tap(form, "cmd://addFormat/");
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.tv_ok).performClick();
        // OK with empty fields is refused with a toast and leaves the dialog open.
        assertEquals("请填写完整的规格", ShadowToast.getTextOfLatestToast());
        assertTrue(dlg.isShowing());
        ((EditText) dlg.findViewById(R.id.et_length)).setText("120");
        ((EditText) dlg.findViewById(R.id.et_width)).setText("100");
        ((EditText) dlg.findViewById(R.id.et_height)).setText("80");
        ((EditText) dlg.findViewById(R.id.et_num)).setText("2");
        dlg.findViewById(R.id.tv_ok).performClick();
        assertFalse(dlg.isShowing());
        assertEquals(1, HKHDApp.formatList.size());
        assertEquals("120", HKHDApp.formatList.get(0).get("len"));
        // No unit was entered, so the size is stored in CM.
        assertEquals("CM", HKHDApp.formatList.get(0).get("unit"));
        ListView sizes = (ListView) form.findViewById(R.id.lv_plateFormat);
        assertEquals(1, sizes.getAdapter().getCount());
        View row = sizes.getAdapter().getView(0, null, sizes);
        assertEquals("120", ((TextView) row.findViewById(R.id.format_length)).getText().toString());

        tap(form, "cmd://query/");
        // The query starts the result screen with the ports as codes, not the airport names the
        // form shows.
        Intent q = shadowOf(form).getNextStartedActivity();
        assertEquals(QueryResultActivity.class.getName(), q.getComponent().getClassName());
        assertEquals("SZX", q.getStringExtra("StartPort"));
        assertEquals("LAX", q.getStringExtra("EndPort"));
        assertEquals("2030-03-15", q.getStringExtra("DATE"));
        assertEquals("500", q.getStringExtra("Weight"));
        assertEquals("2.5", q.getStringExtra("Volume"));
        assertEquals("10", q.getStringExtra("件数"));
        // the booking screen reads the cargo from the global parameters
        assertEquals("2030-03-15", UserApp.curApp().getGParamValue("交货日期"));
        assertEquals("500", UserApp.curApp().getGParamValue("重量"));

        // The row was built before the query, and its delete button still removes the size from
        // HKHDApp.formatList.
        row.findViewById(R.id.iv_del_format).performClick();
        assertEquals(0, HKHDApp.formatList.size());
    }

    @Test
    public void isTabOneOfTheMainScreen() throws Exception {
        QueryTests.login();
        LocalActivities.enable(FreightQueryActivity.class, HKHDShippingSpaceActivity.class, HKHDToolActivity.class, HKHDMineActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup, the main screen's current child is the query form.
        Activity tab = LocalActivities.current(main);
        assertTrue(tab instanceof FreightQueryActivity);
        // a picker opened from the tab is started by the group, and its result goes back to the tab
        tap(tab, "cmd://startPort/");
        // The picker is started by the main activity, not the tab, so the result is read from the
        // group's shadow.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HKHDStartCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1002, started.requestCode);
        // as Android delivers it: to the group, addressed to the child's embedded id
        ReflectionHelpers.callInstanceMethod(main, "dispatchActivityResult",
                ClassParameter.from(String.class, ReflectionHelpers.getField(tab, "mEmbeddedID")),
                ClassParameter.from(int.class, started.requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, new Intent().putExtra("三字代码", "SZX").putExtra("机场名称", "深圳宝安国际机场")),
                ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
        // The hand-back extras carry the code and airport name a picker returns, and the tab shows
        // the name.
        assertEquals("深圳宝安国际机场", ((TextView) tab.findViewById(R.id.et_startPort)).getText().toString());
    }

    @Test
    public void aMissingFieldIsRefusedWithItsMessage() throws Exception {
        // Each pass fills one more field before querying, so pass i meets the i-th missing field.
        // For example, pass 2 has both ports and is refused for the piece count.
        String[] missing = {"请选择交货地", "请选择目的港", "请输入件数", "请输入重量", "请输入体积"};
        for (int i = 0; i < missing.length; i++) {
            if (i == 1) pickPort("cmd://startPort/", HKHDStartCodeActivity.class, 1002, "CAN");
            if (i == 2) pickPort("cmd://endPort/", HKHDCodeActivity.class, 1003, "FRA");
            if (i == 3) ((EditText) form.findViewById(R.id.et_number)).setText("3");
            if (i == 4) ((EditText) form.findViewById(R.id.et_weight)).setText("90");
            tap(form, "cmd://query/");
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
            // A refused query starts nothing, and pickPort cleared its picker intents so they
            // don't count here.
            assertNull(shadowOf(form).getNextStartedActivity());
        }
        ((EditText) form.findViewById(R.id.et_volume)).setText("0.5");
        tap(form, "cmd://query/");
        assertEquals(QueryResultActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void morePortsOpensTheAirportListForBrowsing() throws Exception {
        tap(form, "cmd://morePort/");
        // More ports is started as a plain activity, not for a result.
        Intent i = shadowOf(form).getNextStartedActivity();
        assertEquals(HKHDCodeActivity.class.getName(), i.getComponent().getClassName());
        HKHDCodeActivity more = Robolectric.buildActivity(HKHDCodeActivity.class, i).setup().get();
        assertEquals("更多目的港", ((TextView) more.findViewById(R.id.middle_title)).getText().toString());
        ListView lv = (ListView) more.findViewById(android.R.id.list);
        waitFor(() -> rowOf(lv, "三字代码", "SYD") >= 0);
        tapRow(lv, rowOf(lv, "三字代码", "SYD"));
        // In browsing mode a row tap keeps the list open instead of handing back a pick.
        assertFalse(more.isFinishing());
    }
}
