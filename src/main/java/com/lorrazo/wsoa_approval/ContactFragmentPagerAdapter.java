/*
 * Serves a fixed list of fragments to a ViewPager, one page per entry in list order, with each tab
 * title taken from that fragment's "titleTag" argument.
 */
package com.lorrazo.wsoa_approval;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public  class ContactFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> listFragments;
    public ContactFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> lists) {

        super(fm);
        listFragments = lists;
    }

    @Override
    public Fragment getItem(int position) {
        return listFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list reports zero pages, so the pager never asks for an item.
        return listFragments == null ? 0 : listFragments.size() ;
    }

    @Override
    public CharSequence getPageTitle(int position){

        // Each fragment must carry an arguments Bundle; a Bundle without "titleTag" gives an empty
        // title.
        return listFragments.get(position).getArguments().getString("titleTag","");
    }


}
