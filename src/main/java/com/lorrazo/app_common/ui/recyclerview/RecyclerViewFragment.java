/*
 * Shows a paged list in an EasyRecyclerView fed by a CtPgDataListLoader and filled through a
 * BaseMapRecyclerAdapter. onAttach creates the loader and adapter and reads settings from the
 * fragment tag. onCreateView inflates the layout and builds the data callback. onViewCreated finds
 * the recycler view and wires refresh, error and load-more. loadFirstPage and loadNextPage start
 * loads, and the callback writes each page into the adapter, clearing it on page one; the Android
 * order onAttach, onCreateView, onViewCreated matters because later steps use fields the earlier
 * ones set.
 */
package com.lorrazo.app_common.ui.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lorrazo.app_common.R;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.fragment.CtFragment;
import com.lorrazo.fragment.pglist.CtPgDataListLoader;
import com.lorrazo.fragment.pglist.CtPgListFragment;

import java.util.ArrayList;

public class RecyclerViewFragment extends CtFragment {

    public CtPgDataListLoader theDataLoader;
    public EasyRecyclerView easyRecyclerView;
    public BaseMapRecyclerAdapter theRecyclerAdapter;
    public CtActEnvHelper.CtEnvViewEvents theCtUIEvt;

    private int frgLayoutId;

    public RvFragmentEvent theFrgEvt = null;
    public String frgLayoutName = "frg_easyrecyclerview";
    public String cacheTableName = null;
    protected boolean ldInited = false;
    public String noDataHint = "没有相关内容";
    public String noMoreDataHint = "没有更多内容";
    public boolean alwaysShowProgress = false;
    protected boolean enablePullLoad = true;

    /**
     * Optional listener that receives each loaded page's list before that list is added to the
     * adapter.
     */
    CtPgListFragment.onFinishload dataloadfinish;
    public void setOnDataloadfinish(CtPgListFragment.onFinishload dataloadfinish) {
        this.dataloadfinish=dataloadfinish;
    }

    public CtPgDataListLoader getTheWxListLoader() { return theDataLoader; }

    /**
     * Called from onAttach before initParams, which writes to both objects; a subclass can
     * override it to supply its own loader or adapter.
     */
    protected void doCreateLoaderAdapter(Context theCtx) {
        theDataLoader = new CtPgDataListLoader();
        theRecyclerAdapter = new BaseMapRecyclerAdapter(theCtx);
    }

    public CtDataLoader.OnCtDataEvent theEvt;
    public CtActEnvHelper.OnCtViewUrlExecEvent theUrlEvt;
    /**
     * Header from setDataUrlHeader; when non-empty it overrides any urlHeader tag value once
     * initParams runs.
     */
    protected String dataUrlHeader;
    /**
     * If the loader already exists the header is pushed to it at once; otherwise initParams
     * applies it after the loader is created.
     */
    public void setDataUrlHeader(String dataUrlHeader) {
        this.dataUrlHeader = dataUrlHeader;
        if (theDataLoader != null) {
            theDataLoader.urlHeader = this.dataUrlHeader;
        }
    }

    protected CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity theCtx, View theView, String theEvt) {
            if (theUrlEvt != null)
            {
                if (theUrlEvt.doExecUrl(theCtx, theView, theEvt)) return true;
            }
            if (theEvt.startsWith("cmd://refreshPgList/")) {
                loadFirstPage(true);
                return true;
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A frg_layout tag value replaces the default layout name before that name is turned into
        // a resource id.
        String frgLayout = CtActEnvHelper.getTagStringValue(getTag(), "frg_layout");
        if (frgLayout != null && frgLayout.length() > 0) {
            frgLayoutName = frgLayout;
        }
        if (frgLayoutName != null && frgLayoutName.length() > 0) {
            frgLayoutId = AppUrlManager.getAndroidResourceIdOfURL("res://layout/" + frgLayoutName);
        }
        // If frgLayoutName is null or empty, frgLayoutId keeps its earlier value, which is zero on
        // the first call.
        View ret = inflater.inflate(frgLayoutId, container, false);
        // The callback is built only if it is still null, so one assigned from outside beforehand
        // is kept.
        if (theEvt == null)
        {
            theEvt = new CtDataLoader.OnCtDataEvent() {
                @Override
                public void onDataLoaded(CtDataLoader theDataLoader) {
                    doPgDataLoaded();
                }

                @Override
                public void onDataError(String msg) {
                    // A failure can arrive before initRecyclerView bound the adapter, so it is
                    // bound here as well.
                    if (easyRecyclerView.getAdapter() == null) easyRecyclerView.setAdapter(theRecyclerAdapter);
                    UserApp.showToast(msg);
                    // Only a failed first page swaps the list for the error view; a failed later
                    // page keeps the rows shown and pauses the load-more footer.
                    if (theDataLoader.pageNo==1) easyRecyclerView.showError();
                    theRecyclerAdapter.pauseMore();
                }

                @Override
                public void afterFetchData() {

                }

                @Override
                public void onDataCanceled() {
                    if (easyRecyclerView.getAdapter() == null) easyRecyclerView.setAdapter(theRecyclerAdapter);
                    UserApp.showToast("操作已取消");
                    // A canceled first page returns to the list view rather than the error view.
                    if (theDataLoader.pageNo==1) easyRecyclerView.showRecycler();
                    theRecyclerAdapter.stopMore();
                }
            };
        }
        return ret;
    }


    @Override
    public void onAttach(Activity theCtx) {
        super.onAttach(theCtx);
        // The loader and adapter must exist before theDataLoader.theCtx is set and before
        // initParams writes into both.
        doCreateLoaderAdapter(theCtx);
        theCtUIEvt = CtActEnvHelper.createCtTagUIEvt(getActivity(), null, urlEvt);
        theDataLoader.theCtx = theCtx;
        initParams();
    }

    /**
     * Reads settings from the fragment tag; a missing or empty value leaves the current setting.
     * For example, a pageSize of "abc" keeps the loader's previous pageSize, because that value is
     * the fallback passed to ObjectToIntDef.
     */
    public void initParams() {
        String fragTag = getTag();
        String tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "item_layout");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            theRecyclerAdapter.setItemLayoutId( AppUrlManager.getAndroidResourceIdOfURL("res://layout/" + tagStringValue));
        }
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "frg_layout");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            frgLayoutName = tagStringValue;
        }
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "cacheTableName");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            cacheTableName = tagStringValue;
            theDataLoader.setCacheTableName(cacheTableName);
        }
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "urlHeader");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            theDataLoader.urlHeader = tagStringValue;
        }
        // Comes after the tag read so a header from setDataUrlHeader wins over the tag's
        // urlHeader.
        if (dataUrlHeader != null && dataUrlHeader.length() > 0) {
            theDataLoader.urlHeader = dataUrlHeader;
        }
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "sortBy");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            theDataLoader.sortBy = tagStringValue;
        }
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "listParentNode");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            theDataLoader.listParentNode = tagStringValue;
        }
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "pageSize");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            theDataLoader.pageSize = TypeUtil.ObjectToIntDef(tagStringValue, theDataLoader.pageSize);
        }
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "noDataHint");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            noDataHint = tagStringValue;
        }
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "noMoreDataHint");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            noMoreDataHint = tagStringValue;
        }
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "loadingMessage");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            theDataLoader.loadingMessage = tagStringValue;
        }
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "alwaysShowProgress");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            alwaysShowProgress = TypeUtil.ObjectToBoolean(tagStringValue);
        }
        // Only the exact value "0" turns pull load off; a missing tag or any other value sets it
        // on, replacing any earlier value of the field.
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "EnablePullLoad");
        if (tagStringValue != null && "0".equals(tagStringValue)) {
            enablePullLoad = false;
        } else {
            enablePullLoad = true;
        }
        // theFrgEvt serves both as the loader's URL source and as the adapter's item-view hook;
        // initPgList repeats this in case it was set after attach.
        if (theFrgEvt != null) {
            theDataLoader.theUrlObtainEvt = theFrgEvt;
            theRecyclerAdapter.theItemViewEvt = theFrgEvt;
        }
        // Runs even when the tag had no table name, so a name assigned to the field before attach
        // still reaches the loader.
        if (cacheTableName != null) {
            theDataLoader.setCacheTableName(cacheTableName);
        }
    }

    /**
     * Only valid after onAttach, since the loader is created there.
     */
    public void setPageSize(int pageSize) {
        theDataLoader.pageSize = pageSize;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
    }

    /**
     * Checks the root view and its direct children only; a deeper EasyRecyclerView is not found,
     * and initRecyclerView then throws.
     */
    private void findRecyclerView() {
        View frgView = getView();
        if (frgView instanceof EasyRecyclerView)  {
            easyRecyclerView =  (EasyRecyclerView)frgView;
        } else if (frgView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)frgView;
            for (int ix=0; ix < vg.getChildCount(); ix++) {
                View cv = vg.getChildAt(ix);
                if (cv instanceof EasyRecyclerView) {
                    easyRecyclerView = (EasyRecyclerView)cv;
                    return;
                }
            }
        }
    }
    protected void initRecyclerView() {
        findRecyclerView();
        if (easyRecyclerView==null) {
            throw new CtRuntimeException("fragment布局中不存在EasyRecyclerView子View");
        }
        //获取主题色
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.colorPrimaryDark});
        // The literal color is used when the theme does not define the attribute.
        int mColorPrimary = typedArray.getColor(0, 0xff009688);
        int mColorPrimaryDark = typedArray.getColor(1, 0xff009688);
        //设置刷新时动画的颜色
        easyRecyclerView.setRefreshingColor(mColorPrimary, mColorPrimaryDark);
        // Recycled only after both colors have been read from it.
        typedArray.recycle();

        //设置布局管理器
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        easyRecyclerView.setLayoutManager(mLayoutManager);
        //设置刷新监听
        easyRecyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe-to-refresh reloads the first page in refresh mode.
                loadFirstPage(true);
            }
        });


        //绑定适配器
        if (easyRecyclerView.getAdapter()==null) easyRecyclerView.setAdapter(theRecyclerAdapter);

        //加载错误自动重试
        View errorView = LayoutInflater.from(getContext()).inflate(R.layout.view_error, null);
        ((TextView)errorView.findViewById(R.id.text)).setText("数据加载错误");

        easyRecyclerView.setErrorView(errorView);

        // The footer error resumes load-more both when it is shown and when it is tapped, so a
        // failed next page is tried again.
        theRecyclerAdapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                theRecyclerAdapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                theRecyclerAdapter.resumeMore();
            }
        });

        // Applied last, after the adapter is bound, because setEnablePullLoad does nothing while
        // the view or the adapter is missing.
        setEnablePullLoad(enablePullLoad);
    }

    protected void doPgDataLoaded() {
        // After page one loads in refresh mode, the app cache is disabled through
        // disableCache(2000).
        if (theDataLoader.pageNo == 1 && theDataLoader.isRefreshMode())
            UserApp.curApp().disableCache(2000);
        // The listener sees the raw page before the adapter changes.
        if(dataloadfinish != null){
            dataloadfinish.dataFinishLoad(theDataLoader.getCurPageList());
        }

        if (easyRecyclerView.getAdapter()==null) easyRecyclerView.setAdapter(theRecyclerAdapter);
        // Page one replaces the shown rows; later pages are appended.
        if (theDataLoader.pageNo == 1)
            theRecyclerAdapter.clear();
        theRecyclerAdapter.addAll(theDataLoader.getCurPageList());
        // When the loader reports no further pages, an empty batch is added, marking the end for
        // the adapter's load-more footer.
        if (!theDataLoader.isHasMore())
            theRecyclerAdapter.addAll(new ArrayList<>());
    }

    /**
     * The flag is stored even when the view is not ready, and initRecyclerView applies it later.
     * When on, reaching the footer calls loadNextPage; when off, layout 0 and a null listener
     * remove both footers.
     */
    public void setEnablePullLoad(boolean enablePullLoad) {
        this.enablePullLoad = enablePullLoad;
        if (easyRecyclerView==null || theRecyclerAdapter==null) return;
        if (enablePullLoad) {
            theRecyclerAdapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadNextPage();
                }
            });
            theRecyclerAdapter.setNoMore(R.layout.view_nomore);
        } else{
            theRecyclerAdapter.setMore(0, (RecyclerArrayAdapter.OnLoadMoreListener) null);
            theRecyclerAdapter.setNoMore(0);
        }
    }

    /**
     * Marks the loader as set up and hands it the URL; loadFirstPage calls this with null if no
     * one did.
     */
    public void initPgList(String theUrl) {
        ldInited = true;
        if (theFrgEvt != null) {
            theDataLoader.theUrlObtainEvt = theFrgEvt;
            theRecyclerAdapter.theItemViewEvt = theFrgEvt;
        }
        theDataLoader.initLoaderParamUrl(getActivity(), theUrl);
    }


    public void loadFirstPage(boolean refreshMode) {
        loadFirstPage(refreshMode, true);
    }
    /**
     * Sets the callback on every call and turns off the loader's own progress, since the swipe
     * spinner is used instead. Because && binds first, the spinner shows when alwaysShowProgress
     * is set or both flags are true; loadFirstPage(false) shows it only with alwaysShowProgress.
     */
    public void loadFirstPage(boolean refreshMode, boolean forceUseCacheIfPossible) {
        if (!ldInited) {
            initPgList(null);
        }
        theDataLoader.setCtDataEvt(theEvt);
        theDataLoader.showProgress = false;
        theDataLoader.loadFirstPage(refreshMode);
        easyRecyclerView.setRefreshing(alwaysShowProgress || refreshMode && forceUseCacheIfPossible);
    }
    /**
     * Next pages use the loader's own progress indicator, and only when alwaysShowProgress is set.
     */
    public void loadNextPage() {
        theDataLoader.showProgress = alwaysShowProgress;
        theDataLoader.loadNextPage();
    }

}
