// Stand-in for the analytics SDK's latent delay (not served): a delay in [0, window) ms taken from
// the device id, so that each device keeps its own delay.
package com.umeng.a;

import java.util.Random;

public class c {
    public static long a(int window, String umid) {
        if (window <= 0) {
            return 0;
        }
        int seed = umid != null ? umid.hashCode() : new Random().nextInt();
        return (seed & 0x7fffffff) % window;
    }
}
