/*
 * Runs the app's start-up flows under Robolectric against the backend rule's server. It covers the
 * application object with its settings and lib loaders, the welcome screen for a guest and for a
 * prior login, and the login form with its errors. It also covers registration, password reset,
 * the main tab screen with its badge and version check, and logout. Screens are opened through
 * AppUrlManager.gotoURL from a plain activity or built directly by Robolectric, and nextStarted
 * gives the intent a flow started. waitFor polls for work that completes later, and clickAtOnce
 * sets the click delay to zero before each test.
 */
package com.zalbefen.hkhd.main;

import static com.zalbefen.hkhd.backend.BackendRule.nextStarted;
import static com.zalbefen.hkhd.backend.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.common.welcome.WelcomeActivity;
import com.lorrazo.ba.login.CtLoginHelperTest;
import com.lorrazo.fragment.LocalActivities;
import com.lorrazo.hkhd_account.FindPasswordActivity;
import com.lorrazo.hkhd_account.HKHDLoginActivity;
import com.lorrazo.hkhd_account.HKHDMineActivity;
import com.lorrazo.hkhd_account.HKHDRegisterActivity;
import com.zalbefen.hkhd.query.FreightQueryActivity;
import com.zalbefen.hkhd.ship.HKHDShippingSpaceActivity;
import com.zalbefen.hkhd.tool.HKHDToolActivity;
import com.zalbefen.ba.lib_loader.WsoaAppLibLoader;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import q.rorbin.badgeview.QBadgeView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The program's start as Android runs it: HKHDApp, the launcher, the login form, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The value the app settings must hold for the main screen, and the returnurl the login form
     * is given; checkLogin=6 decides whether gotoURL may open the main screen.
     */
    static final String MAIN_URL = "act://com.zalbefen.hkhd.main.MainActivity/?checkLogin=6";

    /**
     * A new rule instance serves each test; its base URL must equal UserApp.getBaServerUrl().
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /** An activity to start URLs from, as the app's screens do. */
    static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void appStartsWithItsSettingsAndLibLoaders() {
        UserApp app = UserApp.curApp();
        // The application instance Robolectric creates must be HKHDApp, and its global params must
        // carry MAIN_URL as the main screen URL.
        assertTrue(app instanceof HKHDApp);
        assertEquals(MAIN_URL, app.getGParamValue("APP_SETTINGS.MAIN_ACT_URL"));
        assertEquals(backend.getBaseUrl(), UserApp.getBaServerUrl());
        // the app's own loader is found beside the framework's
        boolean appLoader = false;
        // appLibLoaders is read by reflection; any WsoaAppLibLoader in it makes the check pass.
        for (Object loader : ReflectionHelpers.<List<?>>getField(app, "appLibLoaders"))
            appLoader |= loader instanceof WsoaAppLibLoader;
        assertTrue(appLoader);
        // app://login/ is handled by the account lib loader's parser
        assertTrue(AppUrlManager.gotoURL(screen(), null, "app://login/?returnurl=x"));
        assertEquals(HKHDLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void welcomeSendsAGuestToTheLoginFormWithTheMainUrl() {
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Window focus starts the welcome flow; idleFor advances the main looper's clock 5 seconds
        // so its delayed work runs without real waiting.
        c.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = nextStarted();
        assertEquals(HKHDLoginActivity.class.getName(), next.getComponent().getClassName());
        // The guest goes to the login form with MAIN_URL as returnurl, and the welcome screen
        // finishes.
        assertEquals(MAIN_URL, next.getStringExtra("returnurl"));
        assertTrue(c.get().isFinishing());
    }

    @Before
    public void clickAtOnce() {
        // Runs before every test; several tests press the same button more than once in a row.
        CtActEnvHelper.setClickDelayTime(0);
    }

    @Test
    public void welcomeLogsInAgainWithTheSavedPasswordAndOpensTheMainScreen() throws Exception {
        // Logs in first so the welcome screen finds a prior login to act on.
        assertEquals("OK", CtLoginHelperTest.login("test", "test123"));
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        c.windowFocusChanged(true);
        // Polls at most 100 times, each idling 200 ms of looper time and sleeping 25 ms of real
        // time, so both looper work and work on other threads can progress; it stops once the
        // welcome screen finishes.
        for (int i = 0; i < 100 && !c.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(25);
        }
        assertTrue(UserApp.curApp().isReallyLoggedIn());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private HKHDLoginActivity loginForm(String user, String password) {
        // Opens the form with MAIN_URL as returnurl, types the user and password, and presses
        // login; callers check toasts, dialogs or finishing afterwards.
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
        // The login completes later, so the test waits for the form to finish before checking the
        // logged-in state, the toast and the next screen.
        waitFor(() -> act.isFinishing());
        assertTrue(UserApp.curApp().isReallyLoggedIn());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginErrorsAreShown() throws Exception {
        // Empty fields are refused with a toast straight after the click, so each check follows
        // its click with no wait.
        loginForm("", "x");
        assertEquals("请输入用户名或手机号", ShadowToast.getTextOfLatestToast());
        loginForm("test", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // A wrong password must show a dialog, keep the form open and leave the user logged out.
        final HKHDLoginActivity act = loginForm("test", "wrong");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(act.isFinishing());
        assertFalse(UserApp.curApp().isLoggedIn());
    }

    @Test
    public void checkLoginSixWantsAFreshLogin() {
        UserApp app = UserApp.curApp();
        // A user name with LOGGEDIN set to 2 but no current login makes MAIN_URL lead to the login
        // form.
        app.getUserProps().put("USERNAME", "test");
        app.getUserProps().put("LOGGEDIN", "2");
        AppUrlManager.gotoURL(screen(), null, MAIN_URL);
        assertEquals(HKHDLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Once logged in, both MAIN_URL and the settings' MAIN_ACT_LOGIN_URL open MainActivity.
        app.setIsLoggedIn(true);
        AppUrlManager.gotoURL(screen(), null, MAIN_URL);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        AppUrlManager.gotoURL(screen(), null, app.getGParamValue("APP_SETTINGS.MAIN_ACT_LOGIN_URL"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static View byTag(Activity act, String tag) {
        return act.getWindow().getDecorView().findViewWithTag(tag);
    }

    @Test
    public void registerThenLogInWithTheNewAccount() throws Exception {
        // Login with empty fields only shows a toast, so the form stays open for the register
        // button.
        HKHDLoginActivity login = loginForm("", "");
        login.findViewById(R.id.btn_register).performClick();
        Intent i = nextStarted();
        assertEquals(HKHDRegisterActivity.class.getName(), i.getComponent().getClassName());
        final HKHDRegisterActivity reg = Robolectric.buildActivity(HKHDRegisterActivity.class, i).setup().get();
        // Sending the code writes a message naming the phone number into yzm_msg, which the test
        // waits for.
        CtActEnvHelper.setViewValue(reg, "phone", "13900000009");
        reg.findViewById(R.id.sendyzm).performClick();
        waitFor(() -> CtActEnvHelper.getCtViewValue(reg, "yzm_msg").contains("13900000009"));
        // Next without a code is refused with a toast; with code 1 entered, next must show step 2.
        byTag(reg, "cmd://next/").performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        CtActEnvHelper.setViewValue(reg, "yzm", "1");
        byTag(reg, "cmd://next/").performClick();
        assertTrue(reg.findViewById(R.id.step2).isShown());
        CtActEnvHelper.setViewValue(reg, "password", "pw9999");
        // Finishing registration must end the screen with the phone number as username in its
        // result, and the new account must then log in with the chosen password.
        byTag(reg, "cmd://finishReg/").performClick();
        waitFor(() -> reg.isFinishing());
        assertEquals("13900000009", shadowOf(reg).getResultIntent().getStringExtra("username"));
        assertEquals("OK", CtLoginHelperTest.login("13900000009", "pw9999"));
    }

    @Test
    public void findPasswordNeedsTheSentCode() throws Exception {
        final FindPasswordActivity act = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        CtActEnvHelper.setViewValue(act, "phone", "13800000002");
        act.findViewById(R.id.sendyzm).performClick();
        waitFor(() -> CtActEnvHelper.getCtViewValue(act, "yzm_msg").contains("13800000002"));
        CtActEnvHelper.setViewValue(act, "password", "new888");
        CtActEnvHelper.setViewValue(act, "yzm", "1");
        byTag(act, "cmd://finishReg/").performClick();
        // Code 1 is refused with a toast, while 20002 is accepted and ends the screen.
        waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        CtActEnvHelper.setViewValue(act, "yzm", "20002");
        byTag(act, "cmd://finishReg/").performClick();
        waitFor(() -> act.isFinishing());
        // After the reset, the test expects the account named zhangsan to log in with the new
        // password.
        assertEquals("OK", CtLoginHelperTest.login("zhangsan", "new888"));
    }

    private MainActivity mainScreen() {
        // The tab activities are enabled before the main screen is built;
        // logoutReturnsToTheLoginForm also calls enable before setup.
        LocalActivities.enable(FreightQueryActivity.class, HKHDShippingSpaceActivity.class,
                HKHDToolActivity.class, HKHDMineActivity.class);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mainScreenSwitchesTabsAndBadgesTheOrderCount() throws Exception {
        assertEquals("OK", CtLoginHelperTest.login("test", "test123"));
        final MainActivity main = mainScreen();
        // The first tab hosts FreightQueryActivity; clicking a tab swaps the hosted activity and
        // marks that tab view selected.
        assertTrue(LocalActivities.current(main) instanceof FreightQueryActivity);
        main.findViewById(R.id.lv_tab3).performClick();
        assertTrue(LocalActivities.current(main) instanceof HKHDToolActivity);
        assertTrue(main.findViewById(R.id.lv_tab3).isSelected());
        main.findViewById(R.id.lv_tab4).performClick();
        assertTrue(LocalActivities.current(main) instanceof HKHDMineActivity);
        // the badge on tab 4: orders in progress and finished (cvId 16183)
        final ViewGroup tab4 = (ViewGroup) main.findViewById(R.id.ib_tab4).getParent();
        waitFor(() -> badge(tab4) != null);
        // The badge's text field is read by reflection and must be 3.
        assertEquals("3", ReflectionHelpers.getField(badge(tab4), "text"));
    }

    private static QBadgeView badge(ViewGroup g) {
        // Depth-first search that returns the first QBadgeView found below g, or null.
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof QBadgeView) return (QBadgeView) v;
            if (v instanceof ViewGroup && badge((ViewGroup) v) != null) return badge((ViewGroup) v);
        }
        return null;
    }

    @Test
    public void versionCheckOffersANewerVersionOnly() throws Exception {
        assertEquals("OK", CtLoginHelperTest.login("test", "test123"));
        mainScreen();
        // At the installed version no dialog may appear; the half-second sleep and the idle give
        // the check time to run first.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == null);
        Application app = RuntimeEnvironment.getApplication();
        // Lowering versionName to 0.9 in the package manager's record makes the next main screen
        // offer an update dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        mainScreen();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The null check turns a missing alert into a failed comparison instead of a
        // NullPointerException.
        assertEquals("发现新版本", ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // a download that fails closes its progress, says so, asks again for the too old version and ends
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted and given free blocks so that the download can start before it fails.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Two positive buttons are pressed in turn, with the main looper idled between them so
        // that the second alert is shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "下载失败，请检查网络后重试！".equals(ShadowToast.getTextOfLatestToast()));
        // No progress dialog may still be showing after the failed download.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        assertEquals("版本检测", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Waits until no live thread has AutoUpdateUtil on its stack, so the update work has ended
        // before the test does.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("AutoUpdateUtil")));
    }

    @Test
    public void logoutReturnsToTheLoginForm() throws Exception {
        assertEquals("OK", CtLoginHelperTest.login("test", "test123"));
        // The controller is built before enable and set up after it, so the tab activities are
        // enabled before the main screen is created.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        LocalActivities.enable(FreightQueryActivity.class, HKHDShippingSpaceActivity.class,
                HKHDToolActivity.class, HKHDMineActivity.class);
        c.setup();
        // prompt=NO is passed, and the test then waits for the logged-out state without answering
        // any dialog.
        AppUrlManager.gotoURL(c.get(), null, "app://logout/?prompt=NO");
        waitFor(() -> !UserApp.curApp().isLoggedIn());
        // Drops the first intent the logout started; pause and resume then make the main screen
        // start the login form and finish.
        nextStarted();
        c.pause().resume();
        assertEquals(HKHDLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }
}
