/*
 * Forwards activity lifecycle callbacks, activity results and app events to the current UserApp
 * through static methods. An instance keeps one activity and its application. init must run before
 * those fields are used: it stores the activity, reads its application, then calls initTitleBar.
 */
package com.lorrazo.ba.util.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lorrazo.ba.ct.UserApp;

public class CtBaseActivityHelper {
    public Activity theAct;
    public Application theApp;

    public void init(Activity act) {
        theAct = act;
        theApp =this.theAct.getApplication();
        this.initTitleBar();
    }

    public static void onResume(Activity act) {
        UserApp.curApp().onActResume(act);
    }

    public static void onPause(Activity act) {
        UserApp.curApp().onActPause(act);
    }

    public static void onStop(Activity act) {
        UserApp.curApp().onActStop(act);
    }

    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        UserApp.curApp().onActivityResult(act, requestCode, resultCode, data);
    }

    public static void onEvent(Context ctx, String id, String label, int acc) {
        UserApp.curApp().onAppEvent(ctx, id, label, acc);
    }

    /**
     * Empty hook that init calls last, after theAct and theApp are set, so an override can use
     * both.
     */
    public void initTitleBar() {
    }

}
