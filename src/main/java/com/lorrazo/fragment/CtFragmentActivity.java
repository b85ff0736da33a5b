package com.lorrazo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.pglist.CtPgListFragment;

/**
 * Activity that hosts CtFragment and CtListFragment instances, either from its layout or placed in
 * a container at run time.
 */
public class CtFragmentActivity extends FragmentActivity {

    /**
     * Given a "layout" extra, as act://com.lorrazo.fragment.CtFragmentActivity/?layout=name (the
     * fragment counterpart of act://ct/?layout=), shows that layout with its tags wired and loads
     * the first page of each paged list fragment in it. Without one a subclass sets its own view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String layout = getIntent().getStringExtra("layout");
        if (layout == null || layout.length() == 0)
            return;
        setContentView(AppUrlManager.getAndroidResourceIdOfURL("res://layout/" + layout));
        CtActEnvHelper.createCtTagUI(this, null, null);
        for (Fragment frg : getSupportFragmentManager().getFragments()) {
            if (frg instanceof CtPgListFragment)
                ((CtPgListFragment) frg).loadFirstPage(true);
        }
    }

    /**
     * Returns null when no fragment has the tag or the one found is not a CtFragment.
     */
    public CtFragment findCtFragmentByTag(String tag) {
        Fragment frg = getSupportFragmentManager().findFragmentByTag(tag);
        if (frg instanceof CtFragment)
            return (CtFragment) frg;
        return null;
    }

    public CtFragment findCtFragmentById(int id) {
        Fragment frg = getSupportFragmentManager().findFragmentById(id);
        if (frg instanceof CtFragment)
            return (CtFragment) frg;
        return null;
    }

    /**
     * For the list fragments of a layout; such a fragment has its views and its loader once
     * setContentView returns.
     */
    public CtListFragment findCtListFragmentById(int id) {
        Fragment frg = getSupportFragmentManager().findFragmentById(id);
        if (frg instanceof CtListFragment)
            return (CtListFragment) frg;
        return null;
    }

    /**
     * Puts the fragment into the container under the tag, in place of the one shown there.
     */
    public void replaceCtFragment(int containerId, CtFragment frg, String tag) {
        getSupportFragmentManager().beginTransaction().replace(containerId, frg, tag).commit();
    }
}
