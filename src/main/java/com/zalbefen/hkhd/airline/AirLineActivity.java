/*
 * Screen with two tabs, each showing a paged airline list fragment of a different kind. The steps
 * run in order: first the launching intent's Type is read, then the two fragments are built, then
 * the pager and tabs are wired to them. On each resume after the first, the selected tab's list
 * reloads its first page. A date returned from request 1001 is reduced to yyyyMM and stored back
 * on this activity's intent.
 */
package com.zalbefen.hkhd.airline;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.hkhd_account.bookInfo.FrgPagerAdapter;
import com.lorrazo.hkhd_common.BaseFontActivity;
import com.zalbefen.hkhd.R;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AirLineActivity extends BaseFontActivity {


    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab titles, in the same order as the fragments in frgList.
     */
    private String[] names = {"月度航线","航线任务"};

    private List<Fragment> frgList = new ArrayList<>();
    ListFragment monthAriLineFrag;
    ListFragment airLineCountFrag;

    /**
     * Starts true so the first onResume, straight after creation, skips the reload.
     */
    private Boolean isInit = true;

    private String type;
    @Override
    protected void initIntent() {
        Intent intent = getIntent();
        type = intent.getStringExtra("Type");
    }

    @Override
    protected void initClass() {
        super.initClass();
        monthAriLineFrag = ListFragment.newInstance("Month");
        airLineCountFrag = ListFragment.newInstance("Count");
        frgList.add(monthAriLineFrag);
        frgList.add(airLineCountFrag);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_air_line;
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initView() {
        CtActEnvHelper.setViewValue(this, "middle_title", "航线");
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // A limit above the page count keeps both pages alive, so switching tabs does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(4);
        FrgPagerAdapter frgPagerAdapter = new FrgPagerAdapter(getSupportFragmentManager(), frgList);
        viewPager.setAdapter(frgPagerAdapter);

        // setupWithViewPager recreates the tabs from the adapter, so titles must be set after it;
        // getTabAt(i) assumes at least as many tabs as names.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        for (int i = 0; i < names.length; i++) {
            tabLayout.getTabAt(i).setText(names[i]);
        }
        setTabLine(tabLayout, 15, 15);
    }

    /**
     * Values that match no case keep index 0, the first tab.
     */
    private void selectCurTab () {
        int idx = 0;
        switch (type) {
            case "Book":
                idx = 0;
                break;
            case "Operate":
                idx = 1;
                break;
            case "Finish":
                idx = 2;
                break;
            case "Cancel":
                idx = 3;
                break;
        }
        tabLayout.getTabAt(idx).select();
        viewPager.setCurrentItem(idx);
    }

    /**
     * Reaches the tab strip through TabLayout's private mTabStrip field by reflection; if the
     * field is missing, the error is logged and the tabs keep their layout.
     */
    public void setTabLine(TabLayout tabLayout, int leftDip, int rightDip) {
        Class<?> tabLayout1 = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout1.getDeclaredField("mTabStrip");

            tabStrip.setAccessible(true);
            LinearLayout ll_tab = null;
            try {
                // Reads from the tabLayout field, not the parameter, so both must be the same
                // object.
                ll_tab = (LinearLayout) tabStrip.get(this.tabLayout);

                for (int i = 0; i < ll_tab.getChildCount(); i++) {
                    View child = ll_tab.getChildAt(i);
                    child.setPadding(0, 0, 0, 0);
                    // Zero width with weight 1 gives each tab an equal share of the strip, less
                    // the dip margins converted to pixels.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    params.setMarginStart( TypeUtil.dip2px(this, leftDip));
                    params.setMarginEnd( TypeUtil.dip2px(this, rightDip));
                    child.setLayoutParams(params);
                    child.invalidate();
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Log.e("ContentValues", e.toString());
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            Log.e("ContentValues", e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isInit) {
            if (tabLayout != null && frgList != null) {
                int selPos = tabLayout.getSelectedTabPosition();
                if (frgList.get(selPos) != null) {
                    ((ListFragment) frgList.get(selPos)).loadFirstPage(true);
                }
            }
        } else {
            isInit = false;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1001) {
            if (data != null) {
                // The result is built from characters 0–3 and 5–6, so the input must be a
                // four-digit year, one separator, then a two-digit month.
                String s = data.getStringExtra("date");
                //转换成yyyyMM格式
                DecimalFormat df = new DecimalFormat("yyyyMM");
                StringBuilder stringBuilder = new StringBuilder();
                String s1 = s.substring(0, 4);
                String s2 = s.substring(5, 7);
                stringBuilder.append(s1).append(s2);
                UserApp.showToast(stringBuilder.toString());
                // Written to this activity's own intent, so later getIntent() calls here see DATE.
                getIntent().putExtra("DATE", stringBuilder.toString());
            }
        }
    }
}
