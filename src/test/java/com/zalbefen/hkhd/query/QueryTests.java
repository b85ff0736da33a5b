package com.zalbefen.hkhd.query;

import static com.zalbefen.hkhd.backend.BackendRule.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.login.CtLoginHelper;
import com.zalbefen.hkhd.main.HKHDApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import java.util.Map;

/** What the freight query tests share: waiting for the loaders, a login, the app's shared query state. */
final class QueryTests {
    /**
     * Static helpers only; nothing makes an instance.
     */
    private QueryTests() {
    }

    /** The date offset days from today, as yyyy-MM-dd (the backend data's dates are around today). */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so day(1) on the 31st is the 1st of the
        // next month.
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Locale.ROOT keeps ASCII digits whatever the default locale, so these strings compare
        // with the screens' dates.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime());
    }

    /** The results screen as the query form opens it. */
    static QueryResultActivity openResults(String startPort, String endPort, String date) {
        // The same extras the query form sends, with a fixed piece count, weight and volume, so
        // the results screen gets a complete request.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), QueryResultActivity.class)
                .putExtra("StartPort", startPort).putExtra("EndPort", endPort).putExtra("DATE", date)
                .putExtra("件数", "10").putExtra("Weight", "500").putExtra("Volume", "2.5").putExtra("PortType", "")
                .putExtra("Type", "").putExtra("No", "").putExtra("OnlyBook", "").putExtra("dataType", "json");
        // setup() runs create, start and resume, and makes the window visible, so the list exists
        // when this returns.
        return Robolectric.buildActivity(QueryResultActivity.class, i).setup().get();
    }

    /** The row of an offer in the results list, once loaded, as the list shows it. */
    static View resultRow(QueryResultActivity act, String freightId) throws Exception {
        ListView lv = (ListView) act.findViewById(android.R.id.list);
        // waitFor returns no value, so the position is looked up again below once the row is
        // there.
        waitFor(() -> rowOf(lv, "头程运价编号", freightId) >= 0);
        return lv.getAdapter().getView(rowOf(lv, "头程运价编号", freightId), null, lv);
    }

    /** What a tap on an offer's row in today's results starts: the offer detail with the row's data. */
    static Intent offerDetailIntent(String startPort, String endPort, String freightId) throws Exception {
        QueryResultActivity act = openResults(startPort, endPort, day(0));
        resultRow(act, freightId).performClick();
        // Null when the tap started nothing.
        return shadowOf(act).getNextStartedActivity();
    }

    /** The pallet sizes, photos and pallet choice live in HKHDApp's statics; each test starts without them. */
    static void freshQueryState() {
        // These statics outlive a test in the same process, so the last test's sizes, photos or
        // choice would leak in.
        HKHDApp.formatList.clear();
        HKHDApp.img_list.clear();
        HKHDApp.isTray = 0;
        // With a delay, a second tap on a view within the delay is dropped.
        CtActEnvHelper.setClickDelayTime(0);
    }

    /**
     * Logs in as the test user and fails with the loader's outcome unless the app then counts as
     * logged in.
     */
    static void login() throws Exception {
        // An array, because the callbacks below can only write through an effectively final
        // reference.
        final String[] r = new String[1];
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        CtLoginHelper.callLogin(act, "test", "test123", "", false, new CtDataLoader.OnCtDataEvent() {
            public void onDataCanceled() { r[0] = "canceled"; }
            public void onDataError(String error) { r[0] = error; }
            public void onDataLoaded(CtDataLoader dataLoader) { r[0] = "ok"; }
            public void afterFetchData() { }
        });
        // afterFetchData writes nothing, so this waits for one of the other three callbacks.
        waitFor(() -> r[0] != null);
        // The message is "canceled", the error text or "ok".
        assertTrue(r[0], UserApp.curApp().isLoggedIn());
    }

    /** Clicks the view whose ct tag is the given URL. */
    static void tap(Activity act, String tag) {
        View v = act.getWindow().getDecorView().findViewWithTag(tag);
        assertNotNull("no view tagged " + tag, v);
        assertTrue(v.performClick());
        // Runs what the click posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list position (headers counted) of the row whose field has the value, or -1. */
    static int rowOf(ListView lv, String field, String value) {
        // getCount includes header and footer rows, so positions here suit performItemClick.
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            // Header and footer rows hold no Map and are skipped; value must not be null.
            if (o instanceof Map && value.equals(TypeUtil.ObjToStrNotNull(((Map<?, ?>) o).get(field)))) return i;
        }
        return -1;
    }

    /** Taps a list row as a finger would: the list's item click with that row's id. */
    static void tapRow(ListView lv, int pos) {
        // Fails on rowOf's -1 instead of clicking a row that is not there.
        assertTrue("no such row", pos >= 0);
        // No view is passed; the listener gets only the position and id.
        lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
