/*
 * Hands a ViewPager the caller's fragments by index, in list order; the adapter keeps that list
 * object itself rather than a copy.
 */
package com.lorrazo.hkhd_account.bookInfo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面适配器：按顺序显示给定的 Fragment，标题由调用方在 TabLayout 上设置。
 */
public class FrgPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> frgList;

    public FrgPagerAdapter(FragmentManager fm, List<Fragment> frgList) {
        super(fm);
        this.frgList = frgList;
    }

    @Override
    public Fragment getItem(int position) {
        return frgList.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives no pages, so getItem is never asked for one.
        return frgList == null ? 0 : frgList.size();
    }
}
