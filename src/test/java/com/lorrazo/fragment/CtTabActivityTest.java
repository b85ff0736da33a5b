/*
 * Builds a SelectTabActivity subclass on the act_main layout with two tabs whose child activities
 * are empty, then checks that the tab buttons switch the shown child and that setSelectAct selects
 * a tab by its button's id name. LocalActivities.enable runs before the tab screen is built,
 * because the first child starts during onCreate. LocalActivities.current sets the child's parent,
 * so getParent answers the tab screen.
 */
package com.lorrazo.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.main.SelectTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tabs as MainActivity sets them up on act_main: tab buttons over child activities. */
@RunWith(RobolectricTestRunner.class)
public class CtTabActivityTest {
    public static class One extends Activity {
    }

    public static class Two extends Activity {
    }

    /**
     * The layout goes in first, then tabHostViewName and tabInfos are set, and initCtTabs comes
     * last because it builds the tabs from them; clearing tabInfos leaves exactly these two tabs.
     */
    public static class Tabs extends SelectTabActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.act_main);
            tabHostViewName = "cttabhost";
            tabInfos.clear();
            // The tab name is the id name of its button, as lv_tab1 matches R.id.lv_tab1 below.
            addTabInfo("lv_tab1", One.class);
            addTabInfo("lv_tab2", Two.class);
            initCtTabs();
        }
    }

    @Test
    public void tabButtonsSwitchBetweenKeptChildActivities() {
        LocalActivities.enable(One.class, Two.class);
        Tabs tabs = Robolectric.buildActivity(Tabs.class).setup().get();
        Activity one = LocalActivities.current(tabs);
        assertTrue(one instanceof One);
        assertSame(tabs, one.getParent());
        ViewGroup content = (ViewGroup) tabs.findViewById(android.R.id.tabcontent);
        // The shown child's window is the first view inside the tab content.
        assertSame(one.getWindow().getDecorView(), content.getChildAt(0));
        assertTrue(tabs.findViewById(R.id.lv_tab1).isSelected());

        tabs.findViewById(R.id.lv_tab2).performClick();
        Activity two = LocalActivities.current(tabs);
        assertTrue(two instanceof Two);
        assertSame(two.getWindow().getDecorView(), content.getChildAt(0));
        assertTrue(tabs.findViewById(R.id.lv_tab2).isSelected());
        // Only the current tab's button is selected.
        assertFalse(tabs.findViewById(R.id.lv_tab1).isSelected());

        // as HKHDToolActivity does through getParent()
        ((SelectTabActivity) two.getParent()).setSelectAct("lv_tab1");
        // Going back to lv_tab1 returns the same instance of One, not a new one.
        assertSame(one, LocalActivities.current(tabs));
        // An unknown tab name leaves the current child unchanged.
        tabs.setSelectAct("no_such_tab");
        assertSame(one, LocalActivities.current(tabs));
    }
}
