/*
 * Drives a CustomHistoryHelper on an activity showing the history layout. Entries are added under
 * a history type, read back into histQueries and drawn by refreshHistoryList into the
 * history_content list. The recall callback records the index it is given. The reload callback
 * repeats the read-and-redraw pair the test also calls by hand. The histType and maxCount fields
 * are set directly before adding, and an entry stored under another type must not appear in the
 * list.
 */
package com.lorrazo.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.util.helpers.QueryHistoryHelper;
import com.lorrazo.ba.util.helpers.QueryHistoryInfo;
import com.lorrazo.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomHistoryHelperTest {

    /**
     * The id is also used as the query time, so the entry with id "2" is the newer one in the
     * checks below. Param2 and param3 hold the route's two ends, which a row shows joined as
     * "from-to".
     */
    private static QueryHistoryInfo query(String id, String name, String from, String to) {
        QueryHistoryInfo q = new QueryHistoryInfo();
        q.setId(id);
        q.setName(name);
        q.setParam2(from);
        q.setParam3(to);
        q.setQueryTime(id);
        return q;
    }

    @Test
    public void historyOfOneTypeIsListedRecalledAndDeleted() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        act.setContentView(R.layout.comm_history_view);
        final List<Integer> recalled = new ArrayList<Integer>();
        final CustomHistoryHelper helper = new CustomHistoryHelper();
        helper.init(act, new QueryHistoryHelper.OnHistoryRecallEvent() {
            @Override public void onRecallHistory(int selectIndex) { recalled.add(selectIndex); }
            // Re-reads the stored entries into histQueries and redraws the list from them, so a
            // delete chosen in the dialog shows up in the adapter count.
            @Override public void onReloadHistory() {
                helper.getHistoryQueries();
                helper.refreshHistoryList(helper.histQueries);
            }
        });
        helper.histType = "SERVES_TRAIN_NUMBER";
        helper.maxCount = 10;
        helper.addNewBusQueryHist(query("1", "G101", "北京", "上海"));
        helper.addNewBusQueryHist(query("2", "D302", "广州", "深圳"));
        // another type and another city: not in this list
        helper.histType = "OTHER";
        helper.addNewBusQueryHist(query("3", "机场", "", ""));
        helper.histType = "SERVES_TRAIN_NUMBER";

        helper.getHistoryQueries();
        helper.refreshHistoryList(helper.histQueries);
        View layout = act.findViewById(R.id.history_layout);
        ListView lv = (ListView) act.findViewById(R.id.history_content);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(2, lv.getAdapter().getCount());
        // the newest first; a train query shows the route and the train number
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("D302", ((TextView) row.findViewById(R.id.textView_HistoryItemMemo)).getText().toString());
        assertEquals("广州-深圳", ((TextView) row.findViewById(R.id.textView_HistoryItemName)).getText().toString());

        // Clicking position 1 must deliver 1 to onRecallHistory, so the callback gets the clicked
        // list position unchanged.
        lv.performItemClick(row, 1, 1);
        assertEquals(1, (int) recalled.get(0));

        // long press: entry 0 of the dialog deletes all, entry n deletes history row n-1
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        // Three dialog items are expected: one delete-all entry plus one for each of the 2 history
        // rows.
        assertEquals(3, dlg.getListView().getCount());
        // Dialog item 1 deletes history row 0, the newest entry D302, leaving only G101.
        shadowOf(dlg).clickOnItem(1);
        // The delete and the reload it triggers run from posted work, so the main looper is
        // drained before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("G101", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.textView_HistoryItemMemo)).getText().toString());

        // An empty list passed to refreshHistoryList hides the whole history layout, not just the
        // rows.
        helper.histQueries.clear();
        helper.refreshHistoryList(helper.histQueries);
        assertEquals(View.GONE, layout.getVisibility());
        // The static long-click flag must be false again once the dialog choice has been handled.
        assertFalse(QueryHistoryHelper.isLongClick);
    }
}
