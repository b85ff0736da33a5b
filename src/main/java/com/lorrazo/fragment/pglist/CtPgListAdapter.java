package com.lorrazo.fragment.pglist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.lorrazo.ba.ctact.CtListViewAdapter;
import com.lorrazo.common.ui.indexlv.IndexableSectionHelper;

import java.util.List;
import java.util.Map;

/**
 * Adapter of a CtPgListFragment: one row per map of the loaded pages, inflated from itemLayoutId
 * and filled by CtListViewAdapter. Once setIndexableNameField is given a field, the rows are sorted
 * and grouped by the initial of that field, and the adapter is the list's section index.
 */
public class CtPgListAdapter extends CtListViewAdapter implements SectionIndexer {
    /**
     * Null means a plain list: getSections returns no sections and both position lookups return 0.
     */
    protected IndexableSectionHelper sectionHelper = null;

    public CtPgListAdapter() {
        super();
    }

    public void setIndexableNameField(String nameField) {
        if (nameField == null || nameField.length() == 0) {
            sectionHelper = null;
            return;
        }
        // Needs theAct, which CtPgListFragment sets in onAttach before initParams calls this
        // method.
        if (sectionHelper == null)
            sectionHelper = new IndexableSectionHelper(theAct);
        sectionHelper.nameField = nameField;
        // Regroups the rows already held, so the field can be changed after data has loaded.
        sectionHelper.setItemList(itemList);
    }

    @Override
    public void setItemList(List<Map<String, Object>> itemList1, boolean btAppend) {
        if (sectionHelper == null) {
            super.setItemList(itemList1, btAppend);
            return;
        }
        // Without append the rows are replaced; in both cases the whole list is regrouped, not
        // only the new rows.
        if (!btAppend)
            this.itemList.clear();
        this.itemList.addAll(itemList1);
        sectionHelper.setItemList(this.itemList);
        notifyDataSetChanged();
    }

    /**
     * Each row's map also holds its place in the list under _CTPGLIST_ITEM_INDEX, for handlers of
     * the row's commands.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> itemMap = getItemMap(position);
        // Written on every bind, so the value follows the row's current position after regrouping
        // or a reload.
        if (itemMap != null)
            itemMap.put("_CTPGLIST_ITEM_INDEX", position);
        View view = super.getView(position, convertView, parent);
        if (sectionHelper != null)
            sectionHelper.setItemViewHeader(view, position);
        return view;
    }

    @Override
    public Object[] getSections() {
        if (sectionHelper == null)
            return new Object[0];
        return sectionHelper.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionHelper == null)
            return 0;
        return sectionHelper.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionHelper == null)
            return 0;
        return sectionHelper.getSectionForPosition(position);
    }
}
