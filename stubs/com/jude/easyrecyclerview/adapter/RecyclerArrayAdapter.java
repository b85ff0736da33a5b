/*
 * Stand-in for EasyRecyclerView (com.jude.easyrecyclerview), which Maven Central does not serve.
 * Written from what the app calls; only those members. RecyclerArrayAdapter keeps a list of items
 * and one footer after them, which shows the state of loading more:
 * - more (setMore): when it comes into view, OnLoadMoreListener.onLoadMore is called once;
 * - no more (setNoMore): addAll of an empty collection means there is nothing more to load;
 * - error (setError): pauseMore shows it and OnErrorListener.onErrorShow is called when it comes
 *   into view; a tap on it calls onErrorClick.
 * A layout of 0 means no footer for that state. stopMore hides the footer, resumeMore goes back
 * to "more", clear empties the list and hides the footer.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    private static final int STATE_NONE = 0;
    private static final int STATE_MORE = 1;
    private static final int STATE_NOMORE = 2;
    private static final int STATE_ERROR = 3;
    // view types of the footers; the items' type is 0
    private static final int TYPE_MORE = -1001;
    private static final int TYPE_NOMORE = -1002;
    private static final int TYPE_ERROR = -1003;

    protected Context mContext;
    private final List<T> mObjects;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STATE_NONE;
    private int moreLayout;
    private int noMoreLayout;
    private int errorLayout;
    private OnLoadMoreListener moreListener;
    private OnErrorListener errorListener;
    // onLoadMore / onErrorShow already called for the current state
    private boolean stateReported;

    public RecyclerArrayAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public RecyclerArrayAdapter(Context context, T[] objects) {
        this(context, new ArrayList<T>(Arrays.asList(objects)));
    }

    public RecyclerArrayAdapter(Context context, List<T> objects) {
        mContext = context;
        mObjects = objects;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    @SuppressWarnings("unchecked")
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    /** The number of items, without the footer. */
    public int getCount() {
        return mObjects.size();
    }

    public void addAll(Collection<? extends T> collection) {
        if (collection != null && !collection.isEmpty()) {
            mObjects.addAll(collection);
            state = STATE_MORE;
        } else {
            state = STATE_NOMORE;
        }
        stateReported = false;
        notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        state = STATE_NONE;
        stateReported = false;
        notifyDataSetChanged();
    }

    public void setMore(int layoutRes, OnLoadMoreListener listener) {
        int oldType = footerType();
        moreLayout = layoutRes;
        moreListener = listener;
        footerChanged(oldType);
    }

    public void setNoMore(int layoutRes) {
        int oldType = footerType();
        noMoreLayout = layoutRes;
        footerChanged(oldType);
    }

    public void setError(int layoutRes, OnErrorListener listener) {
        int oldType = footerType();
        errorLayout = layoutRes;
        errorListener = listener;
        footerChanged(oldType);
    }

    /** Loading the next page failed: the error footer replaces the "more" one. */
    public void pauseMore() {
        setState(STATE_ERROR);
    }

    public void stopMore() {
        setState(STATE_NONE);
    }

    public void resumeMore() {
        setState(STATE_MORE);
    }

    private void setState(int newState) {
        int oldType = footerType();
        state = newState;
        stateReported = false;
        footerChanged(oldType);
    }

    /** The view type of the footer in the current state, 0 for none. */
    private int footerType() {
        if (state == STATE_MORE && moreLayout != 0) return TYPE_MORE;
        if (state == STATE_NOMORE && noMoreLayout != 0) return TYPE_NOMORE;
        if (state == STATE_ERROR && errorLayout != 0) return TYPE_ERROR;
        return 0;
    }

    private void footerChanged(int oldType) {
        int newType = footerType();
        int pos = mObjects.size();
        if (oldType != 0 && newType != 0) {
            notifyItemChanged(pos);
        } else if (oldType != 0) {
            notifyItemRemoved(pos);
        } else if (newType != 0) {
            notifyItemInserted(pos);
        }
    }

    @Override
    public int getItemCount() {
        return mObjects.size() + (footerType() != 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mObjects.size() ? 0 : footerType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_MORE ? moreLayout : viewType == TYPE_NOMORE ? noMoreLayout
                : viewType == TYPE_ERROR ? errorLayout : 0;
        if (layout == 0) {
            return OnCreateViewHolder(parent, viewType);
        }
        return new BaseViewHolder<Object>(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < mObjects.size()) {
            OnBindViewHolder(holder, position);
            return;
        }
        int type = footerType();
        if (type == TYPE_ERROR) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (errorListener != null) errorListener.onErrorClick();
                }
            });
        }
        if (type == TYPE_MORE || type == TYPE_ERROR) {
            // the footer came into view; the listener runs after the layout pass, once per state
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int type = footerType();
                    if (stateReported || type == 0) return;
                    if (type == TYPE_MORE && moreListener != null) {
                        stateReported = true;
                        moreListener.onLoadMore();
                    } else if (type == TYPE_ERROR && errorListener != null) {
                        stateReported = true;
                        errorListener.onErrorShow();
                    }
                }
            });
        }
    }
}
