// Stand-in for the Baidu map SDK 2.x (not served): the SDK's manager object, made once per
// app and handed to searches and map views. It only keeps the app context and the API key:
// there is no Baidu server here to check the key with.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;
	private String key;

	public BMapManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Keeps the key; false when none is given. */
	public boolean init(String strKey) {
		this.key = strKey;
		return strKey != null;
	}

	public Context getContext() {
		return context;
	}

	public String getKey() {
		return key;
	}
}
