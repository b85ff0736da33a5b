/*
 * Stand-in for EasyRecyclerView (com.jude.easyrecyclerview), which Maven Central does not serve.
 * Written from what the app calls; only those members. EasyRecyclerView is a RecyclerView in a
 * SwipeRefreshLayout (pull to refresh once a refresh listener is set), with an error view
 * (setErrorView, shown by showError) and an empty view (the layout named by the XML attribute
 * app:layout_empty, shown while the adapter has no items) in its place. When the adapter's data
 * changes, the list (or the empty view) shows again and the refresh spinner stops.
 */
package com.jude.easyrecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class EasyRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout swipeLayout;
    private final RecyclerView recycler;
    private final FrameLayout emptyView;
    private final FrameLayout errorView;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // the items changed (the adapter's footer changes come as item range changes)
            showRecycler();
        }
    };

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeLayout = new SwipeRefreshLayout(context);
        swipeLayout.setEnabled(false);
        addView(swipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // the empty and error views are inside the refresh layout too, so that a pull retries
        FrameLayout content = new FrameLayout(context);
        swipeLayout.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recycler = new RecyclerView(context);
        content.addView(recycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = new FrameLayout(context);
        emptyView.setVisibility(GONE);
        content.addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        errorView = new FrameLayout(context);
        errorView.setVisibility(GONE);
        content.addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                return recycler.getVisibility() == VISIBLE && recycler.canScrollVertically(-1);
            }
        });

        int emptyAttr = context.getResources().getIdentifier("layout_empty", "attr", context.getPackageName());
        if (attrs != null && emptyAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{emptyAttr});
            int emptyLayout = a.getResourceId(0, 0);
            a.recycle();
            if (emptyLayout != 0) {
                LayoutInflater.from(context).inflate(emptyLayout, emptyView);
            }
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return recycler.getAdapter();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (recycler.getAdapter() != null) {
            recycler.getAdapter().unregisterAdapterDataObserver(observer);
        }
        recycler.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        showRecycler();
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recycler.setLayoutManager(manager);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeLayout.setEnabled(listener != null);
        swipeLayout.setOnRefreshListener(listener);
    }

    public void setRefreshingColor(int... colors) {
        swipeLayout.setColorSchemeColors(colors);
    }

    public void setRefreshing(boolean refreshing) {
        swipeLayout.setRefreshing(refreshing);
    }

    public void setErrorView(View view) {
        errorView.removeAllViews();
        if (view != null) {
            errorView.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Shows the error view in place of the list, if there is one. */
    public void showError() {
        swipeLayout.setRefreshing(false);
        if (errorView.getChildCount() > 0) {
            show(errorView);
        }
    }

    /** Shows the list, or the empty view while the adapter has no items and there is one. */
    public void showRecycler() {
        swipeLayout.setRefreshing(false);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        int count = adapter instanceof RecyclerArrayAdapter ? ((RecyclerArrayAdapter) adapter).getCount()
                : adapter != null ? adapter.getItemCount() : 0;
        show(count == 0 && emptyView.getChildCount() > 0 ? emptyView : recycler);
    }

    private void show(View view) {
        recycler.setVisibility(view == recycler ? VISIBLE : GONE);
        emptyView.setVisibility(view == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(view == errorView ? VISIBLE : GONE);
    }
}
