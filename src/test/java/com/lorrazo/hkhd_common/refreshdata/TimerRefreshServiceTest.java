/*
 * Runs TimerRefreshService with a 50 ms period and collects the refresh broadcasts that a
 * registered DataRefreshObserver hands to its DataUpdater. Ticks must arrive while a user is
 * logged in and must stop once the service is destroyed. With no login, no tick may arrive at all.
 * The controller is kept in a field so the After method can destroy the service even when a test
 * fails midway.
 */
package com.lorrazo.hkhd_common.refreshdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorrazo.hkhd_common.activity.CommonWebViewFragmentTest;
import com.zalbefen.hkhd.backend.BackendRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TimerRefreshServiceTest {
    @Rule
    public BackendRule backend = new BackendRule();
    private ServiceController<TimerRefreshService> service;

    @After
    public void stop() {
        // Null when the test has already destroyed the service itself.
        if (service != null)
            service.destroy();
    }

    /** Counts the refresh broadcasts an observer passes on, for the given time. */
    private List<Intent> observe(long millis) throws InterruptedException {
        final List<Intent> got = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new DataRefreshObserver(new DataUpdater() {
            public void afterDataChanged(Intent intent) { got.add(intent); }
        }), new IntentFilter(DataRefreshObserver.ACTION_DATA_REFRESH));
        // timerTime is static, so it must be set before create for the service built next to use
        // it, and 50 ms gives several ticks within the observe window.
        TimerRefreshService.timerTime = 50;
        service = Robolectric.buildService(TimerRefreshService.class).create().startCommand(0, 1);
        // Sleeps in 20 ms steps and idles the main looper after each one, so broadcasts sent while
        // time passes reach the receiver before the list is returned.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return got;
    }

    /** Each tick tells the observers while a user is logged in, and stops with the service. */
    @Test
    public void ticksReachTheObserverWhileLoggedIn() throws Exception {
        CommonWebViewFragmentTest.login("test", "test123");
        List<Intent> got = observe(400);
        // With 50 ms ticks over 400 ms, only two are required, which leaves room for a slow start,
        // and the message shows the actual count on failure.
        assertTrue("ticks: " + got.size(), got.size() >= 2);
        assertEquals(DataRefreshObserver.ACTION_DATA_REFRESH, got.get(0).getAction());
        service.destroy();
        // Set to null so the After method does not destroy the service a second time.
        service = null;
        // Waits past two tick periods and drains the looper so anything sent before destroy is
        // counted in n, and any growth after that would be a tick that outlived the service.
        Thread.sleep(120);
        ShadowLooper.idleMainLooper();
        int n = got.size();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(n, got.size());
    }

    @Test
    public void noTicksWithoutLogin() throws Exception {
        assertEquals(0, observe(300).size());
    }
}
