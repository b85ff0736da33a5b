/*
 * Logs in synchronously through CtLoginHelper against the backend that BackendRule runs, then
 * checks what UserApp keeps after a good login. It also checks that a request refused after the
 * server drops its sessions is answered anyway once the app logs in again, and that a wrong
 * password leaves the app logged out.
 */
package com.lorrazo.ba.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CtLoginHelperTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** Logs in through the app's login helper, synchronously; returns "OK" or the error. */
    public static String login(String user, String password) {
        Activity act = Robolectric.buildActivity(Activity.class).create().get();
        CtLoginHelper helper = new CtLoginHelper();
        helper.init(act);
        // Makes doCallLogin run on this thread, so the callback has filled result[0] by the time
        // it returns; otherwise login would return null.
        helper.dontUseAsyncTask = true;
        // A one-slot array, because the anonymous callback can only capture an effectively final
        // local.
        final String[] result = {null};
        helper.doCallLogin(act, user, password, "", true, new CtDataLoader.OnCtDataEvent() {
            public void onDataLoaded(CtDataLoader loader) { result[0] = "OK"; }
            public void onDataError(String errorMsg) { result[0] = errorMsg; }
            public void onDataCanceled() { result[0] = "CANCELED"; }
            public void afterFetchData() { }
        });
        return result[0];
    }

    @Test
    public void goodLoginTakesTheUserAndTheSessionCookies() {
        assertEquals("OK", login("test", "test123"));
        UserApp app = UserApp.curApp();
        assertTrue(app.isLoggedIn());
        assertEquals("test", app.getUserName());
        assertEquals("测试用户", app.getUserRealName());
        assertEquals(20001, app.getBaUserId());
        assertFalse(app.getUserCookie("sessionId").isEmpty());
        // Both cookies from the login reply are held by the app, which sends them with later
        // requests.
        assertFalse(app.getUserCookie("loginMXCookie").isEmpty());
    }

    /** A request that the server refuses for want of a session logs in again and is retried. */
    @Test
    public void expiredSessionLogsInAgainAndRetries() {
        assertEquals("OK", login("test", "test123"));
        // The server forgets its sessions while the app still holds the old cookies, so the next
        // request is refused until a new login.
        backend.getServer().expireSessions();
        CtUrlDataLoader profile = new CtUrlDataLoader();
        profile.init(UserApp.curApp(), 1);
        profile.dontUseAsyncTask = true;
        // An expiry of 0 ms leaves no cached reply fresh, so the request has to reach the server.
        profile.cacheExpireTm = 0;
        profile.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId=13965&itemId=1";
        profile.loadData();
        // A null error shows the refusal, the new login and the retry all happened inside loadData
        // without reaching the caller.
        assertNull(profile.errorMessage);
        assertEquals("测试用户", profile.dataMap.get("userName"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        String err = login("test", "wrong");
        // Passing err as the message shows the actual reply text when it lacks 登录失败.
        assertTrue(err, err.contains("登录失败"));
        assertFalse(UserApp.curApp().isLoggedIn());
    }
}
