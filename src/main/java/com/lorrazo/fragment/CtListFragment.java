package com.lorrazo.fragment;

import android.support.v4.app.ListFragment;

/**
 * Base of the framework's list fragments, such as the paged CtPgListFragment; CtFragmentActivity
 * finds them by id.
 */
public class CtListFragment extends ListFragment {
}
