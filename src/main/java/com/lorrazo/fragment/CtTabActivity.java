package com.lorrazo.fragment;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lorrazo.ba.ctact.CtActEnvHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity with a row of tab buttons over a tab host whose pages are child activities, run by the
 * LocalActivityManager, so a tab's activity reaches its host through getParent(). The subclass
 * sets its content view, names the host view in tabHostViewName, adds one tab per button with
 * addTabInfo and calls initCtTabs. A tab's activity starts when its tab is first shown and is kept
 * while other tabs show.
 */
public class CtTabActivity extends ActivityGroup {

    /**
     * Pairs a button's view name with the activity class; the name doubles as the
     * LocalActivityManager id, so each tab keeps one activity instance.
     */
    public static class CtTabInfo {
        public String btnViewName;
        public Class<?> actClass;

        public CtTabInfo(String btnViewName, Class<?> actClass) {
            this.btnViewName = btnViewName;
            this.actClass = actClass;
        }
    }

    public String tabHostViewName = "tabhost";
    public List<CtTabInfo> tabInfos = new ArrayList<CtTabInfo>();
    /**
     * Holds the shown tab's window: the host's tabcontent frame (a TabHost has one) or else the
     * host view itself.
     */
    protected ViewGroup tabContentView;
    protected String curTabName;

    /**
     * The button's view name is also the tab's name in selectTabByName.
     */
    public void addTabInfo(String btnViewName, Class<?> actClass) {
        tabInfos.add(new CtTabInfo(btnViewName, actClass));
    }

    /**
     * Wires each tab button to its tab and shows the first tab.
     */
    public void initCtTabs() {
        View host = CtActEnvHelper.findViewOfCtName(this, tabHostViewName);
        View content = host.findViewById(android.R.id.tabcontent);
        tabContentView = (ViewGroup) (content != null ? content : host);
        // Cleared so the first selectTabByName below is not skipped as the tab already shown.
        curTabName = null;
        for (CtTabInfo tabInfo : tabInfos) {
            final String tabName = tabInfo.btnViewName;
            View btn = CtActEnvHelper.findViewOfCtName(this, tabName);
            // A button missing from the layout is skipped; its tab can still be shown by calling
            // selectTabByName.
            if (btn != null) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTabByName(tabName);
                    }
                });
            }
        }
        if (tabInfos.size() > 0)
            selectTabByName(tabInfos.get(0).btnViewName);
    }

    /**
     * Shows the tab of the named button and marks that button, and only it, as selected. A name
     * that no tab has, or the tab already shown, changes nothing.
     */
    public void selectTabByName(String btnViewName) {
        CtTabInfo selTab = null;
        for (CtTabInfo tabInfo : tabInfos) {
            // There is no break, so when names repeat the last matching tab is the one shown.
            if (tabInfo.btnViewName.equals(btnViewName))
                selTab = tabInfo;
        }
        if (selTab == null || btnViewName.equals(curTabName))
            return;
        curTabName = btnViewName;
        for (CtTabInfo tabInfo : tabInfos) {
            View btn = CtActEnvHelper.findViewOfCtName(this, tabInfo.btnViewName);
            if (btn != null)
                btn.setSelected(tabInfo == selTab);
        }
        // Starts the tab's activity the first time; later it is brought back and resumed, and the
        // activity shown before is paused.
        Window w = getLocalActivityManager().startActivity(selTab.btnViewName, new Intent(this, selTab.actClass));
        View tabView = w.getDecorView();
        // Only detaches the previous tab's window; its activity stays in the LocalActivityManager
        // and comes back on the next select.
        tabContentView.removeAllViews();
        tabContentView.addView(tabView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabView.setVisibility(View.VISIBLE);
        // With FOCUS_AFTER_DESCENDANTS the tab's own views get focus first, and the decor view
        // takes it only when none of them does.
        tabView.setFocusableInTouchMode(true);
        ((ViewGroup) tabView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        tabView.requestFocus();
    }
}
