package com.lorrazo.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.common.R;
import com.lorrazo.common.calendar.BaseCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowWebViewTest {

    /**
     * Checks that gotoURL started ShowWebView, then builds that screen from the same intent.
     */
    private static ShowWebView open(String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AppUrlManager.gotoURL(host, null, url));
        Intent it = shadowOf(host).getNextStartedActivity();
        assertEquals(ShowWebView.class.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(ShowWebView.class, it).setup().get();
    }

    /** the JsResult that the page waits on; records what the dialog answered */
    private static JsResult jsResult(final Boolean[] answer) {
        // JsResult calls the receiver once confirm() or cancel() is called; getResult is true
        // after confirm and false after cancel, and answer[0] stays null until then.
        return new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                answer[0] = result.getResult();
            }
        });
    }

    @Test
    public void pageWithTitleProgressButtonAndBack() {
        // btn_cap gives the right button's caption and btn_url the URL it opens, here the date
        // picker.
        ShowWebView act = open("app://showweb/?title=机场公告&url=/notice/1.html&btn_cap=选日期&btn_url=act://dateselect/");
        assertEquals("机场公告", ((TextView) act.findViewById(R.id.middle_title)).getText().toString());
        WebView web = (WebView) act.findViewById(R.id.web_view);
        // a path is put under the server address
        assertEquals(UserApp.getBaServerUrl_ne() + "/notice/1.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        ProgressBar bar = (ProgressBar) act.findViewById(R.id.progressbar);
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Starting a page shows the bar, and the progress callback sets its value.
        client.onPageStarted(web, "http://x/", null);
        chrome.onProgressChanged(web, 60);
        assertEquals(60, bar.getProgress());
        chrome.onReceivedTitle(web, "页面标题");
        // A title given in the URL wins over the page's own title.
        assertEquals("机场公告", ((TextView) act.findViewById(R.id.middle_title)).getText().toString());
        client.onPageFinished(web, "http://x/");
        // The bar is hidden once the page finishes.
        assertEquals(View.GONE, bar.getVisibility());

        View right = act.findViewById(R.id.right_layout);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("选日期", ((TextView) act.findViewById(com.zalbefen.hkhd.R.id.right_text)).getText().toString());
        right.performClick();
        assertEquals(BaseCalendar.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // links: app URLs and tel: are taken over, web links load in the page
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:12345"));
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345", dial.getDataString());
        // false leaves an ordinary web link for the WebView to load.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://localhost/other.html"));

        // back with no history closes the page
        shadowOf(web).setCanGoBack(false);
        // A full press, down then up, as a device delivers it.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(act.isFinishing());
    }

    @Test
    public void javaScriptAlertAndConfirmAnswerThePage() {
        // An absolute http URL is loaded as given, and no title is passed.
        ShowWebView act = open("act://showweb/?url=http://localhost/a.html");
        WebView web = (WebView) act.findViewById(R.id.web_view);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // no title given: the page's title is shown
        chrome.onReceivedTitle(web, "页面标题");
        assertEquals("页面标题", ((TextView) act.findViewById(R.id.middle_title)).getText().toString());

        Boolean[] answer = new Boolean[1];
        // Returning true tells the WebView that the app shows its own dialog and will complete the
        // JsResult.
        assertTrue(chrome.onJsAlert(web, "http://localhost/a.html", "已保存", jsResult(answer)));
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("已保存", shadowOf(dlg).getMessage().toString());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click handler runs through the main looper, so the answer is set only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, answer[0]);

        JsResult confirm = jsResult(answer);
        assertTrue(chrome.onJsConfirm(web, "http://localhost/a.html", "删除吗？", confirm));
        dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("删除吗？", shadowOf(dlg).getMessage().toString());
        // In the confirm dialog, the neutral button is the one that cancels the JsResult.
        dlg.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(confirm).wasCancelled());
    }
}
