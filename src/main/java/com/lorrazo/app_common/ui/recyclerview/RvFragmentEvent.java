/*
 * Callback for the list fragment, adding a hook called when the adapter binds each row.
 */
package com.lorrazo.app_common.ui.recyclerview;

import com.lorrazo.fragment.pglist.CtPgListFragment;

public interface RvFragmentEvent extends CtPgListFragment.OnCtPgListFragmentEvent {
    void onAdapterBindView(BaseMapRecyclerAdapter theAdapter, BaseMapViewHolder holder, int position);
}
