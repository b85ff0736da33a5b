package com.lorrazo.hkhd_account;

import static com.zalbefen.hkhd.backend.BackendRule.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.login.CtLoginHelperTest;

import org.robolectric.Robolectric;

/** What the Mine tab and order tests share: logging in, waiting for loaders, opening screens by URL. */
public class MineTestSupport {

    /** Logs the test user in through the app's login helper, as the login form does. */
    public static void login(String user, String password) {
        // Anything but "OK" fails here, before any screen is opened.
        assertEquals("OK", CtLoginHelperTest.login(user, password));
        // The flag is set as well, because screens check it and a guest is sent to the login
        // screen.
        UserApp.curApp().setIsLoggedIn(true);
        // Tests click several controls in quick succession, so the delay is set to 0 for them.
        CtActEnvHelper.setClickDelayTime(0);
    }

    /** Starts the activity that the last startActivity asked for, which must be of the given class. */
    public static <T extends Activity> T startNext(Class<T> cls) {
        Intent i = nextStarted();
        // A null here means nothing was started, and this message is clearer than a failure on
        // getComponent.
        assertNotNull("no activity started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // The activity is built with the recorded intent, so extras such as "Type" reach it.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Opens a screen by its URL, from a plain screen, the way the app's buttons do. */
    public static <T extends Activity> T open(String url, Class<T> cls) {
        // A plain activity is enough to start from; callAppURL needs a caller to start the screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserApp.callAppURL(from, url);
        return startNext(cls);
    }
}
