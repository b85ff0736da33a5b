/*
 * Base row helper: init stores the activity, loader and optional adapter for later use, and
 * loadItemView is empty here, so a row is left unchanged unless a subclass overrides it.
 */
package com.lorrazo.weixun.msgview;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.lorrazo.ba.ctact.CtDataLoader;

import java.util.Map;

public class WxMsgViewHelper {
	protected Activity theAct;
	protected CtDataLoader theDataLoader;
	protected BaseAdapter theAdapter;
	public void init(Activity a, CtDataLoader l){
		theAct = a;
		theDataLoader = l;
	}
	public void init(Activity a, CtDataLoader l, BaseAdapter adapter){
		init(a,l);
		theAdapter = adapter;
	}
	public void loadItemView(Map<String, Object> iMap, View itemView){
		
	}
}
