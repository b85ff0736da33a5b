/*
 * Callback that DataRefreshObserver invokes with each received broadcast Intent.
 */
package com.lorrazo.hkhd_common.refreshdata;

import android.content.Intent;

/**
 * 数据刷新回调接口
 */

public interface DataUpdater {
    void afterDataChanged(Intent intent);
}
