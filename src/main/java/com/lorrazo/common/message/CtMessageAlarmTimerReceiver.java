package com.lorrazo.common.message;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;

import java.util.List;
import java.util.Map;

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
		// 查未读的我的消息（APP_SETTINGS.MY_MESSAGES.CVID），有则显示在通知栏
		CvDataLoader loader = new CvDataLoader();
		loader.init(context, TypeUtil.ObjectToInt(UserApp.curApp().getGParamValue("APP_SETTINGS.MY_MESSAGES.CVID")));
		loader.showProgress = false;
		loader.cacheExpireTm = 0;
		loader.extraParams = "addparam=P_ISREAD:0";
		loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
			public void onDataLoaded(CtDataLoader dl) {
				List<Map<String, Object>> msgs = TypeUtil.CastToList_SO(dl.dataMap.get("itemList"));
				if (msgs != null && msgs.size() > 0) {
					String msg = "您有" + msgs.size() + "条新消息";
					showSilentNotification(msg, dl.getCurTitle(), msg);
				}
			}
			public void onDataError(String error) { UserApp.LogD("ct message check: " + error); }
			public void onDataCanceled() {}
			public void afterFetchData() {}
		});
		loader.loadData(1);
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
