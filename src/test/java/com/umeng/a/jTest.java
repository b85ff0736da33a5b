/*
 * Plain JUnit tests of j's static a(int) and of its nested classes, driven by the c field of a q_2
 * object and by the real clock. Each class's a(boolean) is checked for several offsets of c from
 * now. The tests also check that b rereads the fields of its settings object, that c is driven by
 * its constructor argument, and that e clamps the interval it is given. The offsets are kept well
 * clear of each boundary, so the clock moving during the test does not flip a result.
 */
package com.umeng.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.umeng.analytics.d.q_2;

import org.junit.Test;

public class jTest {

    private static final long MIN = 60 * 1000L;
    private static final long HOUR = 60 * MIN;

    @Test
    public void acceptsCodesZeroToSixAndEightOnly() {
        for (int code = -1; code <= 9; code++) {
            // The expected value is true from 0 to 8 except 7, so -1, 7 and 9 must all be
            // rejected.
            assertEquals("code " + code, code >= 0 && code <= 8 && code != 7, j.a(code));
        }
    }

    @Test
    public void timedPoliciesCountFromSessionTime() {
        q_2 session = new q_2();
        long now = System.currentTimeMillis();
        // At 20 seconds a_2 is expected true, and j_2 and f false. At 4 hours j_2 turns true, and
        // at 25 hours f does too, so each threshold lies between those offsets.
        session.c = now - 20 * 1000L;
        assertTrue(new j.a_2(session).a(false));
        assertFalse(new j.j_2(session).a(false));
        assertFalse(new j.f(session).a(false));
        session.c = now - 4 * HOUR;
        assertTrue(new j.j_2(session).a(false));
        assertFalse(new j.f(session).a(false));
        session.c = now - 25 * HOUR;
        assertTrue(new j.f(session).a(false));
        session.c = now;
        // With c equal to now, a_2 is expected false: no time has passed.
        assertFalse(new j.a_2(session).a(false));

        // b reads its interval again on every check
        com.umeng.analytics.e.b setting = new com.umeng.analytics.e.b();
        setting.interval = 10 * MIN;
        j.b rule = new j.b(session, setting);
        // Five minutes elapsed is under a 10-minute interval but over a 1-minute one, so only
        // changing the settings object flips the result of the same rule.
        session.c = now - 5 * MIN;
        assertFalse(rule.a(false));
        setting.interval = MIN;
        assertTrue(rule.a(false));
        setting.on = false;
        // With on false, the no-argument a() is expected false.
        assertFalse(rule.a());

        // c counts from its own creation; a() is true only while the interval runs
        j.c started = new j.c(60 * 60 * 1000);
        assertFalse(started.a(false));
        assertTrue(started.a());
        // A zero interval has already passed at creation, so the results are the reverse of the
        // one-hour case.
        j.c elapsed = new j.c(0);
        assertTrue(elapsed.a(false));
        assertFalse(elapsed.a());
    }

    @Test
    public void intervalPolicyKeepsOnly90sTo24h() {
        q_2 session = new q_2();
        // Intervals out of range come back as 90000: 100000000 is above 86400000, and 60000 is
        // below 90000. Values inside the range are kept, as the 86400000 and HOUR cases show.
        assertEquals(90000L, new j.e(session, 100000000L).b());
        assertEquals(90000L, new j.e(session, 60000L).b());
        assertEquals(86400000L, new j.e(session, 86400000L).b());
        j.e rule = new j.e(session, HOUR);
        assertEquals(HOUR, rule.b());
        session.c = System.currentTimeMillis() - 2 * HOUR;
        assertTrue(rule.a(false));
        session.c = System.currentTimeMillis() - 30 * MIN;
        assertFalse(rule.a(false));
        // The static e.a is expected to accept 90000 and anything above it, and to refuse 89999.
        assertFalse(j.e.a(89999));
        assertTrue(j.e.a(90000));
        assertTrue(j.e.a(100000000));
    }

    @Test
    public void flagPolicies() {
        // d's result follows its argument; g and h are expected true even for false.
        assertTrue(new j.d().a(true));
        assertFalse(new j.d().a(false));
        assertTrue(new j.g().a(false));
        assertTrue(new j.h().a(false));
        assertTrue(new j.h().a());
    }
}
