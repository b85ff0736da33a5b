/*
 * Installs itself as the default uncaught-exception handler: init remembers the handler it
 * replaces, and uncaughtException logs the error, reports it through the app, then passes it on to
 * that handler.
 */
package com.lorrazo.ba.ct;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常的处理：交给 UserApp.onAppException 记录上报，再交回系统原来的处理器。
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static AppExceptionHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context theCtx;

	public static synchronized AppExceptionHandler getInstance() {
		if (instance == null)
			instance = new AppExceptionHandler();
		return instance;
	}

	public void init(Context ctx) {
		theCtx = ctx;
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		// Guards repeat calls; otherwise a second init would store this object as its own previous
		// handler and call itself endlessly on a crash.
		if (h != this) {
			defaultHandler = h;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			Log.e("AppExceptionHandler", "uncaught exception in " + thread.getName(), ex);
			UserApp app = UserApp.curApp();
			// Falls back to the context given to init when curApp returns null.
			if (app == null && theCtx != null && theCtx.getApplicationContext() instanceof UserApp)
				app = (UserApp) theCtx.getApplicationContext();
			if (app != null)
				app.onAppException(ex);
		} catch (Throwable e) {
			// Errors while reporting are swallowed so the previous handler still runs.
			e.printStackTrace();
		}
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
