package com.lorrazo.fragment;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.lorrazo.ba.ctact.CtActEnvHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity with a row of tab buttons over a TabHost whose pages are child activities, so a tab's
 * activity reaches its host through getParent(). The subclass sets its content view, names the
 * TabHost in tabHostViewName, adds one tab per button with addTabInfo and calls initCtTabs.
 */
public class CtTabActivity extends ActivityGroup {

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
    protected TabHost tabHost;

    /**
     * The button's view name also serves as the tab's tag, so selectTabByName takes either.
     */
    public void addTabInfo(String btnViewName, Class<?> actClass) {
        tabInfos.add(new CtTabInfo(btnViewName, actClass));
    }

    /**
     * Builds the tabs from tabInfos, wires each button to its tab and shows the first tab. Only
     * the shown tab's activity is started; the others start when first selected.
     */
    public void initCtTabs() {
        tabHost = (TabHost) CtActEnvHelper.findViewOfCtName(this, tabHostViewName);
        tabHost.setup(getLocalActivityManager());
        tabHost.clearAllTabs();
        for (CtTabInfo tabInfo : tabInfos) {
            final String tabName = tabInfo.btnViewName;
            tabHost.addTab(tabHost.newTabSpec(tabName).setIndicator(tabName)
                    .setContent(new Intent(this, tabInfo.actClass)));
            View btn = CtActEnvHelper.findViewOfCtName(this, tabName);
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
     * that no tab has changes nothing.
     */
    public void selectTabByName(String btnViewName) {
        boolean found = false;
        for (CtTabInfo tabInfo : tabInfos) {
            if (tabInfo.btnViewName.equals(btnViewName))
                found = true;
        }
        if (!found)
            return;
        for (CtTabInfo tabInfo : tabInfos) {
            View btn = CtActEnvHelper.findViewOfCtName(this, tabInfo.btnViewName);
            if (btn != null)
                btn.setSelected(tabInfo.btnViewName.equals(btnViewName));
        }
        tabHost.setCurrentTabByTag(btnViewName);
    }
}
