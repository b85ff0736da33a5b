/*
 * Base for voice recognition and text reading. A caller sets a Context and starts recognition with
 * a listener, which is only stored here. cancel raises a flag, and the read method does nothing at
 * this level.
 */
package com.lorrazo.ba.util;

import android.content.Context;

import java.util.List;

public class VoiceUtil {
	public static Class<?> voiceUtilCls;
	/**
	 * Listener that receives a list of recognized texts with hit rates, or an error message.
	 */
	public interface OnVoiceRecognizeEvent {
		public void OnResultList(List<VoiceRecognizeResult> rltList);
		public void OnError(String msg);
	}
	public static class VoiceRecognizeResult {
		public String text;
		public int hitRate;
	}
	protected Context theCtx;
	protected OnVoiceRecognizeEvent theEvt;
	protected boolean isCanceled = false;
	
	public Context getTheCtx() {
		return theCtx;
	}
	public void setTheCtx(Context theCtx) {
		this.theCtx = theCtx;
	}
	public void startVoiceRecognize(OnVoiceRecognizeEvent theEvt) {
		this.theEvt = theEvt;
	}
	public void startReadText(String text) {}
	public void cancel() {
		isCanceled = true;
	}
	
}
