/*
 * Hosts the "my approvals" screen: two WsoaMyApprovalListFragment pages, type "0" (pending) and
 * type "1" (approved), in a ViewPager tied to a fixed, full-width TabLayout. Tab labels come from
 * each fragment's title argument through ContactFragmentPagerAdapter. onCreate fills the fragment
 * list before it builds the adapter, which keeps that same list. Resume and pause are forwarded to
 * BaseActivityHelper, and URL events from the tag UI go to doExecUrlEx.
 */
package com.lorrazo.wsoa_approval;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.common.helpers.BaseActivityHelper;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.wsoa_job.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WsoaMyApprovalActivity extends CtFragmentActivity {


    ContactFragmentPagerAdapter adapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Index 0 labels the pending tab and index 1 the approved tab; each label is passed to its
     * fragment as the title.
     */
    String[] tabArr = new String[]{"待审批","已审批"};
    private ArrayList<Fragment> listFragments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_wsoa_myapproval);
        CtActEnvHelper.createCtTagUI(this,new HashMap<String, Object>(),urlEvt);
        CtActEnvHelper.setViewValue(this,"middle_title", "我的审批");
        // Clearing first ensures the adapter sees exactly the two fragments added next.
        listFragments.clear();
        listFragments.add(WsoaMyApprovalListFragment.newInstance("0",tabArr[0]));
        listFragments.add(WsoaMyApprovalListFragment.newInstance("1",tabArr[1]));

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        // A limit of 1 keeps the neighbouring page alive, so with only two tabs both fragments
        // stay created.
        viewPager.setOffscreenPageLimit(1);

        adapter = new ContactFragmentPagerAdapter(getSupportFragmentManager(),listFragments);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

    }

    /**
     * Field initializers run at construction, so urlEvt is already set when onCreate passes it to
     * createCtTagUI; it forwards each URL to doExecUrlEx without the context.
     */
    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent(){

        @Override
        public boolean doExecUrl(Activity context, View theExecView, String theExecUrl) {
            return doExecUrlEx(theExecView, theExecUrl);
        }

    };
    /**
     * Returns false for every URL; a subclass can override this to act on URLs from the tag UI.
     */
    protected boolean doExecUrlEx(View theExecView, String theExecUrl) {


        return false;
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
}
