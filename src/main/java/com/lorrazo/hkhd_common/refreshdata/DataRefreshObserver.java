/*
 * Receives broadcasts and passes each received Intent to a DataUpdater callback.
 * TimerRefreshService sends broadcasts with the ACTION_DATA_REFRESH action string kept here.
 */
package com.lorrazo.hkhd_common.refreshdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 数据刷新的mvc观察者
 */

public class DataRefreshObserver extends BroadcastReceiver {
    public static final String ACTION_DATA_REFRESH = "com.lorrazo.wsoa_common.refreshdata.ACTION_DATA_REFRESH";

    private DataUpdater updater;

    public void setUpdater(DataUpdater updater) {
        this.updater = updater;
    }

    public DataRefreshObserver(DataUpdater updater) {
        this.updater = updater;
    }

    public DataRefreshObserver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no updater set, broadcasts are dropped, for instance after the no-argument
        // constructor.
        if (updater == null) {
            return;
        }

        updater.afterDataChanged(intent);
    }
}
