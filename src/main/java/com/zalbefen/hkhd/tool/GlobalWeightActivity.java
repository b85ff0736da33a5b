/*
 * Hosts a WebViewFragment that shows a server page for the calculation named in the title.
 * onCreate sets the layout, wires the command handler and title, then init adds the fragment under
 * the tag "frg_webview". URL commands from the page are routed back to doExecUrlEx, which handles
 * none of them, and every WebViewFragmentListener callback is empty.
 */
package com.zalbefen.hkhd.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.hkhd_common.activity.WebViewFragment;
import com.zalbefen.hkhd.R;

/**
 * 泡重计算
 */
public class GlobalWeightActivity extends CtFragmentActivity implements WebViewFragment.WebViewFragmentListener {
    GridView gv_intro;
    private WebViewFragment webViewFragment;
    private String refreshCode = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_global_weight);
        CtActEnvHelper.createCtTagUI(this, null, urlEvt);
        CtActEnvHelper.setViewValue(this, "middle_title", "泡重计算");
        init();
    }

    //加载网页
    protected void init() {
        // Creates the fragment only when the field is unset or no fragment tagged "frg_webview" is
        // attached, so repeated init calls do not stack pages.
        if (webViewFragment == null || findCtFragmentByTag("frg_webview") == null) {
            webViewFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            // The fragment reads the page address from its "url" argument.
            bundle.putString("url", UserApp.getBaServerUrl() + "ct/viewCtcontent.nx?itemId=1&ctAction=View&noAnnounce=1&cvId=14044");
            webViewFragment.setArguments(bundle);
            replaceCtFragment(R.id.layout_frg, webViewFragment, "frg_webview");

            // Gives the fragment the same handler as the activity's own views, so commands from
            // the page reach doExecUrlEx.
            webViewFragment.urlEvt = this.urlEvt;

        }
    }

    //点击事件
    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        public boolean doExecUrl(Activity context, View v, String url) {
            return doExecUrlEx(v, url);
        }
    };

    //处理点击命令
    @SuppressLint("NewApi")
    public boolean doExecUrlEx(View view, String url) {
        // Every command is reported as unhandled.
        return false;
    }

    @Override
    public void shareable(boolean isShareable) {

    }

    @Override
    public void onLoadWebUrl(WebView view, String url) {

    }

    @Override
    public void onPageFinished(WebView view, String reloadurl) {
    }

    @Override
    public void onCtCallNative(String uri, String twoBtnSubTitle, String usPageRefreshtype, String usSubPageDataList, String usPageData, String subMainPageId, String usSubPageSetting, String usSubPageButton, String seletedModel, String selectedUrl) {

    }
}
