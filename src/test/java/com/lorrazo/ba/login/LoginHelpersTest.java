/*
 * Drives login, auto-login and logout against the backend of BackendRule, here on background
 * tasks. Each helper reports through a callback that writes into the result array, and
 * waitForResult pumps the main looper until that slot is filled or 20 seconds pass. personalInfo
 * fetches a page that the server answers only inside a session, so its value tells whether the
 * app's session cookies are live. The tests check the login URL's parameters, what UserApp stores,
 * the error texts, the switch to the next address of serverAddrList when the main server is down,
 * and that logout ends the session on both sides.
 */
package com.lorrazo.ba.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.util.EncryptUtil;
import com.zalbefen.hkhd.backend.BackendRule;
import com.zalbefen.hkhd.backend.BackendServer;

/** Login, auto-login and logout against the backend stand-in: the request and the reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UserApp.class)
public class LoginHelpersTest {
    @Rule
    public BackendRule backend = new BackendRule();
    private Activity act;
    /**
     * Filled by the callbacks of the latest evt(); each evt() call replaces it with a fresh slot,
     * so a result left by an earlier call cannot satisfy a later wait.
     */
    private String[] result;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, giving the helpers a
        // running activity.
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private CtDataLoader.OnCtDataEvent evt() {
        result = new String[1];
        return new CtDataLoader.OnCtDataEvent() {
            public void onDataCanceled() { result[0] = "canceled"; }
            public void onDataError(String error) { result[0] = "error: " + error; }
            public void onDataLoaded(CtDataLoader dataLoader) { result[0] = "loaded"; }
            public void afterFetchData() { }
        };
    }

    /** Runs the main looper until the background task has reported. */
    private void waitForResult() throws InterruptedException {
        // The deadline turns a callback that never comes into a failed assertion rather than a
        // hung test.
        long end = System.currentTimeMillis() + 20000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            // Runs what has been posted to the main looper, where the result is delivered; the
            // short sleep gives the worker thread time between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no result", result[0]);
    }

    private void login(String user, String pwd) throws InterruptedException {
        CtLoginHelper.callLogin(act, user, pwd, "", true, evt());
        waitForResult();
    }

    /** ct/utf8cv.nx cvId 13965 answers only within a session. */
    private String personalInfo() {
        try {
            // getUrlDataMap throws a RuntimeException when the server refuses the request; its
            // message is returned with an "error: " prefix so the tests can compare it as text.
            Map<String, Object> m = NetUtil.getUrlDataMap(UserApp.getBaServerCvUrl() + "&cvId=13965&itemId=1");
            return String.valueOf(m.get("loginname"));
        } catch (RuntimeException e) {
            return "error: " + e.getMessage();
        }
    }

    @Test
    public void loginRequestAndReply() throws Exception {
        CtLoginHelper h = new CtLoginHelper();
        h.init(act);
        h.userName = "test";
        // The password field holds the encrypted body without its prefix; the assertion below
        // decodes it from the URL back to test123.
        h.password = EncryptUtil.getEncPassBody(EncryptUtil.encryptLoginPass("test123"));
        String url = h.getDataUrl();
        // The login URL is the backend's base URL, the login header and the login cvId, followed
        // by the user's parameters.
        assertTrue(url, url.startsWith(backend.getBaseUrl() + UserApp.DEF_CVLOGIN_HEADER + "&cvId=" + UserApp.userLoginCvId));
        assertEquals("test", NetUtil.getUrlParamValue(url, "username"));
        assertEquals("2", NetUtil.getUrlParamValue(url, "encrypt"));
        assertEquals("0", NetUtil.getUrlParamValue(url, "isAutoLogin"));
        assertEquals("test123", EncryptUtil.getUserPassword(NetUtil.getUrlParamValue(url, "password")));
        assertTrue(url.contains("&tk=") && url.contains("&verifyCode="));

        // Before any login the session page is refused with this text, which makes the later
        // "test" a proof of the new session.
        assertEquals("error: 未登录或登录已过期，请重新登录", personalInfo());
        login("test", "test123");
        assertEquals("loaded", result[0]);
        UserApp app = UserApp.curApp();
        assertTrue(app.isLoggedIn());
        assertTrue(app.isReallyLoggedIn());
        assertEquals("test", app.getUserName());
        assertTrue(app.getBaUserId() > 0);
        // The login saved the password: SAVEPWD is 1 and PASSWORD holds it encrypted, decoding
        // back to test123.
        assertEquals("1", app.getUserPropValue("SAVEPWD"));
        assertEquals("test123", EncryptUtil.getUserPassword(app.getUserPropValue("PASSWORD")));
        // the session cookies of the reply are kept and sent with the next requests
        assertNotNull(app.getUserCookie("sessionId"));
        assertEquals(app.getUserPropValue("MXCOOKIE"), app.getUserCookie("loginMXCookie"));
        assertEquals("test", personalInfo());
        // The last user name is kept in the shared preferences for the next start.
        assertEquals("test", app.getSharePrefParamValue("lastUserName", ""));
    }

    @Test
    public void loginErrors() throws Exception {
        // a reply without USERINFO
        CtLoginHelper h = new CtLoginHelper() {
            @Override
            public String getDataUrl() {
                return UserApp.getBaServerCvUrl() + "&cvId=13923&itemId=1";
            }
        };
        h.init(act);
        h.doCallLogin(act, "test", "test123", "", true, evt());
        waitForResult();
        assertEquals("error: 数据解释出错：获取用户信息失败", result[0]);
        assertFalse(UserApp.curApp().isLoggedIn());

        // With the server stopped, the same login fails while connecting, and its text starts with
        // 连接失败.
        backend.getServer().stop();
        login("test", "test123");
        assertTrue(result[0], result[0].startsWith("error: 连接失败"));
    }

    @Test
    public void autoLoginWithTheSavedPasswordAndTheServerList() throws Exception {
        login("test", "test123");
        UserApp app = UserApp.curApp();
        // Only the logged-in flag is cleared; the saved user and password stay for the auto-login
        // to use.
        app.setIsLoggedIn(false);

        CtAutoLoginHelper.callAutoLogin(evt());
        waitForResult();
        assertEquals("loaded", result[0]);
        assertTrue(app.isReallyLoggedIn());
        // Once it has reported, the auto-login helper is no longer held in curAutoLoginHelper.
        assertNull(CtAutoLoginHelper.curAutoLoginHelper);

        // the request: isAutoLogin=1 and the saved password
        CtAutoLoginHelper h = new CtAutoLoginHelper();
        h.init(null);
        // getDataUrl takes the server address without a scheme, as host:port/hkhd.
        String url = h.getDataUrl("127.0.0.1:" + backend.getServer().getPort() + "/hkhd");
        assertEquals("1", NetUtil.getUrlParamValue(url, "isAutoLogin"));
        assertEquals("test123", EncryptUtil.getUserPassword(NetUtil.getUrlParamValue(url, "password")));

        // the main server does not answer: the next address of serverAddrList is tried and kept
        String live = backend.getBaseUrl();
        // Port 0 takes any free port; stopping the server at once gives an address where nothing
        // answers.
        BackendServer dead = BackendServer.start(0);
        String deadUrl = dead.getBaseUrl();
        dead.stop();
        // The list is put back in finally, so a failed assertion does not leave the dead address
        // first for later tests.
        String oldList = UserApp.serverAddrList;
        try {
            UserApp.setServerAddr(deadUrl);
            UserApp.serverAddrList = deadUrl + "\n" + live;
            CtAutoLoginHelper.callAutoLogin(evt());
            waitForResult();
            assertEquals("loaded", result[0]);
            assertEquals(live.substring("http://".length(), live.length() - 1), UserApp.getOriginalServerAddr());
        } finally {
            UserApp.serverAddrList = oldList;
        }
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        login("test", "test123");
        assertEquals("test", personalInfo());
        final boolean[] done = { false };
        // Logout reports through AfterLogoutEvent rather than evt(), so the slot that
        // waitForResult polls is set up by hand.
        result = new String[1];
        CtLogoutHelper.callLogout(act, false, new CtLogoutHelper.AfterLogoutEvent() {
            public void afterLogout() { done[0] = true; result[0] = "out"; }
        });
        waitForResult();
        assertTrue(done[0]);
        assertFalse(UserApp.curApp().isLoggedIn());
        // The user name falls back to guest and the saved password is cleared.
        assertEquals("guest", UserApp.curApp().getUserName());
        assertEquals("", UserApp.curApp().getUserPropValue("PASSWORD"));
        // The server refuses the session page again, so logout ended the session there as well,
        // not only in the app.
        assertEquals("error: 未登录或登录已过期，请重新登录", personalInfo());
    }
}
