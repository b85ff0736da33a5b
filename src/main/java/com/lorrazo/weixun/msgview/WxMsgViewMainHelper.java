/*
 * Fills a row through registered helper classes. init makes one fresh instance of each class in
 * the static registry and binds it to the activity, loader and adapter, and loadItemView runs
 * every instance on the row before writing the publish time text.
 */
package com.lorrazo.weixun.msgview;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WxMsgViewMainHelper  {
	/**
	 * Shared by all instances; a class added after init is only picked up by the next init call.
	 */
	public static Set<Class<? extends WxMsgViewHelper>> regHelpers = new HashSet<Class<? extends WxMsgViewHelper>>();
	protected Activity theAct;
	protected CtDataLoader theDataLoader;
	protected BaseAdapter theAdapter;
	protected List<WxMsgViewHelper> theHelpers = new ArrayList<WxMsgViewHelper>();
	public void init(Activity a, CtDataLoader l){
		init(a,l, null);
	}

	public void init(Activity a, CtDataLoader l, BaseAdapter adapter){
		theAct = a; theDataLoader = l; theAdapter = adapter;
		theHelpers.clear();
		for(Class<? extends WxMsgViewHelper> hc : regHelpers) {
			try {
				// Needs a no-argument constructor. A class that fails to instantiate is printed
				// and skipped, but one whose init throws stays in the list.
				WxMsgViewHelper h = hc.newInstance();
				theHelpers.add(h);
				h.init(a, l, adapter);
			} catch(Exception e) {e.printStackTrace();}
		}
	}
	public void loadItemView(Map<String, Object> iMap, View itemView){
		// The registry is a HashSet, so helpers run in no fixed order.
		for(WxMsgViewHelper hh : theHelpers) {
			hh.loadItemView(iMap, itemView);
		}
		TextView pubTimeView = (TextView)CtActEnvHelper.findSubviewOfCtName(itemView, "publish_time");
		if(pubTimeView!=null){
			String pubTime = TypeUtil.ObjectToString(iMap.get("发表时间"));
			TimeHandle bts = new TimeHandle();
			pubTime = bts.timeToMd(pubTime);
			pubTimeView.setText(pubTime);
			// Both branches set the visibility because a reused row view may keep the state of its
			// previous item; only the exact text 0 hides the time.
			if(TypeUtil.ObjectToString(iMap.get("NeedDisplayDate")).equals("0")){
				pubTimeView.setVisibility(View.GONE);
			}
			else{
				pubTimeView.setVisibility(View.VISIBLE);
			}
		}		
	}
	
}
