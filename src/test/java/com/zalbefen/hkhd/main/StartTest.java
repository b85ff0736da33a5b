package com.zalbefen.hkhd.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.common.welcome.WelcomeActivity;
import com.lorrazo.hkhd_account.HKHDLoginActivity;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The program's start as Android runs it: HKHDApp, the launcher, the login form, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static final String MAIN_ACT = "com.zalbefen.hkhd.main.MainActivity";
    static final String MAIN_URL = "act://com.zalbefen.hkhd.main.MainActivity/?checkLogin=6";

    @Rule
    public BackendRule backend = new BackendRule();

    /** Runs the main looper until the condition holds (the loaders answer on background threads). */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("condition not reached", cond.call());
    }

    static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /** An activity to start URLs from, as the app's screens do. */
    static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void appStartsWithItsSettingsAndLibLoaders() {
        UserApp app = UserApp.curApp();
        assertTrue(app instanceof HKHDApp);
        assertEquals(MAIN_URL, app.getGParamValue("APP_SETTINGS.MAIN_ACT_URL"));
        assertEquals(backend.getBaseUrl(), UserApp.getBaServerUrl());
        // app://login/ is handled by the account lib loader's parser
        assertTrue(AppUrlManager.gotoURL(screen(), null, "app://login/?returnurl=x"));
        assertEquals(HKHDLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void welcomeSendsAGuestToTheLoginFormWithTheMainUrl() {
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        c.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = nextStarted();
        assertEquals(HKHDLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MAIN_URL, next.getStringExtra("returnurl"));
        assertTrue(c.get().isFinishing());
    }

    private HKHDLoginActivity loginForm(String user, String password) {
        CtActEnvHelper.setClickDelayTime(0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HKHDLoginActivity.class)
                .putExtra("returnurl", MAIN_URL);
        HKHDLoginActivity act = Robolectric.buildActivity(HKHDLoginActivity.class, i).setup().get();
        ((EditText) act.findViewById(R.id.account_name)).setText(user);
        ((EditText) act.findViewById(R.id.account_password)).setText(password);
        act.findViewById(R.id.btn_login).performClick();
        return act;
    }

    @Test
    public void goodLoginGoesOnToTheMainScreen() throws Exception {
        final HKHDLoginActivity act = loginForm("test", "test123");
        waitFor(() -> act.isFinishing());
        assertTrue(UserApp.curApp().isReallyLoggedIn());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MAIN_ACT, nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginErrorsAreShown() throws Exception {
        loginForm("", "x");
        assertEquals("请输入用户名或手机号", ShadowToast.getTextOfLatestToast());
        loginForm("test", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        final HKHDLoginActivity act = loginForm("test", "wrong");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(act.isFinishing());
        assertFalse(UserApp.curApp().isLoggedIn());
    }

    @Test
    public void checkLoginSixWantsAFreshLogin() {
        UserApp app = UserApp.curApp();
        app.getUserProps().put("USERNAME", "test");
        app.getUserProps().put("LOGGEDIN", "2");
        AppUrlManager.gotoURL(screen(), null, MAIN_URL);
        assertEquals(HKHDLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        app.setIsLoggedIn(true);
        AppUrlManager.gotoURL(screen(), null, MAIN_URL);
        assertEquals(MAIN_ACT, nextStarted().getComponent().getClassName());
        AppUrlManager.gotoURL(screen(), null, app.getGParamValue("APP_SETTINGS.MAIN_ACT_LOGIN_URL"));
        assertEquals(MAIN_ACT, nextStarted().getComponent().getClassName());
    }
}
