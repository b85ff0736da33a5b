/*
 * Exercises the booking screen for one offer against the BackendRule server. setUp clears the
 * query state, signs in and writes the cargo figures into UserApp's global parameters, which the
 * booking screen reads. openBooking builds the screen from the intent a result row's button sends
 * and waits for the quote. orders reads the user's orders through the orders screen, so each test
 * compares the count before and after a save. Dialogs are found in ShadowDialog's list of shown
 * dialogs, filtered to those still showing.
 */
package com.zalbefen.hkhd.query;

import static com.zalbefen.hkhd.backend.BackendRule.waitFor;
import static com.zalbefen.hkhd.query.QueryTests.day;
import static com.zalbefen.hkhd.query.QueryTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.hkhd_account.bookInfo.OrderActivity;
import com.lorrazo.hkhd_account.bookInfo.XListFragment;
import com.lorrazo.hkhd_common.DialogBottomMenu;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;
import com.zalbefen.hkhd.main.HKHDApp;
import com.zalbefen.hkhd.widget.MessageDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Booking an offer: the quote for a flight date, the customer, the save, and a save the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        QueryTests.freshQueryState();
        QueryTests.login();
        // the cargo as the query form leaves it
        UserApp app = UserApp.curApp();
        // These figures come back in the saved order, for example the weight of 500.
        app.setGParamValue("件数", "10");
        app.setGParamValue("重量", "500");
        app.setGParamValue("体积", "2.5");
        // day(0) is today's date in the form the booking screen shows in its date field.
        app.setGParamValue("交货日期", day(0));
    }

    /** The booking screen for an offer as its row's button opens it, once the quote has loaded. */
    private BookActivity openBooking(String startPort, String endPort, String freightId) throws Exception {
        // The intent keeps offerDetailIntent's extras, and only its target is changed to
        // BookActivity.
        Intent i = QueryTests.offerDetailIntent(startPort, endPort, freightId).setClass(UserApp.curApp(), BookActivity.class);
        BookActivity act = Robolectric.buildActivity(BookActivity.class, i).setup().get();
        // The cargo kind stays empty until the quote arrives, so non-empty text marks the load as
        // done.
        waitFor(() -> text(act, R.id.tv_cargoKind).length() > 0);
        return act;
    }

    private static String text(BookActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void chooseCustomer(BookActivity act, int pos) throws Exception {
        tap(act, "cmd://choose_custom/");
        waitFor(() -> shown(DialogBottomMenu.class) != null);
        ListView lv = (ListView) shown(DialogBottomMenu.class).findViewById(R.id.lv);
        // Positions index the bottom menu's customers: 1 is the customer the first test expects
        // back with ID "2", and 0 is used in the refused save.
        lv.performItemClick(null, pos, pos);
    }

    /** The user's orders, newest first, as the orders screen's "All" tab lists them. */
    private static List<Map<String, Object>> orders() throws Exception {
        // A fresh orders screen is built on each call, so every count reflects the server's
        // current data.
        Intent i = new Intent(UserApp.curApp(), OrderActivity.class).putExtra("Type", "All");
        OrderActivity act = Robolectric.buildActivity(OrderActivity.class, i).setup().get();
        // A one-element array, because the lambda below cannot assign a local variable.
        XListFragment[] all = new XListFragment[1];
        waitFor(() -> {
            // The wait ends only once the "All" fragment has rows, so a user with no orders would
            // leave waitFor waiting.
            for (Fragment f : act.getSupportFragmentManager().getFragments())
                if (f instanceof XListFragment && "All".equals(f.getArguments().getString("type"))
                        && !((XListFragment) f).theDataLoader.getWxDataList().isEmpty())
                    all[0] = (XListFragment) f;
            return all[0] != null;
        });
        return all[0].theDataLoader.getWxDataList();
    }

    @Test
    public void aPalletBookingWithPhotosIsSavedAndShowsAmongTheOrders() throws Exception {
        // Pallet flag, one size, one photo path and an attach session stand for what the query
        // form leaves behind. The saved order and the cleanup after it are checked against these.
        HKHDApp.isTray = 1;
        Map<String, Object> size = new HashMap<>();
        size.put("len", "120"); size.put("width", "100"); size.put("height", "80"); size.put("num", "2"); size.put("unit", "CM");
        HKHDApp.formatList.add(size);
        File photo = File.createTempFile("cargo", ".jpg");
        // An empty file is enough, since only its path and existence are checked.
        new FileOutputStream(photo).close();
        HKHDApp.img_list.add(photo.getPath());
        HKHDApp.attachSessionId = TypeUtil.genCtGuid();
        // Counted before booking, so the later assert sees exactly one new order.
        int before = orders().size();

        BookActivity act = openBooking("SZX", "LAX", "F1001");
        assertEquals("普货", text(act, R.id.tv_cargoKind));
        assertEquals("SZX->LAX", text(act, R.id.tv_line_info));
        assertEquals(day(0), text(act, R.id.tv_lineTime));
        // The pallet size list shows because isTray was set to 1 above.
        assertEquals(View.VISIBLE, act.findViewById(R.id.lv_plateFormat).getVisibility());
        // The button's label depends on the offer; F1003 in the other test shows a different one.
        assertEquals("查询运价", text(act, R.id.btn_submit));

        // another flight date from the strip reloads the quote for it
        RecyclerView dates = (RecyclerView) act.findViewById(R.id.lv_date);
        // The strip offers five dates, and adapter position 2 is day(2).
        assertEquals(5, dates.getAdapter().getItemCount());
        dates.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The quote reloads asynchronously, so the wait is on the date field, not the click.
        waitFor(() -> day(2).equals(text(act, R.id.tv_lineTime)));

        tap(act, "cmd://submit/");
        // Submitting without a customer is refused with a toast before any request is sent.
        assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());
        chooseCustomer(act, 1);
        assertEquals("广州示例贸易公司", text(act, R.id.tv_customName));
        ((EditText) act.findViewById(R.id.et_remark)).setText("易碎");
        tap(act, "cmd://submit/");
        // The confirmation dialog appears only after the server accepts the save.
        waitFor(() -> shown(MessageDialog.class) != null);
        assertEquals("询价已提交，请等待报价", ShadowToast.getTextOfLatestToast());
        // the photos are tied to the inquiry, then the local copies and sizes are dropped
        waitFor(() -> HKHDApp.img_list.isEmpty());
        assertFalse(photo.exists());
        assertTrue(HKHDApp.formatList.isEmpty());

        List<Map<String, Object>> orders = orders();
        assertEquals(before + 1, orders.size());
        Map<String, Object> o = orders.get(0);
        assertEquals("F1001", o.get("头程运价编号"));
        assertEquals(day(2), o.get("航班日期"));
        // Customer ID "2" comes from the menu row chosen at position 1.
        assertEquals("2", o.get("客户ID"));
        assertEquals("待报价", o.get("状态名称"));
        assertEquals("500", o.get("重量"));
        // "1" mirrors HKHDApp.isTray set at the start.
        assertEquals("1", o.get("是否托盘"));
        assertEquals("易碎", o.get("备注"));
        // The order carries the attach session, which is what ties the uploaded photos to it.
        assertEquals(HKHDApp.attachSessionId, o.get("附件会话"));

        MessageDialog done = shown(MessageDialog.class);
        assertEquals("已提交到航线后台等待航线操作人员进行核价处理，请耐心等待",
                ((TextView) done.findViewById(R.id.message)).getText().toString());
        // Dismissing the confirmation also finishes the booking screen.
        done.findViewById(R.id.tv_no).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void aRefusedSaveIsShownAndNothingIsBooked() throws Exception {
        int before = orders().size();
        BookActivity act = openBooking("PVG", "FRA", "F1003");
        assertEquals("确定单议", text(act, R.id.btn_submit));
        chooseCustomer(act, 0);
        // Expiring sessions on the server makes the next save be refused as if the login had
        // lapsed.
        backend.getServer().expireSessions();
        tap(act, "cmd://submit/");
        waitFor(() -> error() != null);
        assertTrue(error(), error().contains("请重新登录"));
        // A refused save shows only the error dialog, never the confirmation, and keeps the screen
        // open.
        assertEquals(null, shown(MessageDialog.class));
        assertFalse(act.isFinishing());

        // Signs in again because orders() needs a live session to read the list.
        QueryTests.login();
        assertEquals(before, orders().size());
    }

    /** A dialog of the class that is showing, or null. */
    private static <T extends Dialog> T shown(Class<T> c) {
        // getShownDialogs keeps dialogs that have since been dismissed, hence the isShowing test.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (c.isInstance(d) && d.isShowing()) return c.cast(d);
        return null;
    }

    /** The message of the error dialog that is showing, or null. */
    private static String error() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && "错误".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                return String.valueOf(shadowOf((AlertDialog) d).getMessage());
        return null;
    }
}
