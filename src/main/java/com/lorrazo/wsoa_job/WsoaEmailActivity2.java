/*
 * Two-tab email screen. It builds one WsosEmailListFragment per tab, with type "0" or "1", hands
 * them to a pager adapter, and links the pager to a fixed, fill-width TabLayout. Tagged views send
 * URLs through urlEvt to doExecUrlEx, which returns false for every URL.
 */
package com.lorrazo.wsoa_job;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.common.helpers.BaseActivityHelper;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.wsoa_approval.ContactFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class WsoaEmailActivity2 extends CtFragmentActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    String[] tabArr = new String[]{"收件箱", "发件箱"};
    ContactFragmentPagerAdapter adapter;
    private ArrayList<Fragment> listFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wsoa_myapproval);
        // urlEvt is declared further down, but as a field initializer it is already set when
        // onCreate runs.
        CtActEnvHelper.createCtTagUI(this, new HashMap<String, Object>(), urlEvt);
        CtActEnvHelper.setViewValue(this, "middle_title", "邮件");

        // Clearing first leaves exactly two fragments, in the same order as tabArr, which supplies
        // the tab titles.
        listFragments.clear();
        listFragments.add(WsosEmailListFragment.newInstance("0", tabArr[0]));
        listFragments.add(WsosEmailListFragment.newInstance("1", tabArr[1]));


        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of one keeps the page next to the current one alive, so with two tabs neither
        // list is torn down when switching.
        viewPager.setOffscreenPageLimit(1);


        //添加适配器，为每个标签添加文本显示
        adapter = new ContactFragmentPagerAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(adapter);

        //让TabLayout和ViewPager产生关联
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    protected boolean doExecUrlEx(View theButton, String theUrl) {
        return false;
    }

    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity theUI, View theButton, String theUrl) {
            return doExecUrlEx(theButton, theUrl);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        BaseActivityHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseActivityHelper.onPause(this);
    }
}
