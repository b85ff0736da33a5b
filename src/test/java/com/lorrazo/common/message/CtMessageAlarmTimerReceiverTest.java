/*
 * Checks the repeating alarm CtMessageAlarmTimerReceiver sets: a wakeup on elapsed realtime every
 * two hours. Firing it runs a check against the test backend that posts notification 1001 with the
 * unread count for a logged-in user. AsyncTask work goes to a paused executor, so fireAlarm
 * alternates draining the main looper and that executor. Without a login, or with no unread
 * messages, nothing is posted, and stopAlarmTimer removes the alarm.
 */
package com.lorrazo.common.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.hkhd_common.activity.CommonWebViewFragmentTest;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CtMessageAlarmTimerReceiverTest {
    @Rule
    public BackendRule backend = new BackendRule();
    /**
     * Tasks queue here until runAll, so the test decides when background work runs.
     */
    private final PausedExecutorService loaderThreads = new PausedExecutorService();
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // Set before each test so AsyncTasks started after the alarm fires land in this executor.
        ShadowPausedAsyncTask.overrideExecutor(loaderThreads);
        alarms = (AlarmManager) UserApp.curApp().getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) UserApp.curApp().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Fires the alarm that startAlarmTimer set, as AlarmManager would, and lets its check run. */
    private void fireAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // 2 × 60 × 60 × 1000 = 7,200,000 ms, which is two hours.
        assertEquals(2 * 60 * 60 * 1000L, alarm.getIntervalMs());
        try {
            // Sends the alarm's PendingIntent as AlarmManager would. Any failure becomes an
            // AssertionError carrying its cause.
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Repeats because background work may post to the main thread, and main-thread work may
        // start another task. It stops when runAll ran nothing.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (loaderThreads.runAll() > 0);
    }

    @Test
    public void repeatingAlarmShowsTheUnreadMessagesInTheStatusBar() {
        // Logs in as a user the backend knows to have one unread message.
        CommonWebViewFragmentTest.login("test", "test123");
        CtMessageAlarmTimerReceiver.startAlarmTimer();
        fireAlarm();
        Notification n = shadowOf(notifications).getNotification(1001);
        assertEquals("我的消息", shadowOf(n).getContentTitle());
        assertEquals("您有1条新消息", shadowOf(n).getContentText());
        assertEquals("您有1条新消息", n.tickerText);
        // Only the lights default is set, with no sound or vibration.
        assertEquals(Notification.DEFAULT_LIGHTS, n.defaults);
    }

    @Test
    public void nothingShownWithoutLoginOrUnreadMessagesAndStopCancels() {
        // The alarm is started before any login, so the first check runs without a session.
        CtMessageAlarmTimerReceiver.startAlarmTimer();
        // not logged in: the server refuses the check
        fireAlarm();
        assertEquals(0, shadowOf(notifications).size());
        // lisi has no unread messages
        CommonWebViewFragmentTest.login("lisi", "ls123456");
        fireAlarm();
        assertEquals(0, shadowOf(notifications).size());
        CtMessageAlarmTimerReceiver.stopAlarmTimer();
        // No scheduled alarm remains after stopAlarmTimer.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
