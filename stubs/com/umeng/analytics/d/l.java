// Stand-in for the analytics SDK's config listener (not served): what com.umeng.analytics.e.c
// implements.
package com.umeng.analytics.d;

import com.umeng.analytics.c.h;

public interface l {
    void a(h.a_2 config);
}
