package com.lorrazo.common.message;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NtPushService$1 implements ThreadFactory {
		private final AtomicInteger counter = new AtomicInteger(0);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "NtProcThr #" + counter.getAndIncrement());
		}
	}
