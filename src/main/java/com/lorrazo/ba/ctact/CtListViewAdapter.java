/*
 * Renders a list of string-keyed maps as ListView rows. getView inflates a new row or reuses an
 * old one, stores the item map as the row's tag and keeps the layout's own tag inside that map. It
 * then runs the before and after hooks, binds each map key to the child view whose id is resolved
 * for that key, and sets a click handler from the tag's URL command or the item's CLICKURL. When
 * the activity is a CtActivity, the hooks, clicks and tag checks go to it; otherwise a tag event
 * object is created once and reused.
 */
package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.util.CtRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtListViewAdapter extends BaseAdapter {
	/**
	 * setItemList adds entries into this list, so it is never the caller's list object, though the
	 * maps in it are the same objects.
	 */
	public List<Map<String,Object>> itemList = new ArrayList<Map<String, Object>>();
	public int itemLayoutId;
	public Activity theAct;
	public CtDataLoader ctDataLoader;
	public CtActEnvHelper.CtEnvViewEvents theCtUIEvt;
	/**
	 * Set only when the activity is a CtActivity; whether it is null decides every delegation
	 * below.
	 */
	protected CtActivity theCtAct;
	public CtListViewAdapter() {
		super();
	}

	public CtListViewAdapter(Activity theAct1,List<Map<String,Object>> itemList1,int itemLayoutId1) {
		theAct = theAct1;
		if (theAct instanceof CtActivity) {
			theCtAct = (CtActivity)theAct;
			ctDataLoader = theCtAct.ctDataLoader;
		}
		itemLayoutId = itemLayoutId1;
		// false replaces the contents rather than appending.
		setItemList(itemList1, false);
	}

	public Activity getTheAct() {
		return theAct;
	}

	public void setTheAct(Activity theAct) {
		this.theAct = theAct;
	}

	/**
	 * With btAppend false the old items are dropped first; either way observers are notified so
	 * the ListView redraws.
	 */
	public void setItemList(List<Map<String,Object>> itemList1,boolean btAppend) {
		if (!btAppend)
			this.itemList.clear();
		this.itemList.addAll(itemList1);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	public Map<String,Object> getItemMap(int position) {
		Object item = getItem(position);
		return TypeUtil.CastToMap_SO(item);
	}

	public List<Map<String, Object>> getItemList() {
		return itemList;
	}

	/**
	 * Every position uses the same layout; position is ignored.
	 */
	public int getItemLayoutId(int position) {
		return itemLayoutId;
	}

	public void setItemLayoutId(int itemLayoutId1) {
		// A zero id is ignored, so the previous layout stays in use.
		if (itemLayoutId1==0)return;
		itemLayoutId = itemLayoutId1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (theAct==null)
			throw new CtRuntimeException("CtListViewAdapter: theAct should not be null");
		View view;
		if (convertView==null) {
			//reload
			LayoutInflater inflater = theAct.getLayoutInflater();
			view = inflater.inflate(getItemLayoutId(position),null);
			CtActEnvHelper.saveViewValueTemplate(theAct, view); // convert view中的控件文本，变成缺省模版格式
		} else {
			view = convertView;
			CtActEnvHelper.restoreViewValueTemplate(theAct, view); //重设view中的文本，使用缺省文本值属性，变成实际显示文本
		}
		// On a fresh row t is the layout's own tag. On a reused row the tag is the previous item's
		// map, so the original layout tag is read back out of it.
		Object t = view.getTag();
		if (convertView!=null && t instanceof Map)
			t = ((Map<?,?>)t).get("ListView.item.convertView.Tag");
		// The original tag is stored into the item's own map, so the entry in itemList gains this
		// key too.
		Map<String,Object> itemMap= getItemMap(position);
		// A null item still gets an empty map, so binding and the click setup run as usual.
		if (itemMap==null)itemMap= new HashMap<String, Object>();
		itemMap.put("ListView.item.convertView.Tag",t); //把对象的tag传给实际变量，
		view.setTag(itemMap);
		beforeListItemViewRefresh(this, position, view, parent, itemMap);
		if (theCtAct!=null) theCtAct.checkViewTextTags(view, itemMap);
		else {
			// Without a CtActivity, the tag event object is created on the first row and reused
			// for all later rows.
			if (theCtUIEvt==null) {
				theCtUIEvt = CtActEnvHelper.createCtTagUIEvt(theAct, null, null);
			}
			CtActEnvHelper.checkViewTextTags(theAct, view, theCtUIEvt, null, itemMap);
		}
		// A key binds only if it resolves to a positive id that exists in this row. Keys starting
		// with "IMG" that land on an ImageView load their value as an image URL; all other keys go
		// through setCtViewValue.
		for (String key : itemMap.keySet()) {
			int id = 0;
			if (ctDataLoader!=null)
				id = ctDataLoader.getFieldViewId(key);
			else
				id = CtActEnvHelper.getCtFieldViewId(key);
			View v = (id>0)?view.findViewById(id):null;
			if (v!=null) {
				Object value = itemMap.get(key);
				if (key.startsWith("IMG") && (v instanceof ImageView)) {
					ImageView img_view = (ImageView)v;
					if (img_view!=null) {
						String imageUrl = TypeUtil.ObjectToString(value);
						CtWebImageLoader.setImageDrawable(img_view, imageUrl);
					}
				} else {
					CtActEnvHelper.setCtViewValue(theAct, v, key, value, ctDataLoader, itemMap);
				}
			}
		}
		// The tag string is used as the click URL only if it holds a URL command and lacks
		// "[NO_CT_CMD]"; otherwise CLICKURL from the item is tried.
		String vt = null;
		if (t instanceof String) {
			vt = (String)t;
			if (!CtActEnvHelper.hasUrlCmd(vt) || vt.indexOf("[NO_CT_CMD]")>=0)
				vt = null;
		}
		if (vt==null || vt.length()==0)
			vt = (String)itemMap.get("CLICKURL");
		if (vt!=null && vt.length()>0) {
			final String url = vt; 
			final Map<String,Object> finalItemMap = itemMap;
			final CtListViewAdapter adapter = this;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// doListItemClick returning true stops the URL from being executed.
					if (!CtActEnvHelper.canViewClick(v))
						return;
					if (doListItemClick(adapter, v, position, finalItemMap))
						return;
					doExecViewUrls(v,finalItemMap,url);
				}
			});
		} else if (convertView!=null) {
			view.setOnClickListener(null);
			view.setClickable(false);
		}
		if (t!=null && t.toString().indexOf("cmd://doItemClick/")>=0) {
			final Map<String,Object> finalItemMap = itemMap;
			final CtListViewAdapter adapter = this;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doListItemClick(adapter, v, position, finalItemMap);
				}
			});
		}
		afterListItemViewRefresh(this, position, view, parent, itemMap);
		return view;
	}
	/**
	 * The URL runs through the activity helper when there is a CtActivity; otherwise
	 * doUrlBlockExec is used, with the tag event's urlExecEvent if that object exists.
	 */
	protected void doExecViewUrls(View v,Map<String, Object> itemMap,String url) {
		if (theCtAct!=null) {
			theCtAct.ctActivityHelper.doExecUrl(v, url);
		} else if (theCtUIEvt!=null)
			CtActEnvHelper.doUrlBlockExec(theAct, itemMap, v, theCtUIEvt.urlExecEvent, url);
		else
			CtActEnvHelper.doUrlBlockExec(theAct, itemMap, v, null, url);
	}
	public void beforeListItemViewRefresh (CtListViewAdapter adapter, int position, View view, ViewGroup parent, Map<String,Object> itemMap) {
		if (theCtAct!=null) theCtAct.beforeListItemViewRefresh(adapter, position, view, parent, itemMap);
	}
	public void afterListItemViewRefresh (CtListViewAdapter adapter, int position, View view, ViewGroup parent, Map<String,Object> itemMap) {
		if (theCtAct!=null) theCtAct.afterListItemViewRefresh(adapter, position, view, parent, itemMap);
	}
	/**
	 * Returns false without a CtActivity, so the click falls through to URL execution.
	 */
	public boolean doListItemClick(CtListViewAdapter adapter, View view, int position, Map<String,Object> itemMap) {
		if (theCtAct!=null) return theCtAct.doListItemClick(adapter, view, position, itemMap);
		return false;
	}
}
