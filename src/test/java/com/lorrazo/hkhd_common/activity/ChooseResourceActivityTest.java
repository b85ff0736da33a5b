/*
 * Robolectric tests of the tree-shaped resource picker against the BackendRule backend. open
 * builds the JSON map extra the way the web page's res_select call does and starts the picker.
 * names reads the names of the rows now shown, and tapRow clicks a whole row to expand or collapse
 * it. One test expands a node, selects a child and checks the ids, names and list sent back. The
 * other picks a group in ChooseGroupActivity, hands that result back by hand, and then searches
 * the narrowed tree.
 */
package com.lorrazo.hkhd_common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.hkhd_common.R;
import com.lorrazo.hkhd_common.treelist.CommResourceNode;
import com.lorrazo.hkhd_common.treelist.TreeListViewAdapter;
import com.zalbefen.hkhd.backend.BackendRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class ChooseResourceActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void loadersRunInLine() {
        // AsyncTasks run on the calling thread, so the tree's loads finish within the calls that
        // start them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Started as CommonWebViewActivity starts it for the page's res_select call. */
    static ChooseResourceActivity open(String resTypeId) {
        Map<String, Object> map = new HashMap<>();
        map.put("res_select", "res_select");
        map.put("options", "");
        map.put("ResTypeID", resTypeId);
        // The caption becomes the picker's title, as the first test checks.
        map.put("ResCaption", "区域");
        map.put("mode", "single");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ChooseResourceActivity.class)
                .putExtra("map", TypeUtil.mapToJsonStr(map));
        ChooseResourceActivity act = Robolectric.buildActivity(ChooseResourceActivity.class, in).setup().get();
        // Delivers the loaded root nodes to the adapter before the caller reads it.
        ShadowLooper.idleMainLooper();
        return act;
    }

    /**
     * Lists only the rows shown, so children of a collapsed node are left out: 2 names before
     * expanding, 4 after.
     */
    static List<String> names(TreeListViewAdapter<CommResourceNode> adapter) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            l.add(((CommResourceNode) adapter.getItem(i)).getName());
        return l;
    }

    /** Taps the row outside its text: the tree expands or collapses it. */
    static void tapRow(ListView lv, TreeListViewAdapter<CommResourceNode> adapter, int row) {
        // The list position is offset by header views, and the row index is passed as the item id.
        lv.performItemClick(adapter.getView(row, null, lv), lv.getHeaderViewsCount() + row, row);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void expandPickAndReturn() {
        ChooseResourceActivity act = open("1");
        assertEquals("区域", ((TextView) act.findViewById(R.id.middle_title)).getText().toString());
        assertEquals(List.of("华南", "洛杉矶"), names(act.theAdapter));
        tapRow(act.xListView, act.theAdapter, 0);     // children of 华南 come from ct/res.nx?pid=1
        // Expanding row 0 inserts its two children right after it, turning 2 rows into 4.
        assertEquals(List.of("华南", "深圳", "广州", "洛杉矶"), names(act.theAdapter));

        // A click on the content part of row 2, 广州, selects it instead of expanding it and shows
        // it as selected.
        act.theAdapter.getView(2, null, act.xListView).findViewById(R.id.ll_content).performClick();
        assertEquals("广州", ((TextView) act.findViewById(R.id.tv_selected)).getText().toString());
        act.findViewById(R.id.btn_confirm).performClick();

        ShadowActivity sa = shadowOf(act);
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        // The result carries the picked node's id, 3, its name, and a list of maps for the picked
        // nodes.
        assertEquals("3", sa.getResultIntent().getStringExtra("RESIDS"));
        assertEquals("广州", sa.getResultIntent().getStringExtra("RESNAMES"));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> beans = (List<Map<String, Object>>) sa.getResultIntent().getSerializableExtra("RESULT_LIST");
        assertEquals("3", beans.get(0).get("ID"));
    }

    /** The group filter keeps the roots of the group; a search then finds nodes at any depth. */
    @Test
    public void groupFilterThenSearch() {
        ChooseResourceActivity act = open("1");
        act.findViewById(R.id.btn_filter).performClick();
        // The filter button starts the group picker for a result; the test builds it from that
        // intent.
        Intent groupIntent = shadowOf(act).getNextStartedActivityForResult().intent;
        ChooseGroupActivity groups = Robolectric.buildActivity(ChooseGroupActivity.class, groupIntent).setup().get();
        ShadowLooper.idleMainLooper();
        // The group tree starts with only its root shown, and expanding it shows 国内 and 海外.
        assertEquals(List.of("全部区域"), names(groups.theAdapter));
        tapRow(groups.listView, groups.theAdapter, 0);
        assertEquals(List.of("全部区域", "国内", "海外"), names(groups.theAdapter));
        // The single-choice control on row 1 picks 国内 and finishes the group picker with
        // RESULT_OK.
        groups.theAdapter.getView(1, null, groups.listView).findViewById(R.id.single_choice_tree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());

        // After the group result comes back, only that group's root 华南 is listed.
        shadowOf(act).receiveResult(groupIntent, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("华南"), names(act.theAdapter));

        ((EditText) act.findViewById(R.id.et_search)).setText("广");
        act.findViewById(R.id.btn_search).performClick();
        ShadowLooper.idleMainLooper();
        // The search finds 广州 even though 华南 was never expanded here.
        assertEquals(List.of("广州"), names(act.theAdapter));
    }
}
