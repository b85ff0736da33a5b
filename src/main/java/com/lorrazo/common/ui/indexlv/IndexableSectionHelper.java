/*
 * Groups list items into letter sections and serves them through SectionIndexer. setItemList must
 * run first: it sorts the items, wraps each in an ItemInfo with its sorted position and key
 * letter, and marks the first item of each new letter as that section's header. The indexer
 * methods and setItemViewHeader read these lists by position, so positions refer to the sorted
 * order, not the caller's original order.
 */
package com.lorrazo.common.ui.indexlv;

import android.content.Context;
import android.view.View;
import android.widget.SectionIndexer;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 列表分组索引（SectionIndexer）帮助类
 */
public class IndexableSectionHelper implements SectionIndexer {
    public static class SecInfo {
        String key;
        int firstPosition;
    }

    public static class ItemInfo {
        String sectionKey;
        int sectionIndex;
        int position;
        boolean isHeader;
        Object item;
    }

    public String groupHeaderView = "groupItemHeader";
    protected List<SecInfo> mSections = new ArrayList<SecInfo>();
    protected List<ItemInfo> itemList = new ArrayList<ItemInfo>();
    public String nameField = "NAME";
    protected Context theCtx;

    public IndexableSectionHelper(Context ctx) {
        theCtx = ctx;
    }

    public void setItemList(List itemList) {
        this.itemList.clear();
        this.mSections.clear();
        // Sorts the caller's own list in place, so the passed list is reordered too; keys are
        // recomputed on every comparison.
        Collections.sort(itemList, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return getIndexKey(lhs).compareTo(getIndexKey(rhs));
            }
        });
        int i = 0;
        for (Object obj : itemList) {
            String s = getIndexKey(obj).substring(0, 1);
            ItemInfo iif = new ItemInfo();
            iif.sectionKey = s;
            iif.position = i;
            iif.item = obj;
            this.itemList.add(iif);
            i++;
        }
        // Sorted input keeps each letter's items together. For example, keys "#9", "AB", "AC" and
        // "B" give sections "#", "A" and "B", with headers at positions 0, 1 and 3.
        for (ItemInfo iif: this.itemList) {
            String sk = iif.sectionKey;
            int j = 0;
            boolean hasSdk = false;
            for (SecInfo ss : this.mSections) {
                if (ss.key.equals(sk)) {
                    iif.sectionIndex = j;
                    iif.isHeader = false;
                    hasSdk = true;
                    break;
                }
                j++;
            }
            if (!hasSdk) {
                SecInfo ss = new SecInfo();
                ss.key = sk;
                ss.firstPosition = iif.position;
                mSections.add(ss);
                iif.sectionIndex = this.mSections.size()-1;
                iif.isHeader = true;
            }
        }
    }


    /**
     * Builds a key whose first character is A to Z or '#'. A null or empty value becomes "#", and
     * the text is upper-cased. The first character's pinyin initial is prefixed when it differs
     * from that character, and '#' is prefixed when the result still does not start with A to Z.
     */
    public String getIndexKey(Object obj) {
        String s = null;
        // Map items are keyed by their nameField entry; any other item is keyed by its string
        // form.
        if (obj instanceof Map) {
            s = TypeUtil.ObjectToString(TypeUtil.CastToMap_SO(obj).get(nameField));
        } else {
            s = TypeUtil.ObjectToString(obj);
        }
        if (s == null || s.length()==0)  s="#";
        s = s.toUpperCase();
        String sFirstChar = s.substring(0,1);
        String py = HanziToPinyin.getPinYinEx(sFirstChar, false, true);
        if (py.length() > 1) py= py.substring(0, 1);
        py = py.toUpperCase();
        if (!py.equals(sFirstChar)) {
            s = py + s;
        }
        char c = s.charAt(0);
        if (c < 'A' || c > 'Z') s = "#" + s;
        return s;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < itemList.size(); j++) {
                if (StringMatcher.match(String.valueOf(itemList.get(j).sectionKey.charAt(0)), String.valueOf(mSections.get(i).key.charAt(0)))) {
                    return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return itemList.get(position).sectionIndex;
    }

    @Override
    public Object[] getSections() {
        String[] s = new String[mSections.size()];
        for (int i = 0; i < mSections.size(); i++) {
            s[i] = String.valueOf(mSections.get(i).key);
        }
        return s;
    }

    public boolean isSectionHeader(int pos) {
        return itemList.get(pos).isHeader;
    }

    /**
     * Shows the subview named by groupHeaderView only on a section's first item and sets its text
     * to the section letter; a null view or a missing subview is left as it is.
     */
    public void setItemViewHeader(View view, int pos) {
        if (view == null) return;
        View itemView = CtActEnvHelper.findSubviewOfCtName(view, groupHeaderView);
        if (itemView == null) return;
        ItemInfo iif = itemList.get(pos);
        if (iif.isHeader)
            itemView.setVisibility(View.VISIBLE);
        else
            itemView.setVisibility(View.GONE);
        CtActEnvHelper.setUiViewVal(itemView, iif.sectionKey.substring(0, 1));
    }
}
