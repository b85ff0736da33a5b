// Stand-in for the app's native library behind BaJni (not in the tree). It lets the code run:
// op "1" (the request signature, hidden in native code) returns an empty signature, and op "3"
// (coordinate decoding) decodes nothing: a numeric text comes back as it is, anything else as "0".
package com.lorrazo.ba.ct;

import android.content.Context;

public class BaJni {
	public static Context appContext;
	private static BaJni baJni;

	public static synchronized BaJni getBaJni() {
		if (baJni == null)
			baJni = new BaJni();
		return baJni;
	}

	public String jniCall(String op, String data) {
		if ("3".equals(op)) {
			try {
				Double.parseDouble(data.trim());
				return data;
			} catch (RuntimeException e) {
				return "0";
			}
		}
		return "";
	}
}
