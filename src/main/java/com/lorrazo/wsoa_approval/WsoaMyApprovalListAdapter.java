package com.lorrazo.wsoa_approval;

import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.fragment.pglist.CtPgListAdapter;

/**
 * Pass-through subclass; item rendering is the base adapter's.
 */
public class WsoaMyApprovalListAdapter  extends CtPgListAdapter {

    @Override
    public View getView(int itemPos, View theItemView, ViewGroup parent) {

        return super.getView(itemPos, theItemView, parent);
    }

}
