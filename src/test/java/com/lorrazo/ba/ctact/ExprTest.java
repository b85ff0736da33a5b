/*
 * Evaluates $[[…]] expressions through CtActEnvHelper: arithmetic, iif, comparisons and ${…}
 * variables inside plain text, and the visible_when and enable_when lines of a view's tag, read
 * against a CtDataLoader's dataMap. Running the tag commands again on the same view recomputes
 * both states from the current data.
 */
package com.lorrazo.ba.ctact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lorrazo.ba.ct.UserApp;

/** $[[…]] expressions in texts and in the visible_when / enable_when tags of views. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UserApp.class)
public class ExprTest {

    @Test
    public void expressionsInTextAndViewTags() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // (1+2)*5/2 gives 7.5, not 7, so the division is not integer division; the result is
        // spliced between the surrounding characters.
        assertEquals("共7.5件", CtActEnvHelper.checkSpecValueC(act, "共$[[(1+2)*5/2]]件"));
        // The #44 inside the quoted text comes back as a comma.
        assertEquals("a,b", CtActEnvHelper.checkSpecValueC(act, "$[[iif(1<2,'a#44b','c')]]"));
        // With no one logged in, ${USERNAME} is guest here, and the negated comparison 3>=4 is
        // true, so the whole expression is true.
        assertEquals("true", CtActEnvHelper.checkSpecValueC(act, "$[[${USERNAME}=='guest' && !(3>=4)]]"));
        assertEquals("false", CtActEnvHelper.checkSpecValueC(act, "$[[10<9]]"));

        CtDataLoader loader = new CtDataLoader();
        loader.dataMap.put("状态", "已完成");
        loader.dataMap.put("件数", "12");
        TextView v = new TextView(act);
        // The tag holds one command per line; each ${…} name is looked up in loader.dataMap.
        v.setTag("visible_when=$[[${状态}==已完成]]\nenable_when=$[[${件数}>20 || ${件数}<0]]");
        CtActEnvHelper.execViewTagInitCmd(act, v, null, loader, null);
        assertEquals(View.VISIBLE, v.getVisibility());
        // 12 is neither above 20 nor below 0, so the view is disabled while 状态 matching keeps it
        // visible.
        assertFalse(v.isEnabled());

        loader.dataMap.put("状态", "操作中");
        loader.dataMap.put("件数", "25");
        CtActEnvHelper.execViewTagInitCmd(act, v, null, loader, null);
        // A false visible_when gives GONE, not INVISIBLE, and 25 > 20 now enables the view.
        assertEquals(View.GONE, v.getVisibility());
        assertTrue(v.isEnabled());

        // a missing value reads as empty text
        loader.dataMap.remove("状态");
        v.setTag("visible_when=$[[${状态}==已完成]]");
        CtActEnvHelper.execViewTagInitCmd(act, v, null, loader, null);
        assertEquals(View.GONE, v.getVisibility());
    }
}
