/*
 * Shows a footer under the ListView child for the loading, no-more-data and no-data states. One
 * footer view is inflated at construction and added to the list only while a state needs it. Each
 * overridden setter first calls the base method, then binds the list if needed and returns quietly
 * if there is none. resetFooterView takes the footer out again, and setLoading(false) also clears
 * the recorded gesture positions. Refresh colours come from the theme's primary colours.
 */
package com.lorrazo.app_common.ui.pullrefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.app_common.R;

/**
 * 基于下拉刷新封装的上拉加载控件
 */
public class RefreshLvLayout extends RefreshLayout<ListView> {

    TextView loading_text;
    View progresee;
    protected View mListViewFooter;

    boolean showNoMoreDataHint;

    public RefreshLvLayout(Context context) {
        this(context, null);
        initFooterView(context);
        setColorScheme(context);
    }

    public RefreshLvLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooterView(context);
        setColorScheme(context);
    }

    protected void initFooterView(Context context) {
        // The parent is passed only to supply layout params. The footer is attached to the list
        // later, not to this layout, so they become list params (a list casts its footers' params).
        mListViewFooter = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer, this, false);
        mListViewFooter.setLayoutParams(new AbsListView.LayoutParams(mListViewFooter.getLayoutParams()));
        progresee = mListViewFooter.findViewById(R.id.pull_to_loading_progress);
        loading_text = (TextView) mListViewFooter.findViewById(R.id.pull_to_loading_text);
    }

    protected void setColorScheme(Context context) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{
                R.attr.colorPrimary, R.attr.colorPrimaryDark});
        // The fallback colour applies to each attribute the theme does not define.
        setColorSchemeColors(array.getColor(0, 0xFF009688),
                array.getColor(1, 0xFF009688));
        // A TypedArray must be recycled once its values have been read.
        array.recycle();
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        //获取listview,绑定监听
        if (mAbsListView == null) {
            if(!getRefreshView())return;
        }

        // The footer is added only while loading and while no footer is attached; in every other
        // case, including loading being cleared, the else branch resets it.
        if (isLoading && mAbsListView.getFooterViewsCount() == 0) {
            mAbsListView.addFooterView(mListViewFooter);
            if(progresee!=null)progresee.setVisibility(View.VISIBLE);
            if(loading_text!=null)loading_text.setText(getResources().getString(R.string.load_mode_label));
            mListViewFooter.setVisibility(View.VISIBLE);
        } else {
            resetFooterView();
            // Zeroing both makes isPullUp false (0 - 0 never reaches a positive slop) until a new
            // press and move, so a stale gesture cannot start another load from onScroll.
            mYDown = 0;
            mLastY = 0;
        }
    }

    @Override
    public void setHasMoreData(boolean hasMoreData) {
        super.setHasMoreData(hasMoreData);
        //获取listview,绑定监听
        if (mAbsListView == null) {
            if(!getRefreshView())return;
        }

        // The no-more-data hint needs paging enabled, data present and the hint switched on; when
        // hasMoreData is true, nothing changes here.
        if (!hasMoreData && enablePullLoad && hasData && showNoMoreDataHint) {
            if (mAbsListView.getFooterViewsCount() == 0)
                mAbsListView.addFooterView(mListViewFooter);
            if(progresee!=null)progresee.setVisibility(View.GONE);
            if(loading_text!=null)loading_text.setText(noMoreDataHint);
            mListViewFooter.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Off by default, so setHasMoreData(false) shows no hint until this is enabled.
     */
    public void setShowNoMoreDataHint(boolean showNoMoreDataHint) {
        this.showNoMoreDataHint = showNoMoreDataHint;
    }

    @Override
    public void setEnablePullLoad(boolean enablePullLoad) {
        super.setEnablePullLoad(enablePullLoad);
    }

    @Override
    public void setHasData(boolean hasData) {

        // Kept to detect a change from no data to data, the only case in which the no-data footer
        // is removed below.
        boolean hadData = this.hasData;
        super.setHasData(hasData);

        //获取listview,绑定监听
        if (mAbsListView == null) {
            if(!getRefreshView())return;
        }
        if (!hasData) {
            if (mAbsListView.getFooterViewsCount() == 0) {
                mAbsListView.addFooterView(mListViewFooter);
            }
            if(progresee!=null)progresee.setVisibility(View.GONE);
            if(loading_text!=null)loading_text.setText(noDataHint);
            mListViewFooter.setVisibility(View.VISIBLE);
        } else if (!hadData && !isLoading) {
            resetFooterView();
        }
    }

    /**
     * 重置脚部信息
     */
    public void resetFooterView() {
        //获取listview,绑定监听
        if (mAbsListView == null) {
            if(!getRefreshView())return;
        }
        // The list wraps its adapter in HeaderViewListAdapter once footers are in use, so the
        // footer can be removed; otherwise it is only hidden.
        if (mAbsListView.getAdapter() instanceof HeaderViewListAdapter) {
            mAbsListView.removeFooterView(mListViewFooter);
        }else {
            mListViewFooter.setVisibility(View.GONE);
        }
    }
}
