// Stand-in for the analytics SDK's session record (not served): plain values that the send rules
// in com.umeng.a.j and com.umeng.analytics.e.c read.
package com.umeng.analytics.d;

public class q_2 {
    /** Time in ms that the send intervals are counted from. */
    public long c;
    /** Whether a session is running now. */
    public boolean running;
    /** Time in ms of the last session. */
    public long last;

    public boolean f() {
        return running;
    }

    public long m() {
        return last;
    }
}
