/*
 * Holds the options and callback for one location request. The static getMyLocation entry points
 * get an instance from the current UserApp through createCtLocHelper and initialize it. A non-null
 * callback sets convertAddress to 1 and turns the progress box on; a null callback leaves both
 * off. In this class enableMyLocation always returns false and disableMyLocation does nothing, so
 * these base methods perform no locating themselves.
 */
package com.lorrazo.ba.util.helpers;

import android.content.Context;

import com.lorrazo.ba.ct.UserApp;

public class CtLocHelper {
    /**
     * 快速定位模式
     */
    public static boolean fastLocateMode = true;
    public static interface OnLocationFoundEvent {
        /**
         * 成功得到了位置坐标
         * @param addr 转换后的地址
         * @param src 调用源ID
         */
        public void onLocationFound(double lat,double lng,String addr,String src);
        /**
         * 定位调用取消事件
         */
        public void onCanceled();
        /**
         * 定位出错时的错误信息
         */
        public void onError(String msg);
    }
    protected Context theCtx;
    public OnLocationFoundEvent theEvt;
    public int convertAddress = 0;
    public int reqCoordType = 0;
    public int progessTimeout = 20000;
    public boolean useMapApiAddr = true;
    public boolean fireEventOnError=false;
    public boolean locCanceled=false;
    public int fireEvtCounter=1;
    protected boolean showProgress=false;

    public static void getMyLocation(Context ctx,OnLocationFoundEvent evt) {
        CtLocHelper ctl = UserApp.curApp().createCtLocHelper();
        if (evt!=null) ctl.convertAddress=1;
        // evt==null?false:true has the same value as evt!=null, so the progress box is shown only
        // when a callback will receive the result.
        ctl.init(ctx, evt, evt==null?false:true);
    }

    public static void getMyLocation(Context ctx,OnLocationFoundEvent evt,int coordType) {
        CtLocHelper ctl = UserApp.curApp().createCtLocHelper();
        if (evt!=null) ctl.convertAddress=1;
        // Set before init because init only stores the context, callback and progress flag and
        // leaves reqCoordType and convertAddress as they are.
        ctl.reqCoordType = coordType;
        ctl.init(ctx, evt, evt==null?false:true);
    }
    
    /**
     * Only records its arguments; no request starts here.
     */
    public void init(Context ctx,OnLocationFoundEvent evt,boolean showProgressBox) {
        theCtx = ctx;
        theEvt = evt;
        showProgress=showProgressBox;
    }

    public boolean enableMyLocation() {
        return false;
    }

    public void disableMyLocation() {
    }

    /**
     * Public and non-final, initially this class, so other code can reassign it.
     */
    public static Class<?> ctLocClass = CtLocHelper.class;

}
