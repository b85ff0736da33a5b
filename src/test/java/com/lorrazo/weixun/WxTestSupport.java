package com.lorrazo.weixun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.login.CtLoginHelperTest;
import com.lorrazo.fragment.pglist.CtPgListFragment;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opening the chat screens by their URLs and waiting for what they load from the stand-in. */
final class WxTestSupport {
    private WxTestSupport() {
    }

    /** Logs in as the test user; the device reports its task as any device does. */
    static void login() {
        // login returns "OK" on success; any other text fails here.
        assertEquals("OK", CtLoginHelperTest.login("test", "test123"));
        Context app = RuntimeEnvironment.getApplication();
        // A one-entry task list with a top activity, so code that reads the running tasks finds
        // one.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Activity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The activity an act:// URL starts, created and resumed. */
    static <T extends Activity> T open(String url) {
        // A plain host activity; Robolectric does not launch what it starts, so the intent is read
        // from its shadow and built here.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AppUrlManager.startActivity(host, url));
        return start(shadowOf(host).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        assertNotNull(intent);
        try {
            // The intent must name an explicit component, or getComponent returns null and this
            // line throws.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that a view's click started. */
    static Intent clickStarts(Activity act, View v) {
        click(v);
        return shadowOf(act).getNextStartedActivity();
    }

    /** A tap; taps of a test follow each other faster than the app's repeat-tap guard allows. */
    static void click(View v) {
        // The guard is set back to 1000 even when performClick fails; 1000 is restored, not the
        // earlier value.
        CtActEnvHelper.setClickDelayTime(0);
        try {
            assertTrue(v.performClick());
        } finally {
            CtActEnvHelper.setClickDelayTime(1000);
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view whose tag is the given URL. */
    static void clickTag(Activity act, String tag) {
        View v = findByTag(act.getWindow().getDecorView(), tag);
        assertNotNull(tag, v);
        click(v);
    }

    static View findByTag(View v, String tag) {
        // Tags are compared with equals, so only a String tag matches; the search is depth first
        // and the first match wins.
        if (tag.equals(v.getTag()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findByTag(((ViewGroup) v).getChildAt(i), tag);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** Runs the main looper, giving the loaders' threads time, until the condition holds. */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        // Each round advances looper time by 5 ms and sleeps 10 ms so loader threads run; 4000
        // rounds wait at least 40 s of real time.
        for (int i = 0; i < 4000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            if (cond.call())
                return;
            Thread.sleep(10);
        }
        // One last check after the rounds, so a timeout fails with "timed out".
        assertTrue("timed out", cond.call());
    }

    /** Waits until the list's loader is idle and its rows are shown. */
    static void waitForRows(final CtPgListFragment frg, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // At least n rows, so a list with more rows does not block.
                return frg.theListAdapter.getCount() >= n;
            }
        });
    }

    /** Row i as the list's adapter draws it. */
    static View row(CtPgListFragment frg, int i) {
        // A null convertView builds a new row on each call; a row does not follow later changes,
        // so call row again.
        return frg.theListAdapter.getView(i, null, frg.xListView);
    }

    static String userId() {
        return Integer.toString(UserApp.curApp().getBaUserId());
    }
}
