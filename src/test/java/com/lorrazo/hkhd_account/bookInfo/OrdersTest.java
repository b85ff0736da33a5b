package com.lorrazo.hkhd_account.bookInfo;

import static com.lorrazo.hkhd_account.MineTestSupport.login;
import static com.lorrazo.hkhd_account.MineTestSupport.open;
import static com.lorrazo.hkhd_account.MineTestSupport.startNext;
import static com.zalbefen.hkhd.backend.BackendRule.nextStarted;
import static com.zalbefen.hkhd.backend.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.hkhd_account.R;
import com.lorrazo.hkhd_common.widget.CancelOrderDialog;
import com.lorrazo.hkhd_common.widget.SubmitBookDialog;
import com.zalbefen.hkhd.backend.BackendRule;
import com.zalbefen.hkhd.query.QueryResultActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void loggedIn() {
        // MineTestSupport.login also sets the click delay to 0, so the performClick calls in these
        // tests act at once.
        login("test", "test123");
    }

    /**
     * A tab's loaded orders as maps keyed by the server's column names, such as 状态名称 for the state
     * and 入仓号 for the entry number.
     */
    private static List<Map<String, Object>> rows(XListFragment f) {
        return f.theDataLoader.getWxDataList();
    }

    /**
     * Type picks the starting tab; as the first test checks, Operate selects tab 1.
     */
    private static OrderActivity orders(String type) throws Exception {
        final OrderActivity act = open("act://" + OrderActivity.class.getName() + "/?Type=" + type, OrderActivity.class);
        // row() only searches what is loaded, so without this wait it could fail with "no order"
        // while the list is still loading.
        waitFor(() -> rows(act.allFrag).size() == 4);
        return act;
    }

    /** The list row of the order in the given state, as the list's adapter makes it. */
    private static View row(XListFragment f, String state) {
        // Returns the first order whose state name matches, built fresh by the adapter; it is a
        // new view, not the one on screen, but the tests click its buttons directly.
        List<Map<String, Object>> l = rows(f);
        for (int i = 0; i < l.size(); i++)
            if (state.equals(l.get(i).get("状态名称")))
                return f.theListAdapter.getView(i, null, f.xListView);
        // Throws instead of returning null, so a missing state fails with its name in the message.
        throw new AssertionError("no order " + state);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersByStateInTheirTabsWithTheirActions() throws Exception {
        // The state tabs split the four orders 2, 1 and 1, which adds up to the all tab's four.
        final OrderActivity act = orders("Operate");
        TabLayout tabs = act.findViewById(R.id.tabs);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("操作中", tabs.getTabAt(1).getText().toString());
        waitFor(() -> rows(act.operateFrag).size() == 2);
        waitFor(() -> rows(act.finishFrag).size() == 1 && rows(act.cancelFrag).size() == 1);
        assertEquals("已取消", rows(act.cancelFrag).get(0).get("状态名称"));

        // A quoted order offers both cancel and confirm.
        View quoted = row(act.allFrag, "已报价");
        assertEquals(View.VISIBLE, quoted.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.VISIBLE, quoted.findViewById(R.id.btn_ensure).getVisibility());
        // A finished order has no cancel, and its confirm button becomes "order again".
        View done = row(act.allFrag, "已完成");
        assertEquals(View.GONE, done.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals("再下一单", text(done, R.id.btn_ensure));
        View waiting = row(act.allFrag, "待报价");
        assertEquals("确定预订", text(waiting, R.id.btn_ensure));
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.btn_cancel).getVisibility());

        // Copying puts a text starting with the route and the entry number on the clipboard and
        // shows a toast.
        done.findViewById(R.id.btn_copy).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().startsWith("航线：PVG-FRA\n入仓号：RC3"));
    }

    @Test
    public void anOrderOpensItsDetail() throws Exception {
        OrderActivity act = orders("Book");
        // Tapping the whole row, not a button, starts the detail screen.
        row(act.allFrag, "已报价").performClick();
        final BookDetailActivity detail = startNext(BookDetailActivity.class);
        // The detail's fields are filled after a load, so the wait is on the entry number RC2
        // appearing.
        waitFor(() -> "RC2".equals(text(detail.findViewById(android.R.id.content), R.id.tv_inputNo)));
        View v = detail.findViewById(android.R.id.content);
        assertEquals("CAN-LAX", text(v, R.id.middle_title));
        assertEquals("广州示例贸易公司", text(v, R.id.tv_custom));
        assertEquals("￥31", text(v, R.id.tv_line_cost));
        // The line cost shows ￥31 while the separate cost field stays empty.
        assertEquals("", text(v, R.id.tv_cost));
    }

    @Test
    public void cancellingWantsAReasonAndMovesTheOrderToCancelled() throws Exception {
        final OrderActivity act = orders("Cancel");
        row(act.allFrag, "已报价").findViewById(R.id.btn_cancel).performClick();
        CancelOrderDialog dlg = (CancelOrderDialog) ShadowDialog.getLatestDialog();
        // Ticking "other" without typing a reason is refused with a toast, and the dialog stays
        // open.
        dlg.findViewById(R.id.cb_reasonOther).performClick();
        dlg.findViewById(R.id.tv_ok).performClick();
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        assertTrue(dlg.isShowing());
        ((EditText) dlg.findViewById(R.id.et_inputReason)).setText("货物未备好");
        dlg.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        // The cancelled tab loaded before the cancel, so it is reloaded to get its count from 1 to
        // 2.
        act.cancelFrag.loadFirstPage(true);
        waitFor(() -> rows(act.cancelFrag).size() == 2);
        // Only RC2's row is checked; the other cancelled order has no reason to compare.
        for (Map<String, Object> m : rows(act.cancelFrag))
            if ("RC2".equals(m.get("入仓号"))) assertEquals("货物未备好", m.get("取消原因"));
    }

    @Test
    public void aDoneOrderIsQueriedAgainWithANewPort() throws Exception {
        final OrderActivity act = orders("Finish");
        row(act.allFrag, "已完成").findViewById(R.id.btn_ensure).performClick();
        // "Order again" opens the query dialog filled with the finished order's ports PVG and FRA.
        QueryDialog q = (QueryDialog) ShadowDialog.getLatestDialog();
        assertEquals("PVG", ((TextView) q.findViewById(R.id.tv_port)).getText().toString());
        assertEquals("FRA", ((TextView) q.findViewById(R.id.tv_arriveAddress)).getText().toString());
        // Tapping the start port asks for a port picker with Type Query; Robolectric only records
        // the intent, so the test builds the picker from it.
        q.findViewById(R.id.tv_port).performClick();
        Intent pick = nextStarted();
        assertEquals(HKHDCodeActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("Query", pick.getStringExtra("Type"));
        final HKHDCodeActivity codes = org.robolectric.Robolectric.buildActivity(HKHDCodeActivity.class, pick).setup().get();
        // The picker's list is loaded before a port is searched for in it.
        waitFor(() -> codes.frgWxList.theDataLoader.getWxDataList().size() > 1);
        List<Map<String, Object>> ports = codes.frgWxList.theDataLoader.getWxDataList();
        int idx = 0;
        while (!"SZX".equals(ports.get(idx).get("三字代码"))) idx++;
        ListView lv = codes.frgWxList.xListView;
        // List positions count header views first: with one header and SZX at index 2, position 3
        // is clicked.
        int pos = lv.getHeaderViewsCount() + idx;
        lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
        assertTrue(codes.isFinishing());
        // The picker's result is handed back by hand, under the intent it was started with, as the
        // system would do when it finishes.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, shadowOf(codes).getResultIntent());

        // Fetched again rather than reusing q, so the check holds for whichever dialog now shows
        // the ports.
        QueryDialog q2 = (QueryDialog) ShadowDialog.getLatestDialog();
        assertEquals("SZX", ((TextView) q2.findViewById(R.id.tv_port)).getText().toString());
        assertEquals("FRA", ((TextView) q2.findViewById(R.id.tv_arriveAddress)).getText().toString());
        // OK starts the result screen with the new start port, the unchanged end port and a weight
        // of 1000.
        q2.findViewById(R.id.tv_ok).performClick();
        Intent result = nextStarted();
        assertEquals(QueryResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("SZX", result.getStringExtra("StartPort"));
        assertEquals("FRA", result.getStringExtra("EndPort"));
        assertEquals("1000", result.getStringExtra("Weight"));
    }

    /**
     * Opens the confirm screen for the quoted order through its price dialog, which shows the
     * quoted 31; called twice, it gives two confirm screens for one order.
     */
    private ConfirmOrderActivity confirmQuoted(OrderActivity act) {
        row(act.allFrag, "已报价").findViewById(R.id.btn_ensure).performClick();
        SubmitBookDialog dlg = (SubmitBookDialog) ShadowDialog.getLatestDialog();
        assertEquals("31", ((EditText) dlg.findViewById(R.id.et_price)).getText().toString());
        dlg.findViewById(R.id.tv_ok).performClick();
        return startNext(ConfirmOrderActivity.class);
    }

    @Test
    public void aQuotedOrderIsConfirmedWithAPickup() throws Exception {
        final OrderActivity act = orders("Book");
        final ConfirmOrderActivity c = confirmQuoted(act);
        assertEquals("￥31/KG", ((TextView) c.findViewById(R.id.tv_cost)).getText().toString());
        assertEquals("￥9600.00", ((TextView) c.findViewById(R.id.tv_totalCost)).getText().toString());

        ((android.widget.Switch) c.findViewById(R.id.switch_transportServer)).setChecked(true);
        ListView lv = c.findViewById(R.id.lv_transportServer);
        View item = lv.getAdapter().getView(0, null, lv);
        ((EditText) item.findViewById(R.id.et_contact)).setText("王五");
        ((EditText) item.findViewById(R.id.et_phone)).setText("13700000000");
        // With contact and phone but no address, the submit is refused with a toast naming entry
        // 1.
        c.findViewById(R.id.btn_submitBook).performClick();
        assertEquals("提货服务，第1项的目的地为空", ShadowToast.getTextOfLatestToast());

        // the address is picked on the map: a touch there is looked up as an address
        item.findViewById(R.id.et_address).performClick();
        final Dialog map = ShadowDialog.getLatestDialog();
        assertTrue(map instanceof BaiduMapDialog);
        final View mapView = map.findViewById(R.id.mapView);
        // Until the map is laid out its width is 0, and MapTouch would tap at 10,10 instead of the
        // centre.
        waitFor(() -> mapView.getWidth() > 0);
        MapTouch.tap(mapView);
        // The address for the touched point arrives later and is written into the search field.
        waitFor(() -> ((EditText) map.findViewById(R.id.et_search)).getText().length() > 0);
        String addr = ((EditText) map.findViewById(R.id.et_search)).getText().toString();
        ((Button) map.findViewById(R.id.dialog_ok)).performClick();
        assertEquals(addr, ((EditText) item.findViewById(R.id.et_address)).getText().toString());

        c.findViewById(R.id.btn_submitBook).performClick();
        // the order goes with the one pickup entered, and no blank one beside it
        assertEquals(1, lv.getAdapter().getCount());
        // A successful submit finishes the screen, and the success toast follows.
        waitFor(c::isFinishing);
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        // The operating tab is reloaded to see RC2 now in state 已下单; the wait returns false until
        // RC2 appears there.
        act.operateFrag.loadFirstPage(true);
        waitFor(() -> {
            for (Map<String, Object> m : rows(act.operateFrag))
                if ("RC2".equals(m.get("入仓号"))) return "已下单".equals(m.get("状态名称"));
            return false;
        });
    }

    @Test
    public void aSubmitThatTheServerRefusesKeepsTheScreen() throws Exception {
        final OrderActivity act = orders("Book");
        final ConfirmOrderActivity first = confirmQuoted(act);
        // Both screens confirm the same quoted order, so the server accepts only the first.
        final ConfirmOrderActivity second = confirmQuoted(act);
        first.findViewById(R.id.btn_submitBook).performClick();
        waitFor(first::isFinishing);
        second.findViewById(R.id.btn_submitBook).performClick();
        // String.valueOf turns a null message into "null", so an alert without a message makes the
        // wait go on instead of throwing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("不能确认下单"));
        assertTrue(!second.isFinishing());
    }
}
