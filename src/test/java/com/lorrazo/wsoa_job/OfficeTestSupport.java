package com.lorrazo.wsoa_job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.common.ui.XListView;
import com.lorrazo.ba.login.CtLoginHelperTest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Shared steps of the office tests: log in, follow the app's URLs to screens, read lists. */
public final class OfficeTestSupport {
    private OfficeTestSupport() {
    }

    /** Logs in through the app's login helper, synchronously. */
    public static void login() {
        // Set before any click, since the tests press several buttons one after another.
        CtActEnvHelper.setClickDelayTime(0);
        assertEquals("OK", CtLoginHelperTest.login("test", "test123"));
    }

    /** The activity the last URL or button started. */
    public static Intent nextStarted() {
        Intent it = com.zalbefen.hkhd.backend.BackendRule.nextStarted();
        // Fails here, naming the cause, instead of with a NullPointerException later.
        assertNotNull("nothing started", it);
        return it;
    }

    /** Opens a URL the way the app does and runs the screen it starts. */
    public static <T extends Activity> T open(String url) throws Exception {
        return OfficeTestSupport.<T>openCtl(url).get();
    }

    /** As open, with the screen's controller, to pause and resume it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> openCtl(String url) throws Exception {
        // A plain started activity serves as the context the app's URL handler needs.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The URL is the assertion message, so an unhandled URL shows which one failed.
        assertTrue(url, UserApp.gotoURL(from, url));
        Intent it = nextStarted();
        // Building the screen from the started intent keeps its extras, such as type or
        // noticeType.
        Class<T> cls = (Class<T>) Class.forName(it.getComponent().getClassName());
        return Robolectric.buildActivity(cls, it).setup();
    }

    /** Sends a request to the backend with the login token, as the app's web pages do. */
    public static String post(String url, String form) throws Exception {
        // The token is appended with "&", so url must already hold a "?" query and be relative to
        // the server URL.
        url = UserApp.getBaServerUrl() + url + "&_MX=" + NetUtil.getBaLoginToken();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a failed request fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** One field of each row that the list shows. */
    public static List<String> rows(ListAdapter a, String field) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++)
            out.add(TypeUtil.ObjectToString(((Map<?, ?>) a.getItem(i)).get(field)));
        return out;
    }

    /** Waits until the list shows these rows (by one field), in this order. */
    public static void shows(final ListAdapter a, final String field, String... expected) throws Exception {
        final List<String> want = Arrays.asList(expected);
        // Up to 200 rounds of 25 ms, about 5 s, idling the main looper so results posted by
        // background loads reach the adapter.
        for (int i = 0; i < 200 && !want.equals(rows(a, field)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Repeats the comparison so a timeout reports the expected and actual rows.
        assertEquals(want, rows(a, field));
    }

    /** The hint under the list: whether more can be loaded, or that there is nothing. */
    public static String footerHint(XListView lv) {
        return ((TextView) lv.findViewById(com.lorrazo.common.R.id.xlistview_footer_hint_textview)).getText().toString();
    }

    /** The page that a ba_web intent shows, as a server-relative URL. */
    public static String webPage(Intent it) {
        // Only intents for the common web page carry the _URL extra read below.
        assertEquals("com.lorrazo.hkhd_common.activity.CommonWebViewActivity", it.getComponent().getClassName());
        // _URL holds the page URL encoded, so it is decoded before comparing.
        return NetUtil.urlDecode(it.getStringExtra("_URL"));
    }
}
