/*
 * Gets the device's current position once, can turn it into an address or other coordinates, and
 * reports the result to an OnLocationFoundEvent callback. A static getMyLocation creates a helper
 * and calls init, which shows a progress dialog that starts out invisible, starts
 * NmapMyLocationHelper and schedules a timeout. The first accepted fix in onLocationChanged stops
 * location and posts GEOCODER_RESULT to handler. The handler either runs GeoAddressHelper first or
 * calls fireLocationFound directly, and fireLocationFound may then convert the coordinates with
 * NmapCoordCalculator. The back key, the timeout and a finishing Activity all set the inherited
 * locCanceled flag, which every later step checks.
 */
package com.lorrazo.maps.objmap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.CtLocHelper;
import com.lorrazo.maps.nmap.NmapCoordCalculator;
import com.lorrazo.maps.nmap.NmapGeoPoint;
import com.lorrazo.maps.nmap.NmapMyLocationHelper;

public class LocationHelper extends CtLocHelper {
    public LocationHelper() {
    }

    /**
     * A non-null callback turns on street-address lookup (convertAddress 1) and the progress
     * dialog. A null callback gets neither, and reqCoordType keeps its inherited value.
     */
    public static void getMyLocation(Context theCtx, OnLocationFoundEvent theEvt) {
        LocationHelper ih = new LocationHelper();
        if (theEvt != null) ih.convertAddress = 1;
        ih.init(theCtx, theEvt, theEvt != null);
    }

    /**
     * @param reqCoordType 0: 不转换坐标;1: BA标准地图坐标;其它: GPS坐标;
     */
    public static void getMyLocation(Context theCtx, OnLocationFoundEvent theEvt,int reqCoordType) {
        // reqCoordType is stored before init because init starts location at once, and the value
        // is read only later, when fireLocationFound runs.
        LocationHelper ih = new LocationHelper();
        if (theEvt != null) ih.convertAddress = 1;
        ih.reqCoordType = reqCoordType;
        ih.init(theCtx, theEvt, theEvt != null);
    }

    /**
     * Both first fixes and updates arrive here. fireEvtCounter limits how many are accepted: each
     * accepted fix decrements it, and at zero all further fixes are ignored.
     */
    public void onLocationChanged(NmapGeoPoint location) {
        if (locCanceled || location==null || fireEvtCounter <= 0)
            return;
        // The coordinates come from the BDLocation carried in udata. A point without one is
        // dropped without decrementing the counter, so location keeps running.
        BDLocation llloc=(BDLocation)location.udata;
        if (llloc != null) {
            latitude = llloc.getLatitude();
            longitude = llloc.getLongitude();
            fireEvtCounter--;
            disableMyLocation();
            // The worker thread rechecks locCanceled and only posts a message. The geocoding and
            // callbacks then run on the handler's thread, not on the listener's thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (locCanceled)
                        return;
                    handler.sendMessage(Message.obtain(handler, GEOCODER_RESULT));

                }
            }).start();
        }
    }

    @Override
    public boolean enableMyLocation() {
        // myLocHelper stays null until init creates it, so an earlier call does nothing but still
        // returns true.
        if (myLocHelper != null) {
            myLocHelper.nmapStartLoc();
        }
        return true;
    }

    @Override
    public void disableMyLocation() {
        if (myLocHelper != null)
            myLocHelper.nmapStopLoc();
    }

    /**
     * These are the handler's delayed messages. LOCATION_TIMEOUT is posted progessTimeout ms after
     * start, and LOCATION_SHOW_PROGRESS 1800 ms after the dialog appears.
     */
    protected static final int LOCATION_TIMEOUT = 3001;
    protected static final int LOCATION_SHOW_PROGRESS = 3002;

    protected NmapMyLocationHelper myLocHelper;
    protected static final int GEOCODER_RESULT = 3000;
    public static final int LOCATION_ERROR = 1001;
    /**
     * These hold the last accepted fix. A value within 0.1 of zero is rejected later by
     * fireLocationFound.
     */
    double longitude = 0.0;
    double latitude = 0.0;
    String address;
    public String myAddrCity;
    ProgressDialog progressDialog = null;

    @Override
    public void init(final Context theCtx, final CtLocHelper.OnLocationFoundEvent theEvt, boolean showProgress) {
        super.init(theCtx, theEvt, showProgress);
        // Clearing address stops a second init on the same helper from reporting the previous
        // run's address.
        this.address = null;
        this.showProgress = showProgress;
        final LocationHelper helper=this;

        // 显示进度条对话框
        if (showProgress) {
            // Because it is not cancelable, the dialog closes on the back key only through the key
            // listener below.
            progressDialog = UserApp.createProgressDialog(theCtx);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在获取位置...");
            // 按下“返回按钮”提前结束加载
            DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // The back key sets locCanceled, so pending fixes and results are dropped. It
                    // also removes both delayed messages, hides the dialog and reports onCanceled.
                    // Returning true consumes the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        locCanceled=true;
                        handler.removeMessages(LocationHelper.LOCATION_TIMEOUT);
                        handler.removeMessages(LocationHelper.LOCATION_SHOW_PROGRESS);
                        hideProgressDialog();
                        if (helper.theEvt!=null) helper.theEvt.onCanceled();
                        return true;
                    }
                    return false;
                }
            };
            progressDialog.setOnKeyListener(keyListener);
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any dismissal, including the one from hideProgressDialog, stops location.
                    // Setting progressDialog to null makes later hide calls and the reveal message
                    // skip the dead dialog.
                    progressDialog = null;
                    disableMyLocation();
                }
            };
            progressDialog.setOnDismissListener(dismissListener);
            Window win = progressDialog.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            // The window starts fully transparent with no dimming, so a quick fix never shows a
            // spinner.
            lp.alpha = 0.0f; // 0.0-1.0
            lp.dimAmount = 0.0f;
            win.setAttributes(lp);

            // 显示进度条对话框
            UserApp.showDialog(progressDialog);
            {
                // After 1800 ms the reveal message makes the dialog opaque if it is still open.
                handler.sendMessageDelayed(Message.obtain(handler, LOCATION_SHOW_PROGRESS),
                        1800);
            }
        }
        // 定位更新策略
        boolean oneTime = fastLocateMode;
        // Found and update events both go through onLocationChanged, so the counter and cancel
        // checks apply to each.
        NmapMyLocationHelper.OnNmapCurLocationEvent locationEvent = new NmapMyLocationHelper.OnNmapCurLocationEvent() {

            @Override
            public void onLocationFound(NmapGeoPoint nmapLoc) {
                helper.onLocationChanged(nmapLoc);
            }

            @Override
            public void onLocationUpdate(NmapGeoPoint nmapLoc) {
                helper.onLocationChanged(nmapLoc);
            }

            @Override
            public void onLocationNotFound() {
                // Removing the timeout keeps a second error from being reported later. The queued
                // reveal message then returns early because progressDialog is already null.
                handler.removeMessages(LocationHelper.LOCATION_TIMEOUT);
                hideProgressDialog();
                if (helper.theEvt != null) helper.theEvt.onError("Location not found");
            }
        };
        myLocHelper = new NmapMyLocationHelper(theCtx, locationEvent, "");
        enableMyLocation();
        // With progessTimeout at 0 or less, no timeout is set, and the request waits for a fix, a
        // not-found event or the back key.
        if (progessTimeout > 0) {
            handler.sendMessageDelayed(Message.obtain(handler, LOCATION_TIMEOUT),
                    progessTimeout);
        }
    }

    // 通知定位结果，必要时先转换坐标
    void fireLocationFound(double lon, double lat, String addr, String city) {
        // If either coordinate is below 0.1 in absolute value, there is no usable fix. For
        // example, lon 116.4 and lat 0.05 reports "定位失败".
        if (!(Math.abs(lon) < 0.1) && !(Math.abs(lat) < 0.1)) {
            if (theEvt != null && !locCanceled) {
                // When convertAddress is 2 only the city is wanted, so a null address is passed
                // on. Otherwise a missing address becomes the default label.
                if (addr == null && convertAddress != 2) addr = "我的位置";
                if (reqCoordType == 0) {
                    hideProgressDialog();
                    if (theEvt != null)
                        theEvt.onLocationFound(lon, lat, addr, city);
                } else {
                    // These final copies are captured by the asynchronous conversion callback,
                    // which runs after this method returns.
                    final String address=addr;
                    final String theCity=city;
                    final NmapGeoPoint tnp = new NmapGeoPoint(lon, lat);
                    NmapCoordCalculator.OnCoordCalculateEvent coordCalcEvt = new NmapCoordCalculator.OnCoordCalculateEvent() {
                        @Override
                        public void onCoordResultFound(NmapGeoPoint gpos) {
                            hideProgressDialog();
                            if (gpos != null) {
                                theEvt.onLocationFound(gpos.getLon(), gpos.getLat(), address, theCity);
                            } else {
                                if (theEvt!=null)
                                    theEvt.onError("定位出现错误: 转换坐标失败");
                                else
                                    UserApp.showToast("定位出现错误: 转换坐标失败");
                            }
                        }

                        @Override
                        public void onError( String msg) {
                            hideProgressDialog();
                            if (theEvt!=null)
                                theEvt.onError("定位出现错误: " + msg);
                            else
                                UserApp.showToast("定位出现错误: " + msg);
                        }
                    };
                    NmapCoordCalculator helper = new NmapCoordCalculator(theCtx, coordCalcEvt, null);
                    if (reqCoordType == 1) {
                        helper.convertMapCoordToBa(tnp, 1500);
                    } else {
                        helper.convertMapCoordToGps(tnp, 1500);
                    }
                }
            } else {
                // If the callback is missing or the request was canceled, the dialog is closed and
                // nothing is reported.
                hideProgressDialog();
            }
        } else {
            if (theEvt != null) theEvt.onError("定位失败");
        }
    }

    final void hideProgressDialog() {
        // The null check, plus setting the field to null afterwards, lets the many exit paths call
        // this more than once. A failure while hiding is printed and swallowed, so the caller
        // still fires its callback.
        if (progressDialog == null) return;
        try {
            UserApp.hideDialog(progressDialog);
        } catch (Throwable tid) {
            tid.printStackTrace();
        }
        progressDialog = null;
    }

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper. That thread must
     * have one, or construction throws.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == GEOCODER_RESULT) {
                // Removing the pending timeout first keeps a late timeout from reporting an error
                // after a success.
                handler.removeMessages(LOCATION_TIMEOUT);
                handler.removeMessages(LOCATION_SHOW_PROGRESS);
                disableMyLocation();
                // A finishing Activity is treated as a cancel: the dialog is hidden and nothing is
                // reported.
                if (theCtx instanceof Activity && ((Activity) theCtx).isFinishing()) {
                    locCanceled = true;
                }
                if (locCanceled) {
                    hideProgressDialog();
                    return;
                }
                // Reverse geocoding picks the reported text from the result: 2 keeps the city, 3
                // the POI name, and any other positive value the street address.
                if (convertAddress > 0) {
                    GeoAddressHelper.OnAddressFoundEvent addrEvt = new GeoAddressHelper.OnAddressFoundEvent() {

                        @Override
                        public void onAddressFound(String info, String addrCity,
                                                   String address, String poi) {
                            hideProgressDialog();
                            if (locCanceled) return;
                            LocationHelper.this.address = address;
                            if (convertAddress == 3) LocationHelper.this.address = poi;
                            else if (convertAddress == 2) LocationHelper.this.address = addrCity;
                            LocationHelper.this.myAddrCity = addrCity;
                            // The picker label "从地图上选取" is swapped for the default label "我的位置".
                            if (LocationHelper.this.address!=null &&
                                    LocationHelper.this.address.equals("从地图上选取"))
                                LocationHelper.this.address = "我的位置";
                            fireLocationFound(longitude, latitude, LocationHelper.this.address, LocationHelper.this.myAddrCity);
                        }

                        @Override
                        public void onError(String message) {
                            hideProgressDialog();
                            if (theEvt != null) theEvt.onError(message);
                        }

                        @Override
                        public void onCanceled() {
                            hideProgressDialog();
                            if (theEvt != null) theEvt.onCanceled();
                        }
                    };

                    // This dialog is hidden before geocoding starts. GeoAddressHelper shows its
                    // own message only when showProgress was requested.
                    hideProgressDialog();
                    if (theCtx!=null && theCtx instanceof Activity && ((Activity)theCtx).isFinishing()) {
                        if (theEvt!=null) theEvt.onError("定位中止");
                        return;
                    }
                    // 解析地址
                    GeoAddressHelper loc = new GeoAddressHelper();
                    if (showProgress) loc.progressMsg = "正在获取地址信息...";
                    else loc.progressMsg = null;
                    loc.init(theCtx, longitude, latitude, addrEvt);
                    return;
                }
                // With no address lookup, address is still null from init, so fireLocationFound
                // substitutes the default label.
                fireLocationFound(longitude, latitude, address, myAddrCity);
            } else if (msg.what == LOCATION_ERROR) {
                // This clears both delayed messages, closes the dialog, stops location and reports
                // a network error. Unlike a timeout, it does not set locCanceled.
                handler.removeMessages(LOCATION_TIMEOUT);
                handler.removeMessages(LOCATION_SHOW_PROGRESS);
                hideProgressDialog();
                disableMyLocation();
                if (theEvt != null) theEvt.onError("获取位置失败，请检查网络连接");
            } else if (msg.what == LOCATION_TIMEOUT) {
                // Setting locCanceled makes a fix that arrives after the timeout be ignored by
                // onLocationChanged and by the worker thread.
                locCanceled = true;
                hideProgressDialog();
                disableMyLocation();
                if (theEvt != null)
                    theEvt.onError("获取位置失败，请检查网络连接.");
            } else if (msg.what == LOCATION_SHOW_PROGRESS) {
                // The reveal restores only the window alpha; dimAmount stays at 0, so the screen
                // behind is never dimmed.
                if (progressDialog == null || locCanceled)
                    return;
                Window win = progressDialog.getWindow();
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.alpha = 1.0f; // 0.0-1.0
                win.setAttributes(lp);
            }
        };
    };
}
