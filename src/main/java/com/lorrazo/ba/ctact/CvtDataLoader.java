package com.lorrazo.ba.ctact;

import android.content.Context;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.ArrayMap;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.ba.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most public fields hold values from the last parsed response, but pageIndex, pageSize and cvtId
 * are also read by getDataUrl, so they are request input as well as output.
 */
public class CvtDataLoader extends CtDataLoader {
    /**
     * Shared by every instance and by the static removeCacheOfCvtId, so a cached list can be
     * dropped without a loader instance.
     */
    static public final String CVT_CACHE_TABLENAME="ctsys_cvt";
    public int cvtId;
    public String cvtTitle;
    public int pcvtId;
    public int ctId;
    public int cvId;
    public int pageCount=0;
    /**
     * Sent as pgsize until a parsed response overwrites it.
     */
    public int pageSize=2000;
    public int curPageSize=0;
    public int pageIndex=0;
    public String cvtColWidths;
    public int colCount;
    public List<String> cvtColNames = new ArrayList<String>();
    /**
     * Raw list of ArrayMap rows; the three getters return this same list under different generic
     * types, and every cell is stored as a String.
     */
    protected List currentDataList = new ArrayList();
    public String sorCol,sortWay;
    public int pid,treePid,rid,treeItemId;
    public CvtDataLoader(){
        cacheTableName = CVT_CACHE_TABLENAME;
        // one year in milliseconds
        cacheExpireTm = 31536000000L;
    }
    /**
     * Calls super first, then keeps cvtId, which the URL and the cache key both need, so call this
     * before any load.
     */
    public void init(Context theCtx, int cvtId){
        super.init(theCtx, cvtId);
        this.cvtId = cvtId;
    }
    public boolean tryLoadFromCache(){
        return super.tryLoadFromCache();
    }
    public static void removeCacheOfCvtId(int cvtId){
        removeCacheOfDataId(CVT_CACHE_TABLENAME, getCvtCacheType(cvtId));
    }
    /**
     * Same key form for fetch and removal, so they match: cvtId 1234 gives "cvtId=1234".
     */
    public static String getCvtCacheType(int cvtId){
        return "cvtId="+Integer.toString(cvtId);
    }
    public void loadNextPage(){
        loadDataOfPageNo(pageIndex+1);
    }
    public void loadPrevPage(){
        loadDataOfPageNo(pageIndex-1);
    }
    /**
     * Ignores pages outside 1..pageCount and the current page: with pageCount 3 and pageIndex 3,
     * loadNextPage asks for 4 and returns. Before any response pageCount is 0, so every call is
     * ignored.
     */
    public void loadDataOfPageNo(int pageNo){
        if (pageNo <=0 || pageNo>pageCount || pageNo==pageIndex) return;
        // Set before loadData because getDataUrl reads pageIndex.
        pageIndex = pageNo;
        loadData();
    }
    public Object doGetCtData() {
        return super.doGetCtData();
    }
    @Override
    public JSONObject doGetCtNetJsonData(){
        queryingUrl = checkCtUrlSpecVal(getDataUrl());
        int refreshCode = refreshMode ? 3 : 5;
        // The cache key passed carries only cvtId, not the page or the extra parameters.
        return NetUtil.getUrlJsonDataEx(cacheTableName, getCvtCacheType(cvtId), queryingUrl,null,UserApp.curApp(), cacheExpireTm , refreshCode);
    }
    @Override
    public void parseJsonData(JSONObject theJson) throws JSONException {
        // Clears everything first so no value from a previous response survives; paraMap is
        // created on first use.
        dataMap.clear();
        currentDataList.clear();
        cvtColNames.clear();
        if (paraMap==null) paraMap = new HashMap<String, Object>();
        paraMap.clear();

        hashVal= readStringToDataMap(theJson,"hash");
        cvtTitle = readStringToDataMap(theJson,"CVT_TITLE");
        pcvtId = readIntToDataMap(theJson,"pcvtid");
        ctId = readIntToDataMap(theJson,"ctid");
        // An absent or JSON-null cvid gives 0 instead of being read.
        if (theJson.has("cvid") && !theJson.isNull("cvid"))
            cvId = readIntToDataMap(theJson,"cvid");
        else
            cvId = 0;
        cvtColWidths = readStringToDataMap(theJson,"CVT_COLWIDTHS");
        sorCol = readStringToDataMap(theJson,"sorCol");
        sortWay = readStringToDataMap(theJson,"sortWay");
        pid = readIntToDataMap(theJson,"pid");
        treePid = readIntToDataMap(theJson,"treepid");
        rid = readIntToDataMap(theJson,"rid");
        treeItemId = readIntToDataMap(theJson,"treeitemid");
        pageCount = readIntToDataMap(theJson,"pageCount");
        pageSize = readIntToDataMap(theJson,"pageSize");
        curPageSize = readIntToDataMap(theJson,"curPageSize");
        // The server's pageIndex replaces the requested one, so later paging starts from what the
        // server reports.
        pageIndex = readIntToDataMap(theJson,"pageIndex");
        int i;
        colCount = 0;
        // The column name list fixes colCount, the width every row below must have.
        JSONArray colNames = theJson.getJSONArray("colNameList");
        if (colNames!=null) {
            colCount = colNames.length();
            for (i=0; i<colCount;i++){
                cvtColNames.add(colNames.getString(i));
            }
        }
        JSONArray theItems = theJson.getJSONArray("itemList");
        if (theItems!=null) {
            for (i=0; i<theItems.length(); i++){
                JSONArray theItem = theItems.getJSONArray(i);
                // A row of the wrong width aborts the whole parse: with 3 columns, a 2-cell row
                // throws, leaving dataMap partly filled.
                if (theItem.length()!=colCount)
                    throw new CtRuntimeException("数组长度不一致");
                // Keys are the column names in colNameList order; values are each cell read as a
                // string.
                Map<String,Object> theRsItem = new ArrayMap<String, Object>();
                for (int fi=0;fi<colCount;fi++){
                    theRsItem.put(cvtColNames.get(fi), theItem.getString(fi));
                }
                currentDataList.add(theRsItem);
            }
        }
        dataMap.put("itemList",currentDataList);
        // wmParams values are copied as strings; addExtraParams(false) then runs and the final map
        // is exposed under CVT_PARAMMAP.
        if (theJson.has("wmParams")) {
            JSONObject jsParams = theJson.getJSONObject("wmParams");
            Iterator<String> pnames = jsParams.keys();
            while (pnames.hasNext()){
                String pName = TypeUtil.ObjectToString(pnames.next());
                String pVal = jsParams.getString(pName);
                paraMap.put(pName, pVal);
            }
        }
        addExtraParams(false);
        dataMap.put("CVT_PARAMMAP", paraMap);
    }
    /**
     * Both helpers also put the value into dataMap under its JSON key, so views can bind to those
     * names.
     */
    private int readIntToDataMap(JSONObject theJson, String paraName){
        int iv = getJSONInt(theJson, paraName);
        dataMap.put(paraName, iv);
        return iv;
    }
    private String readStringToDataMap(JSONObject theJson, String paraName) throws JSONException {
        String sv = getJSONString(theJson, paraName);
        dataMap.put(paraName, sv);
        return sv;
    }
    @Override
    public String getDataUrl() {
        // Uses the app's default list URL when baServerUrl is null or empty, otherwise the server
        // URL plus DEF_CVTURL_HEADER.
        String url = ((this.baServerUrl == null || this.baServerUrl.length()==0) ? UserApp.getBaServerCvtUrl() : (getBaServerUrl()+UserApp.DEF_CVTURL_HEADER));
        url += "&cvtid="+Integer.toString(cvtId);
        url+="&pgsize="+Integer.toString(pageSize);
        // Page 1 sends no page parameter: pageIndex 0 or 1 adds nothing, 2 adds &page=2.
        if (pageIndex>1){
            url+="&page="+Integer.toString(pageIndex);
        }
        String pps = this.extraParams;
        if (pps==null) pps = "";
        else if (pps.length()>0){
            // Special values are resolved first; the result is split on &, empty pieces are
            // dropped, and each value is decoded then encoded so it ends up encoded once whether
            // it came in raw or encoded. Pieces with no = or with = first are appended unchanged.
            String[] ppcs = checkSpecValueEx(pps,null,true).split("&");
            pps = "";
            for(String pp:ppcs){
                if (pp.length()==0) continue;
                int ppi = pp.indexOf('=');
                if (ppi>0) {
                    String pn = pp.substring(0,ppi);
                    String pv = pp.substring(ppi+1);
                    pv = NetUtil.urlEncode(NetUtil.urlDecode(pv));
                    pps +="&"+pn+"="+pv;
                } else {
                    pps +="&"+pp;
                }
            }
        }
        url+= pps;
        // Runs over the finished URL; doGetCtNetJsonData runs it again on this result.
        url = checkCtUrlSpecVal(url);
        // The verify code is computed from the URL built so far and added last, when the loader
        // flag is set or the URL has needVerifyCode=1.
        if (this.needVerifyCode || "1".equals(NetUtil.getUrlParamValue(url,"needVerifyCode"))){
            String encKey = NetUtil.getEncryptKey(url);
            url+="&verifyCode="+ encKey;
        }
        return url;
    }
    public List getCurrentDataList() {
        return currentDataList;
    }
    public List<Map<String,String>> getCurrentDataListSS() {
        return currentDataList;
    }
    public List<Map<String,Object>> getCurrentDataListSO() {
        return currentDataList;
    }

    public int getActLayoutId(){
        // Tries actLayoutName, then PARAM_WMCVT_ACTLAYOUT, then cvt_act_ plus the lowercased
        // PARAM_WMCVT_ENNAME or pinyin of cvtTitle; returns 0 when no name results.
        String theLayout = actLayoutName;
        if (theLayout==null || theLayout.length()==0){
            theLayout = getParamValue("PARAM_WMCVT_ACTLAYOUT");
        }
        if (theLayout!=null && theLayout.length()!=0)
            theLayout = "res://layout/"+theLayout;
        else {
            String enNam = getParamValue("PARAM_WMCVT_ENNAME");
            if (enNam==null || enNam.length()==0){
                enNam = HanziToPinyin.getPinYin(cvtTitle);
            }
            if (enNam!=null && enNam.length()>0){
                theLayout = "res://layout/cvt_act_"+enNam.toLowerCase();
            }
        }
        if (theLayout!=null && theLayout.length()>0){
            return AppUrlManager.getAndroidResourceIdOfURL(theLayout);
        }
        return 0;
    }

    /**
     * Tries PARAM_WMCVT_ITEMLAYOUT, then the lowercased actLayoutName plus _item, then cvt_act_
     * plus the English name or title pinyin plus _item; returns 0 when none applies.
     */
    public int getCvtItemLayoutId(){
        String theItemLayout = getParamValue("PARAM_WMCVT_ITEMLAYOUT");
        if (theItemLayout==null || theItemLayout.length()==0){
            if (actLayoutName!=null && actLayoutName.length()>0){
                theItemLayout = "res://layout/"+actLayoutName.toLowerCase()+"_item";
            } else {
                String cvtEname = getParamValue("PARAM_WMCVT_ENNAME");
                if (cvtEname==null || cvtEname.length()==0){
                    cvtEname = HanziToPinyin.getPinYin(cvtTitle);
                }
                if (cvtEname!=null && cvtEname.length()>0){
                    theItemLayout = "res://layout/cvt_act_"+cvtEname.toLowerCase()+"_item";
                }
            }
        }
        if (theItemLayout!=null && theItemLayout.length()>0){
            return AppUrlManager.getAndroidResourceIdOfURL(theItemLayout);
        }
        return 0;
    }
    public int getCvtListViewId(){
        String lvName = getParamValue("PARAM_WMCVT_LISTVIEW");
        if (lvName==null || lvName.length()==0){
            lvName = "res://id/ct_field_cvtlist";
        }
        if (lvName!=null && lvName.length()>0){
            return AppUrlManager.getAndroidResourceIdOfURL(lvName);
        }
        return 0;
    }
    @Override
    public int getFieldViewId(String theFn){
        // Only the itemList field maps to the list view; every other field uses the parent's
        // lookup.
        if (theFn.equals("itemList")){
            return getCvtListViewId();
        } else {
            return super.getFieldViewId(theFn);
        }
    }
    @Override
    public int getDsItemsLayoutId(String theFn){
        // itemList rows use the list item layout; other fields go to the parent.
        if (theFn.equals("itemList")){
            return getCvtItemLayoutId();
        } else {
            return super.getDsItemsLayoutId(theFn);
        }
    }

    @Override
    public void initLoaderParams(Context theCtx, Map<String, String> theParams){
        // init runs only when a cvtId parameter is present, and before the parent handles the
        // rest.
        String cvtId = theParams.get("cvtId");
        if (cvtId!=null){
            init(theCtx,TypeUtil.ObjectToInt(cvtId));
        }
        super.initLoaderParams(theCtx, theParams);
    }

    static public class CvtDataOperationUrlParser implements AppUrlParserIntf {
        @Override
        public boolean isMyUrl(String theUrl){
            //格式App://CvtData/?cvtId=cvtId&...
            theUrl = theUrl.trim();
            // startsWith is case-sensitive, so only the all-lowercase prefix matches, after
            // trimming.
            if (theUrl.startsWith("app://cvtdata/")) {
                return true;
            } else
                return false;
        }
        @Override
        public boolean gotoUrl(final Context theCtx, String theUrl){
            if (!isMyUrl(theUrl)) return false;
            final CvtDataLoader cvtLoader = new CvtDataLoader();
            cvtLoader.initLoaderParamUrl(theCtx, theUrl);
            // Each outcome reports back on the same URL: dataMap on success, a CtRuntimeException
            // with the message on error, a CtRuntimeCancelException on cancel.
            cvtLoader.setCtDataEvt(new OnCtDataEvent() {
                @Override
                public void onDataLoaded(CtDataLoader loader) {
                    AppUrlManager.returnURLResultData(cvtLoader.theCtx,null,cvtLoader.theAppUrl,null,cvtLoader.dataMap);
                }
                @Override
                public void onDataError(String errInfo) {
                    AppUrlManager.returnURLResultData(cvtLoader.theCtx,null,cvtLoader.theAppUrl,null,new CtRuntimeException(errInfo));
                }

                @Override
                public void onDataCanceled() {
                    AppUrlManager.returnURLResultData(cvtLoader.theCtx,null,cvtLoader.theAppUrl,null,new CtRuntimeCancelException());
                }

                @Override
                public void afterFetchData() {
                }
            });
            // The callbacks read theAppUrl and theCtx, so both are set before loading starts.
            cvtLoader.theAppUrl = theUrl;
            cvtLoader.theCtx = theCtx;
            String refreshMode = NetUtil.getUrlParamValue(theUrl,"refreshMode");
            // refreshMode=1 calls loadData; any other value or none calls loadDataEx(true).
            if (refreshMode!=null && "1".equals(refreshMode)) {
                cvtLoader.loadData();
            } else {
                cvtLoader.loadDataEx(true);
            }
            return true;
        }
        public String getDescribe(){
            return "执行CT列表的数据请求，传要请求的列表视图ID和参数条件执行后台加载";
        }
        public String getUrlProtocol(){
            return "app://cvtdata/";
        };
        public String getParserName(){
            return "CvtDataOperationUrlParser";
        }
        public String getSampleUrl(){
            return "app://cvtdata/?showProgress=Loading...&cacheExpireTime=SHORT&cvtId=1234";
        }
    }

}
