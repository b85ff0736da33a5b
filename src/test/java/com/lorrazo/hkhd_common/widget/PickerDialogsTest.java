/*
 * Drives AirLineDialog, CalendarDialog and CancelOrderDialog over a bare Activity by clicking
 * their views, then checks what each passes to its listener. AirLineDialog is worked through the
 * DialogBottomMenu instances it opens. pickFromBottomMenu clicks a row in whichever dialog was
 * shown latest. Any AsyncTask the dialogs start runs its background part on the calling thread, so
 * idling the main looper after a click delivers its result.
 */
package com.lorrazo.hkhd_common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.hkhd_common.ChooseCalendarActivityTest;
import com.lorrazo.hkhd_common.DialogBottomMenu;
import com.lorrazo.hkhd_common.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {
    @Rule
    public BackendRule backend = new BackendRule();
    private Activity host;

    @Before
    public void setUp() {
        // AsyncTask background work runs inline instead of on a worker thread, while result
        // callbacks still go through the main looper, hence the idle calls after clicks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A plain Activity is enough as the owner context of the dialogs.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Picks the row of the bottom menu that is showing. */
    private static void pickFromBottomMenu(String name) {
        // Only the latest shown dialog is searched, so this must follow the click that opened the
        // menu.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof DialogBottomMenu);
        ListView lv = menu.findViewById(R.id.lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built from the adapter just to read its text, and rows are cast to
            // TextView.
            TextView row = (TextView) lv.getAdapter().getView(i, null, lv);
            if (row.getText().toString().equals(name)) {
                // Clicking the matching row must also dismiss the menu.
                lv.performItemClick(row, i, i);
                assertFalse(menu.isShowing());
                return;
            }
        }
        // Fails instead of returning silently when no row carries the name.
        throw new AssertionError("no row " + name);
    }

    /** As the route list uses it: a company from cvId 13923, then one of its routes from cvId 13883. */
    @Test
    public void airLineDialogPicksCompanyThenRoute() {
        // Slots for company, companyId, airline and airlineId, in the order onSubmit receives
        // them.
        final String[] got = new String[4];
        AirLineDialog dialog = new AirLineDialog(host);
        dialog.setOnOkListener(new AirLineDialog.OnOkListener() {
            public void onSubmit(String company, String companyId, String airline, String airlineId) {
                got[0] = company; got[1] = companyId; got[2] = airline; got[3] = airlineId;
            }
        });
        UserApp.showDialog(dialog);
        // Asking for a route before any company is chosen only shows a toast.
        dialog.findViewById(R.id.rl_airline).performClick();
        assertEquals("请选择航司", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.rl_company).performClick();
        // Lets the company list finish loading so its menu is showing.
        ShadowLooper.idleMainLooper();
        pickFromBottomMenu("中国南方航空");
        assertEquals("中国南方航空", ((EditText) dialog.findViewById(R.id.et_company)).getText().toString());
        dialog.findViewById(R.id.rl_airline).performClick();
        ShadowLooper.idleMainLooper();
        ListView routes = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // Only the two routes of the chosen company are offered.
        assertEquals(2, routes.getAdapter().getCount());
        pickFromBottomMenu("CAN-LAX");
        dialog.findViewById(R.id.submit).performClick();
        // The names are the ones picked above, and both ids are 2 in this data.
        assertEquals("中国南方航空,2,CAN-LAX,2", String.join(",", got));
        assertFalse(dialog.isShowing());
    }

    /** The route list asks for yyyyMM; the booking page for the default yyyy-MM-dd. */
    @Test
    public void calendarDialogFormatsTheTappedDay() throws Exception {
        CalendarDay day = ChooseCalendarActivityTest.midMonth();
        // The month is shifted by one to build the string, so month index 4 becomes 05 in yyyyMM.
        String ym = String.format("%04d%02d", day.getYear(), day.getMonth() + 1);
        final String[] got = new String[1];
        CalendarDialog dialog = new CalendarDialog(host);
        // The pattern given here decides the format of the string passed to onDateSelected.
        dialog.setOnCalendarDateSelListener("yyyyMM", new CalendarDialog.OnCalendarDateSelListener() {
            public void onDateSelected(String date) { got[0] = date; }
        });
        UserApp.showDialog(dialog);
        // The calendar lives in the dialog's own decor view, not in the activity's.
        ChooseCalendarActivityTest.tapDay(dialog.getWindow().getDecorView(), day);
        assertEquals(ym, got[0]);
        assertFalse(dialog.isShowing());

        dialog = new CalendarDialog(host);
        // No pattern is given, so the dialog falls back to its default, which is checked below as
        // yyyy-MM-dd.
        dialog.setOnCalendarDateSelListener(new CalendarDialog.OnCalendarDateSelListener() {
            public void onDateSelected(String date) { got[0] = date; }
        });
        UserApp.showDialog(dialog);
        ChooseCalendarActivityTest.tapDay(dialog.getWindow().getDecorView(), day);
        // A tap on the same day now gives the dashed full date.
        assertEquals(String.format("%04d-%02d-%02d", day.getYear(), day.getMonth() + 1, day.getDay()), got[0]);
    }

    /** As the order list uses it: a ticked reason is given; "other" needs a typed one. */
    @Test
    public void cancelOrderDialogGivesTheReason() {
        // Stays null unless the dialog accepts a reason.
        final String[] got = new String[1];
        CancelOrderDialog dialog = new CancelOrderDialog(host);
        dialog.setOkOnclickListener(new CancelOrderDialog.onOkOnclickListener() {
            public void onOkClick(String reason) { got[0] = reason; }
        });
        UserApp.showDialog(dialog);
        ((CheckBox) dialog.findViewById(R.id.cb_reasonTwo)).performClick();
        ((CheckBox) dialog.findViewById(R.id.cb_reasonOther)).performClick();
        // Ticking other unticks the earlier choice, reason two.
        assertFalse(((CheckBox) dialog.findViewById(R.id.cb_reasonTwo)).isChecked());
        dialog.findViewById(R.id.tv_ok).performClick();
        // With other ticked and no text typed, the listener is not called.
        assertNull(got[0]);
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        // The dialog stays open so the user can type a reason.
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_inputReason)).setText("客户改期");
        // With other ticked, the typed text is what gets passed on.
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals("客户改期", got[0]);
        assertFalse(dialog.isShowing());
    }
}
