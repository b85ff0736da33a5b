/*
 * Loads one JSON data set into a loader object and reports the outcome to an OnCtDataEvent
 * listener. Subclasses supply the network fetch, the cache URL and the parsing through the
 * overridable hooks near the end. loadData and refreshData either run doGetCtData on an AsyncTask
 * while a progress dialog is shown, or run everything on the caller's thread when dontUseAsyncTask
 * is set. The result, a thrown error or a cancellation then reaches doCtResultProcess. The
 * queryCanceled, queryingUrl and mProgressDlg fields are shared between the guards, the cancel
 * path and the task callbacks. initLoaderParams turns URL-style options into these fields and into
 * PARAM_ entries, which later resolve layout resource URLs.
 */
package com.lorrazo.ba.ctact;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.ba.util.HanziToPinyin;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CtDataLoader {
    public String cacheTableName = "ctsys_ct";
    public Context theCtx = null;
    public String theAppUrl;
    public String baServerUrl = null;
    /**
     * Zero or negative means nothing is fetched: both tryLoadFromCache and doGetCtData parse an
     * empty JSONObject instead.
     */
    public int dataId = 0;
    public String dataName;
    public String dataTitle;
    public String hashVal;
    /**
     * When dataId is positive and this map is non-empty, tryLoadFromCache returns false without
     * looking in the cache.
     */
    public Map<String, Object> postParams = null;
    public boolean needVerifyCode = false;
    /**
     * Filled by parseJsonData overrides, then scanned for images, read for TITLE, and used as the
     * value map by checkSpecValue.
     */
    public Map<String, Object> dataMap = new HashMap<String, Object>();
    /**
     * Keys written by addExtraParams always carry the PARAM_ prefix; getParamValue reads them.
     */
    public Map<String, Object> paraMap = new HashMap<String, Object>();
    public String resultCode;
    public String errorMessage = null;
    /**
     * Holds whatever reached doCtResultProcess: the parsed JSONObject, a Throwable, or null.
     */
    public Object resultObject;
    public String initCmd;
    public Map<String, Object> uiValMap = null;
    protected boolean refreshMode = false;
    public String loadingTitle = null;
    public String loadingMessage = null;
    public boolean progressCancelable = true;
    public ProgressDialog mProgressDlg = null;
    /**
     * Passed as the expiry argument of the cache lookup; initLoaderParams may replace it through
     * UserApp.getCacheExpireTm.
     */
    public long cacheExpireTm = 300000L;
    public boolean showProgress = true;
    public boolean dontUseAsyncTask = false;
    /**
     * Above zero, hideProgress posts the dismissal to the app handler after this delay instead of
     * hiding at once.
     */
    public long delayHideProgress = 0;
    public String extraParams;
    public String actLayoutName;

    /**
     * Set only by cancelDataLoading and reset at each load start; doGetCtData and
     * doCtResultProcess both test it.
     */
    protected boolean queryCanceled = false;
    /**
     * While non-null, loadDataEx refuses to start, and cancelDataLoading passes it to
     * NetUtil.stopNetUrl.
     */
    protected String queryingUrl = null;
    /**
     * Latest task started; onCancelled compares itself with this to tell a stale task from the
     * current one.
     */
    private CtLoaderTask loaderTask;

    public void init(Context ct) {
        // Defaults dataId to 1 so a real fetch happens rather than the empty-data path.
        init(ct, 1);
    }

    public void init(Context ct, int dataId) {
        this.theCtx = ct;
        this.dataId = dataId;
    }

    public String getBaServerUrl() {
        if (baServerUrl != null && baServerUrl.length() > 0) {
            String svrUrl = baServerUrl;
            if (!svrUrl.startsWith("http://") && !svrUrl.startsWith("https://") && !svrUrl.contains("://"))
                svrUrl = "http://" + svrUrl;
            if (!svrUrl.endsWith("/")) {
                svrUrl += "/";
            }
            return svrUrl;
        } else
            return UserApp.getBaServerUrl();
    }

    /**
     * afterFetchData is called inside doGetCtData, on the background thread in async mode; the
     * other three come from doCtResultProcess.
     */
    public static interface OnCtDataEvent {
        public void onDataCanceled();

        public void onDataError(String error);

        public void onDataLoaded(CtDataLoader dataLoader);

        public void afterFetchData();
    }

    /**
     * Returns true only when a JSON object was obtained and parseJsonData completed; any
     * Throwable, including one thrown by a parse override, becomes false.
     */
    public boolean tryLoadFromCache() {
        try {
            if (dataId > 0 && postParams != null && postParams.size() > 0)
                return false;
            JSONObject jsonObj = null;
            if (dataId <= 0) {
                jsonObj = createEmptyJsonData();
            } else {
                String dataUrl = getDataUrl();
                String callUrl = this.checkCtUrlSpecVal(dataUrl);
                // The cache key comes from getCtCacheType, so dataId 7 is looked up as "dataId=7".
                jsonObj = NetUtil.getUrlJsonDataEx(cacheTableName, getCtCacheType(dataId), callUrl, null, UserApp.curApp(), cacheExpireTm, 1);
            }
            if (jsonObj == null) return false;
            parseJsonData(jsonObj);
            return true;
        } catch (Throwable eee) {
            return false;
        }
    }
    /**
     * Substitutes special values, then resolves the address: a leading "/" is joined to
     * getBaServerUrl_ne, anything with "://" is kept, and a bare "list.do" becomes
     * UserApp.getBaServerUrl() + "list.do". The app-wide base is used here, not this loader's
     * baServerUrl.
     */
    public String checkCtUrlSpecVal(String url) {
        if (url == null || url.length() == 0) return url;
        String url2 = CtActEnvHelper.checkSpecValueEx(theCtx, url, this, null, true);
        if (url2.startsWith("/"))
            return UserApp.getBaServerUrl_ne() + url2;
        else if (url2.contains("://")) {
            return url2;
        } else {
            return UserApp.getBaServerUrl() + url2;
        }
    }

    public String checkSpecValue(String url) {
        return checkSpecValueEx(url, dataMap, false);
    }

    public String checkSpecValueEx(String url, Map<String, Object> specValueMap,
                                   boolean keepVbs) {
        return CtActEnvHelper.checkSpecValueEx(theCtx, url, this, specValueMap,
                keepVbs);
    }

    private static JSONObject createEmptyJsonData() {
        return new JSONObject();
    }

    public String getCtCacheType(int ctId) {
        return "dataId=" + Integer.toString(ctId);
    }

    public static void removeCacheOfDataId(String dataId,
                                           String dataHashVal) {
        UserApp.curApp().removeFromCache(dataId, dataHashVal, null);
    }

    public void loadData() {
        loadDataEx(false);
    }

    public void refreshData() {
        loadDataEx(true);
    }

    /**
     * A call made while the dialog is showing or queryingUrl is set returns silently, so
     * overlapping loads are dropped rather than queued.
     */
    protected void loadDataEx(boolean refreshMode) {
        if (mProgressDlg != null && mProgressDlg.isShowing())
            return;
        if (queryingUrl != null)
            return;
        queryCanceled = false;
        queryingUrl = null;
        // loadData passes false and refreshData passes true.
        this.refreshMode = refreshMode;

        if (dontUseAsyncTask) {
            Object res = null;
            try {
                // In synchronous mode a thrown error becomes the result, so doCtResultProcess
                // reports it like the async path does; no dialog is shown.
                res = doGetCtData();
            } catch (Throwable eex) {
                res = eex;
                eex.printStackTrace();
            }
            doCtResultProcess(res);
            queryingUrl = null;
            return;
        }
        // AsyncTask must be started from the main thread, so other threads are rejected with a
        // message pointing to dontUseAsyncTask.
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new RuntimeException("CT异步任务只能在主线程中调用，如需要在其它线程使用请设置为非异步模式（dontUseAsyncTask=true，所有事件均在同一线程执行）");
        // showProgress in MainThread

        if (showProgress) {
            try {
                mProgressDlg = UserApp.createProgressDialog(theCtx);
                if (loadingTitle != null && loadingTitle.length() > 0)
                    mProgressDlg.setTitle(loadingTitle);
                if (loadingMessage != null && loadingMessage.length() > 0) {
                    mProgressDlg.setMessage(loadingMessage);
                }
                // With the dialog itself not cancelable, back presses reach only the key listener
                // below, which cancels the load instead of just closing the dialog.
                mProgressDlg.setCancelable(false);
                DialogInterface.OnKeyListener canceler = new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int key,
                                         KeyEvent event) {
                        if (key == KeyEvent.KEYCODE_BACK
                                && progressCancelable) {
                            cancelDataLoading();
                            // Consuming the key keeps the dialog from handling back a second time.
                            return true;
                        }
                        return false;
                    }
                };
                mProgressDlg.setOnKeyListener(canceler);
                DialogInterface.OnDismissListener onDismissed = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the reference lets the next loadDataEx pass its guard and makes
                        // updateProgress a no-op.
                        mProgressDlg = null;
                    }
                };
                mProgressDlg.setOnDismissListener(onDismissed);
                UserApp.showDialog(mProgressDlg);
            } catch (Throwable ex) {
                ex.printStackTrace();
                UserApp.showToast("显示进度框出错：" + ex.getMessage());
            }
        }

        // A fresh task every time, because an AsyncTask instance can be executed only once.
        loaderTask = new CtLoaderTask();
        loaderTask.execute();
    }

    public void cancelDataLoading() {
        // Set before stopping the request so that doGetCtData throws a cancel exception even if
        // the fetch still returns data.
        queryCanceled = true;
        if (queryingUrl != null)
            NetUtil.stopNetUrl(queryingUrl);
        if (loaderTask != null)
            loaderTask.cancel(true);
        hideProgress();
        queryingUrl = null;
    }

    private Runnable progressRunnable;

    {
        // Applies pending values on the app handler, then resets each one (null, 0, -1) so it is
        // applied only once; e.g. updateProgress("x", 5, 0) sets the message and progress 5 but
        // leaves the maximum unchanged.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (mProgressDlg == null)
                    return;
                if (progressUp_Msg != null) {
                    mProgressDlg.setMessage(progressUp_Msg);
                    progressUp_Msg = null;
                }
                if (progressUp_Max > 0) {
                    mProgressDlg.setMax(progressUp_Max);
                    progressUp_Max = 0;
                }
                if (progressUp_Cur >= 0) {
                    mProgressDlg.setProgress(progressUp_Cur);
                    progressUp_Cur = -1;
                }
            }
        };
    }

    public String progressUp_Msg;
    public int progressUp_Cur;
    public int progressUp_Max;

    /**
     * Safe to call from the worker thread: any queued update is removed first, so only the latest
     * values reach the dialog.
     */
    public void updateProgress(String msg, int curVal, int maxVal) {
        if (mProgressDlg == null)
            return;
        UserApp.curApp().getAppHandler().removeCallbacks(progressRunnable);
        progressUp_Msg = msg;
        progressUp_Cur = curVal;
        progressUp_Max = maxVal;
        UserApp.curApp().getAppHandler().post(progressRunnable);
    }


    public void hideProgress() {
        if (mProgressDlg == null || !mProgressDlg.isShowing())
            return;
        if (delayHideProgress <= 0)
            hideProgressEx();
        else {
            final CtDataLoader loader = this;
            UserApp.curApp().getAppHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loader.hideProgressEx();
                }
            }, delayHideProgress);
        }
    }

    /**
     * Errors from hiding the dialog are printed and swallowed.
     */
    public void hideProgressEx() {
        try {
            if (mProgressDlg != null) {
                UserApp.hideDialog(mProgressDlg);
            }
        } catch (Throwable eex) {
            eex.printStackTrace();
        }
    }

    class CtLoaderTask extends AsyncTask<String, Integer, Object> {

        private CtDataLoader dataLoader = CtDataLoader.this;

        private Object fetchData() {
            try {
                return dataLoader.doGetCtData();
            } catch (Throwable eex) {
                eex.printStackTrace();
                // The error is returned as the task result rather than thrown, so it reaches
                // doCtResultProcess on the main thread.
                return eex;
            }
        }

        @Override
        protected Object doInBackground(String... params) {
            return fetchData();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread: the dialog is hidden before listeners see the result.
            dataLoader.hideProgress();
            dataLoader.doCtResultProcess(result);
            dataLoader.queryingUrl = null;
        }

        @Override
        protected void onCancelled(Object result) {
            // A load started after the cancel owns the loader now, so this task leaves it alone.
            if (dataLoader.loaderTask != this)
                return;
            // After cancelDataLoading, queryCanceled is true, so doCtResultProcess reports a
            // cancellation whatever this result holds.
            dataLoader.hideProgress();
            dataLoader.doCtResultProcess(result);
            dataLoader.queryingUrl = null;
        }
    }

    public Object doGetCtData() {
        JSONObject jsonObj = null;
        if (dataId <= 0) {
            jsonObj = createEmptyJsonData();
        } else {
            jsonObj = this.doGetCtNetJsonData();
        }
        // Tested before the null check, so a canceled fetch that returns null is reported as
        // canceled, not as "no data found".
        if (queryCanceled)
            throw new CtRuntimeCancelException(UserApp.getResString("ba_msg_aborted"));
        if (jsonObj == null)
            throw new CtRuntimeException(UserApp.getResString("ba_ctdata_no_data_found", "未查询到任何信息"));
        try {
            // Parse errors are rethrown as CtRuntimeException with the original message folded
            // into a localized format.
            parseJsonData(jsonObj);
        } catch (Throwable eex) {
            eex.printStackTrace();
            String errMsg = UserApp.getResStringFmt("ba_ctdata_parse_json_error", "数据解释出错：%s", eex.getMessage());
            throw new CtRuntimeException(errMsg);
        }
        // Images referenced by dataMap are downloaded on the same thread, before afterFetchData
        // and before any result callback.
        CtWebImageLoader imgLoader = new CtWebImageLoader();
        imgLoader.downloadImgsToCache(dataMap);
        if (ctDataEvt != null)
            ctDataEvt.afterFetchData();
        return jsonObj;
    }

    /**
     * Order is cancellation first, then error, then success. Without a listener, cancel and error
     * are shown as toasts only in async mode, and a success does nothing.
     */
    public void doCtResultProcess(Object result) {
        resultObject = result;
        boolean isCanceled = UserApp.isTaskCancelMessage(result);
        if (isCanceled || queryCanceled) {
            // cancel ret
            if (ctDataEvt != null)
                ctDataEvt.onDataCanceled();
            else if (!dontUseAsyncTask)
                UserApp.showToast(theCtx, UserApp.getResString("ba_msg_aborted"));
            return;
        } else if (result != null && result instanceof Throwable) {
            // error ret
            Exception eex = (Exception) result;
            errorMessage = eex.getMessage();
            if (ctDataEvt != null)
                ctDataEvt.onDataError(errorMessage);
            else if (!dontUseAsyncTask)
                UserApp.showToast(theCtx, errorMessage);
            return;
        }
        // processResult
        if (ctDataEvt != null)
            ctDataEvt.onDataLoaded(this);
    }

    public static String getJSONString(JSONObject obj, String name)
            throws JSONException {
        // A missing key yields "" while an explicit JSON null yields null, so callers can tell the
        // two apart.
        String s = null;
        if (obj.has(name)) {
            if (obj.isNull(name))
                return null;
            s = obj.getString(name);
        }
        if (s == null)
            s = "";
        return s;
    }

    public static int getJSONInt(JSONObject obj, String name) {
        // A missing key or a value that getInt cannot convert both yield 0.
        int i = 0;
        if (obj.has(name)) {
            try {
                i = obj.getInt(name);
            } catch (JSONException e) {
                i = 0;
                e.printStackTrace();
            }
        }
        return i;
    }


    /////////////////////////////////////////////////////////////////////////////////
    //
    // 以下的内容如果没有覆盖处理就认为不支持网络获取Json模式
    //
    ////////////////////////////////////////////////////////////////////////////////
    public JSONObject doGetCtNetJsonData() {
        // Returning null here makes doGetCtData throw its no-data error for any positive dataId.
        return null;
    }

    public String getDataUrl() {
        // A null address passes through checkCtUrlSpecVal unchanged.
        return null;
    }

    /**
     * Overrides fill dataMap from the fetched object; a thrown JSONException becomes a load error.
     */
    public void parseJsonData(JSONObject jsonObj) throws JSONException {
    }

    // 附加参数(在原来的基础上附加)
    public void addExtraParams(boolean clear) {
        // The options are wrapped in a dummy URL so the NetUtil URL helpers can read them.
        // Repeated addparam=name:value entries are taken and removed one at a time, then
        // addparam_name=value keys are read. For example "addparam=city:SZ&addparam_lang=en" gives
        // PARAM_city=SZ and PARAM_lang=en. With clear false, existing keys are kept.
        if (extraParams == null || extraParams.length() <= 0)
            return;
        if (paraMap == null)
            paraMap = new HashMap<String, Object>();
        String s = checkSpecValueEx("act://tmp/?" + extraParams, null, true);
        while (true) {
            String s1 = NetUtil.getUrlParamValue(s, "addparam");
            if (s1 == null)
                break;
            int i = s1.indexOf(':');
            // An entry with no colon, or with nothing before it, is dropped.
            if (i > 0) {
                String v1 = s1.substring(0, i);
                String v2 = s1.substring(i + 1);
                v1 = "PARAM_" + v1;
                if (clear)
                    paraMap.put(v1, v2);
                else if (!paraMap.containsKey(v1))
                    paraMap.put(v1, v2);
            }
            s = NetUtil.removeOneUrlParam(s, "addparam");
        }
        Map map = NetUtil.getUrlParamMap(s);
        for (String s1 : (Set<String>) map.keySet()) {
            if (!s1.toLowerCase().startsWith("addparam_"))
                continue;
            // The prefix match ignores case but the suffix keeps its case: "ADDPARAM_Lang" becomes
            // PARAM_Lang.
            String skey = "PARAM_" + s1.substring(9);
            if (!clear && paraMap.containsKey(skey))
                continue;
            paraMap.put(skey, map.get(s1));
        }
    }

    public Map<String, Object> getCurrentDataMap() {
        return dataMap;
    }

    public void setCurrentDataMap(Map<String, Object> dataMap) {
        // Stores the caller's map itself, so later changes on either side are shared.
        this.dataMap = dataMap;
    }

    public OnCtDataEvent getCtDataEvt() {
        return ctDataEvt;
    }

    public void setCtDataEvt(OnCtDataEvent ctDataEvt) {
        this.ctDataEvt = ctDataEvt;
    }

    protected OnCtDataEvent ctDataEvt;

    public String getParamValue(String key) {
        if (paraMap == null)
            return null;
        return TypeUtil.ObjectToString(paraMap.get(key));
    }

    public String getActLayoutUrl() {
        String actName = actLayoutName;
        if (actName == null || actName.length() == 0)
            actName = getParamValue("PARAM_WMCV_ACTLAYOUT");
        if (actName != null && actName.length() != 0)
            return "res://layout/" + actName;
        String enName = getParamValue("PARAM_WMCV_ENNAME");
        if (enName == null || enName.length() == 0)
            enName = HanziToPinyin.getPinYin(dataName);
        if (enName != null && enName.length() > 0) {
            return "res://layout/cv_act_" + enName.toLowerCase();
        }
        return actName;
    }

    public int getActLayoutId() {
        String layoutUrl = getActLayoutUrl();
        int layoutId = 0;
        if (layoutUrl != null && layoutUrl.length() > 0) {
            // No layout URL gives 0.
            layoutId = AppUrlManager.getAndroidResourceIdOfURL(layoutUrl);
        }
        return layoutId;
    }

    public int getDsItemsLayoutId(String dsName) {
        if (dsName.startsWith("DataBand_"))
            dsName = dsName.substring(9);
        String showName = getParamValue("PARAM_WMCV_ITEMLAYOUT_" + dsName);
        if (showName == null || showName.length() == 0) {
            showName = getParamValue("PARAM_WMCV_ENNAME_" + dsName);
            if (showName == null || showName.length() == 0)
                showName = HanziToPinyin.getPinYin(dsName);
            String actName = actLayoutName;
            if (actName != null && actName.length() > 0) {
                showName = "res://layout/" + actName.toLowerCase() + "_item_"
                        + showName.toLowerCase();
            } else {
                actName = getParamValue("PARAM_WMCV_ENNAME");
                if (actName == null || actName.length() == 0)
                    actName = HanziToPinyin.getPinYin(dataName);
                if (actName == null)
                    actName = "";
                if (showName != null && showName.length() > 0) {
                    showName = "res://layout/cv_act_" + actName + "_item_"
                            + showName.toLowerCase();
                }
            }
        }
        if (showName != null && showName.length() > 0) {
            return AppUrlManager.getAndroidResourceIdOfURL(showName);
        }
        return 0;
    }

    public int getFieldViewId(String fldName) {
        return CtActEnvHelper.getCtFieldViewId(fldName);
    }

    public String getCurTitle() {
        String title = null;
        if (dataMap != null)
            title = (String) dataMap.get("TITLE");
        if (title == null || title.length() == 0)
            title = dataTitle;
        return title;
    }

    public void initLoaderParamUrl(Context ct, String paramUrlStr) {
        if (paramUrlStr == null)
            paramUrlStr = "";
        if (!paramUrlStr.contains("?"))
            paramUrlStr = "nop://test/?" + paramUrlStr;
        initLoaderParams(ct, TypeUtil.CastToMap_SS(NetUtil.getUrlParamMap(paramUrlStr)));
    }

    public void initLoaderParams(Context ct, Map<String, String> paraMap1) {
        // An already set context is kept.
        if (theCtx == null)
            theCtx = ct;
        if ("1".equals(paraMap1.get("needVerifyCode")))
            needVerifyCode = true;
        if (paraMap1.get("cacheExpireTm") != null) {
            String timeStr = paraMap1.get("cacheExpireTm");
            if (timeStr.length() > 0)
                cacheExpireTm = UserApp.getCacheExpireTm(timeStr);
        }
        String showProgressMsg = paraMap1.get("loadingMessage");
        // loadingMessage wins over showProgress. A showProgress value outside the six keywords,
        // e.g. "Loading", is kept and becomes the dialog message below.
        if (showProgressMsg == null) {
            showProgressMsg = paraMap1.get("showProgress");
            if ("YES".equals(showProgressMsg) || "1".equals(showProgressMsg)
                    || "true".equals(showProgressMsg)) {
                showProgressMsg = null;
                showProgress = true;
            } else if ("NO".equals(showProgressMsg)
                    || "0".equals(showProgressMsg)
                    || "false".equals(showProgressMsg)) {
                showProgressMsg = null;
                showProgress = false;
            }
        }
        if (showProgressMsg != null && showProgressMsg.length() > 0) {
            // "NONE" turns the dialog off; any other non-empty text becomes its message and turns
            // it on.
            if (showProgressMsg.equals("NONE"))
                this.showProgress = false;
            else {
                this.loadingMessage = showProgressMsg;
                this.showProgress = true;
            }
        }
        if (paraMap1.get("dontUseAsyncTask") != null) {
            // Only "1" enables synchronous mode; any other given value disables it, and an absent
            // key leaves the field alone.
            if ("1".equals(paraMap1.get("dontUseAsyncTask")))
                this.dontUseAsyncTask = true;
            else
                this.dontUseAsyncTask = false;
        }
        if (extraParams == null)
            extraParams = "";
        if (paraMap1.get("extraParams") != null) {
            String paramStr = paraMap1.get("extraParams");
            if (paramStr.length() > 0)
                extraParams = paramStr;
        }
        if (paraMap1.get("addparam") != null) {
            String paramStr = paraMap1.get("addparam");
            if (paramStr.length() > 0)
                extraParams += "&addparam=" + paramStr;
        }
        // The temporary "?" lets setUrlParamValue treat the string as a query; it is stripped
        // again after the addparam_ keys are copied in.
        extraParams = "?" + extraParams;
        for (String s : paraMap1.keySet()) {
            if (!s.toLowerCase().startsWith("addparam_"))
                continue;
            extraParams = NetUtil.setUrlParamValue(extraParams, s, paraMap1
                    .get(s));
        }
        if (extraParams.length() > 0)
            extraParams = extraParams.substring(1);
        // clear is true, so values from this call replace PARAM_ entries already in paraMap.
        addExtraParams(true);
        if (paraMap1.get("initcmd") != null) {
            String initCmdStr = paraMap1.get("initcmd");
            // An empty initcmd or layout leaves the earlier value in place.
            if (initCmdStr.length() > 0)
                initCmd = initCmdStr;
        }
        if (paraMap1.get("layout") != null) {
            String layoutStr = paraMap1.get("layout");
            if (layoutStr.length() > 0)
                actLayoutName = layoutStr;
        }
    }
}
