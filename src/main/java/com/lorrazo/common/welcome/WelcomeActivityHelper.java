package com.lorrazo.common.welcome;

import android.os.Handler;
import android.widget.ImageView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.login.CtAutoLoginHelper;
import com.lorrazo.common.R;

/**
 * 欢迎页的进度动画：imgLoadingP0..P7 依次点亮，走完maxWelcomeAniCounter步后转向主界面；
 * 允许自动登录且保存了密码时，先完成自动登录再转向主界面。
 */
public class WelcomeActivityHelper {
    public static int maxWelcomeAniCounter = 16;
    public static boolean autoLoginEnabled = false;
    public static long aniStepTime = 200;

    private static final int[] loadingImgIds = { R.id.imgLoadingP0, R.id.imgLoadingP1,
            R.id.imgLoadingP2, R.id.imgLoadingP3, R.id.imgLoadingP4, R.id.imgLoadingP5,
            R.id.imgLoadingP6, R.id.imgLoadingP7 };

    public WelcomeActivity theAct;
    private Handler handler;
    private int aniCounter = 0;
    private boolean aniRunning = false;
    private boolean autoLoginDone = true;

    public void init(WelcomeActivity act) {
        theAct = act;
        handler = new Handler();
        if (autoLoginEnabled && "1".equals(UserApp.curApp().getUserPropValue("SAVEPWD"))
                && UserApp.curApp().getUserPropValue("PASSWORD") != null) {
            autoLoginDone = false;
            CtAutoLoginHelper.callAutoLogin(new CtDataLoader.OnCtDataEvent() {
                public void onDataLoaded(CtDataLoader loader) { afterAutoLogin(); }
                public void onDataError(String errorMsg) { afterAutoLogin(); }
                public void onDataCanceled() { afterAutoLogin(); }
                public void afterFetchData() {}
            });
        }
    }

    private void afterAutoLogin() {
        autoLoginDone = true;
        if (aniCounter >= maxWelcomeAniCounter)
            theAct.showMainActLoadingProgress();
    }

    private final Runnable aniStep = new Runnable() {
        public void run() {
            if (!aniRunning)
                return;
            for (int i = 0; i < loadingImgIds.length; i++) {
                ImageView img = (ImageView) theAct.findViewById(loadingImgIds[i]);
                if (img != null)
                    img.setImageResource(i == aniCounter % loadingImgIds.length
                            ? R.drawable.comm_loading_pa : R.drawable.comm_loading_pb);
            }
            aniCounter++;
            if (aniCounter < maxWelcomeAniCounter) {
                handler.postDelayed(this, aniStepTime);
            } else {
                aniRunning = false;
                if (autoLoginDone)
                    theAct.showMainActLoadingProgress();
            }
        }
    };

    public void startProgressAnim() {
        if (aniRunning || aniCounter >= maxWelcomeAniCounter)
            return;
        aniRunning = true;
        handler.post(aniStep);
    }

    public void stopProgressAnim() {
        aniRunning = false;
        if (handler != null)
            handler.removeCallbacks(aniStep);
    }
}
