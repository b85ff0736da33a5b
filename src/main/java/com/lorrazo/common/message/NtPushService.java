/*
 * Runs every blocking step as an NtProcThr task: its ProcWorker calls execProc on a background
 * pool thread, and its ProcFuture's done() posts the outcome to sHandler, so onProcProgress,
 * onProcResult and onProcCancelled all run on the main thread. connThr and writer are shared by
 * the main, timer and pool threads, and every change to either happens under the service's
 * monitor. A ConnThr holds a pool thread for the whole life of its connection, while a SendThr
 * holds one for a single write. checkConnection does nothing while connThr is set, so
 * closeConnection must run before a new connection can start.
 */
package com.lorrazo.common.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 消息推送服务：按 NtPushSvcHelper 传来的 pushServer/pushPort 建立一条 TCP 长连接，
 * 连接后先发一行 notifyUid 登记本机，此后服务器发来的每一行是一条消息。
 * 收到的消息以 android.intent.action.NETTED_PUSHSERVICE_RECEIVER 广播（msgType=msg）给 notifyPkg，
 * 交给 UserApp.onPushMessageReceived，并在设了 notifyCls 时显示一条通知（点开 notifyPkg/notifyCls）。
 * NETTED_PUSHSERVICE_SENDER 广播的 msg 作为一行发给服务器，结果以 sendSuccess/sendFailure 广播回去；
 * 连上、断开以 msgType=cmd（isConnected/isClosed）广播。断开后由定时器（ReconnectTask）重连。
 * 连接、读取和发送都在处理线程（NtProcThr，线程池 "NtProcThr #n"）上执行，结果经 sHandler 回到主线程。
 * 子类可以经 NtPushSvcHelper.registerService 以别的服务名登记；extra "options" 留给子类在 onStartCommand 里读。
 */
public class NtPushService extends Service {
	private static final String ACTION_RECEIVER = "android.intent.action.NETTED_PUSHSERVICE_RECEIVER";
	private static final String ACTION_SENDER = "android.intent.action.NETTED_PUSHSERVICE_SENDER";
	/** 断线后重连检查的间隔 */
	public static long reconnectInterval = 30 * 1000;

	/**
	 * Five core threads take the first tasks, and further tasks wait in a queue of 10. The pool
	 * grows toward 128 threads only once that queue is full. With all 128 busy and 10 queued,
	 * execute throws RejectedExecutionException under the default policy.
	 */
	private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(5, 128, 10,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10), new ProcThreadFactory());
	static {
		// 空闲的处理线程也会结束，服务停止后不留线程
		sExecutor.allowCoreThreadTimeOut(true);
	}
	/**
	 * Bound to the main looper, so every callback it dispatches runs on the UI thread, whichever
	 * pool thread posted it.
	 */
	static final Handler sHandler = new ProcHandler();

	/**
	 * The next six fields are filled from the start intent's extras. pushServer stays null until a
	 * start intent carries it, and checkConnection will not connect while it is null.
	 */
	protected String pushServer;
	protected int pushPort;
	protected String notifyPkg;
	protected String notifyCls;
	protected String notifyUid;
	protected String notifyTitle;

	/**
	 * Null whenever no registered connection exists. It is volatile so pool threads in
	 * writeMessage see a set or clear made on another thread.
	 */
	private volatile Writer writer;
	/**
	 * Compared by identity, so a ConnThr can tell that it has been replaced.
	 */
	private NtProcThr connThr;
	private Timer timer;
	private SendReceiver sendReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sendReceiver = new SendReceiver();
		// From API 33 the receiver is registered as not exported. Older versions guard it with the
		// app's own permission name instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(sendReceiver, new IntentFilter(ACTION_SENDER), Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(sendReceiver, new IntentFilter(ACTION_SENDER), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		timer = new Timer("NtPushService", true);
		// The first check comes one interval after creation (30 s by default), then one each
		// interval. reconnectInterval is read only here, so a new value applies only to services
		// created afterwards.
		timer.schedule(new ReconnectTask(this), reconnectInterval, reconnectInterval);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 系统重启服务时 intent 为空，沿用原来的参数
		if (intent != null && intent.getStringExtra("pushServer") != null) {
			// Only a new server or port drops the live connection. For example, a second start
			// with the same host and port just refreshes the notify fields and keeps the socket.
			// On the first start pushServer is null, so changed is true and closeConnection only
			// clears writer.
			boolean changed = !intent.getStringExtra("pushServer").equals(pushServer)
					|| intent.getIntExtra("pushPort", 0) != pushPort;
			pushServer = intent.getStringExtra("pushServer");
			pushPort = intent.getIntExtra("pushPort", 0);
			notifyPkg = intent.getStringExtra("notifyPkg");
			notifyCls = intent.getStringExtra("notifyCls");
			notifyUid = intent.getStringExtra("notifyUid");
			notifyTitle = intent.getStringExtra("notifyTitle");
			if (changed)
				closeConnection();
		}
		// Runs on every start, so a dropped connection comes back at once instead of waiting for
		// the timer.
		checkConnection();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		unregisterReceiver(sendReceiver);
		closeConnection();
		super.onDestroy();
	}

	/** 没有连接（或正在连接）时新开一个连接线程 */
	protected synchronized void checkConnection() {
		// Called from both the main and timer threads, hence synchronized.
		if (connThr == null && pushServer != null)
			connThr = new ConnThr().execute();
	}

	protected synchronized void closeConnection() {
		// Cleared first, so any SendThr running from now on reports sendFailure instead of writing
		// to a closing socket.
		writer = null;
		if (connThr != null) {
			// Cancelling also closes the socket, which makes ConnThr's blocked connect or readLine
			// throw. The cancelled task then reports isClosed through onProcCancelled rather than
			// onProcResult.
			connThr.cancel();
			connThr = null;
		}
	}

	/** 把一条消息作为一行写给服务器，成功返回 true；在处理线程上调用 */
	protected boolean writeMessage(String message) {
		Writer w = writer;
		// Read once into a local, so a concurrent closeConnection cannot null it between the check
		// and the write.
		if (w == null || message == null)
			return false;
		try {
			// Locking the writer keeps a SendThr's line and ConnThr's uid line from interleaving
			// on the stream.
			synchronized (w) {
				// Newlines become spaces so each message stays one line. For example, a, newline,
				// b is sent as "a b" plus one newline.
				w.write(message.replace('\n', ' ') + "\n");
				w.flush();
			}
			return true;
		} catch (IOException e) {
			UserApp.LogD("push send failed: " + e);
			return false;
		}
	}

	protected void sendReceiverBroadcast(String msgType, String msg) {
		Intent intent = new Intent(ACTION_RECEIVER);
		intent.setPackage(notifyPkg != null ? notifyPkg : getPackageName());
		intent.putExtra("msgType", msgType);
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}

	/** 主线程上处理收到的一条消息 */
	protected void onMessageReceived(String message) {
		sendReceiverBroadcast("msg", message);
		// pushType 1: 推送服务收到的消息
		UserApp.curApp().onPushMessageReceived(1, message, new HashMap<String, Object>());
		// The broadcast and the app callback happen for every message, but a notification appears
		// only when a target activity is set.
		if (notifyCls != null && notifyCls.length() > 0)
			showMessageNotification(message);
	}

	protected void showMessageNotification(String message) {
		// A zero id means no icon was set on CtMessageAlarmTimerReceiver, so the app's drawable
		// named icon is used.
		int icon = CtMessageAlarmTimerReceiver.notifyIcon;
		if (icon == 0)
			icon = AppUrlManager.getAndroidResourceIdOfURL("res://drawable/icon");
		Notification notification = new Notification(icon, message, System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent();
		intent.setClassName(notifyPkg, notifyCls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, notifyTitle, message, contentIntent);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1002 makes each new message replace the previous notification.
		manager.notify(1002, notification);
	}

	class SendReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast gets its own SendThr, keeping the write off the main thread. A
			// missing msg extra arrives as null and is answered with sendFailure.
			new SendThr().execute(intent.getStringExtra("msg"));
		}
	}

	/** 连接服务器并读取消息，直到断开；连上时报告 Boolean.TRUE，每收到一行报告该行 */
	class ConnThr extends NtProcThr {
		private final Socket socket = new Socket();

		@Override
		Object execProc(Object... params) {
			try {
				// Waits at most UserApp.timeoutConnection ms. Any failure lands in the IOException
				// branch and the task ends with a null result.
				socket.connect(new InetSocketAddress(pushServer, pushPort), UserApp.timeoutConnection);
				Writer w = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				synchronized (NtPushService.this) {
					// If the connection was closed or replaced during the connect, the new socket
					// is not published. The finally block still closes it.
					if (connThr != this)
						return null;
					writer = w;
				}
				// If notifyUid cannot be written (for example, when it is null), the connection is
				// abandoned and the timer retries later.
				if (!writeMessage(notifyUid))
					return null;
				// Posted only after the uid line was written, so isConnected means registration
				// went out.
				publishProgress(Boolean.TRUE);
				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					// Blank lines are skipped. readLine returns null when the server closes the
					// stream, which ends the loop without an exception.
					if (line.length() > 0)
						publishProgress(line);
				}
			} catch (IOException e) {
				UserApp.LogD("push connection closed: " + e);
			} finally {
				closeSocket();
			}
			return null;
		}

		private void closeSocket() {
			try {
				socket.close();
			} catch (IOException e) {
				UserApp.LogD("push socket close: " + e);
			}
		}

		@Override
		void cancel() {
			super.cancel();
			// Closing the socket is what frees the pool thread, because a blocked socket read does
			// not react to the interrupt from cancel(true).
			closeSocket();
		}

		@Override
		void onProcProgress(Object value) {
			// Drops progress messages that were already queued on sHandler when the task was
			// cancelled.
			if (isCancelled())
				return;
			if (value instanceof String)
				onMessageReceived((String) value);
			else
				sendReceiverBroadcast("cmd", "isConnected");
		}

		@Override
		void onProcResult(Object result) {
			synchronized (NtPushService.this) {
				// A task that finished after being replaced leaves the newer connThr and writer
				// alone. Once connThr is null here, the next ReconnectTask run reconnects.
				if (connThr == this) {
					connThr = null;
					writer = null;
				}
			}
			sendReceiverBroadcast("cmd", "isClosed");
		}

		@Override
		void onProcCancelled() {
			// Reached instead of onProcResult when cancel ran before execProc finished, so clients
			// still learn the connection is gone.
			sendReceiverBroadcast("cmd", "isClosed");
		}
	}

	/** 发一条消息，结果以 sendSuccess/sendFailure 广播，msg 为所发的消息 */
	class SendThr extends NtProcThr {
		private String message;

		@Override
		Object execProc(Object... params) {
			// Kept in a field because onProcResult only gets the write result but must echo the
			// message.
			message = (String) params[0];
			return writeMessage(message);
		}

		@Override
		void onProcResult(Object result) {
			// For example, with no connection, writer is null, writeMessage returns false, and the
			// client gets sendFailure with its own msg.
			sendReceiverBroadcast(Boolean.TRUE.equals(result) ? "sendSuccess" : "sendFailure", message);
		}
	}

	static abstract class WorkerRunnable implements Callable<Object> {
		Object[] params;
	}

	/**
	 * 一项在处理线程上执行的工作：execProc 在线程池里执行，publishProgress 报告的值交给主线程的
	 * onProcProgress，结果交给 onProcResult，取消后调 onProcCancelled。
	 */
	abstract class NtProcThr {
		private final WorkerRunnable worker;
		private final FutureTask<?> future;

		NtProcThr() {
			worker = new ProcWorker(this);
			future = new ProcFuture(this, worker);
		}

		abstract Object execProc(Object... params);

		void onProcProgress(Object value) {
		}

		void onProcResult(Object result) {
		}

		void onProcCancelled() {
		}

		/**
		 * A FutureTask runs only once, so each instance can execute only once. params are set
		 * before submission.
		 */
		NtProcThr execute(Object... params) {
			worker.params = params;
			sExecutor.execute(future);
			return this;
		}

		void publishProgress(Object value) {
			sHandler.obtainMessage(2, new NtProcResult(this, value)).sendToTarget();
		}

		boolean isCancelled() {
			return future.isCancelled();
		}

		void cancel() {
			// Interrupts the pool thread. ProcFuture.done then posts what 3 instead of a result.
			future.cancel(true);
		}
	}

	static class NtProcResult {
		final NtProcThr thr;
		final Object data;

		NtProcResult(NtProcThr thr, Object data) {
			this.thr = thr;
			this.data = data;
		}
	}

	/** 1: 结果，2: 进度，3: 已取消 */
	static class ProcHandler extends Handler {
		ProcHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			NtProcResult result = (NtProcResult) msg.obj;
			if (msg.what == 1)
				result.thr.onProcResult(result.data);
			else if (msg.what == 2)
				result.thr.onProcProgress(result.data);
			else if (msg.what == 3)
				result.thr.onProcCancelled();
		}
	}

	static class ProcThreadFactory implements ThreadFactory {
		private final AtomicInteger counter = new AtomicInteger(0);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "NtProcThr #" + counter.getAndIncrement());
		}
	}

	static class ReconnectTask extends TimerTask {
		private NtPushService service;
		ReconnectTask(NtPushService service)
		{
			this.service = service;
		}
		@Override
		public void run() {
			// Runs on the timer thread. After a drop connThr is null, so this call is what
			// reconnects.
			service.checkConnection();
		}
	}

	static class ProcWorker extends NtPushService.WorkerRunnable {
		private NtPushService.NtProcThr thr;
		ProcWorker(NtPushService.NtProcThr thr)
		{
			super();
			this.thr = thr;
		}

		public Object call() throws Exception {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			return thr.execProc(params);
		}

	}

	static class ProcFuture extends FutureTask {
		private NtPushService.NtProcThr thr;
		ProcFuture(NtPushService.NtProcThr thr, Callable callable)
		{
			super(callable);
			this.thr = thr;
		}

		@Override
		protected void done() {
			Object result = null;
			try {
				// done() runs on the completing thread once the future finishes, either normally
				// or by cancellation, so get() does not block here.
				result = get();
			} catch (InterruptedException e) {
				Log.w("cn.netted.NtProcThr", e);
			} catch (ExecutionException e) {
				// An exception from execProc is rethrown on the pool thread, so no what 1 message
				// is posted and onProcResult is not called for that task.
				throw new RuntimeException("An error occured while executing execProc()", e
						.getCause());
			} catch (CancellationException e) {
				NtPushService.sHandler.obtainMessage(
						3,
						new NtPushService.NtProcResult(thr, null)).sendToTarget();
				return;
			} catch (Throwable t) {
				throw new RuntimeException("An error occured while executing execProc()", t);
			}
			NtPushService.sHandler.obtainMessage(
					1,
					new NtPushService.NtProcResult(thr, result)).sendToTarget();
		}

	}
}
