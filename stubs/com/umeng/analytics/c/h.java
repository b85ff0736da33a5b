// Stand-in for the analytics SDK's online config (not served): one config per process, plain
// values; 0 means not set and the caller's default is used.
package com.umeng.analytics.c;

import android.content.Context;

public class h {
    private static h inst;
    private final a_2 config = new a_2();

    public static synchronized h a(Context context) {
        if (inst == null) {
            inst = new h();
        }
        return inst;
    }

    public a_2 b() {
        return config;
    }

    public static class a_2 {
        /** Gap in ms, 0 when not set. */
        public long gap;
        /** Latent window in ms, 0 when not set. */
        public int latent;

        public long a(long def) {
            return gap > 0 ? gap : def;
        }

        public int b(int def) {
            return latent > 0 ? latent : def;
        }
    }
}
