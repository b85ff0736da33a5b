package com.lorrazo.common.message;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class NtPushService$NtProcThr$2 extends FutureTask {
		private NtPushService.NtProcThr thr;
		NtPushService$NtProcThr$2(NtPushService.NtProcThr thr, Callable callable)
		{
			super(callable);
			this.thr = thr;
		}

		@Override
		protected void done() {
			Object result = null;
			try {
				result = get();
			} catch (InterruptedException e) {
				Log.w("cn.netted.NtProcThr", e);
			} catch (ExecutionException e) {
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
