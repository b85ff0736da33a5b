package com.zalbefen.hkhd.contact;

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
import com.zalbefen.hkhd.R;

import java.util.ArrayList;

/**
 * Hosts the contact screen as two tabs in a ViewPager: a department tree fragment and a colleague
 * list. The TabLayout and pager are linked so tapping a tab and swiping stay in step. Tagged view
 * URLs are routed through urlEvt into doExecUrlEx, and resume and pause are also passed to
 * BaseActivityHelper.
 */
public class WsoaContactActivity extends CtFragmentActivity {

    ContactFragmentPagerAdapter adapter;
    ViewPager viewPager ;
    TabLayout tabLayout;
    /**
     * The tab titles are used in this order: index 0 builds the department fragment and index 1
     * the colleague list.
     */
    String []tabArr = {"部门","同事"};
    private ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent()
    {
        @Override
        public boolean doExecUrl(Activity actContext, View theView, String furl) {
            // Every tagged view URL is passed to doExecUrlEx, which returns false here, so no URL
            // is handled by this activity.
            return doExecUrlEx(theView, furl);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wsoa_contact);
        // urlEvt is a field initializer, so it already exists when this call registers it.
        CtActEnvHelper.createCtTagUI(this, null, urlEvt);

        // The list is cleared before filling so the adapter always gets exactly the two fragments.
        listFragments.clear();
        listFragments.add(WsoaContactFragment2.newInstance(tabArr[0]));
        // The colleague list is created with type "1"; its title is stored through the titleTag
        // argument.
        listFragments.add(WsoaColleagueListFragment.newInstance("1",tabArr[1]));

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 1 keeps the other page alive, so with only two tabs neither fragment is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(1);
        adapter = new ContactFragmentPagerAdapter(getSupportFragmentManager(),listFragments);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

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

    protected boolean doExecUrlEx(View itemView, String eUrl) {
        return false;
    }
}
