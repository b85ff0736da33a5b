package com.lorrazo.common.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CtListViewHelperTest {

    /** a screen that takes the URL results, as CtActivity does */
    public static class HostActivity extends Activity {
        Object result;
        String resultType;

        public void onCtUrlResult(String url, String type, Object data, View sender) {
            resultType = type;
            result = data;
        }
    }

    /**
     * Reads the item_title text inside a child row view returned by the adapter.
     */
    private static String text(View v) {
        return ((TextView) v.findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void selectItemGroupsTheListAndReturnsThePickedValue() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each itemlist entry is key=text:group, so 苹果 and 樱桃 share the group 水果; gResultName=PICK
        // names the global param the pick is written to.
        assertTrue(AppUrlManager.gotoURL(host, null,
                "app://selectitem/?itemlist={a=苹果:水果,b=啤酒:饮料,c=樱桃:水果}&gResultName=PICK&title=选一样"));
        Intent it = shadowOf(host).getNextStartedActivity();
        assertEquals(CtListViewActivity.class.getName(), it.getComponent().getClassName());
        CtListViewActivity act = Robolectric.buildActivity(CtListViewActivity.class, it).setup().get();
        assertEquals("选一样", ((TextView) act.findViewById(R.id.middle_title)).getText().toString());

        ExpandableListView lv = (ExpandableListView) act.findViewById(R.id.expandableListView);
        CtTreeViewAdapter ad = act.adapter;
        // Two groups, in order of first appearance: 水果 comes from a and 饮料 from b, while c joins
        // 水果 as its second child.
        assertEquals(2, ad.getGroupCount());
        assertEquals(" 水果", ((TextView) ad.getGroupView(0, true, null, lv)).getText().toString());
        assertEquals(" 饮料", ((TextView) ad.getGroupView(1, true, null, lv)).getText().toString());
        assertEquals("苹果", text(ad.getChildView(0, 0, false, null, lv)));
        assertEquals("樱桃", text(ad.getChildView(0, 1, true, null, lv)));
        // Both groups start expanded, which is what makes the flat positions below line up with
        // the children.
        assertTrue(lv.isGroupExpanded(0) && lv.isGroupExpanded(1));

        // flat positions: 0 水果, 1 苹果, 2 樱桃, 3 饮料, 4 啤酒
        lv.performItemClick(lv, 2, 0);
        // Flat position 2 is 樱桃, so its key c goes under PICK and its text under PICK plus _TEXT.
        assertEquals("c", UserApp.curApp().getGParamValue("PICK"));
        assertEquals("樱桃", UserApp.curApp().getGParamValue("PICK_TEXT"));
        // A pick also finishes the list screen.
        assertTrue(act.isFinishing());
    }

    @Test
    public void anEmptyListOnlyShowsItsHint() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AppUrlManager.gotoURL(host, null, "app://selectitem/?itemlist=NO_SUCH_LIST&emptyHint=没有可选项"));
        // gotoURL still returns true, but no activity is started.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("没有可选项", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectItemCommandChoosesSeveral() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        TextView field = new TextView(host);
        // The keys are 1 to 3 here, check_field=SEL names the row flag, and the TextView is passed
        // as the sender.
        assertTrue(AppUrlManager.gotoURL(host, field, "cmd://selectitem/?itemList={1=北京,2=上海,3=广州}&check_field=SEL&title=城市"));
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dlg).clickOnItem(0);
        shadowOf(dlg).clickOnItem(2);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result reaches the host only after the main looper runs the work queued by the
        // button click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("selectitem_itemlist_datalist", host.resultType);
        List<Map<String, Object>> rows = (List<Map<String, Object>>) host.result;
        // Rows keep the itemList order, and SEL_new is 1 for a checked item (0 and 2) and 0 for an
        // unchecked one; TEXT holds the shown text.
        assertEquals(1, rows.get(0).get("SEL_new"));
        assertEquals(0, rows.get(1).get("SEL_new"));
        assertEquals(1, rows.get(2).get("SEL_new"));
        assertEquals("广州", rows.get(2).get("TEXT"));
    }
}
