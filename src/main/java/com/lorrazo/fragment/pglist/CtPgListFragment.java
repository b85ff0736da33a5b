package com.lorrazo.fragment.pglist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.common.ui.XListView;
import com.lorrazo.fragment.CtListFragment;

import java.util.List;
import java.util.Map;

/**
 * Paged list fragment on an XListView: pulling down reloads the first page, the end of the list
 * loads the next one while the loader has more, and the footer tells an empty list or the last
 * page. Its fragment tag holds keys such as urlHeader, item_layout, frg_layout and pageSize that
 * override the defaults below, as in RecyclerViewFragment.
 */
public class CtPgListFragment extends CtListFragment {

    /**
     * Lets the owner rewrite or replace each page URL before it is requested.
     */
    public interface OnCtPgListFragmentEvent {
        String doObtainPgListDataUrl(CtPgDataListLoader theLoader, String url);
    }

    /**
     * Receives only the rows of the page just loaded, not all rows shown.
     */
    public interface onFinishload {
        void dataFinishLoad(List<Map<String, Object>> pgData);
    }

    public CtPgDataListLoader theDataLoader;
    public CtPgListAdapter theListAdapter;
    public CtDataLoader.OnCtDataEvent theEvt;
    public CtActEnvHelper.CtEnvViewEvents theCtUIEvt;
    public CtActEnvHelper.OnCtViewUrlExecEvent theUrlEvt;
    public String frgLayoutName = "frg_wxlist_msg";
    public String cacheTableName = null;
    public XListView xListView;
    public String noDataHint = "没有相关内容";
    public String onlyOnePageHint = "没有更多内容";
    public String noMoreDataHint = "没有更多内容";
    /**
     * A row field whose initials group and index the list.
     */
    public String indexableNameField = null;
    /**
     * Shows the progress dialog on every page load, next pages included.
     */
    public boolean alwaysShowProgress = false;

    protected String dataUrlHeader;
    /**
     * Until initPgList runs, the first loadFirstPage initialises the loader with null parameters.
     */
    protected boolean ldInited = false;
    protected boolean enablePullLoad = true;

    onFinishload dataloadfinish;

    public void setOnDataloadfinish(onFinishload dataloadfinish) {
        this.dataloadfinish = dataloadfinish;
    }

    public CtPgDataListLoader getTheWxListLoader() {
        return theDataLoader;
    }

    /**
     * Runs from onAttach before initParams; an override must assign both theDataLoader and
     * theListAdapter.
     */
    protected void doCreateLoaderAdapter() {
        theDataLoader = new CtPgDataListLoader();
        theListAdapter = new CtPgListAdapter();
    }

    /**
     * Before attach, initParams copies the value into the loader; after attach it goes to the
     * loader here.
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
            if (theUrlEvt != null) {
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
    public void onAttach(Activity theCtx) {
        super.onAttach(theCtx);
        // Must come first: every step below, and initParams, writes into the loader and adapter
        // created here.
        doCreateLoaderAdapter();
        theCtUIEvt = CtActEnvHelper.createCtTagUIEvt(theCtx, null, urlEvt);
        theListAdapter.setTheAct(theCtx);
        // Row taps run their URLs through urlEvt, so theUrlEvt and cmd://refreshPgList/ see them.
        theListAdapter.theCtUIEvt = theCtUIEvt;
        theDataLoader.theCtx = theCtx;
        // Tag values and indexableNameField are read only here, so assigning those fields after
        // attach has no effect; setDataUrlHeader is the one setter that still reaches the loader.
        initParams();
    }

    /**
     * Reads overrides from the fragment tag; a missing or empty value leaves the field as it is.
     */
    public void initParams() {
        String fragTag = getTag();
        String tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "item_layout");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            theListAdapter.setItemLayoutId(AppUrlManager.getAndroidResourceIdOfURL("res://layout/" + tagStringValue));
        }
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "frg_layout");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            frgLayoutName = tagStringValue;
        }
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "cacheTableName");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            cacheTableName = tagStringValue;
        }
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "urlHeader");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            theDataLoader.urlHeader = tagStringValue;
        }
        // A header set in code wins over the urlHeader tag.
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
            // A value that is not a number keeps the current page size.
            theDataLoader.pageSize = TypeUtil.ObjectToIntDef(tagStringValue, theDataLoader.pageSize);
        }
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "noDataHint");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            noDataHint = tagStringValue;
        }
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "onlyOnePageHint");
        if (tagStringValue != null && tagStringValue.length() > 0) {
            onlyOnePageHint = tagStringValue;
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
        // Only the exact value "0" turns loading more off.
        tagStringValue = CtActEnvHelper.getTagStringValue(fragTag, "EnablePullLoad");
        enablePullLoad = !"0".equals(tagStringValue);
        // With no table name the loader's cache setting is left as it is.
        if (cacheTableName != null) {
            theDataLoader.setCacheTableName(cacheTableName);
        }
        // A null or empty field switches indexing off.
        theListAdapter.setIndexableNameField(indexableNameField);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resolved here, after initParams, so the frg_layout tag takes effect.
        int frgLayoutId = AppUrlManager.getAndroidResourceIdOfURL("res://layout/" + frgLayoutName);
        View ret = inflater.inflate(frgLayoutId, container, false);
        // A handler assigned before the view is created is kept.
        if (theEvt == null) {
            theEvt = new CtDataLoader.OnCtDataEvent() {
                @Override
                public void onDataLoaded(CtDataLoader theLoader) {
                    doPgDataLoaded();
                }

                @Override
                public void onDataError(String msg) {
                    UserApp.showToast(msg);
                    // Ends the pull state so the user can pull again; a failed later page is
                    // retried by the next loadNextPage.
                    xListView.onRefreshComplete(false);
                }

                @Override
                public void afterFetchData() {
                }

                @Override
                public void onDataCanceled() {
                    UserApp.showToast("操作已取消");
                    xListView.onRefreshComplete(false);
                }
            };
        }
        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first XListView found depth-first anywhere in the layout is the one used.
        xListView = findXListView(view);
        if (xListView == null) {
            throw new CtRuntimeException("fragment布局中不存在XListView");
        }
        // ListFragment looks its list up by this id.
        if (view.findViewById(android.R.id.list) == null)
            xListView.setId(android.R.id.list);
        super.onViewCreated(view, savedInstanceState);
        initListView();
    }

    /**
     * Depth-first in child order; returns the first match, or null when there is none.
     */
    private static XListView findXListView(View v) {
        if (v instanceof XListView)
            return (XListView) v;
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int ix = 0; ix < vg.getChildCount(); ix++) {
                XListView lv = findXListView(vg.getChildAt(ix));
                if (lv != null)
                    return lv;
            }
        }
        return null;
    }

    protected void initListView() {
        // Starts enabled; after each load, isMayRefresh decides.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(enablePullLoad);
        initXListViewListener();
        setListAdapter(theListAdapter);
    }

    protected void initXListViewListener() {
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadFirstPage(true);
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
    }

    /**
     * Shows the rows of all pages loaded so far, and in the footer whether more can be loaded: a
     * first page without rows shows noDataHint, a first page that is also the last
     * onlyOnePageHint, a later last page noMoreDataHint.
     */
    protected void doPgDataLoaded() {
        // After a refreshed first page the cache is off for 2 s, so the next pages are fresh too.
        if (theDataLoader.pageNo == 1 && theDataLoader.isRefreshMode())
            UserApp.curApp().disableCache(2000);
        // Called before the adapter receives the new rows.
        if (dataloadfinish != null) {
            dataloadfinish.dataFinishLoad(theDataLoader.getCurPageList());
        }
        boolean hasMore = theDataLoader.isHasMore();
        xListView.setNoMoreData(!hasMore);
        if (theDataLoader.pageNo == 1 && theDataLoader.getCurPageList().size() == 0)
            xListView.setNoMoreDataHint(noDataHint);
        else if (theDataLoader.pageNo == 1)
            xListView.setNoMoreDataHint(onlyOnePageHint);
        else
            xListView.setNoMoreDataHint(noMoreDataHint);
        // Hands over all pages loaded so far each time, so append stays false and the adapter
        // mirrors wxDataList.
        theListAdapter.setItemList(theDataLoader.getWxDataList(), false);
        xListView.setPullRefreshEnable(theDataLoader.isMayRefresh());
        xListView.onRefreshComplete(true);
    }

    /**
     * Marks the loader as initialised; paramUrl holds loader parameters such as extraParams or
     * cacheExpireTm, and may be null.
     */
    public void initPgList(String paramUrl) {
        ldInited = true;
        theDataLoader.initLoaderParamUrl(getActivity(), paramUrl);
    }

    public void loadFirstPage(boolean refreshMode) {
        loadFirstPage(refreshMode, true);
    }

    /**
     * The loader's progress dialog shows when alwaysShowProgress is set, or when both refreshMode
     * and forceUseCacheIfPossible are true.
     */
    public void loadFirstPage(boolean refreshMode, boolean forceUseCacheIfPossible) {
        if (!ldInited) {
            initPgList(null);
        }
        theDataLoader.setCtDataEvt(theEvt);
        theDataLoader.showProgress = alwaysShowProgress || refreshMode && forceUseCacheIfPossible;
        theDataLoader.loadFirstPage(refreshMode);
    }

    public void loadNextPage() {
        // Set on every load, so a theEvt assigned after onCreateView is the one used.
        theDataLoader.setCtDataEvt(theEvt);
        // Next pages show progress only when alwaysShowProgress is set.
        theDataLoader.showProgress = alwaysShowProgress;
        theDataLoader.loadNextPage();
    }
}
