package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CtLruCache;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.ba.util.EncryptUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtWebImageLoader {
    /**
     * loadImageUrlToViewEx instantiates this class reflectively, so assigning a subclass here
     * changes which loader, and which doSetImgToView override, is used; the class needs an
     * accessible no-arg constructor or CtRuntimeException is thrown.
     */
    public static Class<?> ctWebImageLoaderClass = CtWebImageLoader.class;
    /**
     * Sentinel for empty or undecodable images: 1x1 with pixel value 0. The checks test width 1,
     * height 1 and pixel 0, so any genuine 1x1 image with pixel 0 is treated the same way.
     */
    public static Bitmap nullBitmap = createNullBitmap();
    /**
     * setImgToViewEx compares by identity, so the sentinel case must return this exact instance,
     * never a new drawable around nullBitmap.
     */
    public static BitmapDrawable nullDrawable = new BitmapDrawable(nullBitmap);
    protected static CtLruCache<String, Bitmap> ctlruCache = null;

    private static Bitmap createNullBitmap() {
        Bitmap nullBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        nullBitmap.setPixel(0, 0, 0);
        return nullBitmap;
    }

    /**
     * Created lazily with a double check under a lock on the application object. The size is in
     * bytes because sizeOf counts rowBytes*height; e.g. a memory class of 64 gives 1024*1024*64/8
     * = 8,388,608 bytes, an eighth of the per-app heap.
     */
    public static CtLruCache<String, Bitmap> getLruCache() {
        //Bitmap缓存
        if (ctlruCache != null) return ctlruCache;
        synchronized(UserApp.curApp()) {
            if (ctlruCache != null) return ctlruCache;
            // "activity" is the value of Context.ACTIVITY_SERVICE.
            ActivityManager activityManager = (ActivityManager) UserApp.curApp().getSystemService("activity");
            int memClass = activityManager.getMemoryClass();
            int cacheSize = 1024 * 1024 * memClass / 8;
            ctlruCache = new CtLruCache<String, Bitmap>(cacheSize) {
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
            return ctlruCache;
        }
    }

    /**
     * Holds loaders started by init that have not finished; entries are removed by doOnPostExec,
     * onCancelled or the context cancel methods, and every access synchronizes on the list itself.
     */
    public static List<CtWebImageLoader> runningImgLoaders = new ArrayList<CtWebImageLoader>();

    public static boolean writeDebugLog = false;
    /**
     * Logs only when writeDebugLog is set, independent of the debug-build check used elsewhere.
     */
    private static void ctImgLog(String txt) {
        if (!writeDebugLog) return;
        UserApp.LogD(txt);
    }

    public static void loadImageUrlToView(Context theCtx, View theView, String imgUrl) {
        loadImageUrlToViewEx(theCtx, theView, imgUrl, false);
    }

    public static void loadImageUrlToViewEx(Context theCtx, View theView, String imgUrl, boolean autoCancelOnActStop) {
        String imgUrlx = NetUtil.checkCtUrlSpecVal(imgUrl, theCtx);
        if (setImageDrawable(theView, imgUrlx)) {
            if (UserApp.isDebugVersion())
                ctImgLog("web image cache loaded: " + imgUrlx);
            return;
        }
        if (!imgUrlx.startsWith("http://") && !imgUrlx.startsWith("https://"))
            return;
        CtWebImageLoader imgLoaderx=null;
        try {
            imgLoaderx = (CtWebImageLoader)ctWebImageLoaderClass.newInstance();
        } catch (Exception e){
            throw new CtRuntimeException(e);
        }
        imgLoaderx.loadingMessage = null;
        imgLoaderx.autoCancelOnActStop = autoCancelOnActStop;
        imgLoaderx.init(theCtx, theView, imgUrlx);
    }

    public Context theCtx;
    public View theView;
    public String imgUrl;

    /**
     * Cached entries expire after 1800000 ms = 30 minutes unless the URL's cacheExpireTm parameter
     * overrides it; a value of 0 or less disables both persistent and LRU caching in
     * saveImageOfUrlToCacheEx.
     */
    public String cacheTableName = TABLE_CT_IMG_CACHE;
    public long cacheExpireTm = 1800000L;
    public String cacheType = "common_image";

    /**
     * Assigned only in init; cancelDataLoading dereferences it, so cancel must follow init.
     */
    protected ImgUrlLoader imgloaderTsk;
    public String loadingMessage = "正在加载...";
    public ProgressDialog mProgressDlg = null;
    public CtDataLoader.OnCtDataEvent dataEvt = null;
    public boolean autoCancelOnActStop = false;
    protected boolean queryCanceled = false;
    protected boolean canceledByActivity = false;
    /**
     * The URL of the fetch in progress, passed to NetUtil.stopNetUrl on cancel; it is set to null
     * after cancel or success.
     */
    protected String queryingUrl = null;
    public Map<String, Object> headerInfo = null;
    /**
     * Maps a URL to the start time (ms, as a string) of the task currently downloading it, shared
     * across all loaders so that one URL is not fetched in parallel.
     */
    public static Map<String, String> loadingCtWebImgUrlInfo = new HashMap<String, String>();

    /**
     * Must run on the main thread. The tag check, placeholder and tag write happen before the
     * thread check, so they are applied even when the check then throws.
     */
    public void init(Context theCtx, View theView, String imgUrl) {
        this.theCtx = theCtx;
        this.theView = theView;
        this.imgUrl = imgUrl;
        this.queryingUrl = imgUrl;
        String loadingUrl = CtActEnvHelper.getTagItemValue(theView, "ct_web_img_loading_url");
        // The view's tag already names this URL, so a loader for the same view and URL is in
        // flight; returning avoids a duplicate task and dialog. The tag is written only when the
        // tag is null or a String, so other tag objects are left alone.
        if (loadingUrl!=null && loadingUrl.equals(imgUrl)) return;
        if (theView!=null && (theView.getTag()==null || theView.getTag() instanceof String))
            CtActEnvHelper.setTagItemValue(theView, "ct_web_img_loading_url", imgUrl);

        //缺省缓存的一个图片以提供加载。
        String imgUrlCacheKey = UserApp.getWebUrlCacheKey(this.imgUrl);
        Bitmap bmp = getLruCache().get(imgUrlCacheKey);
        if (bmp!=null && !(bmp.getWidth()==1 && bmp.getHeight()==1 && bmp.getPixel(0, 0)==0)) {
            BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);
            doSetImgToView(theView, bmpDrawable, null);
        } else {
            String evtImg = NetUtil.getUrlParamValue(imgUrl, "loadingImgRes");
            if (evtImg!=null && evtImg.length()>0)
                setImageDrawable(theView, "res://drawable/"+evtImg);
        }

        String sTm = NetUtil.getUrlParamValue(imgUrl, "cacheExpireTm");
        if (sTm!=null && sTm.length()>0)
            cacheExpireTm = UserApp.getCacheExpireTm(sTm);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("WebImage异步任务只能在主线程中调用");
        }

        // The dialog ignores outside touches but the back key cancels the load; the dismiss
        // listener clears mProgressDlg so later hide calls see null.
        if (loadingMessage != null) {
            mProgressDlg = UserApp.createProgressDialog(theCtx);
            mProgressDlg.setMessage(loadingMessage);
            mProgressDlg.setCancelable(false);
            final CtWebImageLoader loader = this;
            android.content.DialogInterface.OnKeyListener keyListener = new android.content.DialogInterface.OnKeyListener() {

                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        loader.cancelDataLoading();
                        return true;
                    }
                    return false;
                }

            };
            mProgressDlg.setOnKeyListener(keyListener);
            android.content.DialogInterface.OnDismissListener dismissListener = new android.content.DialogInterface.OnDismissListener() {

                public void onDismiss(DialogInterface arg0) {
                    mProgressDlg = null;
                }

            };
            mProgressDlg.setOnDismissListener(dismissListener);
            UserApp.showDialog(mProgressDlg);

        }
        imgloaderTsk = new ImgUrlLoader();
        imgloaderTsk.ctwImgLoader = this;
        // Registered before execute so the context cancel methods can find the loader from the
        // moment its task exists.
        synchronized(runningImgLoaders) {
            runningImgLoaders.add(this);
        }
        imgloaderTsk.execute();
    }

    /**
     * Cancels only loaders whose context is this same object and that opted in with
     * autoCancelOnActStop. The loop walks backwards so removing index i does not shift entries
     * still to be visited.
     */
    public static void autoCancelImageTasksOfContext(Context theCtx0) {
        synchronized(runningImgLoaders) {
            for (int i=runningImgLoaders.size()-1; i>=0; i--) {
                CtWebImageLoader imgLoader = runningImgLoaders.get(i);
                if (imgLoader.theCtx == theCtx0 && imgLoader.autoCancelOnActStop) {
                    runningImgLoaders.remove(i);
                    imgLoader.canceledByActivity = true;
                    ctImgLog("load web image: auto canceling by act - " + imgLoader.queryingUrl);
                    imgLoader.cancelDataLoading();
                }
            }
        }
    }

    /**
     * Same walk as autoCancelImageTasksOfContext but cancels every loader of the context whatever
     * its autoCancelOnActStop flag.
     */
    public static void cancelImageTasksOfContext(Context theCtx0) {
        synchronized(runningImgLoaders) {
            for (int i=runningImgLoaders.size()-1; i>=0; i--) {
                CtWebImageLoader imgLoader = runningImgLoaders.get(i);
                if (imgLoader.theCtx == theCtx0) {
                    runningImgLoaders.remove(i);
                    imgLoader.canceledByActivity = true;
                    ctImgLog("load web image: canceling by act - " + imgLoader.queryingUrl);
                    imgLoader.cancelDataLoading();
                }
            }
        }
    }

    /**
     * The flag is set first so the background loop sees it at its next check. The network fetch is
     * stopped, and queryingUrl is cleared so a second call does not stop it again. cancel(true)
     * interrupts a sleeping task, and AsyncTask then calls onCancelled instead of onPostExecute.
     */
    public void cancelDataLoading() {
        this.queryCanceled = true;
        if (queryingUrl!=null)
            NetUtil.stopNetUrl(queryingUrl);
        queryingUrl = null;
        imgloaderTsk.cancel(true);
    }

    private boolean isCancelRequested() {
        // canceled explicitly, by the owning context, or because the activity is finishing
        if (queryCanceled) return true;
        try {
            if (canceledByActivity) {
                ctImgLog("load web image: canceled by act - " + imgUrl);
                return true;
            }
            if (autoCancelOnActStop && theCtx instanceof Activity && ((Activity) theCtx).isFinishing()) {
                ctImgLog("load web image: canceled by act stop - " + imgUrl);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs on the main thread. It hides the dialog and deregisters first, then handles cancel,
     * error and success in that order. The cancel and error paths only clear this URL's tag and
     * report to dataEvt.
     */
    public void doOnPostExec(Object result) {
        UserApp.hideDialog(mProgressDlg);
        synchronized(runningImgLoaders) {
            runningImgLoaders.remove(this);
        }
        // A canceled load never sets an image on the view; only onDataCanceled is reported.
        if (UserApp.isTaskCancelMessage(result) || queryCanceled) {
            clearLoadingUrlTag();
            if (dataEvt!=null)
                dataEvt.onDataCanceled();
            return;
        }
        if (result instanceof Throwable) {
            clearLoadingUrlTag();
            String faultInfo = ((Throwable) result).getMessage();
            if (dataEvt != null) dataEvt.onDataError(faultInfo);
            return;
        }
        // On a Drawable result whose view tag no longer names imgUrl (a later init on the same
        // view wrote another URL), the result is dropped and onDataLoaded is not reported. A null
        // result (md5 mismatch) clears the tag and still reports onDataLoaded(null).
        queryingUrl = null;
        if (theView!=null) {
            if (result instanceof Drawable) {
                if (theView.getTag()==null || theView.getTag() instanceof String) {
                    String loadingUrl = CtActEnvHelper.getTagItemValue(theView, "ct_web_img_loading_url");
                    if (!imgUrl.equals(loadingUrl))
                        return;
                    CtActEnvHelper.setTagItemValue(theView, "ct_web_img_loading_url", null);
                }
                doSetImgToView(theView, (Drawable) result, imgUrl);
            } else
                clearLoadingUrlTag();
        }
        if (dataEvt != null)
            dataEvt.onDataLoaded(null);
    }

    /**
     * Hook used by init and doOnPostExec; subclasses set through ctWebImageLoaderClass can
     * override how the drawable is applied.
     */
    protected void doSetImgToView(View theView, Drawable imgdrawable, String imgUrl) {
        setImgToViewEx(theView, imgdrawable, imgUrl);
    }

    /**
     * Clears the marker only when it still names this URL, so a newer request on the same view
     * keeps its own marker.
     */
    private void clearLoadingUrlTag() {
        if (imgUrl!=null && imgUrl.equals(CtActEnvHelper.getTagItemValue(theView, "ct_web_img_loading_url")))
            CtActEnvHelper.setTagItemValue(theView, "ct_web_img_loading_url", null);
    }

    /**
     * When created by init, owner and ctwImgLoader refer to the same loader; owner is fixed in the
     * constructor, and ctwImgLoader is assigned right after.
     */
    class ImgUrlLoader extends AsyncTask<String, Integer, Object> {

        public CtWebImageLoader ctwImgLoader;
        private CtWebImageLoader owner;
        ImgUrlLoader() {
            owner = CtWebImageLoader.this;
        }

        @Override
        protected Object doInBackground(String... params) {
            return loadImageTask();
        }

        /**
         * Errors and cancellation are returned as objects, not thrown, so doOnPostExec can tell
         * them apart. Each pass that reaches the canLoad branch ends by returning or throwing, so
         * at most one download happens per task.
         */
        private Object loadImageTask() {
            try {
                if (owner.isCancelRequested())
                    return new CtRuntimeCancelException();
                boolean canLoad = false;
                long tm0 = System.currentTimeMillis();
                do {
                    if (canLoad) {
                        //检查其它线程是否已经下载好了。
                        Drawable cachedDrawable = loadImageOfUrlFromCache(owner.imgUrl, owner.cacheTableName);
                        if (cachedDrawable != null) {
                            ctImgLog("load web image: skipped because already loadded by other thread - " + owner.imgUrl);
                            return cachedDrawable;
                        }
                        if (owner.isCancelRequested())
                            return new CtRuntimeCancelException();

                        long curTm = System.currentTimeMillis();
                        // The finally block removes the entry only if it still holds this task's
                        // timestamp. E.g. A registered at 1000 but ran past 30 s, B took over at
                        // 31500; A's finally reads 31500, not 1000, and leaves B's entry.
                        synchronized (loadingCtWebImgUrlInfo) {
                            loadingCtWebImgUrlInfo.put(owner.imgUrl, Long.toString(curTm));
                        }
                        try {
                            if (owner.isCancelRequested())
                                return new CtRuntimeCancelException();

                            Map mImgUrl = new HashMap();
                            mImgUrl.put("IMGURL", owner.imgUrl);
                            Drawable drawable = ctwImgLoader.saveImageOfUrlToCacheEx(owner.imgUrl, true);
                            if (owner.dataEvt != null)
                                owner.dataEvt.afterFetchData();
                            return drawable;
                        } finally {
                            synchronized (loadingCtWebImgUrlInfo) {
                                if (TypeUtil.ObjectToLong(loadingCtWebImgUrlInfo.get(owner.imgUrl)) == curTm)
                                    loadingCtWebImgUrlInfo.remove(owner.imgUrl);
                            }
                        }
                    }
                    // wait while another thread is loading the same url, at most 30 seconds
                    synchronized(loadingCtWebImgUrlInfo) {
                        if (loadingCtWebImgUrlInfo.containsKey(owner.imgUrl)) {
                            long tm = System.currentTimeMillis();
                            // The wait ends when the holder's entry is older than 30 s, or this
                            // task has itself waited 30 s since tm0; the stale entry is then
                            // removed and this task downloads.
                            if (tm - TypeUtil.ObjectToLong(loadingCtWebImgUrlInfo.get(owner.imgUrl)) > 30000 || tm - tm0 > 30000) {
                                loadingCtWebImgUrlInfo.remove(owner.imgUrl);
                                canLoad = true;
                            }
                        } else {
                            canLoad = true;
                        }
                    }
                    // cancel(true) can interrupt this sleep; the exception is swallowed and the
                    // loop condition then sees the cancel request.
                    if (!canLoad) {
                        try {
                            Thread.sleep(200);
                        } catch (Exception e0) {}
                    }
                } while (!owner.isCancelRequested());
                return new CtRuntimeCancelException();
            } catch(Throwable e) {
                e.printStackTrace();
                return e;
            }
        }

        /**
         * Called on the main thread after cancel(true) in place of onPostExecute, so it repeats
         * the cleanup of doOnPostExec's cancel path.
         */
        @Override
        protected void onCancelled() {
            synchronized(runningImgLoaders) {
                runningImgLoaders.remove(ctwImgLoader);
            }
            UserApp.hideDialog(owner.mProgressDlg);
            owner.clearLoadingUrlTag();
            if (owner.dataEvt != null)
                owner.dataEvt.onDataCanceled();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            owner.doOnPostExec(result);
        }
    }

    /**
     * Uses a default instance, so lookups go to TABLE_CT_IMG_CACHE; the result maps each URL to
     * the cached value as getFromCache returns it.
     */
    public static Map<String, Object> loadImgsFromCache(Object dataList) {
        return new CtWebImageLoader().doLoadImgsFromCache(dataList);
    }

    /**
     * Returns an empty map when the cache table is not initialized; a List is walked item by item,
     * a Map directly.
     */
    public Map<String, Object> doLoadImgsFromCache(Object dataList){
        Map<String, Object> imgsFound = new HashMap<String, Object>();
        if (!(UserApp.curApp().isCacheTableInited(cacheTableName)))
            return imgsFound;
        if (dataList instanceof List) {
            List<Map<String,Object>> listData = TypeUtil.CastToList_SO(dataList);
            for (Map mm : listData) {
                collectCachedImgs(mm, imgsFound);
            }
        }
        if (dataList instanceof Map)
            collectCachedImgs(TypeUtil.CastToMap_SO(dataList), imgsFound);
        return imgsFound;
    }

    /**
     * Recursive; every key that starts with "IMGURL" (e.g. "IMGURL" or "IMGURL2") with a non-empty
     * String value is looked up, and nested Map and List values are searched too. A URL found
     * twice is simply put again under the same key.
     */
    private void collectCachedImgs(Map<String,Object> map, Map<String,Object> imgFound) {
        if (map == null) return;
        for (String key : map.keySet()){
            Object obj = map.get(key);
            if (obj instanceof String && key.startsWith("IMGURL")) {
                String imgUrl = TypeUtil.ObjectToString(obj);
                if (imgUrl!=null && imgUrl.length()>0) {
                    Object imgObj = UserApp.curApp().getFromCache(cacheTableName, UserApp.getWebUrlCacheKey(imgUrl));
                    if (imgObj!=null) imgFound.put(imgUrl, imgObj);
                }
            }
            if (obj instanceof Map)
                collectCachedImgs(TypeUtil.CastToMap_SO(obj), imgFound);
            if (obj instanceof List) {
                List<Map<String,Object>> listData = TypeUtil.CastToList_SO(obj);
                for (Map mm : listData) {
                    collectCachedImgs(mm, imgFound);
                }
            }
        }
    }

    /**
     * Downloads run one after another on the calling thread; a failed download throws out of
     * saveImageOfUrlToCacheEx and stops the walk, so later URLs are not fetched.
     */
    public void downloadImgsToCache(Object dataList){
        if (dataList instanceof List) {
            List<Map<String,Object>> listData = TypeUtil.CastToList_SO(dataList);
            for (Map mm : listData) {
                downloadImgsOfMap(mm);
            }
        }
        if (dataList instanceof Map)
            downloadImgsOfMap(TypeUtil.CastToMap_SO(dataList));
    }

    private void downloadImgsOfMap(Map<String,Object> map) {
        if (map==null) return;
        for (String key : map.keySet()){
            Object obj = map.get(key);
            if (obj instanceof String && key.startsWith("IMGURL")) {
                String imgUrl = TypeUtil.ObjectToString(obj);
                if (imgUrl!=null && imgUrl.length()>0) {
                    saveImageOfUrlToCache(imgUrl);
                }
            }
            if (obj instanceof Map)
                downloadImgsOfMap(TypeUtil.CastToMap_SO(obj));
            // List elements that are not Maps are skipped here by the instanceof check.
            if (obj instanceof List) {
                List listData = (List)obj;
                for (Object mmi : listData) {
                    if (mmi instanceof Map)
                        downloadImgsOfMap((Map)mmi);
                }
            }
        }
    }

    /**
     * Persists the bytes only; no bitmap is decoded and the LRU is not touched.
     */
    public void saveImageOfUrlToCache(String imgUrl) {
        saveImageOfUrlToCacheEx(imgUrl, false);
    }

    /**
     * Returns null for a null or non-http(s) URL, an md5 mismatch, or when buildDrawable is false;
     * a download that yields no stream throws instead.
     */
    public Drawable saveImageOfUrlToCacheEx(String imgUrl, boolean buildDrawable) {
        if (imgUrl==null)
            return null;
        String imgUrlx = NetUtil.checkCtUrlSpecVal(imgUrl, null);
        if (!imgUrlx.startsWith("http://") && !imgUrlx.startsWith("https://"))
            return null;
        ctImgLog("loading web image: " + imgUrlx);
        // A null stream means the download failed and is thrown as an error; read errors inside
        // the loop below are thrown the same way.
        InputStream is = (InputStream) NetUtil.getUrlDataEx(imgUrlx, null, headerInfo, UserApp.curApp(), true);

        if (is == null) {
            throw new CtRuntimeException(UserApp.getResString("ba_ctdata_image_download_failed", "下载图像内容失败"));
        }

        int readLen;
        byte[] tmpBuf = new byte[8192];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (true) {
            try {
                readLen = is.read(tmpBuf);
                if (readLen == -1)
                    break;
                baos.write(tmpBuf, 0, readLen);
            } catch (IOException e) {
                e.printStackTrace();
                throw new CtRuntimeException(e);
            }
        }
        byte [] imgbytes = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The md5 URL parameter is compared case-insensitively with the hash of the downloaded
        // bytes; on mismatch nothing is cached.
        String sChk = NetUtil.getUrlParamValue(imgUrlx, "md5");
        if (sChk!=null && sChk.length()>0) {
            sChk = sChk.toLowerCase();
            String sChk0 = EncryptUtil.getMd5(imgbytes);
            sChk0 = sChk0!=null ? sChk0 : "";
            sChk0 = sChk0.toLowerCase();
            if (!sChk.equals(sChk0)) {
                ctImgLog("load web image failed: md5 mismatch - " + sChk0);
                return null;
            }
            ctImgLog("load web image md5 check ok - " + sChk0);
        }

        String imgUrlCacheKey = UserApp.getWebUrlCacheKey(imgUrlx);
        // Bytes go to the persistent table only when cacheExpireTm is positive. The LRU is filled
        // only for the default table, since loadImageOfUrlFromCache trusts an LRU hit only there.
        if (cacheExpireTm>0)
            UserApp.curApp().putToCache(cacheTableName, cacheType,
                    imgUrlCacheKey, imgbytes, cacheExpireTm);
        ctImgLog("loaded web image: size=" + Integer.toString(imgbytes.length));
        if (!buildDrawable)
            return null;
        // An empty body is cached as the sentinel so later lookups return nullDrawable without
        // decoding.
        if (imgbytes.length==0) {
            if (cacheExpireTm>0 && TABLE_CT_IMG_CACHE.equals(cacheTableName))
                getLruCache().put(imgUrlCacheKey, nullBitmap);
            return nullDrawable;
        }

        Bitmap bm = null;
        ByteArrayInputStream bis = null;
        try {
            bis = new ByteArrayInputStream(imgbytes);
            bm = BitmapFactory.decodeStream(bis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bm!=null) {
            bm.setDensity(0); //clear density, so it can be displayed without any scale.
            if (cacheExpireTm>0 && TABLE_CT_IMG_CACHE.equals(cacheTableName))
                getLruCache().put(imgUrlCacheKey, bm);
            return new BitmapDrawable(bm);
        } else {
            // Undecodable bytes stay in the persistent table but are represented in the LRU by the
            // sentinel.
            if (cacheExpireTm>0 && TABLE_CT_IMG_CACHE.equals(cacheTableName))
                getLruCache().put(imgUrlCacheKey, nullBitmap);
            return nullDrawable;
        }
    }

    /**
     * The URL is normalized the same way as in saveImageOfUrlToCacheEx so the derived key matches
     * the stored one.
     */
    public static void removeImageCache(String imgUrl) {
        if (imgUrl==null)
            return;
        imgUrl =  NetUtil.checkCtUrlSpecVal(imgUrl, null);
        String imgUrlCacheKey = UserApp.getWebUrlCacheKey(imgUrl);
        removeImageCacheByKey(imgUrlCacheKey);
    }

    public static void removeImageCacheByKey(String imgUrlCacheKey) {
        String cacheUrl="sqldb://"+ CtWebImageLoader.TABLE_CT_IMG_CACHE+"/remove?id="+ NetUtil.urlEncode(imgUrlCacheKey);
        UserApp.curApp().executeCacheUrl(cacheUrl, null);
        getLruCache().remove(imgUrlCacheKey);
        ctImgLog("remove web image cache: " + imgUrlCacheKey);
    }

    public static final String TABLE_CT_IMG_CACHE = "ct_image_cache"; //缓存表，同时也用于Bitmap缓存

    public static boolean setImageDrawable(View ctview, String imgUrl) {
        if (ctview==null || imgUrl==null) return false;
        String imgUrlx = NetUtil.checkCtUrlSpecVal(imgUrl, null);
        if (imgUrlx.startsWith("res://")) {
            int resId = AppUrlManager.getAndroidResourceIdOfURL(imgUrlx);
            if (resId > 0) {
                // An ImageView with no background gets the resource as its image; otherwise it
                // becomes the background.
                if (ctview.getBackground()==null  && (ctview instanceof ImageView)) {
                    ((ImageView)ctview).setImageResource(resId);
                } else {
                    ctview.setBackgroundResource(resId);
                }
                return true;
            }
        } else if (imgUrlx.startsWith("http://") || imgUrlx.startsWith("https://")) {
            Drawable drawable = loadImageOfUrlFromCache(imgUrlx, TABLE_CT_IMG_CACHE);
            if (drawable!=null) {
                CtWebImageLoader.setImgToViewEx(ctview, drawable, imgUrlx);
                return true;
            }
        }
        return false;
    }

    public static void setImgToView(View ctview, Drawable imgdrawable) {
        setImgToViewEx(ctview, imgdrawable, null);
    }

    /**
     * The sentinel is never set on the view: with a URL, its loadingImgRes placeholder is shown;
     * without one, the view is left unchanged.
     */
    public static void setImgToViewEx(View ctview, Drawable imgdrawable, String imgUrl) {
        if (ctview==null)
            return;
        if (imgdrawable==nullDrawable) {
            if (imgUrl!=null) {
                String evtImg = NetUtil.getUrlParamValue(imgUrl, "loadingImgRes");
                if (evtImg != null && evtImg.length() > 0)
                    setImageDrawable(ctview, "res://drawable/" + evtImg);
            }
            return;
        }
        if (ctview instanceof ImageView)
            ((ImageView)ctview).setImageDrawable(imgdrawable);
        else
            ctview.setBackgroundDrawable(imgdrawable);
    }

    public static Drawable loadImageOfUrlFromCache(String imgUrl0, String cacheTable) {
        try {
            if (cacheTable==null) cacheTable = TABLE_CT_IMG_CACHE;
            String imgUrl = NetUtil.checkCtUrlSpecVal(imgUrl0, null);
            if (imgUrl.startsWith("res://")) {
                int resId = AppUrlManager.getAndroidResourceIdOfURL(imgUrl);
                if (resId > 0) {
                    return UserApp.curApp().getResources().getDrawable(resId);
                }
            }
            String imgUrlCacheKey = UserApp.getWebUrlCacheKey(imgUrl);
            if (TABLE_CT_IMG_CACHE.equals(cacheTable)) {
                Bitmap bmp = getLruCache().get(imgUrlCacheKey);
                // An LRU hit counts only while the persistent table still has the entry, so expiry
                // or removal in the table also invalidates the in-memory copy.
                if (bmp!=null && UserApp.curApp().isCacheExists(cacheTable, imgUrlCacheKey)) {
                    if (bmp.getWidth()==1 && bmp.getHeight()==1 && bmp.getPixel(0, 0)==0)
                        return nullDrawable;
                    return new BitmapDrawable(bmp);
                }
            }
            // Decoded bytes are added to the LRU, so the next lookup skips decoding; empty or
            // undecodable bytes are stored as the sentinel.
            Object imgObj = UserApp.curApp().getFromCache(cacheTable, imgUrlCacheKey);
            if (imgObj!=null) {
                byte [] bytes = (byte[])imgObj ;
                if (bytes.length==0) {
                    getLruCache().put(imgUrlCacheKey, nullBitmap);
                    return nullDrawable;
                }
                Bitmap bm = null;
                ByteArrayInputStream bais = null;
                try {
                    bais = new ByteArrayInputStream(bytes);
                    bm = BitmapFactory.decodeStream(bais);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bm!=null) {
                    bm.setDensity(0); //clear density, so it can be displayed without any scale.
                    getLruCache().put(imgUrlCacheKey, bm);
                    return new BitmapDrawable(bm);
                } else {
                    getLruCache().put(imgUrlCacheKey, nullBitmap);
                    return nullDrawable;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
