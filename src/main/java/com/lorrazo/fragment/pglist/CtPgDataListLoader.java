package com.lorrazo.fragment.pglist;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a list page by page from urlHeader: page pageNo is asked for with "&page=" and, when
 * pageSize is set, "&pgsize=". Each reply's rows (itemList, zipped with colNameList when they are
 * arrays, under listParentNode when given) become curPageList and are appended to wxDataList,
 * which the first page starts afresh.
 */
public class CtPgDataListLoader extends CtUrlDataLoader {
    /**
     * Page 1 is the one that makes afterParseJsonData start wxDataList afresh, so loadFirstPage
     * always resets it to 1.
     */
    public int pageNo = 1;
    /**
     * 0 leaves the page size to the server.
     */
    public int pageSize = 0;
    public String urlHeader;
    public String sortBy;
    public String listParentNode;
    public CtPgListFragment.OnCtPgListFragmentEvent theUrlObtainEvt = null;

    protected boolean hasMore = false;
    protected List<Map<String, Object>> wxDataList = new ArrayList<Map<String, Object>>();
    protected List<Map<String, Object>> curPageList = new ArrayList<Map<String, Object>>();

    public void setCacheTableName(String cacheTableName) {
        this.cacheTableName = cacheTableName;
    }

    public List<Map<String, Object>> getWxDataList() {
        return wxDataList;
    }

    public List<Map<String, Object>> getCurPageList() {
        return curPageList;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Whether pulling down may reload; subclasses narrow it.
     */
    public boolean isMayRefresh() {
        return true;
    }

    public boolean isRefreshMode() {
        return refreshMode;
    }

    /**
     * Builds custDataUrl for pageNo. A header that starts with "/" is taken from the server root,
     * any other relative header from the server's base URL (see checkCtUrlSpecVal).
     */
    public void genPgListDataUrl() {
        // Parameters are appended with "&", so urlHeader is expected to carry its own "?" query.
        // With pageNo 3, pageSize 20 and sortBy "name" this adds "&page=3&pgsize=20&sortBy=name".
        String theUrl = urlHeader + "&page=" + pageNo;
        if (pageSize > 1)
            theUrl += "&pgsize=" + pageSize;
        if (sortBy != null && sortBy.length() > 0)
            theUrl += "&sortBy=" + sortBy;
        theUrl = CtActEnvHelper.checkSpecValueEx(theCtx, theUrl, this, dataMap, true);
        // The listener sees the URL after spec values are substituted, and its return value is
        // used as it stands.
        if (theUrlObtainEvt != null)
            custDataUrl = theUrlObtainEvt.doObtainPgListDataUrl(this, theUrl);
        else
            custDataUrl = theUrl;
    }

    /**
     * With refreshMode the first page comes from the server, not from the cache. Does nothing
     * while a page is still loading, so that page's rows are not taken for the first page.
     */
    public void loadFirstPage(boolean refreshMode) {
        if (queryingUrl != null)
            return;
        pageNo = 1;
        genPgListDataUrl();
        loadDataEx(refreshMode);
    }

    /**
     * Does nothing when there is no further page or a page is still loading.
     */
    public void loadNextPage() {
        if (!isHasMore() || queryingUrl != null)
            return;
        // Advanced before the URL is built; doCtResultProcess steps it back if this page fails.
        pageNo++;
        genPgListDataUrl();
        loadData();
    }

    /**
     * A page is taken to have a successor until afterParseJsonData says otherwise; overrides such
     * as WsoaJobListFragment's only end the paging.
     */
    @Override
    public void parseJsonData(JSONObject jsdata) throws JSONException {
        super.parseJsonData(jsdata);
        hasMore = true;
        afterParseJsonData();
    }

    /**
     * Takes the page's rows out of dataMap. There are more pages while the reply's pageIndex (or
     * pageNo) is below its pageCount; a reply without pageCount has more while its page is full,
     * or, with no page size set, while it has rows.
     */
    protected void afterParseJsonData() {
        List<Map<String, Object>> itemList = TypeUtil.convertMapWmListToList_SO(dataMap, listParentNode, "itemList", "colNameList");
        curPageList.clear();
        curPageList.addAll(itemList);
        // A reloaded first page replaces all rows instead of being appended to them.
        if (pageNo == 1)
            wxDataList.clear();
        wxDataList.addAll(itemList);
        if (dataMap.get("pageCount") != null) {
            int pageIndex = TypeUtil.ObjectToInt(dataMap.get("pageIndex"));
            // A missing or non-positive pageIndex falls back to the page asked for: pageCount 5
            // with pageNo 5 gives no more pages.
            if (pageIndex <= 0)
                pageIndex = pageNo;
            hasMore = pageIndex < TypeUtil.ObjectToInt(dataMap.get("pageCount"));
        } else if (pageSize > 0) {
            // With pageSize 20, a page of 20 rows has a successor and one of 13 does not. A last
            // page of exactly 20 rows costs one more request, which comes back empty.
            hasMore = itemList.size() >= pageSize;
        } else {
            hasMore = itemList.size() > 0;
        }
    }

    /**
     * A later page that failed or was cancelled is asked for again by the next loadNextPage; the
     * listener still sees the page number that failed.
     */
    @Override
    public void doCtResultProcess(Object result) {
        super.doCtResultProcess(result);
        // Page 1 is never stepped back, so pageNo stays at least 1.
        if (result instanceof Throwable && pageNo > 1)
            pageNo--;
    }
}
