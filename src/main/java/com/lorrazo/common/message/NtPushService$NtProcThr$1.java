package com.lorrazo.common.message;

class NtPushService$NtProcThr$1 extends NtPushService.WorkerRunnable {
		private NtPushService.NtProcThr thr;
		NtPushService$NtProcThr$1(NtPushService.NtProcThr thr)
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
