package com.lorrazo.common.message;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;

public class CtMessageAlarmTimerReceiver extends BroadcastReceiver {

	public  static void startAlarmTimer() {
		
		Intent ActInetnt = new Intent(UserApp.curApp(), CtMessageAlarmTimerReceiver.class); // 启动闹铃的Receiver  
		ActInetnt.setAction("repeating");
        PendingIntent sender = PendingIntent.getBroadcast(UserApp.curApp(), 0, ActInetnt, 0);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 2000;	// 2秒后开始执行
        AlarmManager am = (AlarmManager) UserApp.curApp().getSystemService(Context.ALARM_SERVICE);  
        //每两小时重复一次  
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 
        		2*60*60*1000, sender);
        
	}
	
	public  static void stopAlarmTimer() {
		Intent ActInetnt = new Intent(UserApp.curApp(), CtMessageAlarmTimerReceiver.class); // 启动闹铃的Receiver  
		ActInetnt.setAction("repeating");
        PendingIntent sender = PendingIntent.getBroadcast(UserApp.curApp(), 0, ActInetnt, 0);
        AlarmManager am = (AlarmManager) UserApp.curApp().getSystemService(Context.ALARM_SERVICE);  
        am.cancel(sender);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		UserApp.LogD("ct message alarm waked..");
	}

    public void showSilentNotification(String notifyMessage, String notifyTitle, String notifyMessageUrl)
    {
        showNotification(1, notifyMessage, notifyTitle, notifyMessageUrl, false, false);
    }

	public static int notifyIcon = 0;
    public void showNotification(int defMode, String notifyMessage, String notifyTitle, String notifyMessageUrl, boolean allowVibrate, boolean allowSound)
    {
        Notification notification;
        int icon = notifyIcon;
        if (icon == 0)
            icon = AppUrlManager.getAndroidResourceIdOfURL("res://drawable/icon");
        //消息通知栏
        notification = new Notification(icon, notifyMessage, System.currentTimeMillis());
        if (defMode == 2)
        {
            if(allowSound && allowVibrate){ //声音和震动均开启
                notification.defaults = Notification.DEFAULT_ALL;
            }else if(allowVibrate){
                notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS; //只允许震动
            }else if(allowSound){
                notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS; //只允许声音
            }else{
                notification.defaults = Notification.DEFAULT_LIGHTS; //震动和声音都不要
            }
            notification.flags |= Notification.FLAG_ONGOING_EVENT; //常驻通知栏
            notification.flags |= Notification.FLAG_INSISTENT;  //持续提醒直到用户处理
        }
        else
            notification.defaults = Notification.DEFAULT_LIGHTS; //震动和声音都不要
        
        //用户主动启动程序
        Intent intent = UserApp.curApp().getPackageManager().getLaunchIntentForPackage( UserApp.curApp().getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(UserApp.curApp(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
        notification.setLatestEventInfo(UserApp.curApp(), notifyTitle, notifyMessageUrl, contentIntent);
        NotificationManager notificationManager = (NotificationManager) UserApp.curApp().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1001, notification);
    }

}
