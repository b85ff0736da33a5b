/*
 * Robolectric tests of the object that c.a(ctx, SESSION) returns. Each test passes a config in
 * through rule.a(h.a_2) and sets SESSION.last to an offset from now. It then checks whether
 * rule.a() allows sending, what delay rule.b() gives and what gap rule.c() reports. SESSION is
 * static and shared, so tearDown resets its running flag, the held flag of l.a(ctx) and
 * AnalyticsConfig.sLatentWindow after every test.
 */
package com.umeng.analytics.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.c.h;
import com.umeng.analytics.d.q_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The plain Application replaces the app's own, so the rule gets a real Context without the app's
 * startup code running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class cTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    /** c keeps the first session it is given. */
    private static final q_2 SESSION = new q_2();

    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SESSION.running = false;
        com.umeng.a.l.a(ctx).held = false;
        // A window left set here would change the delay the next test expects.
        AnalyticsConfig.sLatentWindow = 0;
    }

    private c rule() {
        return c.a(ctx, SESSION);
    }

    @Test
    public void sendsAfterLongGap() {
        c rule = rule();
        // A fresh h.a_2 with its defaults is applied, which gives the 10-second window expected
        // below.
        rule.a(new h.a_2());
        long now = System.currentTimeMillis();
        SESSION.last = now - 16 * DAY;
        assertTrue(rule.a());
        assertTrue(rule.c() >= 16 * DAY);
        String umid = com.umeng.analytics.c.c.a(ctx);
        // The expected delay comes from the same c.a helper, given the 10-second window and the
        // device's umid, so the test does not depend on the value it derives.
        assertEquals(com.umeng.a.c.a(10 * 1000, umid), rule.b());

        // over b (36 hours) but under 15 days: sent with no latent delay
        SESSION.last = now - 2 * DAY;
        assertTrue(rule.a());
        assertEquals(0L, rule.b());
        assertTrue(rule.c() >= 2 * DAY);

        SESSION.last = now - DAY;
        // One day is under the gap, so sending is refused.
        assertFalse(rule.a());

        SESSION.last = now - 16 * DAY;
        SESSION.running = true;
        // Even past 16 days, a running SESSION or a held flag on l.a(ctx) each blocks sending on
        // its own.
        assertFalse(rule.a());
        SESSION.running = false;
        com.umeng.a.l.a(ctx).held = true;
        assertFalse(rule.a());
    }

    @Test
    public void configSetsGapAndLatentWindow() {
        c rule = rule();
        String umid = com.umeng.analytics.c.c.a(ctx);
        long now = System.currentTimeMillis();
        h.a_2 config = new h.a_2();
        // With a 3-day gap, one day is refused and four days are allowed; the app's 20-minute
        // window then sets the delay.
        config.gap = 3 * DAY;
        AnalyticsConfig.sLatentWindow = 20 * 60 * 1000;
        rule.a(config);
        SESSION.last = now - DAY;
        assertFalse(rule.a());
        SESSION.last = now - 4 * DAY;
        assertTrue(rule.a());
        assertEquals(com.umeng.a.c.a(20 * 60 * 1000, umid), rule.b());

        // over 30 minutes the app's window is refused; the config's own window is not bounded
        AnalyticsConfig.sLatentWindow = 40 * 60 * 1000;
        rule.a(config);
        assertTrue(rule.a());
        // A refused window falls back to the 10-second default.
        assertEquals(com.umeng.a.c.a(10 * 1000, umid), rule.b());
        // Set on the config, a 45-minute window is kept even though it is over 30 minutes.
        config.latent = 45 * 60 * 1000;
        rule.a(config);
        assertTrue(rule.a());
        assertEquals(com.umeng.a.c.a(45 * 60 * 1000, umid), rule.b());
    }
}
