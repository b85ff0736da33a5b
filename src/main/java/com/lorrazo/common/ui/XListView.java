package com.lorrazo.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrazo.common.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-down header and a load-more footer. Pulling the top of the list down past
 * the header's height and letting go asks the listener to refresh; coming to rest at the end of
 * the list, or tapping the footer, asks it to load more, unless setNoMoreData(true) has turned the
 * footer into a plain hint. onRefreshComplete ends either state.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;
    // A pull moves the header by less than the finger, so it feels stretched.
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListener;
    private float mLastY = -1;

    private LinearLayout mHeaderView;
    private View mHeaderContainer;
    private View mHeaderContent;
    private View mHeaderArrow;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private int mHeaderReadyHeight;
    private int mHeaderState = STATE_NORMAL;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private View mFooterView;
    private View mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mNoMoreData = false;
    private String mNoMoreDataHint = null;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);

        // The header is a bottom-aligned container whose height follows the pull.
        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(android.view.Gravity.BOTTOM);
        mHeaderContainer = inflater.inflate(R.layout.comm_xlistview_header, mHeaderView, false);
        mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        mHeaderReadyHeight = lp != null && lp.height > 0 ? lp.height
                : (int) (60 * context.getResources().getDisplayMetrics().density);
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.comm_xlistview_footer, this, false);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);
        updateFooter();
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the footer, and with it loading more, or hides it.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        updateFooter();
    }

    /**
     * With noMoreData the footer shows the no-more-data hint and loads nothing.
     */
    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        updateFooter();
    }

    public void setNoMoreDataHint(String hint) {
        mNoMoreDataHint = hint;
        updateFooter();
    }

    /**
     * Ends a refresh or a load-more; after a successful refresh the header shows the time.
     */
    public void onRefreshComplete(boolean success) {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            if (success) {
                String tm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                mHeaderTime.setText(getContext().getString(R.string.pull_to_refresh_last_time) + tm);
            }
            setHeaderState(STATE_NORMAL);
            setHeaderHeight(0);
        }
        mPullLoading = false;
        updateFooter();
    }

    private void updateFooter() {
        if (!mEnablePullLoad) {
            mFooterContent.setVisibility(View.GONE);
            return;
        }
        mFooterContent.setVisibility(View.VISIBLE);
        if (mNoMoreData) {
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText(mNoMoreDataHint != null ? mNoMoreDataHint : getContext().getString(R.string.drag_for_more_no_more));
        } else if (mPullLoading) {
            mFooterProgress.setVisibility(View.VISIBLE);
            mFooterHint.setText(R.string.pull_to_refresh_refreshing_label);
        } else {
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText(R.string.drag_for_more_drag_tip);
        }
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mNoMoreData || mPullLoading || mPullRefreshing)
            return;
        mPullLoading = true;
        updateFooter();
        if (mListener != null)
            mListener.onLoadMore();
    }

    private void startRefresh() {
        mPullRefreshing = true;
        setHeaderState(STATE_REFRESHING);
        if (mListener != null)
            mListener.onRefresh();
    }

    private int getHeaderHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        lp.height = height < 0 ? 0 : height;
        mHeaderContainer.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        if (state == mHeaderState)
            return;
        mHeaderState = state;
        mHeaderArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
        mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
        mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
        if (state == STATE_READY)
            mHeaderHint.setText(R.string.pull_to_refresh_release_label);
        else if (state == STATE_REFRESHING)
            mHeaderHint.setText(R.string.pull_to_refresh_refreshing_label);
        else
            mHeaderHint.setText(R.string.pull_to_refresh_pull_label);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1)
            mLastY = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    setHeaderState(getHeaderHeight() >= mHeaderReadyHeight ? STATE_READY : STATE_NORMAL);
                    setSelection(0);
                }
                break;
            default:
                mLastY = -1;
                if (getHeaderHeight() > 0) {
                    // Released past the header's height: refresh, with the header held open.
                    if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() >= mHeaderReadyHeight) {
                        setHeaderHeight(mHeaderReadyHeight);
                        startRefresh();
                    } else if (!mPullRefreshing) {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
