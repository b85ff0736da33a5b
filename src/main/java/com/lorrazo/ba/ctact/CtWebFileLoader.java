/*
 * Downloads files referenced by string fields whose keys begin with FILEURL into a local cache
 * directory, and records each one in a cache table keyed by URL. Each row stores the local path
 * and a download_time, which is 0 once the download is complete and otherwise the time of an
 * active or abandoned download. init runs one download for one URL, either on the caller's thread
 * or through an AsyncTask with a progress dialog, and reports the outcome through OnCtDataEvent.
 * saveFileOfUrlToCache enforces the size and free-space limits, resumes partial files and checks
 * an optional md5. The lookup methods read paths back, and cleanWebFileCache evicts the files
 * touched longest ago.
 */
package com.lorrazo.ba.ctact;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.ba.util.EncryptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//web文件加载缓存
public class CtWebFileLoader
{
    //文件缓存路径，各个app可设置为不同路径
    public static String cacheFilePath = UserApp.getAppTempFilePath();
    /**
     * Prefix for generated cache file names, which take the form prefix_random8_extension inside
     * cacheFilePath.
     */
    public static String cacheFileName = "webfile";
    //是否保留下载失败的文件数据，默认为删除（如果外部程序收到失败错误后自行处理失败的文件，则应该为true）
    public static boolean keepFailedCacheFile = false;

    //cache表的名字，如果单独的app，或者不同的app设置，则设置不同的表名
    public static final String TABLE_CT_FILE_CACHE = "ct_webfile_cache";
    public String cacheTableName = TABLE_CT_FILE_CACHE;

    //最大文件缓存字节数，默认为1G
    public static long maxCacheFileSize = 1024L*1024*1024;
    /**
     * Setting this to null before init makes the async path show no progress dialog.
     */
    public String loadingMessage = UserApp.getResString("ba_msg_loading");
    public Context theCtx;
    public CtDataLoader.OnCtDataEvent theEvt;
    /**
     * Cleared by the dismiss listener, so it is non-null only while the dialog is showing.
     */
    public ProgressDialog mProgressDlg = null;

    public boolean dontUseAsyncTask = false;    //是否不使用异步方式来下载数据，用于多线程环境
    /**
     * Normalized by init through NetUtil.checkCtUrlSpecVal before downloadInBackground reads it.
     */
    public String fileUrl;
    /**
     * Set by cancelDataLoading; the completion code checks it so a result that arrives after
     * cancelling is reported as a cancellation instead of as data or an error.
     */
    protected boolean queryCanceled = false;
    /**
     * URL that cancelDataLoading passes to NetUtil.stopNetUrl; set to null after a successful load
     * or a cancel.
     */
    protected String queryingUrl = null;
    /**
     * Copied into the request headers of every download made by this instance, before the loader
     * adds its own keys.
     */
    public Map<String, Object> headerInfo = null;   //网络请求头

    /**
     * Locks on whatever String object cacheFilePath currently refers to, so all writers share the
     * lock only while that path stays unchanged.
     */
    public static void updateLastDownloadTime()
    {
        synchronized (cacheFilePath) {
            lastDownloadTime = System.currentTimeMillis();
        }
    }

    /**
     * Timestamp in milliseconds, refreshed when a download starts, while it runs and when it
     * finishes.
     */
    public static long lastDownloadTime = 0;
    /**
     * Callers set dontUseAsyncTask, loadingMessage and headerInfo before calling this, because
     * init reads them and starts the work at once.
     */
    public void init(Context pCtx, CtDataLoader.OnCtDataEvent pEvt, String pfileUrl)
    {
        theCtx = pCtx;
        theEvt = pEvt;
        fileUrl = pfileUrl;
        fileUrl = NetUtil.checkCtUrlSpecVal(fileUrl, pCtx);
        queryingUrl = fileUrl;
        // Synchronous mode runs the download and every listener callback on the calling thread, so
        // it may be called from worker threads.
        if (dontUseAsyncTask) {
            Object res = downloadInBackground();
            // The cancel check comes before the error check so that a cancelled run reports
            // cancellation even if the network stop caused an exception.
            if (UserApp.isTaskCancelMessage(res) || queryCanceled) {
                if (theEvt!=null)
                    theEvt.onDataCanceled();
                return;
            }
            if ((res instanceof Throwable)) {
                String emsg = ((Exception)res).getMessage();
                if (theEvt!=null)
                    theEvt.onDataError(emsg);
                return;
            }
            // Clearing the URL after success means a later cancelDataLoading does not try to stop
            // a connection that is already finished.
            queryingUrl=null;
            if (theEvt!=null) theEvt.onDataLoaded(null);
            return;
        }
        // AsyncTask must be created and executed on the main thread, so any other thread fails
        // here with a hint to use synchronous mode.
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new RuntimeException("WebFile异步任务只能在主线程中调用，如需要在其它线程使用请设置为非异步模式（dontUseAsyncTask=true，所有事件均在同一线程执行）");
        if (loadingMessage != null){
            mProgressDlg = UserApp.createProgressDialog(theCtx);
            mProgressDlg.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
            mProgressDlg.setMessage(loadingMessage);
            // The dialog cannot be dismissed by touch; the key listener below is the only way the
            // user can abort.
            mProgressDlg.setCancelable(false);
            final CtWebFileLoader loader = this;
            DialogInterface.OnKeyListener dlgKeyLsn = new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event)
                {
                    // The Back key cancels the load and consumes the event; every other key is
                    // passed on unhandled.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        loader.cancelDataLoading();
                        return true;
                    }
                    else
                        return false;
                }

            };
            mProgressDlg.setOnKeyListener(dlgKeyLsn);
            DialogInterface.OnDismissListener dismissLsn = new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dlg)
                {
                    // Dropping the reference here lets later code treat a null field as no dialog
                    // showing.
                    loader.mProgressDlg = null;
                }
            };
            mProgressDlg.setOnDismissListener(dismissLsn);
            UserApp.showDialog(mProgressDlg);
        }
        // The task calls downloadInBackground off the UI thread and reports on the UI thread in
        // onPostExecute.
        FileUrlLoader loader = new FileUrlLoader();
        loader.execute();
    }

    /**
     * Notifies the listener at once. The later completion sees queryCanceled and also reports a
     * cancellation instead of data or an error.
     */
    public void cancelDataLoading()
    {
        queryCanceled = true;
        if (queryingUrl != null){
            NetUtil.stopNetUrl(queryingUrl);
        }
        if (theEvt!=null)
            theEvt.onDataCanceled();
        queryingUrl = null;
    }

    //尝试将参数中的fileurl从缓存读入，参数可以为Map结构或者Map列表
    public static Map<String, Object> loadFilesFromCache(Object fileUrls){
        // Static convenience that uses a fresh instance, so the lookup always uses the default
        // table name.
        return new CtWebFileLoader().doLoadFilesFromCache(fileUrls);
    }
    /**
     * Returns a map from each FILEURL value to the cache_file stored for it. An entry is present
     * only when the URL has a table row, and the path may belong to a download that has not
     * finished.
     */
    public Map<String, Object> doLoadFilesFromCache(Object fileUrls){
        Map<String, Object> mapFile = new HashMap<String, Object>();
        // If the cache table was never created there can be no rows, so an empty map is returned
        // without querying.
        if (!UserApp.curApp().isCacheTableInited(cacheTableName)) {
            return mapFile;
        }
        //遍历加载，并保存到mapFile中
        if (fileUrls instanceof List) {
            List<Map<String, Object>> lstVal = TypeUtil.CastToList_SO(fileUrls);
            for (Map<String, Object> mapVal : lstVal) {
                collectCachedFiles(mapVal, mapFile);
            }
        }
        if (fileUrls instanceof Map) {
            collectCachedFiles(TypeUtil.CastToMap_SO(fileUrls), mapFile);
        }
        return mapFile;
    }
    /**
     * Walks one record depth-first and adds each found URL to mapFile; a URL met twice keeps the
     * last value read.
     */
    private void collectCachedFiles(Map<String, Object> objVal, Map<String, Object> mapFile){
        if (objVal == null) {
            return;
        }
        //遍历当前对象中属性为文件的字段，逐个加载
        for (String aKey : objVal.keySet()) {
            Object srcObj = objVal.get(aKey);
            // Only non-empty string values under keys such as FILEURL or FILEURL_IMG count as file
            // references.
            if ((srcObj instanceof String) && aKey.startsWith("FILEURL")) {
                String fileurl = TypeUtil.ObjectToString(srcObj);
                if (fileurl != null && fileurl.length() > 0) {
                    //读入
                    String getUrl = "sqldb://" + cacheTableName + "/getobj?id=" + NetUtil.urlEncode(fileurl);
                    // The URL is URL-encoded because it becomes the id query parameter of the
                    // cache request.
                    Object cacheobj = UserApp.curApp().executeCacheUrl(getUrl);
                    if (cacheobj instanceof Map) {
                        mapFile.put(fileurl, TypeUtil.CastToMap_SO(cacheobj).get("cache_file"));
                    }
                }
            }
            //递归到下层
            if (srcObj instanceof Map) {
                collectCachedFiles(TypeUtil.CastToMap_SO(srcObj), mapFile);
            }
            if (srcObj instanceof List) {
                List<Map<String, Object>> lstVal = TypeUtil.CastToList_SO(srcObj);
                for (Map<String, Object> mapVal : lstVal) {
                    collectCachedFiles(mapVal, mapFile);
                }
            }
        }
    }

    /**
     * 取访问回的数据中所有属性名为FILEURL开头的属性值，保存文件，缓存到本地
     */
    public void downloadFilesToCache(Object gData)
    {
        // Creates the table on first use with three string columns: id (the source URL),
        // cache_file and download_time.
        if (!UserApp.curApp().isCacheTableInited(cacheTableName)){
            String initUrl = "sqldb://"+cacheTableName+"/init?id=s";
            String initSql = initUrl +  "&cache_file=s"
                    +"&download_time=s";
            UserApp.curApp().executeCacheUrl(initSql);
        }
        if (gData instanceof List){
            List<Map<String, Object>> lstVal = TypeUtil.CastToList_SO(gData);
            for (Map<String, Object> mapVal : lstVal) {
                downloadFileUrls(mapVal);
            }
        }
        if (gData instanceof Map)
            downloadFileUrls(TypeUtil.CastToMap_SO(gData));
    }

    /**
     * Same depth-first walk as collectCachedFiles, but each URL found is downloaded in turn, so a
     * failure throws and the remaining URLs are skipped.
     */
    private void downloadFileUrls(Map<String, Object> mapData){
        if (mapData==null)
            return;
        for (String aKey : mapData.keySet()) {
            Object mVal = mapData.get(aKey);
            if ((mVal instanceof String) && aKey.startsWith("FILEURL")) {
                String fileurl = TypeUtil.ObjectToString(mVal);
                if (fileurl != null && fileurl.length() > 0) {
                    saveFileOfUrlToCache(fileurl);
                }
            }
            if (mVal instanceof Map) {
                downloadFileUrls(TypeUtil.CastToMap_SO(mVal));
            }
            if (mVal instanceof List){
                List<Map<String, Object>> lstVal = TypeUtil.CastToList_SO(mVal);
                for (Map<String, Object> mapVal : lstVal) {
                    downloadFileUrls(mapVal);
                }
            }
        }
    }

    /**
     * Downloads one URL into the cache, or resumes it. Returns quietly when the URL is not http or
     * https, when the limits are hit, when the file is already complete, or when another download
     * of it looks active. Throws CtRuntimeException when the network fails.
     */
    public void saveFileOfUrlToCache(String fileurl) {
        if (fileurl==null)
            return;
        fileurl = NetUtil.checkCtUrlSpecVal(fileurl, theCtx);
        if (!fileurl.startsWith("http://") && !fileurl.startsWith("https://")) {
            return;
        }
        updateLastDownloadTime();
        String dirPath = cacheFilePath;
        File file = new File(dirPath);
        // The size and free-space checks run only when the cache directory already exists and can
        // be listed, so the first download skips them.
        if (file.exists()){
            File[] files = file.listFiles();
            if (files != null){
                long lTotalSize = 0L;
                for (File f:files)
                {
                    lTotalSize += f.length();
                }
                // When the directory reaches maxCacheFileSize it is cleaned and re-summed;
                // f.length() returns 0 for files the clean deleted.
                if (lTotalSize >= maxCacheFileSize)
                {
                    cleanWebFileCache();
                    lTotalSize = 0L;
                    for (File f:files) lTotalSize+=f.length();
                }
                if (lTotalSize>=maxCacheFileSize)
                {
                    UserApp.LogD("web file cache: size=: "+Long.toString(lTotalSize)
                            +" over flow size=: "+maxCacheFileSize+" can't going download");
                    return;
                }
                // External storage must be mounted, because its free space is what is checked
                // next.
                if (!android.os.Environment.getExternalStorageState().equals(
                                android.os.Environment.MEDIA_MOUNTED)) {
                    UserApp.LogD("can't find sdcard, so can't going download");
                    return;
                }
                File workDir = android.os.Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(workDir.getPath());
                long blockSize = sf.getBlockSize();
                long availableaBlocks = sf.getAvailableBlocks();
                // Free bytes equal block size times available blocks; for example, 4096 × 25600 =
                // 104857600, which is exactly 100 MiB and is refused by the check below.
                long availableSize = blockSize * availableaBlocks;
                Log.e("手机可用空间", availableSize+"");
                if (availableSize <= (1024L*1024*100)) {
                    UserApp.LogD("remain sdcard storage size:= "+Long.toString(availableSize)
                            +" less then limit size:= "+Long.toString(1024L*1024*100)+", can't going download");
                    return;
                }
            }
        }
        UserApp.LogD("loading web file: "+fileurl);
        //查询该文件的缓存记录
        String getUrl = "sqldb://" + cacheTableName + "/getobj?id=" + NetUtil.urlEncode(fileurl);
        String cacheFile = null;
        Long downloadTime = System.currentTimeMillis();
        Object cacheobj = UserApp.curApp().executeCacheUrl(getUrl);
        // A row exists: reuse its path and time, and touch the file so the LRU clean sees it as
        // recently used.
        if (cacheobj instanceof Map) {
            Map<String, Object> cacheMap = TypeUtil.CastToMap_SO(cacheobj);
            cacheFile = (String) cacheMap.get("cache_file");
            if ( cacheMap.get("download_time") != null)
                downloadTime = Long.parseLong((String)cacheMap.get("download_time"));
            File f = new File(cacheFile);
            if ( f.exists() ){
                f.setLastModified(System.currentTimeMillis());
            } else {
                // The row points to a file that is gone, so it is treated as a new download with a
                // fresh random file name.
                downloadTime= -1L;
                cacheFile = null;
            }
        }
        // A download_time of 0 is the completion marker written after a successful download, so
        // there is nothing to do.
        if (0L == downloadTime)
            return;
        // Integer division gives whole minutes. A row stamped 90 s ago gives 1, which is treated
        // as still active and skipped; after 120 s it gives 2 and the download restarts. A new URL
        // has cacheFile null and is downloaded at once.
        if (1L< (System.currentTimeMillis()-downloadTime)/60000 || cacheFile == null)
        {
            // Before resuming a stale download, its time is restamped so concurrent callers see it
            // as active for the next two minutes.
            if (cacheFile != null){
                UserApp.LogD("duplicated web file request: last req timeout, restart - "+fileurl);
                getUrl = "sqldb://" + cacheTableName + "/put";
                Map<String, Object> mData = new HashMap<String, Object>();
                mData.put("id", fileurl);
                mData.put("cache_file", cacheFile);
                downloadTime = System.currentTimeMillis();
                mData.put("download_time", downloadTime);
                UserApp.curApp().executeCacheUrl(getUrl, mData);
            }
            Map<String, Object> headers = new HashMap<String, Object>();
            if (headerInfo != null)
                headers.putAll(headerInfo);
            // Added after headerInfo so it overrides any same key there; the result below is used
            // as an open HttpURLConnection.
            headers.put("RESPONSE.NEED_HTTP_CONN", "1");
            if (cacheFile != null){
                File f = new File(cacheFile);
                long restartSize = f.length();
                // Asks the server for the bytes after those already on disk, for example
                // bytes=5000 for a 5000-byte partial file.
                headers.put("RANGE", "bytes="+String.valueOf(restartSize));
                UserApp.LogD("web file restart from: "+String.valueOf(restartSize));
            }
            HttpURLConnection httpConn =
                    (HttpURLConnection) NetUtil.getUrlDataEx(fileurl,
                            null, headers, UserApp.curApp(), true);
            if (httpConn == null){
                throw new CtRuntimeException(UserApp.getResString("ba_ctdata_file_download_failed", "下载文件内容失败"));
            }
            // The extension is taken from Content-Disposition. For attachment;
            // filename="dir/report.pdf", the code strips the quotes and the directory and keeps
            // .pdf. With no such header the extension is empty.
            if (cacheFile == null){
                UserApp.LogD("new web file download req");
                String fileext = httpConn.getHeaderField("Content-Disposition");
                if (fileext==null)
                    fileext="";
                else {
                    int iPos = fileext.indexOf("filename=");
                    if (iPos>=0)
                        fileext=fileext.substring(iPos+9);
                    iPos = fileext.indexOf(";");
                    if (iPos>=0)
                        fileext = fileext.substring(0, iPos);
                    if (fileext.startsWith("\"") && fileext.endsWith("\""))
                        fileext = fileext.substring(1, fileext.length()-1);
                    iPos = Math.max(fileext.lastIndexOf('/'), fileext.lastIndexOf('\\'));
                    if (iPos>=0)
                        fileext = fileext.substring(iPos+1);
                    iPos = fileext.lastIndexOf(".");
                    if (iPos>0)
                        fileext = fileext.substring(iPos);
                }
                File cacheDir = new File(dirPath);
                if ( !cacheDir.exists() ) {
                    cacheDir.mkdirs();
                }
                // Random names are drawn again until one does not exist, so a new download never
                // overwrites another cached file.
                do {
                    cacheFile = dirPath + "/" +cacheFileName + "_" + EncryptUtil.getRandomString(8)
                            +"_" +fileext;
                } while ((new File(cacheFile)).exists());
                getUrl = "sqldb://" + cacheTableName + "/put";
                Map<String, Object> mData = new HashMap<String, Object>();
                mData.put("id", fileurl);
                mData.put("cache_file", cacheFile);
                // The row is written before any bytes arrive and holds the request start time,
                // marking the download as in progress.
                mData.put("download_time", downloadTime);
                UserApp.curApp().executeCacheUrl(getUrl, mData);
            }
            try{
                // A partial-content response is appended to the existing bytes; any other response
                // carries the whole file and replaces it.
                FileOutputStream fs = new FileOutputStream(cacheFile,
                        httpConn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL);
                InputStream is = httpConn.getInputStream();
                byte[] buffer = new byte[8192];
                int iSize=0, iTotal=0;
                while ((iSize=is.read(buffer)) != -1){
                    fs.write(buffer, 0, iSize);
                    iTotal += iSize;
                    // Once a minute has passed since the last stamp, the row is restamped. This
                    // keeps the two-minute stale check from restarting a long download that is
                    // still running.
                    if (1 <= (System.currentTimeMillis()-downloadTime)/60000)
                    {
                        UserApp.LogD("web file download timeout: update download time");
                        getUrl = "sqldb://" + cacheTableName + "/put";
                        Map<String, Object> mData = new HashMap<String, Object>();
                        mData.put("id", fileurl);
                        mData.put("cache_file", cacheFile);
                        downloadTime = System.currentTimeMillis();
                        mData.put("download_time", downloadTime);
                        UserApp.curApp().executeCacheUrl(getUrl, mData);
                        CtWebFileLoader.updateLastDownloadTime();
                    }
                }
                fs.flush();
                fs.close();
                // When the URL carries an md5 query parameter, the finished file must match it;
                // the comparison ignores case.
                String chkMd5 = NetUtil.getUrlParamValue(fileurl, "md5");
                if (chkMd5!=null && chkMd5.length()>0){
                    chkMd5 = chkMd5.toLowerCase();
                    String fMd5 = EncryptUtil.getFileMd5(cacheFile);
                    if (fMd5==null)
                        fMd5 = "";
                    fMd5 = fMd5.toLowerCase();
                    // On mismatch the row is removed and, unless keepFailedCacheFile is set, the
                    // file is deleted. The method then returns normally, so callers get no error.
                    if (!chkMd5.equals(fMd5))
                    {
                        UserApp.LogD("load web file failed: size=" + Integer.toString(iTotal)
                                + " md5 mismatch - " + fMd5 + " " + cacheFile + " url: " + fileurl);
                        if (!keepFailedCacheFile)
                        {
                            UserApp.LogD("delete failed web file cache: "+cacheFile);
                            (new File(cacheFile)).delete();
                        }
                        else
                        {
                            UserApp.LogD("keep failed web file cache: "+cacheFile);
                        }
                        getUrl = "sqldb://" + cacheTableName + "/remove?id=" + NetUtil.urlEncode(fileurl);
                        UserApp.curApp().executeCacheUrl(getUrl);
                        return;
                    }
                    else
                    {
                        UserApp.LogD("load web file check ok: size=" + Integer.toString(iTotal)
                                + " md5 ok - " + fMd5 + " " + cacheFile + " url: " + fileurl);
                    }
                }
                // Writing 0 marks the download complete, which is the condition both the early
                // return and loadFileOfUrlFromCache look for.
                getUrl = "sqldb://" + cacheTableName + "/put";
                Map<String, Object> mData = new HashMap<String, Object>();
                mData.put("id", fileurl);
                mData.put("cache_file", cacheFile);
                mData.put("download_time", 0);
                UserApp.curApp().executeCacheUrl(getUrl, mData);
                CtWebFileLoader.updateLastDownloadTime();
                UserApp.LogD("loaded web file: " + cacheFile + " url: " + fileurl);
            }
            catch (Throwable ex){
                UserApp.LogD("load web file error: " + cacheFile + " url: " + fileurl + " errorMsg:" + ex.getMessage());
                if (cacheFile != null){
                    try{
                        File f = new File(cacheFile);
                        if (f.exists()) {
                            UserApp.LogD("going to reload error web file cache: " + cacheFile);
                        }
                    }
                    catch (Throwable e1){
                        e1.printStackTrace();
                    }
                }
                // The app may translate the error; the result is always rethrown as a
                // CtRuntimeException.
                ex = UserApp.curApp().errorMsgTranslate(ex, "NETWORK");
                if ((ex instanceof CtRuntimeException))
                    throw (CtRuntimeException) ex;
                throw new CtRuntimeException(ex.getMessage());
            }
            finally {
                // Runs on success, mismatch and error alike, so the connection is always closed
                // and unregistered from NetUtil.
                httpConn.disconnect();
                NetUtil.removeAutoReleaseNetObj(httpConn);
            }
        }
        else
        {
            UserApp.LogD("duplicated web file request: skipped - "+fileurl);
        }
    }

    /**
     * Async wrapper whose onPostExecute runs on the main thread and mirrors the result handling of
     * the synchronous branch in init.
     */
    private class FileUrlLoader extends AsyncTask<String, Integer, Object>
    {

        @Override
        protected Object doInBackground(String... arg0)
        {
            return downloadInBackground();
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // The dialog is hidden first, so it closes whatever the outcome.
            UserApp.hideDialog(mProgressDlg);
            if (UserApp.isTaskCancelMessage(result) || queryCanceled) {
                if (theEvt!=null) theEvt.onDataCanceled();
                return;
            }
            if ((result instanceof Throwable)) {
                String emsg = ((Exception)result).getMessage();
                if (theEvt!=null) {
                    theEvt.onDataError(emsg);
                    return;
                }
                // Without a listener, errors are still shown to the user as a toast, while success
                // and cancel pass silently.
                UserApp.showToast(theCtx, emsg);
                return;
            }
            queryingUrl = null;
            if (theEvt!=null) theEvt.onDataLoaded(null);
        }
    }


    /**
     * Returns "OK" on success or the caught Throwable, so the caller can tell the outcomes apart
     * by type. afterFetchData runs on the background thread in async mode.
     */
    private Object downloadInBackground(){
        try{
            // This instance does the download, so its theCtx, headerInfo and table name apply.
            Map<String, Object> mapEx = new HashMap<String, Object>();
            mapEx.put("FILEURL", fileUrl);
            downloadFilesToCache(mapEx);
            if (theEvt!=null){
                theEvt.afterFetchData();
            }
            return "OK";
        }
        catch (Throwable e){
            e.printStackTrace();
            return e;
        }
    }

    /**
     * Only acts when the directory total has reached maxCacheFileSize. It deletes files from
     * oldest to newest modification time until the total falls 10 MiB below the limit.
     */
    public static void cleanWebFileCache(){
        String dirPath = cacheFilePath;
        File file = new File(dirPath);
        if (!file.exists())
            return;
        //使用LRU原则，将最少访问的文件删除
        File[] files = file.listFiles();
        if (files == null)
            return;
        long totalSize = 0;
        for (File f:files)
            totalSize += f.length();
        if (totalSize < maxCacheFileSize)
            return;
        UserApp.LogD("clean web file cache: size="+Long.toString(totalSize));
        List<File> fileList = new ArrayList<File>();
        for (File f : files){
            fileList.add(f);
        }
        // Sorts newest first, so walking the list from its end visits the oldest file first.
        Collections.sort(fileList, new Comparator<File>(){
            @Override
            public int compare(File file, File file1) {
                if (file.lastModified() < file1.lastModified())
                    return 1;
                else if (file.lastModified()>file1.lastModified())
                    return -1;
                else return 0;
            }

        });
        for (int i=(fileList.size()-1); i>=0; i--){
            File f = fileList.get(i);
            totalSize -= f.length();
            UserApp.LogD("delete web file cache: "+f.getName()
                    +" tm: "+Long.toString(f.lastModified()));
            f.delete();
            // With the default 1 GiB limit, deletion stops once the total is below 1073741824 −
            // 10485760 = 1063256064 bytes.
            if (totalSize < (maxCacheFileSize-1024L*1024*10))
                break;
        }
    }

    /**
     * Deletes the whole app temp path, which is also the default cacheFilePath. Table rows are
     * left behind; the lookups ignore them because the files no longer exist.
     */
    public static void clearAppTempFilePath(){
        //清理应用程序temp文件夹中的所有文件

        String dirPath = UserApp.getAppTempFilePath();
        UserApp.LogD("clearAppTempFilePath: "+dirPath);
        TypeUtil.deleteFileByName(dirPath);
    }

    public static String loadFileOfUrlFromCache(String fileurl, String cacheTableName){
        fileurl = NetUtil.checkCtUrlSpecVal(fileurl, null);
        if (fileurl.startsWith("file://"))
            return fileurl.substring(7);
        if (fileurl.startsWith("android.resource://"))
            return fileurl;
        try{
            String getUrl = "sqldb://" + cacheTableName + "/getobj?id=" + NetUtil.urlEncode(fileurl);
            Object cacheobj = UserApp.curApp().executeCacheUrl(getUrl);
            if (cacheobj instanceof Map) {
                Map<String, Object> cacheMap = TypeUtil.CastToMap_SO(cacheobj);
                String cacheFile = (String) cacheMap.get("cache_file");
                // A missing download_time defaults to -1, which fails the completion test, so such
                // a row never yields a path.
                Long downloadTime = -1L;
                if ( cacheMap.get("download_time") != null)
                    downloadTime = Long.parseLong((String)cacheMap.get("download_time"));
                File f = new File(cacheFile);
                if ( f.exists() && 0L == downloadTime){
                    f.setLastModified(System.currentTimeMillis());
                    return cacheFile;
                }
            }
        }
        catch (Exception ex){
            // Any failure in the lookup or in parsing the time is logged, and the method returns
            // null as if the URL were not cached.
            ex.printStackTrace();
        }
        return null;
    }
}
