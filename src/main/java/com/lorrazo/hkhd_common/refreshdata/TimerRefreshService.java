/*
 * Repeatedly broadcasts DataRefreshObserver.ACTION_DATA_REFRESH while the app's process is in the
 * foreground and a user is logged in. On API 21 and above, startService starts the service, and
 * onStartCommand runs a background thread. The thread loops while the static pushStart flag is
 * set, sleeping timerTime milliseconds and then calling request. Below API 21, startService
 * instead schedules a repeating AlarmManager alarm that starts the service again, and each
 * onStartCommand calls request once. stopTimer ends whichever mechanism the API level uses.
 */
package com.lorrazo.hkhd_common.refreshdata;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lorrazo.ba.ct.UserApp;

import java.util.Iterator;
import java.util.List;

/**
 * 定时调用数据刷新服务
 */

public class TimerRefreshService extends Service {
    /**
     * Interval in milliseconds: 30 * 1000 = 30000. The thread reads it again before each sleep, so
     * a change applies from the next cycle. The alarm uses the value only when startService
     * schedules it.
     */
    public static int timerTime = 30 * 1000; //时间间隔
    private Thread thread;
    /**
     * Static so that the static stopTimer can end a running loop. The loop tests it only before
     * each sleep, so clearing it mid-sleep still lets one more request run, unless the thread is
     * also interrupted as onDestroy does.
     */
    private static boolean pushStart;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getPushThread();
        } else {
            request();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void getPushThread() {
        pushStart = true;
        // A live thread is reused, so repeated start commands don't run parallel loops. pushStart
        // is set first so a running thread keeps going.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (pushStart) {
                        try {
                            // The first broadcast comes one full interval after the thread starts,
                            // not at once.
                            Thread.sleep(timerTime);
                            request();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }

                    }
                }
            });
            thread.start();
        }

    }

    @Override
    public void onDestroy() {
        // Stops the timer before interrupting the thread so the loop cannot continue.
        stopTimer(this);
        if (thread != null) {
            thread.interrupt();
        }
        super.onDestroy();
    }

    @SuppressWarnings("WeakerAccess")
    public static void startService(Context context) {
        try {
            Intent i = new Intent(context, TimerRefreshService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                context.startService(i);
            } else {
                // stopTimer builds a PendingIntent with the same request code, 7621, and an equal
                // Intent, so Android matches it and cancel removes this alarm.
                PendingIntent pendingIntent = PendingIntent.getService(context, 7621, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                // RTC_WAKEUP starting 200 ms from now: the first service start comes almost at
                // once, then one every timerTime ms, waking the device each time.
                manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 200, timerTime, pendingIntent);
            }
        } catch (Exception e) {
            // Exceptions are only printed; the caller gets no signal that scheduling failed.
            e.printStackTrace();
        }
    }

    public static void stopTimer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pushStart = false;
        } else {
            PendingIntent pendingIntent = PendingIntent.getService(context, 7621, new Intent(context, TimerRefreshService.class), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            manager.cancel(pendingIntent);
        }
    }

    private void request() {
        // A tick sends nothing unless the app is in the foreground and a user is logged in.
        if (!isAppRunningForeground()) return;

        if (!UserApp.curApp().isLoggedIn()) return;
        Intent intent = new Intent(DataRefreshObserver.ACTION_DATA_REFRESH);
        sendBroadcast(intent);
    }

    private boolean isAppRunningForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 21) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (appProcesses == null) return false;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // On API 21+ the app counts as foreground when a process named exactly as the app
                // package has IMPORTANCE_FOREGROUND.
                if (appProcess.processName.equals(UserApp.getAppPkgName())
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        } else {
            // Below API 21, only the top activity of the first of at most ten running tasks is
            // checked against the package name.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
            if (tasks == null || tasks.size() == 0)
                return false;

            if (tasks.get(0).topActivity.getPackageName().equals(UserApp.getAppPkgName())) {
                return true;
            }
            return false;
        }
    }
}
