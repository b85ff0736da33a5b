/*
 * Checks two hosts of WebViewFragment under Robolectric, using the backend that BackendRule
 * provides. Each host must load its page from the backend's base URL. The page's JavaScript bridge
 * must show the login prompt when it is asked for a token while no user is logged in. The helpers
 * fetch the loaded URL over plain java.net to show the backend serves that page. They also look up
 * the fragment only after the main looper has run its pending work.
 */
package com.lorrazo.hkhd_common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.hkhd_account.IntroduceActivity;
import com.lorrazo.hkhd_common.R;
import com.zalbefen.hkhd.backend.BackendRule;
import com.zalbefen.hkhd.tool.GlobalWeightActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    /**
     * Provides the backend for each test, and its getBaseUrl is the prefix of every expected page
     * URL.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    static byte[] fetchBytes(String url) throws Exception {
        // Reads the whole response body, and try-with-resources closes the stream even when the
        // read fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Decodes the bytes as UTF-8, so the Chinese text checks below compare decoded characters.
     */
    static String fetch(String url) throws Exception {
        return new String(fetchBytes(url), StandardCharsets.UTF_8);
    }

    static WebViewFragment fragmentOf(CtFragmentActivity act) {
        // Runs the tasks queued on the main looper first, so a fragment added by a posted
        // transaction is in place before the lookup by tag.
        ShadowLooper.idleMainLooper();
        return (WebViewFragment) act.findCtFragmentByTag("frg_webview");
    }

    /** The tools page gives a full URL, the introduction a relative one that the server address completes. */
    @Test
    public void hostsLoadTheirPagesFromTheServer() throws Exception {
        GlobalWeightActivity weight = Robolectric.buildActivity(GlobalWeightActivity.class).setup().get();
        assertEquals("泡重计算", ((TextView) weight.findViewById(R.id.middle_title)).getText().toString());
        // getLastLoadedUrl gives what the fragment passed to loadUrl on its WebView, and the fetch
        // below then checks that the backend actually serves that page.
        String url = shadowOf(fragmentOf(weight).webView).getLastLoadedUrl();
        assertEquals(backend.getBaseUrl() + "ct/viewCtcontent.nx?itemId=1&ctAction=View&noAnnounce=1&cvId=14044", url);
        assertTrue(fetch(url).contains("体积重计算"));

        // The same URL form is expected for the introduction, with only the cvId changed, after
        // the relative path is joined to the base URL.
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        url = shadowOf(fragmentOf(intro).webView).getLastLoadedUrl();
        assertEquals(backend.getBaseUrl() + "ct/viewCtcontent.nx?itemId=1&ctAction=View&noAnnounce=1&cvId=14083", url);
        assertTrue(fetch(url).contains("示例货运"));
    }

    /** A page that asks for the user's token while nobody is logged in gets the login prompt. */
    @Test
    public void tokenRequestWithoutLoginPromptsToLogIn() {
        GlobalWeightActivity weight = Robolectric.buildActivity(GlobalWeightActivity.class).setup().get();
        WebViewFragment frg = fragmentOf(weight);
        WebViewFragment.IsqJavascriptInterface bridge =
                (WebViewFragment.IsqJavascriptInterface) shadowOf(frg.webView).getJavascriptInterface("UseNative");
        // Called directly from Java, as page script would call it under the UseNative name.
        bridge.needUserToken();
        // getLatestAlertDialog returns the last AlertDialog Robolectric saw created, and its title
        // must be the not-logged-in prompt.
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dlg.isShowing());
        assertEquals("尚未登录", shadowOf(dlg).getTitle().toString());
    }
}
