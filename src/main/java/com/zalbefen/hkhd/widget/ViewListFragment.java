package com.zalbefen.hkhd.widget;

import com.lorrazo.fragment.pglist.CtPgDataListLoader;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.wsoa_job.WsoaJobListAdapter;

/**
 * Paged list fragment of a screen's layout (its list URL and row layout are in the fragment tag).
 * Its rows go through a WsoaJobListAdapter, so the host screen can hand the adapter its own row
 * helper (msgViewHelper).
 */
public class ViewListFragment extends CtPgListFragment {

    @Override
    protected void doCreateLoaderAdapter() {
        // Both must be set here. The adapter has to be a WsoaJobListAdapter so screens can give it
        // their row helper.
        theDataLoader = new CtPgDataListLoader();
        theListAdapter = new WsoaJobListAdapter();
    }
}
