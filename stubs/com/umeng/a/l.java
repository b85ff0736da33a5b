// Stand-in for the analytics SDK's send state (not served): one per process; h() tells whether
// sending is held back, a plain flag that is off until set.
package com.umeng.a;

import android.content.Context;

public class l {
    private static l inst;
    public boolean held;

    public static synchronized l a(Context context) {
        if (inst == null) {
            inst = new l();
        }
        return inst;
    }

    public boolean h() {
        return held;
    }
}
