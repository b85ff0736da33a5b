/*
 * Drives CommonWebViewFragment under Robolectric inside a bare CtFragmentActivity. Each test
 * mounts the fragment through show with a server-relative page path. It then inspects the last URL
 * the WebView shadow loaded, or calls the fragment's WebViewClient and JavaScript bridge directly.
 * The backend rule supplies the base URL that loaded pages are checked against. After a login,
 * NetUtil supplies the token expected in the _MX query parameter.
 */
package com.lorrazo.hkhd_common.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.hkhd_common.R;
import com.lorrazo.ba.login.CtLoginHelperTest;
import com.zalbefen.hkhd.backend.BackendRule;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewFragmentTest {
    /**
     * A new rule instance serves each test; its getBaseUrl is the prefix that page and attachment
     * URLs below are built from and compared with.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /** Logs in through the app's login helper, synchronously. */
    public static void login(String user, String password) {
        // Fails the calling test unless the helper answers exactly "OK"; it must run before a
        // fragment is shown, since the tests then expect NetUtil.getBaLoginToken() in loaded URLs.
        assertEquals("OK", CtLoginHelperTest.login(user, password));
    }

    /** The fragment in a plain fragment activity, with the extras that act://ba_web/ gives. */
    static CommonWebViewFragment show(CtFragmentActivity host, String pageUrl) {
        // The container needs the id R.id.layout_frg because replaceCtFragment is told to put the
        // fragment into that id.
        FrameLayout frame = new FrameLayout(host);
        frame.setId(R.id.layout_frg);
        host.setContentView(frame);
        CommonWebViewFragment frg = new CommonWebViewFragment();
        Bundle b = new Bundle();
        // The page is given as a path without the server part; the first test expects the loaded
        // URL to start with base URL plus this path.
        b.putString("_URL", pageUrl);
        frg.setArguments(b);
        host.replaceCtFragment(R.id.layout_frg, frg, "frg_webview");
        // Runs the pending main-looper work so the fragment transaction commits and frg.webView
        // exists before the caller reads it.
        ShadowLooper.idleMainLooper();
        return frg;
    }

    /** Pages are asked for with the login token; a download link saves the file and opens it. */
    @Test
    public void loadsWithTheTokenAndDownloadsAttachments() throws Exception {
        login("test", "test123");
        CtFragmentActivity host = Robolectric.buildActivity(CtFragmentActivity.class).setup().get();
        CommonWebViewFragment frg = show(host, "ct/viewCtcontent.nx?ctAction=View&cvId=10000522&itemId=1");
        // The URL is taken from the shadow, so no real page is rendered; it must keep the path and
        // add the token as _MX.
        String url = shadowOf(frg.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.getBaseUrl() + "ct/viewCtcontent.nx?ctAction=View&cvId=10000522&itemId=1"));
        assertEquals(NetUtil.getBaLoginToken(), NetUtil.getUrlParamValue(url, "_MX"));
        // The text WebViewFragmentTest.fetch returns for the tokened URL must contain the first
        // item's expected phrase.
        assertTrue(WebViewFragmentTest.fetch(url).contains("本周舱位安排"));

        WebView wv = frg.webView;
        // Calling shouldOverrideUrlLoading directly acts like a link tapped inside the page; the
        // fragment must load the target again with the token added.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, backend.getBaseUrl() + "ct/viewCtcontent.nx?ctAction=View&cvId=10000522&itemId=2");
        url = shadowOf(wv).getLastLoadedUrl();
        assertEquals(NetUtil.getBaLoginToken(), NetUtil.getUrlParamValue(url, "_MX"));
        assertTrue(WebViewFragmentTest.fetch(url).contains("报价确认"));

        File saved = new File(Environment.getExternalStorageDirectory().getPath() + "/WSFile/cargo1.png");
        // Deleted first so that the byte comparison below reads a file written by this run, not
        // one left by an earlier run.
        saved.delete();
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, backend.getBaseUrl() + "attachManager.nx?id=2&path=cargo1.png");
        // Polls at most 200 times, 20 ms apart (about 4 seconds), idling the main looper each
        // time, until the toast about no app to open the file appears.
        for (int i = 0; i < 200 && !"没有相应的应用打开该文件".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("没有相应的应用打开该文件", ShadowToast.getTextOfLatestToast());
        // The saved file must equal, byte for byte, what the attachment URL returns without its
        // path parameter.
        assertArrayEquals(WebViewFragmentTest.fetchBytes(backend.getBaseUrl() + "attachManager.nx?id=2"),
                Files.readAllBytes(saved.toPath()));
    }

    /** The user's token goes to a page of the app's own sites only. */
    @Test
    public void theTokenGoesToTheAppsOwnSitesOnly() {
        login("test", "test123");
        // Puts a known token into the user props so the value handed to a page can be recognised
        // in the loaded URL.
        UserApp.curApp().getUserProps().put("WISQTOKEN", "tk1");
        CtFragmentActivity host = Robolectric.buildActivity(CtFragmentActivity.class).setup().get();
        CommonWebViewFragment frg = show(host, "ct/viewCtcontent.nx?ctAction=View&cvId=14083&itemId=1");
        // The bridge is registered under the name BaNative; the cast fails the test if another
        // type is found there.
        CommonWebViewFragment.IsqJavascriptInterface bridge =
                (CommonWebViewFragment.IsqJavascriptInterface) shadowOf(frg.webView).getJavascriptInterface("BaNative");
        frg.webView.loadUrl("https://news.elsewhere.example/a.html");
        bridge.needUserToken();
        // On the first host, needUserToken loads nothing new, so the last loaded URL is still the
        // page itself.
        assertEquals("https://news.elsewhere.example/a.html", shadowOf(frg.webView).getLastLoadedUrl());
        frg.webView.loadUrl("https://m.app-portal.example/a.html");
        bridge.needUserToken();
        // On the second host, the bridge loads a further URL that carries the token as an
        // access_token JSON field.
        assertTrue(shadowOf(frg.webView).getLastLoadedUrl().contains("\"access_token\":\"tk1\""));
    }

    /** A page that sends the user to the server's login page opens the app's login instead. */
    @Test
    public void serverLoginLinkOpensTheAppLogin() {
        // No login happens in this test before the fragment is shown.
        CtFragmentActivity host = Robolectric.buildActivity(CtFragmentActivity.class).setup().get();
        CommonWebViewFragment frg = show(host, "ct/viewCtcontent.nx?ctAction=View&cvId=14083&itemId=1");
        WebView wv = frg.webView;
        // A true return means the WebView does not follow the link; instead the host must finish
        // and start an activity.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, backend.getBaseUrl() + "login.nx?from=page"));
        assertTrue(host.isFinishing());
        android.content.Intent login = shadowOf(host).getNextStartedActivity();
        // Only the class-name suffix is checked; the intent's text serves as the failure message
        // when it is null or wrong.
        assertTrue(String.valueOf(login), login != null && login.getComponent().getClassName().endsWith("LoginActivity"));
    }
}
