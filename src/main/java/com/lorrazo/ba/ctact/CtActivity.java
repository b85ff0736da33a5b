/*
 * Builds an Android screen from a data loader and keeps the two in step over the activity's
 * lifetime. onCreate runs doInit, which creates the loader and feeds it the intent extras, then
 * afterCtInit, then loadData. loadData either fills the screen at once from the loader's cache, or
 * shows a loading layout and waits for the loader's callback before refreshCtView inflates the
 * real layout and binds each data-map key to its view. Views with names such as "backcmd",
 * "resumecmd", "pausecmd", "stopcmd", "initcmd" and "act_result_cmd_N" are clicked through
 * ctActivityHelper at the matching moments. A history list is set up from a "history_tag" view,
 * and subclasses customize the screen by overriding createDataLoader and the empty hook methods.
 */
package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.ba.util.helpers.CtBaseActivityHelper;
import com.lorrazo.ba.util.helpers.QueryHistoryHelper;
import com.lorrazo.ba.util.helpers.QueryHistoryInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtActivity extends  Activity {
	/**
	 * When this list is empty, the back key finishes the activity; otherwise execBackKey hands the
	 * back key to ctActivityHelper.checkReturn.
	 */
	public List<CtDataLoader> ctDataLoaderStack = new ArrayList<CtDataLoader>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doOnCreate();
	}
	/**
	 * A null defaultLayoutName keeps whatever layout name the loader set up in initLoaderParams.
	 */
	protected void doOnCreate() {
		doCreateWithLayout(this.defaultLayoutName);
	}
	protected void doCreateWithLayout(String actLayoutName) {
		// doInit must run first, because it creates ctDataLoader; the layout name and loadData
		// both depend on it.
		doInit();
		if (actLayoutName!=null)
			this.ctDataLoader.actLayoutName = actLayoutName;
		afterCtInit();
		this.loadData(false);
	}

	/**
	 * Set on back-key down and cleared on up, so an up that has no matching down in this activity
	 * is swallowed without action.
	 */
	private boolean backKeyPressed = false;
	protected boolean isUiInited = false;
	public CtDataLoader ctDataLoader;
	public CtActivityHelper ctActivityHelper=new CtActivityHelper(this);
	public QueryHistoryHelper historyHelper;
	public String historyInitUrl;
	public boolean skipBackKey = false;
	/**
	 * Resource id of the current content view; 0 means none has been set. Once it is nonzero,
	 * displayLoadingPage does nothing, so a refresh never replaces a live layout with the loading
	 * screen.
	 */
	protected int curRootLayout = 0;
	protected String initTitle = null;
	protected String defaultLayoutName = null;
	/**
	 * Generated once per instance and shown in the layout-not-found text.
	 */
	public String ctActGuid = TypeUtil.genCtGuid();
	
	/**
	 * Returns before reading parameters when the intent has no extras, so initLoaderParams is then
	 * never called. Extras are copied into a map and converted to strings. "title" later overrides
	 * the title view, and anim="0" turns off the transition animation.
	 */
	public void doInit() {
		setCtDataLoader(createDataLoader());
		if (ctDataLoader != null && ctDataLoader.theCtx == null)
			 ctDataLoader.theCtx = this;
		if(this.getIntent().getExtras() == null) return;
		@SuppressWarnings("unchecked")
		Map<String, Object> m = new HashMap();
		AppUrlManager.putIntentToParamMap(this.getIntent(), m);
		Map<String,String> p = TypeUtil.CastToMap_SS(m);
		initTitle = p.get("title");
		if ("0".equals(p.get("anim"))) 
		    this.overridePendingTransition(0, 0);
		ctDataLoader.initLoaderParams(this, p);
	}
	
	
	/**
	 * Override to supply a loader subclass; doInit calls this once per creation.
	 */
	public CtDataLoader createDataLoader() {
		return new CtDataLoader();
	}
	
	/**
	 * The activity becomes the loader's context only when the loader has none, so a loader that
	 * already has a context keeps it.
	 */
	public void setCtDataLoader(CtDataLoader cdl) {
		this.ctDataLoader = cdl;
		if (this.ctDataLoader != null && this.ctDataLoader.theCtx == null)
			 this.ctDataLoader.theCtx = this;
	}


	/**
	 * With skipBackKey set, every key, back included, goes to default handling. Otherwise both
	 * back down and back up are consumed, and the action runs only on up.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)    
	{    
	   if (this.skipBackKey) return super.dispatchKeyEvent(event);
	    if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK)
	     	{
	    	if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
	    		backKeyPressed = true;
	    		return true;
	    	}
	    	else if (event.getAction() == android.view.KeyEvent.ACTION_UP) {
	    		if (!backKeyPressed) return true;
	    		backKeyPressed = false;
	    		//顶层检查back命令
	    		this.execBackKey();
	    		return true;
	    	}
	    		 
	     	}
	    
	 return super.dispatchKeyEvent(event);   
	}    
	/**
	 * Order of precedence: a "backcmd" view is clicked if present; otherwise the activity finishes
	 * when the loader stack is empty; otherwise checkReturn runs.
	 */
	public void execBackKey() {
		//检查是否存在名为backcmd的命令，如果有，则执行之
		View vv = CtActEnvHelper.findViewOfCtName(this, "backcmd");
		if (vv != null) {
			this.ctActivityHelper.doViewClicked(vv);
			return;
		}
		if (this.ctDataLoaderStack.size() == 0) {
			    this.finishAct();
			    return;
		}
		ctActivityHelper.checkReturn();
	}
	/**
	 * Single exit point used by the back key and by the load-error and cancel paths, so a subclass
	 * can override how the screen closes.
	 */
	public void finishAct() {
		finish();
	}
	
	/**
	 * The history list is refreshed here only when its init URL has refresh_on_resume=1.
	 * "resumecmd" fires only after refreshCtView has built the UI, so it is skipped while the
	 * first load is still pending.
	 */
	protected void onResume(){
		super.onResume();
		CtBaseActivityHelper.onResume(this);
		ctActivityHelper.checkWatchExpr();
		ctActivityHelper.resumeAllThread();
		
		if (this.historyHelper!=null && this.historyInitUrl!=null) {
			if ("1".equals(NetUtil.getUrlParamValue(historyInitUrl, "refresh_on_resume")))
				this.historyHelper.refreshHistoryList(this.historyHelper.histQueries);
	    }
		if (this.isUiInited) {
			View pv = CtActEnvHelper.findViewOfCtName(this, "resumecmd");
			if (pv != null) this.ctActivityHelper.doViewClicked(pv);
		}
	}
	/**
	 * The "pausecmd" view is clicked before super.onPause runs.
	 */
	@Override
	protected void onPause() {
		CtBaseActivityHelper.onPause(this);
		ctActivityHelper.stopAllThread(false);
		if (this.isUiInited) {
			View pv = CtActEnvHelper.findViewOfCtName(this, "pausecmd");
			if (pv != null) this.ctActivityHelper.doViewClicked(pv);
		}
		super.onPause();
	}
	/**
	 * Watch expressions are re-checked whenever the window regains focus, for example after a
	 * dialog closes.
	 */
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) ctActivityHelper.checkWatchExpr();
	}

	/**
	 * Same pattern as onPause: threads are stopped again and "stopcmd" fires only once the UI
	 * exists.
	 */
	@Override
	protected void onStop() {
		CtBaseActivityHelper.onStop(this);
		ctActivityHelper.stopAllThread(false);
		if (this.isUiInited) {
			View pv = CtActEnvHelper.findViewOfCtName(this, "stopcmd");
			if (pv != null) this.ctActivityHelper.doViewClicked(pv);
		}
		super.onStop();
	}
	protected void displayLoadingPage() {
		if(this.curRootLayout>0) return;
		Bundle b = this.getIntent().getExtras();
		int n=0;
		if(b!=null) {
			String l=b.getString("loadingLayout");
			if(l!=null && l.length()>0){
				if (l.equals("none")) return;
				n=AppUrlManager.getAndroidResourceIdOfURL("res://layout/"+l);
			}
		}
		if (n==0)n=AppUrlManager.getAndroidResourceIdOfURL("res://layout/ct_loading");
		if(n>0) {
			this.setContentView(n);
	 		this.curRootLayout=n;
	 		if(b!=null) {
	 			String t=b.getString("loadingTitle");
	 			if(t!=null && t.length()>0){
					int id=AppUrlManager.getAndroidResourceIdOfURL("res://id/ct_loading_title");
					if(id>0) {
						TextView tt=(TextView)findViewById(id);
						if(tt!=null) tt.setText(t);
					}
				}
	 		}
		}
	}

	/**
	 * A non-refresh load tries the cache first; on a hit the view is built synchronously, with no
	 * loading page and no callbacks. A refresh always goes through refreshData. The event handler
	 * is installed before the load starts, so no callback arrives without a handler.
	 */
	public void loadData(boolean isRefresh) {
		this.beforeLoadData(isRefresh);
		if(!isRefresh) {
			boolean successed = this.ctDataLoader.tryLoadFromCache();
			if (successed) {
				this.afterDataLoaded();
				this.refreshCtView();
				return;				
			}
		}
		this.displayLoadingPage();
		this.ctDataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
			public void onDataLoaded(
					CtDataLoader dataLoader) {
				CtActivity.this.afterDataLoaded();
				CtActivity.this.refreshCtView();
			}
			// doCtDataError can take over by returning true. If showLoginError handles the error,
			// the screen closes when no UI was ever built, or returns otherwise. Any other error
			// shows a dialog; a "[HINT]" prefix (6 chars) switches the title to a tip and is cut
			// off, so "[HINT]No data" shows "No data".
			public void onDataError(String data) {
				if(doCtDataError(data)) return;
				if(AppUrlManager.showLoginError(CtActivity.this, data)) {
			        if(!CtActivity.this.isUiInited) {
			        	CtActivity.this.finishAct();
			        }else {
			        	ctActivityHelper.checkReturn();
			        }
				}else {
					AlertDialog.Builder bld = UserApp.createAlertDlgBuilder(CtActivity.this);
					if(data.startsWith("[HINT]")) {
						bld.setTitle(UserApp.getResString("ba_msg_tip"));
						data = data.substring(6);
					}
					else
					    bld.setTitle(UserApp.getResString("ba_msg_error"));
					bld.setMessage(data);
					bld.setPositiveButton(UserApp.getResString("ba_btn_ok"), new DialogInterface.OnClickListener() {
						// Closing the screen when isUiInited is false avoids leaving the user on
						// the loading page with nothing to show.
						public void onClick(DialogInterface dialog, int which) {
							UserApp.hideDialog(dialog);
					        if(!CtActivity.this.isUiInited) {
					        	CtActivity.this.finishAct();
					        }else {
					        	ctActivityHelper.checkReturn();
					        }
						}
					});
					UserApp.showDialog(bld.create());
				}
			}
			// The same close-or-return rule as the error path, after a toast, unless
			// doCtDataCanceled returns true.
			public void onDataCanceled() {
				if (doCtDataCanceled()) return;
				UserApp.showToast(CtActivity.this,UserApp.getResString("ba_msg_aborted"));
				if(!CtActivity.this.isUiInited) {
		        	CtActivity.this.finishAct();
		        	return;
		        }
				ctActivityHelper.checkReturn();
			}
			public void afterFetchData() {
				CtActivity.this.afterFetchData();
			}
		});
		if (isRefresh) {
			this.ctDataLoader.refreshData();
		}
		else {
			this.ctDataLoader.loadData();
		}
	}
	
	/**
	 * History fields are cleared first because initHistory rebuilds them from the new layout;
	 * otherwise onResume could refresh a stale helper.
	 */
	protected void refreshCtView() {
		this.historyHelper = null;
		this.historyInitUrl = null;
		
		int lid = this.ctDataLoader.getActLayoutId();
		if (lid > 0) {
			setContentView(lid);
			this.curRootLayout=lid;
			this.doCtActViewEvent();
			beforeCtViewRefresh();
			int tid = AppUrlManager.getAndroidResourceIdOfURL("res://id/middle_title");
			if (tid > 0) {
				TextView tview = (TextView)findViewById(tid);
				if (tview != null) {
					// The intent title wins. Otherwise text already in the layout is kept, and
					// only an empty title view gets the loader's current title.
					if (this.initTitle!=null && this.initTitle.length()>0)
						tview.setText(this.initTitle);
					else {
						String ct = tview.getText().toString();
						if (ct == null || ct.length() == 0)
						    tview.setText(this.ctDataLoader.getCurTitle());
					}
					tview.requestFocus();
				}
			}
			View v = this.getRootView();
			if (v==null)
				throw new CtRuntimeException("Can not find ROOTVIEW");
			Map<String,Object> m =  this.ctDataLoader.getCurrentDataMap();
			if (m==null)
				throw new CtRuntimeException("未找到数据MAP");
			// The current data map is stored as the root view's tag before initCmd, "initcmd" and
			// the text-tag check run, in that order.
			v.setTag(m);
			if (this.ctDataLoader.initCmd!=null)
				this.ctActivityHelper.doExecUrlEx(v, this.ctDataLoader.initCmd);
			View vv = CtActEnvHelper.findViewOfCtName(this, "initcmd");
			if (vv != null) this.ctActivityHelper.doViewClicked(vv); 
			this.checkViewTextTags(v, null);
			// Keys with no mapped view id, or whose view is missing, are skipped. List views get a
			// CtListViewAdapter when an item layout id exists, or else a platform simple-item
			// ArrayAdapter; non-List values leave the list untouched. Keys starting "IMG" on an
			// ImageView load an image from the string value. Everything else goes to
			// setCtViewValue.
			for(String f: m.keySet()) {
				int fid = this.ctDataLoader.getFieldViewId(f);
				View fv = null;
				if (fid>0)
					fv = findViewById(fid);
				if(fv==null) continue;
				Object val = m.get(f);
				if (fv instanceof AbsListView) {
					BaseAdapter ad=null;
			       		int id=this.ctDataLoader.getDsItemsLayoutId(f);
			    	    if (val instanceof List) {
					        if (id>0)
					              ad = new CtListViewAdapter(this, TypeUtil.CastToList_SO(val), id);
					        else  {
					        	ad = new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1, TypeUtil.CastToList_SO(val));
					        }
					  	    ((AbsListView)fv).setAdapter(ad);					  	    
			    	    }
			    	    continue;
	            }
				else if (f.startsWith("IMG") && fv instanceof ImageView) {
					ImageView img = (ImageView)fv;
					if (img != null) {
						CtWebImageLoader.setImageDrawable(img,TypeUtil.ObjectToString(val));
					}
					continue;
				} 
				CtActEnvHelper.setCtViewValue(this, fv, f, val, ctDataLoader, m);
				
			}
			
			this.initHistory();
			// Set only after binding and history setup; it gates the lifecycle command views and
			// the error-path choice between finishing and returning.
			isUiInited = true;
			afterCtViewRefresh();
			ctActivityHelper.checkWatchExpr();
		}
		else {
			TextView tv = new TextView(this);
			setContentView(tv);
			tv.setText(this.ctDataLoader.getClass().getName()+": Layout Not Found - "+this.ctDataLoader.getActLayoutUrl()+"\n"
					   +"CreateTime: "+TypeUtil.getCurDateTimeStr()+"\n"
					   +"Guid: "+this.ctActGuid);
		}
	}
	
	/**
	 * Logs a view event labelled "dataId:title" with count 1.
	 */
	protected void doCtActViewEvent() {
		//刷新事件
		CtBaseActivityHelper.onEvent(this, "CtActivity_View", Integer.toString(this.ctDataLoader.dataId)+":"+this.ctDataLoader.getCurTitle(), 1);
	}
	public void afterCtViewRefresh() {}
	public void beforeCtViewRefresh() {}
    
	public void checkViewTextTags(View v, Map<String,Object> m) {
		CtActEnvHelper.checkViewTextTags(this, v, ctActivityHelper.onViewTagEvents, ctDataLoader, m);
	}
	
	protected void initHistory() {
		
		View v = CtActEnvHelper.findViewOfCtName(this, "history_tag");
		if (v != null) {
			Object obj = v.getTag();
			if (obj instanceof String) {
				String hini = ((String)obj).trim();
				if (!hini.startsWith("history://init/?")) return;
				//首行为历史初始化URL，其余部分重新放回Tag
				int pos = hini.indexOf('\n');
				String rest;
				if (pos<0) {
					rest = "";
				}
				else {
					rest = hini.substring(pos+1);
					hini = hini.substring(0, pos);
				}
				v.setTag(rest);

		        String htype = NetUtil.getUrlParamValue(hini, "history_type");
		        if (htype!=null && htype.length()>0) {
			        String hhelp = NetUtil.getUrlParamValue(hini, "history_help");
			        if (hhelp==null || hhelp.length()==0) hhelp = null;
			        if (hhelp==null)
			       	    this.historyHelper = new QueryHistoryHelper();
			        else try {
						Constructor<?> cr = Class.forName(hhelp).getConstructor();
						this.historyHelper = (QueryHistoryHelper)cr.newInstance();
					}catch (Exception e) {
						new RuntimeException("加载CT历史"+hhelp+"失败："+e.getMessage());
					}
			        this.historyInitUrl = hini;
			        QueryHistoryHelper.OnHistoryRecallEvent histEvent = new QueryHistoryHelper.OnHistoryRecallEvent() {
     					@Override
     					public void onRecallHistory(int idx) {
     						recallHistBusQuery(idx);
     					}
     					public void onReloadHistory() {
     						reloadHistoryData();
     					}
			        };
			        int hmax = 12;
		       		String h = NetUtil.getUrlParamValue(hini, "maxcount");
		       		if (h!=null && h.length()>0) hmax = Integer.parseInt(h);
			        this.historyHelper.init(this, htype, hmax, histEvent);
			        this.reloadHistoryData();
		        }
			}
		}
	}
	
	/**
	 * Calls getHistoryQueries and then redraws the list from histQueries.
	 */
	public void reloadHistoryData() {
		this.historyHelper.getHistoryQueries();
		this.historyHelper.refreshHistoryList(this.historyHelper.histQueries);
	}
	/**
	 * Runs only when history is set up and the init URL has a non-empty "name" parameter. Each
	 * field takes the init URL parameter of the same name, resolved through checkSpecValue. param9
	 * records the history type, an empty id falls back to the name, and an empty city falls back
	 * to the app's current city code.
	 */
	public void addToHistory() {
        if (this.historyInitUrl==null) return;
    	String hn = NetUtil.getUrlParamValue(this.historyInitUrl, "name");
    	if (hn==null || hn.length()==0) return;
    	
        QueryHistoryInfo qi = new QueryHistoryInfo();
        qi.setId(getHistoryParamValue("id"));
        qi.setName(getHistoryParamValue("name"));
        qi.setCity(getHistoryParamValue("city"));
        qi.setMemo(getHistoryParamValue("memo"));
        
        qi.setParam1(getHistoryParamValue("param1"));
        qi.setParam2(getHistoryParamValue("param2"));
        qi.setParam3(getHistoryParamValue("param3"));
        qi.setParam4(getHistoryParamValue("param4"));
        qi.setParam5(getHistoryParamValue("param5"));
        qi.setParam6(getHistoryParamValue("param6"));
        qi.setParam7(getHistoryParamValue("param7"));
        qi.setParam8(getHistoryParamValue("param8"));
        //记录类型
        qi.setParam9(this.historyHelper.histType);
        
        if (qi.getId()==null || qi.getId().length()==0) qi.setId(qi.getName());
        if (qi.getCity()==null || qi.getCity().length()==0) qi.setCity(UserApp.curApp().getCurCityCode());
        qi.setQueryTime(TypeUtil.getCurDateTimeStr());
        
        this.historyHelper.addNewBusQueryHist(qi);
        String hu = NetUtil.getUrlParamValue(this.historyInitUrl, "refresh_on_new");
        if ("1".equals(hu)) {
        	this.historyHelper.refreshHistoryList(this.historyHelper.histQueries);
        }
	}
	/**
	 * Returns "" when the parameter is absent or empty; otherwise returns the value after
	 * special-value expansion.
	 */
	private String getHistoryParamValue(String pn) {
		String v = NetUtil.getUrlParamValue(this.historyInitUrl, pn);
		if (v!=null && v.length()>0)
			v = CtActEnvHelper.checkSpecValue(this, v, this.ctDataLoader, null);
		else v = "";
		return v;
	}
	/**
	 * idx indexes histQueries. The chosen entry is copied into the loader's data map under
	 * "CV_HISTMAP" before the "history_tag" view is clicked, so its command can read the entry.
	 */
	protected void recallHistBusQuery(int idx) {
		View v = CtActEnvHelper.findViewOfCtName(this, "history_tag");
		if (v!=null){
			QueryHistoryInfo queryInfo = this.historyHelper.histQueries.get(idx);
			Map m = new HashMap();
			m.put("id", queryInfo.getId());
			m.put("name", queryInfo.getName());
			m.put("city", queryInfo.getCity());
			m.put("memo", queryInfo.getMemo());
	        m.put("query_time", queryInfo.getQueryTime());

	        m.put("param1", queryInfo.getParam1());
	        m.put("param2", queryInfo.getParam2());
	        m.put("param3", queryInfo.getParam3());
	        m.put("param4", queryInfo.getParam4());
	        m.put("param5", queryInfo.getParam5());
	        m.put("param6", queryInfo.getParam6());
	        m.put("param7", queryInfo.getParam7());
	        m.put("param8", queryInfo.getParam8());
	        m.put("param9", queryInfo.getParam9());
	        this.ctDataLoader.dataMap.put("CV_HISTMAP", m);
			ctActivityHelper.doViewClicked(v);
		}
	}

	/**
	 * 列表项界面事件：如果需要做处理，请重载这些方法
	 */
	public void beforeListItemViewRefresh(CtListViewAdapter ad, int pos, View itemv, ViewGroup p, Map<String,Object> m){}
	public void afterListItemViewRefresh(CtListViewAdapter ad, int pos, View itemv, ViewGroup p, Map<String,Object> m){}
	public boolean doListItemClick(CtListViewAdapter ad, View itemv, int pos, Map<String,Object> m){return false;}
	public boolean doExecUrl(View v, String url) {
		return false;
	}
	/**
	 * Returning true skips the default error dialog and close logic in loadData.
	 */
	protected boolean doCtDataError(String error) {return false;}
	/**
	 * Returning true skips the default toast and close logic for a cancelled load.
	 */
	protected boolean doCtDataCanceled() {return false;}
	/**
	 * This content frame is the view whose tag refreshCtView sets to the data map.
	 */
	public View getRootView() {
		return findViewById(android.R.id.content);
	}
	public String getViewValue(int resId) {
		return CtActEnvHelper.getCtViewValue(this, resId);
	}
	public String getViewValue(String ctName) {
		return CtActEnvHelper.getCtViewValue(this, ctName);
	}
	public void setViewValue(int resId, Object v) {
		CtActEnvHelper.setViewValue(this, resId, TypeUtil.ObjectToString(v));
	}
	public void setViewValue(String ctName, Object v) {
		CtActEnvHelper.setViewValue(this, ctName, TypeUtil.ObjectToString(v));
	}
	/**
	 * A missing view counts as not visible, and so does INVISIBLE.
	 */
	public boolean isViewVisible(int resId) {
		View v = findViewById(resId);
		if (v==null) return false;
		return v.getVisibility()==View.VISIBLE; 
	}
	public boolean isViewVisible(String ctName) {
		View v = CtActEnvHelper.findViewOfCtName(this, ctName);
		if (v==null) return false;
		return v.getVisibility()==View.VISIBLE; 
	}
    /**
     * Hiding uses GONE, so the view also gives up its space; a missing view is ignored.
     */
    public void setViewVisible(int resId, boolean vis) {
		View v = findViewById(resId);
		if (v==null) return;
		if (vis) v.setVisibility(View.VISIBLE);
		else v.setVisibility(View.GONE); 
	}
	public void setViewVisible(String ctName, boolean vis) {
		View v = CtActEnvHelper.findViewOfCtName(this, ctName);
		if (v==null) return;
		if (vis) v.setVisibility(View.VISIBLE);
		else v.setVisibility(View.GONE); 
	}
	
	/**
	 * Falls back to the loader's dataMap when v is null or the helper finds no map for it.
	 */
	@SuppressWarnings("unchecked")
	public Map<String,Object> getDataMapOfView(View v) {
		if (v==null) return this.ctDataLoader.dataMap;
		Map<String,Object> m = null;
		m = CtActEnvHelper.getDataMapOfView(v);
		if (m==null) return this.ctDataLoader.dataMap;
		return m;
	}
	public String checkSpecValue(String ctsv, Map<String,Object> rowMap) {
		return this.ctDataLoader.checkSpecValueEx(ctsv, rowMap, false);
	}
	/**
	 * Only a String tag is run, as a URL; views with other tags are ignored.
	 */
	public void doViewClick(View sender) {
		if(sender==null) return; 
		if(sender.getTag() instanceof String) {
			String tg = (String)sender.getTag();
			this.ctActivityHelper.doExecUrl(sender, tg);
		}
	}
	/**
	 * Every result goes to both helpers first. On RESULT_OK, all extras are stored as strings
	 * under "ACT_RESULT_<requestCode>", and the view "act_result_cmd_<requestCode>" is clicked;
	 * for requestCode 3 these are ACT_RESULT_3 and act_result_cmd_3. A result with no extras
	 * stores an empty map.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CtBaseActivityHelper.onActivityResult(this, requestCode, resultCode, data);
		AppUrlManager.returnTo(requestCode, resultCode, data, this);
		if (resultCode == RESULT_OK) {
			Map<String,String> retVal = new HashMap();
			if (data!=null && data.getExtras()!=null) {
				Bundle b = data.getExtras();
				for(String k:b.keySet()) {
					retVal.put(k, TypeUtil.ObjectToString(b.get(k)));
				}
			}	
			this.ctDataLoader.dataMap.put("ACT_RESULT_"+Integer.toString(requestCode), retVal);
			View v = CtActEnvHelper.findViewOfCtName(this, "act_result_cmd_"+Integer.toString(requestCode));
			if (v != null) this.ctActivityHelper.doViewClicked(v);
		}
	}

	public void onCtUrlResult(String url, String callParams, Object result, View sender) {
		if (url.startsWith("app://net/")) {
			int ps =url.indexOf("?URL_=");
			if (ps==-1) ps =url.indexOf("&URL_=");
			if (ps>=0) url = url.substring(0, ps);
			String tagName = NetUtil.getUrlParamValue(url, "targetMapName");
			if (tagName != null && tagName.length()>0) {
				if (result!=null && result instanceof Map)
				   this.ctDataLoader.dataMap.put(tagName, result);
			}
		}
	}
	public void setClickDelayTime(int cmdDelay) {
		CtActEnvHelper.setClickDelayTime(cmdDelay);
	}
	/**
	 * Runs after doInit and before the first loadData.
	 */
	protected void afterCtInit() {};
	/**
	 * Runs after a cache hit or a loader callback, just before refreshCtView.
	 */
	public void afterDataLoaded() {};
	public void afterFetchData() {};
	/**
	 * Runs first in loadData, before the cache check.
	 */
	public void beforeLoadData(boolean isRefresh) {};
	
}
