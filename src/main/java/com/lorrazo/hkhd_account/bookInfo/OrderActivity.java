/*
 * Runs the 我的预订 screen: a ViewPager of four XListFragments (All, Operate, Finish, Cancel) joined
 * to a fixed TabLayout. The "Type" intent extra picks the starting tab. onResume reloads the first
 * page of the selected tab on every resume except the first. Results from date and port pickers
 * are stored back into this activity's own intent and redisplayed in a QueryDialog. Its OK button
 * saves the cargo values as UserApp global params and opens a query result activity loaded by
 * class name.
 */
package com.lorrazo.hkhd_account.bookInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.hkhd_account.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends CtFragmentActivity {

    private String type;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Tab i gets names[i] and shows frgList.get(i), so this order must match the order used in
     * initClass.
     */
    private String[] names = new String[]{"全部", "操作中", "已完成", "已取消"};

    private List<Fragment> frgList = new ArrayList<>();
    /**
     * Routes CtActEnvHelper URL events to doExecUrlEx, which returns false for every URL.
     */
    CtActEnvHelper.OnCtViewUrlExecEvent urlExt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity activity, View view, String argUrl) {
            return doExecUrlEx(view, argUrl);
        }
    };
    XListFragment allFrag, operateFrag, finishFrag, cancelFrag;
    /**
     * Starts true so the first onResume, which follows onCreate, skips the reload.
     */
    private Boolean isInit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order);
        CtActEnvHelper.createCtTagUI(this, null, urlExt);

        // initIntent must run before initView, because selectCurTab switches on type.
        initIntent();
        initClass();
        initView();
    }

    private void initIntent() {
        Intent intent = getIntent();
        type = intent.getStringExtra("Type");
    }

    public void initClass() {
        allFrag = XListFragment.newInstance("All");
        operateFrag = XListFragment.newInstance("Operate");
        finishFrag = XListFragment.newInstance("Finish");
        cancelFrag = XListFragment.newInstance("Cancel");
        frgList.add(allFrag);
        frgList.add(operateFrag);
        frgList.add(finishFrag);
        frgList.add(cancelFrag);
    }

    private void initView() {
        CtActEnvHelper.setViewValue(this, "middle_title", "我的预订");
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // A limit of 4 exceeds the three off-screen pages, so all four fragments stay alive while
        // switching tabs.
        viewPager.setOffscreenPageLimit(4);
        FrgPagerAdapter adapter = new FrgPagerAdapter(getSupportFragmentManager(), frgList);
        viewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the names are applied in the
        // loop after it.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        for (int i = 0; i < names.length; i++) {
            tabLayout.getTabAt(i).setText(names[i]);
        }
        // 间距
        setTabLine(tabLayout, 15, 15);
        selectCurTab();
    }

    private void selectCurTab() {
        // "Book" or any unlisted value opens tab 0 (全部), and "Finish" opens tab 2 (已完成). The tab
        // and the pager are both set so they agree.
        int tab = 0;
        switch (type) {
            case "Book":
                tab = 0;
                break;
            case "Operate":
                tab = 1;
                break;
            case "Finish":
                tab = 2;
                break;
            case "Cancel":
                tab = 3;
                break;
            default:
                tab = 0;
        }
        tabLayout.getTabAt(tab).select();
        viewPager.setCurrentItem(tab);
    }

    /**
     * TabLayout的指示线控件为私有修饰, 需要反射获取
     */
    public void setTabLine(TabLayout tabLayout, final int marginStart, final int marginEnd) {
        try {
            // mTabStrip is looked up by name. If it is absent, the caught NoSuchFieldException
            // leaves the tabs with their default layout. The strip is read from the tabLayout
            // field, not the parameter; both are the same object here.
            Field field = tabLayout.getClass().getDeclaredField("mTabStrip");
            field.setAccessible(true);
            LinearLayout llTab = (LinearLayout) field.get(this.tabLayout);
            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Zero width with weight 1 splits the strip evenly, and the dp margins are then
                // converted to pixels on each side.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

                params.setMarginStart(TypeUtil.dip2px(this, marginStart));
                params.setMarginEnd(TypeUtil.dip2px(this, marginEnd));
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isInit) {
            if (tabLayout != null && frgList != null) {
                // The selected tab position indexes frgList directly, which relies on tabs and
                // fragments sharing one order.
                int id = tabLayout.getSelectedTabPosition();
                if (frgList.get(id) != null) {
                    ((XListFragment) frgList.get(id)).loadFirstPage(true);
                }
            }
        } else {
            isInit = false;
        }
    }


    @SuppressLint("NewApi")
    public boolean doExecUrlEx(View view, String url) {


        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, for example from a picker closed with back, changes nothing and shows no
        // dialog.
        if (data != null) {
            // 1001 returns a date, 1002 the destination code and 1003 the origin code. Each is
            // saved into this activity's intent, so earlier picks survive. For example, picking a
            // date and then an origin refills both fields.
            if (requestCode == 1001) {
                getIntent().putExtra("Date", data.getStringExtra("date"));
                showQueryDialog();
            } else if (requestCode == 1002) {
                getIntent().putExtra("EndPort", data.getStringExtra("三字代码"));
                showQueryDialog();
            } else if (requestCode == 1003) {
                getIntent().putExtra("Port", data.getStringExtra("三字代码"));
                showQueryDialog();
            }

        }
    }

    private void showQueryDialog() {
        // A new dialog is built each time and filled entirely from this activity's intent extras.
        final QueryDialog queryDialog = new QueryDialog(OrderActivity.this);
        queryDialog.setDate(getIntent().getStringExtra("Date"));
        queryDialog.setPort(getIntent().getStringExtra("Port"));
        queryDialog.setAddress(getIntent().getStringExtra("EndPort"));
        queryDialog.setWeight(getIntent().getStringExtra("Weight"));
        queryDialog.setVolume(getIntent().getStringExtra("Volume"));
        queryDialog.setNum(getIntent().getStringExtra("Num"));
        queryDialog.setOkOnclickListener(new QueryDialog.onOkOnclickListener() {
            @Override
            public void onOkClick(String startPort, String endPort, String date, String weight, String volume, String num) {
                Class<?> cls = null;
                try {
                    cls = Class.forName("com.zalbefen.hkhd.query.QueryResultActivity");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // The cargo values go into UserApp global params as well as into the intent extras
                // below.
                UserApp.curApp().setGParamValue("件数", num);
                UserApp.curApp().setGParamValue("交货日期", date);
                UserApp.curApp().setGParamValue("重量", weight);
                UserApp.curApp().setGParamValue("体积", volume);
                Intent intent = new Intent(OrderActivity.this, cls);
                intent.putExtra("StartPort", startPort);
                intent.putExtra("EndPort", endPort);
                intent.putExtra("件数", num);
                intent.putExtra("DATE", date);
                // PortType, Type, No and OnlyBook are sent as empty strings, and dataType is set
                // to json.
                intent.putExtra("PortType", "");
                intent.putExtra("Weight", weight);
                intent.putExtra("Volume", volume);
                intent.putExtra("Type", "");
                intent.putExtra("No", "");
                intent.putExtra("OnlyBook", "");
                intent.putExtra("dataType", "json");
                startActivity(intent);
                // The dialog is dismissed only after the result activity has been started.
                queryDialog.dismiss();
            }
        });
        UserApp.showDialog(queryDialog);
    }

}
