package com.lorrazo.common.message;

import java.util.TimerTask;

class NtPushService$2 extends TimerTask {
		private NtPushService service;
		NtPushService$2(NtPushService service)
		{
			this.service = service;
		}
		@Override
		public void run() {
			NtPushService.access$12(service);
		}
	}
