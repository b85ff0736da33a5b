// Stand-in for the analytics SDK's interval setting (not served): plain values that the send rule
// com.umeng.a.j.b reads.
package com.umeng.analytics.e;

public class b {
    /** Send interval in ms. */
    public long interval;
    /** Result of the rule's second check. */
    public boolean on = true;

    public long b() {
        return interval;
    }

    public boolean d() {
        return on;
    }
}
