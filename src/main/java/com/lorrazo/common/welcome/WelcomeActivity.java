/*
 * Runs the app's start screen: each resume shows either the progress animation or, when guide
 * images exist and the stored first-run version differs from the current app version, those images
 * in a WelcomeGallery. Tapping the last guide image stores the current version, so later launches
 * skip the guide, and then opens the main screen. The progress animation starts only once the
 * window has focus and stops on pause and stop, and the back key is swallowed throughout.
 * showMainAct resolves the main screen URL and finishes this activity once navigation succeeds.
 */
package com.lorrazo.common.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.common.R;
import com.lorrazo.common.helpers.BaseActivityHelper;

// 欢迎页Activity，这里主要是负责显示欢迎页图片和进度动画，并且在用户功能初始化后转向主界面
public class WelcomeActivity extends Activity {
    WelcomeActivityHelper helper = new WelcomeActivityHelper();

    protected int imgNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The app start hook runs before super.onCreate, so it precedes inflating the layout and
        // initialising the helper.
        UserApp.curApp().onAppStart();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comm_welcome);
        helper.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WelcomeGallery welcomeImg = (WelcomeGallery) findViewById(R.id.welcome_img);
        LinearLayout welcomeAnim = (LinearLayout) findViewById(R.id.linearLayout1);

        final String appSysVer = UserApp.getAppSysVer();
        String lastRunVer = UserApp.curApp().getSharePrefParamValue(
                "APP_SETTINGS.FIRST_RUN_VER", "");
        // The guide is skipped when the layout has no gallery, no guide images are set, or the
        // stored version equals the current one; e.g. equal versions mean a repeat launch, so the
        // progress animation is shown instead.
        if (welcomeImg == null
                || OperGuideActivity.welcome_guide_imgs == null
                || OperGuideActivity.welcome_guide_imgs.length <= 0
                || appSysVer.equals(lastRunVer)) {
            welcomeAnim.setVisibility(View.VISIBLE);
            if (welcomeImg != null)
                welcomeImg.setVisibility(View.GONE);
        } else {
            welcomeAnim.setVisibility(View.GONE);
            welcomeImg.setVisibility(View.VISIBLE);

            WelcomeGalleryAdapter worker = new WelcomeGalleryAdapter(this,
                    OperGuideActivity.welcome_guide_imgs);

            welcomeImg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int arg2, long id) {
                    imgNum = arg2;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            welcomeImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    // Only a tap while the last image is selected proceeds; the version is saved
                    // before leaving so the guide is not shown again for this version.
                    if (imgNum == OperGuideActivity.welcome_guide_imgs.length - 1) {
                        // 跳转到主界面
                        UserApp.curApp().setSharePrefParamValue("APP_SETTINGS.FIRST_RUN_VER",
                                appSysVer);
                        showMainActLoadingProgress();
                    }
                }
            });

            welcomeImg.setAdapter(worker);
        }
        BaseActivityHelper.onResume(this);
    }

    protected void showMainActLoadingProgress() {
        // The progress view is looked up by URL; a zero id or a missing view skips the 300 ms
        // delay and opens the main screen at once.
        int actRId = AppUrlManager.getAndroidResourceIdOfURL("res://id/welcome_progloading");
        View vw = null;
        if (actRId != 0)
            vw = findViewById(actRId);
        if (vw != null) {
            vw.setVisibility(View.VISIBLE);
            vw.postDelayed(new Runnable() {
                @Override
                public void run() {
                    helper.theAct.showMainAct();
                }
            }, 300);
        } else
            helper.theAct.showMainAct();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            LinearLayout welcomeAnim = (LinearLayout) findViewById(R.id.linearLayout1);
            // The animation is started only when the progress layout is actually visible, i.e. the
            // guide is not showing.
            if (welcomeAnim.isShown())
                helper.startProgressAnim();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.stopProgressAnim();
        BaseActivityHelper.onPause(this);
    }

    @Override
    protected void onStop() {
        helper.stopProgressAnim();
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        if ((ev.getKeyCode() == KeyEvent.KEYCODE_BACK)) {// 过滤掉开机启动过程中的返回键
            return true;
        } else {
            return super.dispatchKeyEvent(ev);
        }
    }

    // 默认主界面在APP_SETTINGS.MAIN_ACT_URL上指定，未指定时使用act://main/
    public void showMainAct()
    {
        // A delayed call can arrive after the activity is already finishing, so it returns without
        // navigating.
        if (isFinishing())
            return;
        UserApp.LogD("welcome to main act..");
        String url = UserApp.curApp().getGParamValue("APP_SETTINGS.MAIN_ACT_URL");
        if (url==null || url.length()==0)
            url = "act://main/";

        if (AppUrlManager.gotoURL(this, null, url)) {
            finish();
            return;
        }
        // Navigation failed: the message differs depending on whether the default URL or a
        // configured one was used.
        UserApp.showMessage(this, "未找到主界面配置", url.equals("act://main/")
                        ? "未找到主界面的入口，请设置全局变量APP_SETTINGS.MAIN_ACT_URL或实现app://main/接口。"
                        : "未找到主界面的入口（" + url + "），请确保主Activity已经在AndroidManifest.xml里注册。");
    }
}
