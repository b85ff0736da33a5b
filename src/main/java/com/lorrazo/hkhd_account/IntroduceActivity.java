/*
 * Feature-introduction screen. It sets its layout, builds the tag UI with urlEvt, sets the bar
 * title, and then init hosts a WebViewFragment under the tag "frg_webview" that loads a relative
 * ct URL. The listener callbacks are empty, and doExecUrlEx always returns false, so no URL event
 * is handled here.
 */
package com.lorrazo.hkhd_account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.hkhd_common.activity.WebViewFragment;

public class IntroduceActivity extends CtFragmentActivity implements
        WebViewFragment.WebViewFragmentListener {
    GridView gv_intro;
    private WebViewFragment webViewFragment;
    private String refreshCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        CtActEnvHelper.createCtTagUI(this, null, urlEvt);
        CtActEnvHelper.setViewValue(this, "middle_title", "功能介绍");
        init();
    }

    protected void init() {
        // A new fragment is created only when none is held or none is registered under the tag, so
        // repeat calls do not add duplicates.
        if (webViewFragment == null || findCtFragmentByTag("frg_webview") == null) {
            webViewFragment = new WebViewFragment();
            Bundle b = new Bundle();
            Log.e("init: ", UserApp.getBaServerUrl() + "h5/cms.html");
            b.putString("url", "ct/viewCtcontent.nx?itemId=1&ctAction=View&noAnnounce=1&cvId=14083");
            webViewFragment.setArguments(b);
            this.replaceCtFragment(R.id.layout_frg, webViewFragment, "frg_webview");
            // Clicks inside the fragment are routed to this activity's doExecUrlEx.
            webViewFragment.urlEvt = urlEvt;
        }
    }
 	

	/**
	 *处理点击事件
	 */
	@SuppressLint("NewApi")
	public boolean doExecUrlEx(View view, String url) {
		
		// Always false: every command is left to the default handling.
		return false;
	}
	
	@Override
	public void shareable(boolean flag) {
		
	}

	@Override
	public void onLoadWebUrl(WebView webView, String url) {
		
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		
	}
	
	@Override
	public void onCtCallNative(String callName, String url, String backName,String callParam,String callParam1,String callParam2,String callParam3,String callParam4,String callParam5,String callParam6) {
		
	}

	CtActEnvHelper.OnCtViewUrlExecEvent urlEvt=new CtActEnvHelper.OnCtViewUrlExecEvent() {
		public boolean doExecUrl(final Activity ctx,  View viewobj, String action) {
			return doExecUrlEx(viewobj, action);
		}
	};


}
