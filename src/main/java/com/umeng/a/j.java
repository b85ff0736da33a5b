/*
 * Defines a set of yes/no checks: h is the base, whose two a methods both return true, and each
 * subclass overrides a(boolean) to decide from elapsed time, a Context test or the passed flag.
 * Several subtract the millisecond value in field c of a shared q_2 object from the current time
 * and compare the result with a threshold. The static j.a(int) accepts only a fixed set of integer
 * codes.
 */
package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.d.q_2;

public class j {
    public static final int a = 0;
    public static final int b = 1;
    static final int c = 2;
    static final int d = 3;
    public static final int e_3 = 4;
    public static final int f = 5;
    public static final int g = 6;
    public static final int h = 8;

    /**
     * Accepts 0 through 6 and 8; 7 and every other value return false.
     */
    public static boolean a(int i1) {
        switch (i1) {
            default:
                return false;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
                return true;
        }
    }

    public static class a_2 extends h {
        private final long a;
        private q_2 b;

        public a_2(q_2 b1) {
            this.a = 15000L;
            this.b = b1;
        }

        @Override
        public boolean a(boolean z) {
            // True once at least 15000 ms (15 s) have passed since b.c.
            if (System.currentTimeMillis() - this.b.c >= 15000L) {
                return true;
            }
            return false;
        }
    }

    public static class j_2 extends h {
        private final long a;
        private q_2 b;

        public j_2(q_2 b1) {
            this.a = 10800000L;
            this.b = b1;
        }

        @Override
        public boolean a(boolean z) {
            // Same test with 10800000 ms, which is three hours.
            if (System.currentTimeMillis() - this.b.c >= 10800000L) {
                return true;
            }
            return false;
        }
    }

    public static class c extends h {
        private long b = 0L;
        private long a;

        /**
         * The timer starts at construction; a(boolean) turns true once the given number of ms has
         * passed, and a() is its opposite, true only while still inside that window.
         */
        public c(int i1) {
            this.a = i1;
            this.b = System.currentTimeMillis();
        }

        @Override
        public boolean a(boolean z) {
            if (System.currentTimeMillis() - this.b >= this.a) {
                return true;
            }
            return false;
        }

        @Override
        public boolean a() {
            if (System.currentTimeMillis() - this.b < this.a) {
                return true;
            }
            return false;
        }
    }

    public static class b extends h {
        private q_2 b;
        private com.umeng.analytics.e.b a;

        public b(q_2 b1, com.umeng.analytics.e.b a1) {
            this.b = b1;
            this.a = a1;
        }

        @Override
        public boolean a(boolean z) {
            long currentTimeMillis = System.currentTimeMillis();
            // The interval is read from a.b() on each call, so its current value applies without
            // rebuilding this object; a() returns a.d() directly.
            long b1 = this.a.b();
            if (currentTimeMillis - this.b.c >= b1) {
                return true;
            }
            return false;
        }

        @Override
        public boolean a() {
            return this.a.d();
        }
    }

    public static class i extends h {
        private Context a = null;

        public i(Context a1) {
            this.a = a1;
        }

        @Override
        public boolean a(boolean z) {
            // The result depends only on the Context; the flag is ignored.
            return com.umeng.a.e.k(this.a);
        }
    }

    public static class f extends h {
        private long a = 86400000L;
        private q_2 b;

        public f(q_2 b1) {
            this.b = b1;
        }

        @Override
        public boolean a(boolean z) {
            // Fixed threshold of 86400000 ms, which is 24 hours.
            if (System.currentTimeMillis() - this.b.c >= this.a) {
                return true;
            }
            return false;
        }
    }

    public static class e extends h {
        private static long a = 90000L;
        private static long b = 86400000L;
        private long c;
        private q_2 d;

        public e(q_2 d1, long l) {
            this.d = d1;
            // The constructor routes the interval through a(long) so the range check applies.
            a(l);
        }

        @Override
        public boolean a(boolean z) {
            if (System.currentTimeMillis() - this.d.c >= this.c) {
                return true;
            }
            return false;
        }

        public void a(long c1) {
            // Keeps intervals from 90000 ms (90 s) to 86400000 ms (24 h) inclusive; any other
            // value, such as 60000 or 100000000, falls back to 90000.
            if ((c1 >= a) && (c1 <= b)) {
                this.c = c1;
                return;
            }
            this.c = a;
        }

        public long b() {
            return this.c;
        }

        public static boolean a(int i1) {
            // Tells whether a value reaches the 90000 minimum; 89999 gives false and 90000 gives
            // true.
            return i1 >= a;
        }
    }

    public static class d extends h {
        @Override
        public boolean a(boolean z) {
            // Returns the caller's flag unchanged.
            return z;
        }
    }

    public static class g extends h {
        @Override
        public boolean a(boolean z) {
            // Returns true whatever the flag.
            return true;
        }
    }

    public static class h {
        public boolean a() {
            return true;
        }

        public boolean a(boolean z) {
            return true;
        }
    }
}
