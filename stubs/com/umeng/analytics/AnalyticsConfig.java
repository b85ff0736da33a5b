// Stand-in for the analytics SDK's settings class (its internals are not served): only the
// latent window that com.umeng.analytics.e.c reads.
package com.umeng.analytics;

public class AnalyticsConfig {
    /** Latent window in ms set by the app; 0 means not set. */
    public static int sLatentWindow = 0;
}
