/*
 * Adds load-more paging to a pull-to-refresh layout by watching its first list child. After a
 * layout pass, the first AbsListView child is cast to the type parameter and gets this layout as
 * its scroll listener; one outside scroll listener can be chained through addOnScrollListener.
 * Every touch passes through dispatchTouchEvent, which records the raw Y of the press and of the
 * latest move. On release, or on any scroll, canLoad checks the bottom position, the upward drag
 * and the flags. When all of these pass, isLoading is set and the OnLoadListener is called; the
 * caller clears it with setLoading(false) and updates hasMoreData when the page arrives.
 */
package com.lorrazo.app_common.ui.pullrefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public abstract class RefreshLayout<T extends AbsListView> extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    /**
     * Bound lazily from the children; stays null until a layout pass or getAbsListView finds an
     * AbsListView child.
     */
    protected T mAbsListView;

    protected boolean isLoading = false;// 刷新加载数据
    /**
     * enablePullLoad and hasMoreData both start false, so no load fires until both have been set
     * true.
     */
    protected boolean enablePullLoad;// 用于配置是否可以加载
    protected boolean hasMoreData;// 是否还有更多数据
    /**
     * Clearing this through setHasData also clears hasMoreData.
     */
    protected boolean hasData = true;// 是否有可用数据

    protected String noMoreDataHint = "没有更多数据";
    protected String noDataHint = "没有找到任何数据";


    /**
     * 处理ListView的滚动事件
     */
    private AbsListView.OnScrollListener mListViewOnScrollListener;
    private OnLoadListener mOnLoadListener;

    /**
     * 记录当前事件
     */
    protected int mYDown;
    /**
     * Together with mYDown, the raw screen Y of the latest move; isPullUp compares the two, and
     * subclasses may zero both.
     */
    protected int mLastY;
    /**
     * 用于判断滑动事件
     */
    private int mTouchSlop;


    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Minimum drag distance in pixels for this device; upward drags shorter than this do not
        // count as pull-ups.
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //获取listview,绑定监听
        if (mAbsListView == null) {
            // Retried on every layout until a list child exists, since children may be added after
            // construction.
            getRefreshView();
        }
    }

    /**
     * 查找子列表控件并绑定滚动监听
     *
     * @return 是否找到列表控件
     */
    protected boolean getRefreshView() {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof AbsListView) {
                // Unchecked cast: a list child of another class than T is only caught later, where
                // it is used as T.
                mAbsListView = (T) childView;
                //绑定滚动事件
                mAbsListView.setOnScrollListener(this);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before the children see the event, so positions are recorded even when the list
        // consumes the touch.
        beforeDispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    protected void beforeDispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mYDown = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                mLastY = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                // Checked on release so that a drag ending at the bottom starts loading even when
                // the list can no longer scroll.
                if (canLoad()) {
                    loadData();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 设置适配器
     */
    public void setAdapter(ListAdapter adapter) {
        if (getAbsListView() != null)
            mAbsListView.setAdapter(adapter);
    }


    /**
     * 是否可以加载更多
     * 条件是到了最底部，listview不在加载中，且为上拉操作.
     */
    private boolean canLoad() {
        // Example: the list shows its last item, no load is running, the drag went 40 px up
        // against a 24 px slop, and both flags are true, so loading starts; isLoading then blocks
        // repeats until it is cleared.
        return isBottom() && !isLoading && isPullUp() && enablePullLoad && hasMoreData;
    }

    /**
     * 判断是否到了最底部
     */
    private boolean isBottom() {
        // At the bottom when the last visible position equals the adapter's final index, e.g.
        // position 19 of a 20-item adapter.
        return mAbsListView != null && mAbsListView.getAdapter() != null && mAbsListView.getLastVisiblePosition() == mAbsListView.getAdapter().getCount() - 1;
    }

    /**
     * 是否是上拉操作
     */
    private boolean isPullUp() {
        // Down minus move is positive for an upward finger drag; e.g. a press at 800 and a move to
        // 760 give 40.
        return mYDown - mLastY >= mTouchSlop;
    }


    /**
     * 开始加载更多数据
     */
    private void loadData() {
        if (mOnLoadListener != null) {
            // 设置状态
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    /**
     * 设置是否正在加载
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }


    /**
     * Holds a single listener; a second call replaces the first.
     */
    public void addOnScrollListener(AbsListView.OnScrollListener listener) {
        mListViewOnScrollListener = listener;
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    public interface OnLoadListener {
        void onLoad();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mListViewOnScrollListener != null) {
            mListViewOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (mListViewOnScrollListener != null) {
            mListViewOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // 滚动时到了最底部也可以加载更多
        if (canLoad()) {
            loadData();
        }
    }

    /**
     * 设置是否允许上拉加载
     */
    public void setEnablePullLoad(boolean enablePullLoad) {
        this.enablePullLoad = enablePullLoad;
    }

    /**
     * 设置是否有下一页
     *
     * @param hasMoreData 是否有下一页
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    /**
     * 设置当前列表是否有数据
     *
     * @param hasData 是否有
     */
    public void setHasData(boolean hasData) {
        this.hasData = hasData;
        // No data implies no further pages, so paging stops.
        if (!hasData) hasMoreData = false;
    }

    /**
     * 获取当前刷新布局的ListView/GridView控件
     */
    public T getAbsListView() {
        if (null == mAbsListView) {
            // Finds the list on demand when called before the first layout; still returns null if
            // there is no list child.
            getRefreshView();
        }
        return mAbsListView;
    }

    public void setNoMoreDataHint(String noDataHint){
        this.noMoreDataHint = noDataHint;
    }

    public void setNoDataHint(String noDataHint){
        this.noDataHint = noDataHint;
    }

}
