// Stand-in for the analytics SDK's device id (not served): a random id made once per install,
// kept in the app's preferences and held in memory.
package com.umeng.analytics.c;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class c {
    private static String id;

    public static synchronized String a(Context context) {
        if (id == null) {
            SharedPreferences sp = context.getSharedPreferences("analytics_stub", Context.MODE_PRIVATE);
            id = sp.getString("umid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                sp.edit().putString("umid", id).apply();
            }
        }
        return id;
    }
}
