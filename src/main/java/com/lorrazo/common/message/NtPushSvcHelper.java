package com.lorrazo.common.message;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.lorrazo.ba.ct.UserApp;

import java.util.ArrayList;
import java.util.List;

public class NtPushSvcHelper {
	public interface MessagePushEvent
	{
		void OnConnected();
		void OnDisconnected();
		void OnSendSuccess(String action);
		void OnSendFailure(String action);
		void OnMessageRecv(String message);
	}
	
	private Context context;
	private boolean connected;
	private NtPushSvcReg svcReg;
	private String pushServer;
	private int pushPort;
	private String notifyPkg;
	private String notifyCls;
	private String notifyUid;
	private String notifyTitle;
	private MessagePushEvent pushEvent;
	private PushReceiver receiver;
	
	public static class NtPushSvcReg
	{
		String serviceName;
		Class<? extends NtPushService> serviceClass;
	}
	private static List<NtPushSvcReg> svcRegs = new ArrayList<NtPushSvcReg>();
	public static void registerService(String svcName,  Class<? extends NtPushService> svcCls)
	{
		if (getServiceReg(svcName)!=null)
			return;
		NtPushSvcReg reg = new NtPushSvcReg();
		reg.serviceName = svcName;
		reg.serviceClass = svcCls;
		svcRegs.add(reg);
	}
	
	public static NtPushSvcReg getServiceReg(String svcName)
	{
		for (NtPushSvcReg reg:svcRegs)
			if (reg.serviceName.equals(svcName))
				return reg;
		return null;
	}
	
	public void init(Context ctx, String serviceName, String pushServer, 
			int pushPort, String notifyUid, String notifyCls, String notifyTitle,
			String options, MessagePushEvent pushEvent)
	{
		this.connected = false;
		this.context = ctx;
		this.pushServer = pushServer;
		this.pushPort = pushPort;
		this.notifyPkg = ctx.getPackageName();
		this.notifyCls = notifyCls;
		this.notifyUid = notifyUid;
		if (notifyUid==null || notifyUid.length()==0)
			this.notifyUid = "{\"uid\":\"" + UserApp.curApp().getDeviceId_2() + "/" + UserApp.curApp().getDeviceInfo() + "/" + UserApp.getAppType() + "/" + UserApp.getAppSysVer() + "/" + UserApp.curApp().getBaUserId()+"\"}";
		this.notifyTitle = notifyTitle;
		this.pushEvent = pushEvent;
		svcReg = getServiceReg(serviceName);
		if (svcReg==null)
			throw new RuntimeException("消息服务类型未找到-"+serviceName);
		String svcName = svcReg.serviceClass.getName();
		ActivityManager manager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		int size = 100;
		boolean isStartPushSvc = false;
		List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(size);
		for (int i = 0; i < list.size(); i++) 
		{
			if (svcName.equals(list.get(i).service.getClassName()))
			{
				isStartPushSvc = true;
				break;
			}					
		}
		receiver = new PushReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.NETTED_PUSHSERVICE_RECEIVER"); 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		Intent ServiceInetnt = new Intent(ctx, svcReg.serviceClass);
		ServiceInetnt.putExtra("pushServer", this.pushServer);
		ServiceInetnt.putExtra("pushPort", this.pushPort);
		ServiceInetnt.putExtra("notifyPkg", this.notifyPkg);
		ServiceInetnt.putExtra("notifyCls", this.notifyCls);
		ServiceInetnt.putExtra("notifyUid", this.notifyUid);
		ServiceInetnt.putExtra("notifyTitle", this.notifyTitle);
		ServiceInetnt.putExtra("options", options);
		context.startService(ServiceInetnt);
	}
	
	public void sendMessage(String message)
	{
			Intent sendIntent = new Intent();
			sendIntent.setAction("android.intent.action.NETTED_PUSHSERVICE_SENDER");
			sendIntent.setPackage(context.getPackageName());
			sendIntent.putExtra("msg", message);
			context.sendBroadcast(sendIntent);
	}

	public void clearEvent()
	{
		pushEvent = null; 
		if (receiver!=null)	{
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	public void stop()
	{
		if (svcReg!=null) {
			context.stopService(new Intent(context, svcReg.serviceClass));
			svcReg = null;
		}
		if (receiver!=null)	{
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public boolean isConnected() {
		return connected;
	}
	
	private class PushReceiver extends BroadcastReceiver {
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				if (bundle == null)
					return;
				String msgType = bundle.getString("msgType");
				if (msgType == null)
					return;
				String msg = bundle.getString("msg");

				if (msgType.equals("msg"))
				{
					if (pushEvent!=null)
						pushEvent.OnMessageRecv(msg);
				}
				else if (msgType.equals("cmd"))
				{
					if ("isClosed".equals(msg))
					{
						connected = false;
						if (pushEvent!=null)
							pushEvent.OnDisconnected();
					}
					else if ("isConnected".equals(msg))
					{
						connected = true;
						if (pushEvent!=null)
							pushEvent.OnConnected();
					}
				}
				else if (msgType.equals("sendSuccess"))
				{
					if (pushEvent!=null) {
						pushEvent.OnSendSuccess(msg);
					}
				}
				else if (msgType.equals("sendFailure"))
				{
					if (pushEvent!=null) {
						pushEvent.OnSendFailure(msg);
					}
				}
			}
		}
}
