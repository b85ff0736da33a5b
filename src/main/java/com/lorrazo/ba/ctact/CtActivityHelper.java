package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.MapComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtActivityHelper {
	/**
	 * Owning activity; every command reads and changes its ctDataLoader, ctDataLoaderStack and
	 * views.
	 */
	protected CtActivity theAct;
	public CtActExprWatcher exprWatcher = new CtActExprWatcher();
	protected CtActEnvHelper.CtEnvViewEvents onViewTagEvents;
	/**
	 * Receives one message per repeater tick; msg.what is the index of the CtThreadListItem in
	 * threads.
	 */
	public Handler handler;
	/**
	 * Repeater slots. A slot's index is its message code, so stopped slots are blanked and reused
	 * rather than removed, which keeps the other indices valid.
	 */
	protected ArrayList<CtThreadListItem> threads = new ArrayList<CtThreadListItem>();
	
	/**
	 * Orders row maps by the string stored under sortKey, numerically when both strings convert to
	 * numbers, otherwise lexically.
	 */
	public static class ListSortComparator implements Comparator<Object>
	{
		private String sortKey="";			//排序依据的主字段
		private boolean descending=false;	//是否是降序排序，是true，否false

		public ListSortComparator(String sKey,boolean descend){
			sortKey = sKey;
			descending = descend;
		}
		
		@Override
		@SuppressWarnings("unchecked")
		public int compare(Object arg0, Object arg1)
		{
			String key1 = "";
			String key2 = "";
			int ret=0;
			// A missing key counts as "". A row that is not a map or a value that is not a String
			// makes the pair compare equal (0) rather than throw.
			try{
				Map<String, Object> map1 = (Map<String, Object>)arg0;
				Map<String, Object> map2 = (Map<String, Object>)arg1;
				if(map1.get(sortKey) == null) key1="";
				else key1 = (String)map1.get(sortKey);
				if(map2.get(sortKey) == null) key2="";
				else key2 = (String)map2.get(sortKey);
			}catch(Exception ex)
			{
				return 0;
			}
			// Numeric comparison is tried first so that, when the conversion succeeds, "9" sorts
			// before "10"; plain string order would put "10" first.
			try{
				Double value1 = TypeUtil.ObjectToDouble(key1);
				Double value2 = TypeUtil.ObjectToDouble(key2);
				ret = value1.compareTo(value2);
				if(descending)
					ret = -ret;
			}
			catch(Exception ex)
			{
				// Reached when either conversion throws; falls back to String.compareTo on the raw
				// keys, still reversed for descending.
				ret =  key1.compareTo(key2);
				if(descending)
					ret = -ret;
			}
			return ret;
		}
	}
	
	/**
	 * Builds the tick handler and the three view listeners. The handler closure reads theAct only
	 * when a message arrives, so assigning theAct after creating it works.
	 */
	public CtActivityHelper(CtActivity act) {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Ignores codes outside the list, such as a message still queued after
				// stopAllThread(true) cleared it.
				if(!(msg.what<0 || msg.what>=threads.size())) {
					CtThreadListItem ctl=threads.get(msg.what);
					View view = CtActEnvHelper.findActSubviewOfCtName(theAct, ctl.view, ctl.clickview);
					if(view != null){
						Map<String, Object> dmap = CtActEnvHelper.getDataMapOfView(ctl.view);
						// Before the click, the view's data map receives the repeater's start time
						// and the current time as millisecond strings, e.g. name "poll" gives keys
						// "poll_STARTTICK" and "poll_CURTICK", so the clicked command can compute
						// elapsed time.
						dmap.put(ctl.name+"_STARTTICK",Long.toString(ctl.startTick));
						long curTick = System.currentTimeMillis();
						dmap.put(ctl.name+"_CURTICK",Long.toString(curTick));
						doViewClicked(view);
					}
				}
				super.handleMessage(msg);
			}
		};
		theAct = act;
		onViewTagEvents = new CtActEnvHelper.CtEnvViewEvents();
		// A plain click runs the view's command unless canViewClick refuses it, which is where the
		// click-delay interval set by setClickDelayTime applies.
		onViewTagEvents.clickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!CtActEnvHelper.canViewClick(v)) return;
				doViewClicked(v);
			}
		};
		onViewTagEvents.editorActionListener = new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
				// The editor action clicks the view named in the "edit_target_view" tag. The name
				// is spec-expanded against this view's data map first, so it may be computed.
				String clickView = CtActEnvHelper.getTagItemValue(v,"edit_target_view");
				if(clickView != null && clickView.length()>0)
				{
					Map<String, Object> dmap = CtActEnvHelper.getDataMapOfView(v);
					clickView = CtActEnvHelper.checkSpecValue(theAct, clickView, theAct.ctDataLoader, dmap);
					View view = CtActEnvHelper.findActSubviewOfCtName(theAct, v, clickView);
					if (view != null)
						doViewClicked(view);
				}
				// Returning false leaves the action unconsumed, so the default IME handling still
				// happens.
				return false;
			}
		};
		onViewTagEvents.focusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String clickView;
				// Losing focus clicks the "onexit_target_view" tag target and gaining focus clicks
				// the "onenter_target_view" one. Each is resolved the same way as the editor
				// target.
				if(hasFocus==false)
					clickView = CtActEnvHelper.getTagItemValue(v,"onexit_target_view");
				else
					clickView = CtActEnvHelper.getTagItemValue(v,"onenter_target_view");
				if(clickView != null && clickView.length()>0)
				{
					Map<String, Object> dmap = CtActEnvHelper.getDataMapOfView(v);
					clickView = CtActEnvHelper.checkSpecValue(theAct, clickView, theAct.ctDataLoader, dmap);
					View view = CtActEnvHelper.findActSubviewOfCtName(theAct, v, clickView);
					if (view != null)
						doViewClicked(view);
				}
			}
		};
	}
	/**
	 * Single funnel for every programmatic click in this helper, including tags, dialogs,
	 * repeaters and commands.
	 */
	public void doViewClicked(View v)
	{
		theAct.doViewClick(v);
	}

	/**
	 * Runs a command block. After trimming, a block that contains newlines is run line by line in
	 * order, and a CtRuntimeCancelException stops the remaining lines.
	 */
	public void doExecUrl(final View v, String url)
	{
		if(url==null) return;
		try{
			url = url.trim();
			if(url.indexOf('\n')>0){
				final String allUrl = url;
				String [] arrUrls = allUrl.split("\n");
				for(String sUrl:arrUrls){
					doExecUrlEx(v, sUrl);
				}
				return;
			}
			doExecUrlEx(v, url);
		}
		catch(CtRuntimeCancelException cex)
		{
			// A cancel whose message is "ABORT" ends the block silently; any other message is
			// reported in an error dialog showing the whole block.
			if("ABORT".equals(cex.getMessage())) return;
			cex.printStackTrace();
			UserApp.showMessage(theAct, UserApp.getResString("ba_msg_error"), UserApp.getResStringFmt("ba_appurl_exec_url_error", "执行URL出错 - %s ：%s", url,cex.getMessage()));
		}
	}
	/**
	 * Runs one command line. The order is fixed: substitution, the activity hook, watch handling,
	 * guards (login, required views, confirm, tip, condition), history, then prefix dispatch. A
	 * guard that opens a dialog returns and re-enters this method from the dialog's OK button.
	 */
	protected void doExecUrlEx(final View v,String exurl)
	{
		if(exurl==null) return;
		exurl = exurl.trim();
		if(exurl.length()==0) return;
		//不处理ImgURL
		if(exurl.startsWith("imgurl=")) return;
		// Data map of the source view; it is the context for substitution and for the set*value
		// commands below.
		Map<String, Object> dmap = CtActEnvHelper.getDataMapOfView(v);
		// Expanded form of the line. The activity's doExecUrl sees it first and can claim it by
		// returning true.
		String url = theAct.ctDataLoader.checkSpecValueEx(exurl, dmap, true);
		//如果子类要自己处理某些url则可以改写此doExecUrl方法
		if(theAct.doExecUrl(v,url)) return;
		// Watch commands read the unexpanded line so the expression text itself is stored for
		// later re-evaluation. "expr" adds a watch and "unexpr" removes one, and both may appear
		// together.
		if(exurl.startsWith("cmd://watch/")){
			String expr = NetUtil.getUrlParamValue(exurl, "expr");
			if(expr != null && expr.length()>0)
				exprWatcher.addWatch(expr);
			expr = NetUtil.getUrlParamValue(exurl, "unexpr");
			if(expr != null && expr.length()>0)
				exprWatcher.removeWatch(expr);
			return;
		}
		if(url==null || url.length()==0) return;
		// Lines that the expansion emptied, or that hasUrlCmd rejects, end here without effect.
		if(!CtActEnvHelper.hasUrlCmd(url)) return;
		//检查是否需要登录
		if(url.startsWith("cmd://"))
		{
			String s = NetUtil.getUrlParamValue(url, "checkLogin");
			if(s != null && s.length()>0){
				if(!UserApp.curApp().isLoggedIn()){
					AppUrlManager.showLoginForm(theAct, null, s);
					return;
				}
			}
		}
		// Every required view listed in cv_checkviews must be filled; checkViewValues has already
		// shown a toast when it returns false.
		if(!checkViewValues(NetUtil.getUrlParamValue(url, "cv_checkviews")))
			return;
		
		// cv_confirm shows its text, with "#13" turned into line breaks. Cancel drops the command
		// and OK runs it again.
		String s = NetUtil.getUrlParamValue(url, "cv_confirm");
		if(s != null && s.length()>0)
		{
			// The re-run line has cv_confirm removed, so the second pass skips this dialog and
			// proceeds to the later guards.
			final String burl = NetUtil.removeOneUrlParam(url, "cv_confirm");
			AlertDialog.Builder builder = UserApp.createAlertDlgBuilder(theAct);
			builder.setMessage(s.replaceAll("#13", "\n"));
			builder.setPositiveButton(UserApp.getResString("ba_btn_ok"), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface arg0, int arg1)						
				{
					UserApp.hideDialog(arg0);
					doExecUrlEx(v,burl);
				}
			});
			builder.setNegativeButton(UserApp.getResString("ba_btn_cancel"), null);		
			UserApp.showDialog(builder.create());
			return;
		}		
		// cv_tip works like cv_confirm but offers only OK, so the command continues only through
		// that button.
		s = NetUtil.getUrlParamValue(url, "cv_tip");
		if(s != null && s.length()>0)
		{
			final String burl = NetUtil.removeOneUrlParam(url, "cv_tip");
			AlertDialog.Builder builder = UserApp.createAlertDlgBuilder(theAct);
			builder.setMessage(s.replaceAll("#13", "\n"));
			builder.setPositiveButton(UserApp.getResString("ba_btn_ok"), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface arg0, int arg1)						
				{
					UserApp.hideDialog(arg0);
					doExecUrlEx(v,burl);
				}
			});
			UserApp.showDialog(builder.create());
			return;
		}		

		// cv_execwhen is trimmed and evaluated; a false result skips the command silently, and an
		// absent parameter runs it.
		s = NetUtil.getUrlParamValue(url, "cv_execwhen");
		if(s != null && !CtAcExprHelper.evalExpr(CtActEnvHelper.trimExprVal(s)))
		{
			return;
		}
		// cv_addtohistory=1 records history before the command runs, so returning leads back to
		// the state before it.
		if("1".equals(NetUtil.getUrlParamValue(url, "cv_addtohistory")))
		{
			theAct.addToHistory();
		}
		// Shows msg (required, or nothing happens) with an optional title; OK clicks
		// clickTargetView if it names an existing view.
		if(url.startsWith("cmd://alert/"))
		{
			s = NetUtil.getUrlParamValue(url, "msg");
			String title = NetUtil.getUrlParamValue(url, "title");
			if(s != null && s.length()>0)
			{
				s = s.replaceAll("#13","\n");
				AlertDialog.Builder builder = UserApp.createAlertDlgBuilder(theAct);				
				if(title!=null && title.length()>0){					
					builder.setTitle(title);
				}
				builder.setMessage(s);
				String clickTargetView = NetUtil.getUrlParamValue(url, "clickTargetView");				
				// The click target is looked up once, when the dialog is built, not when OK is
				// pressed.
				final View clickView = CtActEnvHelper.findActSubviewOfCtName(theAct, v, clickTargetView);
				builder.setPositiveButton(UserApp.getResString("ba_btn_ok"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)						
					{
						UserApp.hideDialog(arg0);
						if(clickView != null)
							doViewClicked(clickView);
					}
				});
				UserApp.showDialog(builder.create());
			}
			return;
		}
		if(url.startsWith("cmd://clearhistory/"))
		{
			theAct.ctDataLoaderStack.clear();
			return;
		}
		if(url.startsWith("cmd://return/"))
		{
			// With nothing stacked, return closes the activity; otherwise checkReturn restores the
			// previous loader.
			if(theAct.ctDataLoaderStack.size()==0){
				theAct.finishAct();
				return;
			}
			checkReturn();
			return;
		}
		if(url.startsWith("cmd://refresh/"))
		{
			theAct.loadData(true);
			return;
		}
		if(url.startsWith("cmd://reload/"))
		{
			// Rebuilds the loader's extraParams. An explicit extraParams parameter replaces the
			// stored value, and each addparam and addparam_* parameter is appended. Example:
			// stored "a=1" plus addparam=x becomes "a=1&addparam=x".
			String s2 = NetUtil.getUrlParamValue(url, "extraParams");
			if(s2 == null) s2 = theAct.ctDataLoader.extraParams;
			String params = "?"+((s2==null)?"":s2);
			String bUrl = NetUtil.removeOneUrlParam(url,"extraParams");
			s2 = NetUtil.getUrlParamValue(bUrl, "addparam");
			// Every repeated addparam is taken in turn by reading the first one and then removing
			// it, until none remain.
			while(s2 != null){
				if(params.length()>0)
					params += "&";
				params += "addparam="+s2;
				bUrl = NetUtil.removeOneUrlParam(bUrl,"addparam");
				s2 = NetUtil.getUrlParamValue(bUrl, "addparam");
			}
			//添加带 addparam_ 前缀的参数
			Map<String, Object> map = NetUtil.getUrlParamMap(bUrl);
			// Keys that start with "addparam_", in any letter case, are merged with
			// setUrlParamValue rather than simply appended.
			for(String key:map.keySet()){
				if(key.toLowerCase().startsWith("addparam_")){
					if(params.length()>0)
						params += "&";
					params = NetUtil.setUrlParamValue(params, key, TypeUtil.ObjectToString(map.get(key)));
				}
			}
			
			// Drops the leading "?" used while building. An empty result leaves the stored
			// extraParams unchanged.
			if(params.length()>0) params=params.substring(1);
			if(params.length()>0){
				theAct.ctDataLoader.extraParams = params;
			}
			// refresh=1 forces a reload; otherwise loadData(false) is called.
			if("1".equals(NetUtil.getUrlParamValue(bUrl, "refresh")))
				theAct.loadData(true);
			else
				theAct.loadData(false);
			return;
		}
		if(url.startsWith("cmd://refreshview/"))
		{
			theAct.refreshCtView();
			return;
		}
		if(url.startsWith("cmd://setview/"))
		{
			// View edits are delegated; onViewTagEvents goes along so changed views keep the
			// helper's listeners.
			CtActEnvHelper.execSetViewCmd(theAct, v, url, theAct.ctDataLoader, dmap, onViewTagEvents);
			return;
		}
		if(url.startsWith("cmd://clickview/"))
		{
			String viewid = NetUtil.getUrlParamValue(url, "id");
			if(viewid != null && viewid.length()>0)
			{
				View view = CtActEnvHelper.findActSubviewOfCtName(theAct, v, viewid);
				if(view != null)
					doViewClicked(view);
			}
			return;
		}
		// The four set*value commands take the expanded line and write into, in order: the view's
		// own data map, the loader's main dataMap, its paraMap, and the application-wide parameter
		// map.
		if(url.startsWith("cmd://setmapvalue/"))
		{
			CtActEnvHelper.execSetMapCmd(theAct, v, url, theAct.ctDataLoader, dmap, dmap, false);
			return;
		}
		if(url.startsWith("cmd://setmainvalue/"))
		{
			CtActEnvHelper.execSetMapCmd(theAct, v, url, theAct.ctDataLoader, dmap, theAct.ctDataLoader.dataMap, false);
			return;
		}
		if(url.startsWith("cmd://setparamvalue/"))
		{
			CtActEnvHelper.execSetMapCmd(theAct, v, url, theAct.ctDataLoader, dmap, theAct.ctDataLoader.paraMap, false);
			return;
		}
		if(url.startsWith("cmd://setgparamvalue/"))
		{
			CtActEnvHelper.execSetMapCmd(theAct, v, url, theAct.ctDataLoader, dmap, UserApp.curApp().getGParamMap(), false);
			return;
		}
		if(url.startsWith("cmd://setshareprefvalue/"))
		{
			CtActEnvHelper.execSetSharePrefCmd(theAct, v, url, theAct.ctDataLoader, dmap);
			return;
		}

		// The *oval variants write to the same four maps but pass the line before substitution,
		// with the last flag true.
		if(url.startsWith("cmd://setmapoval/"))
		{
			CtActEnvHelper.execSetMapCmd(theAct, v, exurl, theAct.ctDataLoader, dmap, dmap, true);
			return;
		}
		if(url.startsWith("cmd://setmainoval/"))
		{
			CtActEnvHelper.execSetMapCmd(theAct, v, exurl, theAct.ctDataLoader, dmap, theAct.ctDataLoader.dataMap, true);
			return;
		}
		if(url.startsWith("cmd://setparamoval/"))
		{
			CtActEnvHelper.execSetMapCmd(theAct, v, exurl, theAct.ctDataLoader, dmap, theAct.ctDataLoader.paraMap, true);
			return;
		}
		if(url.startsWith("cmd://setgparamoval/"))
		{
			CtActEnvHelper.execSetMapCmd(theAct, v, exurl, theAct.ctDataLoader, dmap, UserApp.curApp().getGParamMap(), true);
			return;
		}

		if(url.startsWith("cmd://selectitem/"))
		{
			doExecSelectItem(v,url);
			return;
		}
		if(url.startsWith("cmd://sort/"))
		{
			//cmd://sort/?list=sortlist&field=info_date&order=desc
			String sortName = NetUtil.getUrlParamValue(url, "list");
			String fieldName = NetUtil.getUrlParamValue(url, "field");
			String order = NetUtil.getUrlParamValue(url, "order");
			
			if(("desc".equals(order) || "asc".equals(order)) && sortName != null && fieldName != null)
			{
				Map<String, Object> parentMap = theAct.ctDataLoader.getCurrentDataMap();
				Object oml = parentMap.get(sortName);
				// The list is looked up under its name, then under "DataBand_" plus the name when
				// the plain key holds null.
				if(oml == null && parentMap.containsKey("DataBand_"+sortName)) oml = parentMap.get("DataBand_"+sortName);
				List<Map<String, Object>> tmpList = TypeUtil.CastToList_SO(oml);
				if(tmpList != null)
				{
					// Sorts the stored list in place, so any adapter backed by this same list sees
					// the new order.
					MapComparator.sort(tmpList, fieldName, false, "asc".equals(order));
					// The list view to redraw is named by listview, or by list when listview is
					// absent; only an ArrayAdapter is notified.
					sortName = NetUtil.getUrlParamValue(url, "listview");
					if(sortName==null || sortName.length()==0)
						sortName = NetUtil.getUrlParamValue(url, "list");
					int nRes = theAct.ctDataLoader.getFieldViewId(sortName);
					View vlview = theAct.findViewById(nRes);
					if(vlview instanceof ListView)
					{
						ListAdapter a = ((ListView) vlview).getAdapter();
						if(a instanceof ArrayAdapter<?>)
						{
							((ArrayAdapter<?>) a).notifyDataSetChanged();
						}
					}
				}
			}
		}
		
		// Opens a new CV data set in place of the current one. Parameters come from the URL, and
		// postfields become POST values.
		if(url.startsWith("cmd://cvpost/"))
		{
			//从URL中获取到所有参数
			Map<String, String> cvParms = TypeUtil.CastToMap_SS(NetUtil.getUrlParamMap(url));
			String postExpr = cvParms.get("postfields");
			//sp_test,postfields=par1:${$.targetfield}&par2:123
			Map<String, Object> cvMap = new HashMap<String, Object>();
			// Either flag seeds the POST values from the current loader's previous ones; the
			// postfields entries then override matching keys.
			if(("1".equals(cvParms.get("useCurCvHelper")) || "1".equals(cvParms.get("usePrevPostFields")))
					&& theAct.ctDataLoader.postParams!=null){
				cvMap.putAll(theAct.ctDataLoader.postParams);
			}
			cvMap = getCvPostMap(cvMap, postExpr);
			// Unless useCurCvHelper=1, the current loader keeps a snapshot of the UI values and is
			// pushed onto the stack before a fresh CvDataLoader takes over; checkReturn pops it
			// and restores the snapshot.
			if(!"1".equals(cvParms.get("useCurCvHelper"))){
				Map<String, Object> uiValMap = new HashMap<String, Object>();
				CtActEnvHelper.saveUiValueMap(theAct, theAct.getRootView(), uiValMap);
				theAct.ctDataLoader.uiValMap = uiValMap.size()==0?null:uiValMap;
				theAct.ctDataLoaderStack.add(theAct.ctDataLoader);
				CtDataLoader loader = new CvDataLoader();
				theAct.setCtDataLoader(loader);
			}
			// Parameters go to whichever loader is now current, the new one or, with
			// useCurCvHelper=1, the existing one.
			theAct.ctDataLoader.initLoaderParams(theAct,cvParms);
			boolean forceRefresh = "1".equals(cvParms.get("forceRefresh"));
			// Any POST values force a refresh, whatever forceRefresh says.
			if(cvMap.size()>0){
				theAct.ctDataLoader.postParams = cvMap;
				forceRefresh = true;
			}
			theAct.loadData(forceRefresh);
			
			return;
		}
		// Loads a CV data set beside the current page without replacing its loader; see addCvData.
		if(url.startsWith("cmd://cvadd/"))
		{
			//从URL中获取到所有参数
			Map<String, String> cvParms = TypeUtil.CastToMap_SS(NetUtil.getUrlParamMap(url));
			addCvData(v,cvParms);
			return;
		}
		// Only a current CvDataLoader can raise a cell click. Its ids fill cvId and itemId unless
		// the URL gives them, and the result lands under "CellClick_Res".
		if(url.startsWith("cmd://cvcellclick/"))
		{
			if(theAct.ctDataLoader instanceof CvDataLoader){
				CvDataLoader cvLoader = (CvDataLoader)theAct.ctDataLoader;
				Map<String, String> cvParms = TypeUtil.CastToMap_SS(NetUtil.getUrlParamMap(url));
				if(!cvParms.containsKey("cvId")) cvParms.put("cvId",Integer.toString(cvLoader.dataId));
				if(!cvParms.containsKey("itemId")) cvParms.put("itemId",Integer.toString(cvLoader.itemId));
				cvParms.put("ctAction", "CellClick");
				cvParms.put("targetMapName", "CellClick_Res");
				
				addCvData(v,cvParms);
			}
			return;
		}
		// Repeaters that click a view every "delay" milliseconds; see doExecThreadAdd and
		// doExecThreadStop.
		if(url.startsWith("cmd://addthread/"))
		{
			doExecThreadAdd(v,url);
			return;
		}
		if(url.startsWith("cmd://stopthread/"))
		{
			doExecThreadStop(v,url);
			return;
		}
		// Any line that matched no prefix above is handed to the general URL navigator with its
		// expanded text.
		AppUrlManager.gotoURL(theAct, v, url);
	}
	

	/**
	 * Pops the most recent stacked loader back into the activity, then redraws. Without a stacked
	 * loader it does nothing.
	 */
	public void checkReturn(){
		if(theAct.ctDataLoaderStack.size()==0) return;
		CtDataLoader loader = theAct.ctDataLoaderStack.remove(theAct.ctDataLoaderStack.size()-1);
		theAct.setCtDataLoader(loader);
		theAct.refreshCtView();
		// UI values saved when the loader was pushed are applied after refreshCtView, so they are
		// the last values written to the views.
		if(theAct.ctDataLoader.uiValMap!=null){
			CtActEnvHelper.restoreUiValueMap(theAct, theAct.getRootView(), theAct.ctDataLoader.uiValMap);
		}
	}
	/**
	 * Fetches a CV data set with a side loader and stores its dataMap in the current loader's
	 * dataMap, then optionally clicks clickTargetView. The current page and the stack are not
	 * changed.
	 */
	private void addCvData(final View v,Map<String, String> cvParms) {
		String postExpr = cvParms.get("postfields");
		//sp_test,postfields=par1:${$.targetfield}&par2:123
		Map<String, Object> cvMap = new HashMap<String, Object>();
		if("1".equals(cvParms.get("usePrevPostFields")) && theAct.ctDataLoader.postParams!=null){
			cvMap.putAll(theAct.ctDataLoader.postParams);
		}
		cvMap = getCvPostMap(cvMap, postExpr);
		final CvDataLoader cvLoader = new CvDataLoader();
		cvLoader.initLoaderParams(theAct,cvParms);
		boolean forceRefresh = "1".equals(cvParms.get("forceRefresh"));
		if(cvMap.size()>0){
			cvLoader.postParams = cvMap;
			forceRefresh = true;
		}
		// The key defaults to "CV_ADD_MAP_" plus the loader's dataId, e.g. dataId 12 gives
		// "CV_ADD_MAP_12".
		String mapName = cvParms.get("targetMapName");
		if(mapName==null || mapName.length()==0){
			mapName = "CV_ADD_MAP_"+Integer.toString(cvLoader.dataId);
		}
		final String clickTargetView = cvParms.get("clickTargetView");
		// Without a forced refresh, a cache hit stores the data and clicks the target at once,
		// with no load callbacks involved.
		if(!forceRefresh){
			if(cvLoader.tryLoadFromCache()){
				theAct.ctDataLoader.dataMap.put(mapName,cvLoader.dataMap);
				if(clickTargetView !=null && clickTargetView.length()>0){
					View view = CtActEnvHelper.findActSubviewOfCtName(theAct, v, clickTargetView);
					if (view != null){
						doViewClicked(view);
					}
				}
				return;
			}
		}
		
		final String finalMapName = mapName;
		// For a real load the merge and click happen in onDataLoaded. Errors that showLoginError
		// does not handle are shown in a dialog with a single OK button.
		cvLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent(){
			@Override
			public void afterFetchData() {
			}
			@Override
			public void onDataCanceled() {
			}
			@Override
			public void onDataError(String errMsg) {
				if(AppUrlManager.showLoginError(theAct, errMsg))
					return;
				AlertDialog.Builder builder = UserApp.createAlertDlgBuilder(theAct);
				builder.setTitle(UserApp.getResString("ba_msg_error"));
				builder.setMessage(errMsg);
				builder.setPositiveButton(UserApp.getResString("ba_btn_ok"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)						
					{
						UserApp.hideDialog(arg0);
					}
				});
				UserApp.showDialog(builder.create());
				
			}
			@Override
			public void onDataLoaded(CtDataLoader loader) {
				theAct.ctDataLoader.dataMap.put(finalMapName,cvLoader.dataMap);
				if(clickTargetView !=null && clickTargetView.length()>0){
					View view = CtActEnvHelper.findActSubviewOfCtName(theAct, v, clickTargetView);
					if (view != null){
						doViewClicked(view);
					}
				}
			}
		});
		// Forced loads call refreshData; others call loadData.
		if(forceRefresh) cvLoader.refreshData();
		else cvLoader.loadData();
	}
	/**
	 * Parses "key=value" or "key:value" entries separated by commas into cvMap, creating the map
	 * when null. Entries without a separator are skipped, and values cannot contain commas.
	 */
	public Map<String, Object> getCvPostMap(Map<String, Object> cvMap,String postExpr){
		if(cvMap == null)
			cvMap = new HashMap<String, Object>();
		// The string shrinks by one entry per pass and becomes null after the last one, which ends
		// the loop.
		while(postExpr != null && postExpr.length()>0 && !"".equals(postExpr))
		{
			String pm=null;
			int t = postExpr.indexOf(',');
			if(t>=0)
			{
				pm = postExpr.substring(0,t);
				postExpr = postExpr.substring(t+1);
			}
			else
			{
				pm = postExpr;
				postExpr = null;
			}
			// '=' is searched first, so "a:b=c" splits at '=' into key "a:b" and value "c".
			t = pm.indexOf('=');
			if(t<0) t = pm.indexOf(':');
			if(t>=0)
			{
				String k = pm.substring(0,t);
				String v = pm.substring(t+1);
				// Each value is tried as an expression. Example: "par1:$.targetfield,par2:123"
				// evaluates "${$.targetfield}" for par1; for par2, if "${123}" comes back
				// unchanged, the literal "123" is kept.
				String s1 = "${"+v+"}";
				String s2 = CtActEnvHelper.checkSpecValue(theAct, s1, theAct.ctDataLoader, null);
				if(!s1.equals(s2))
					v = s2;
				cvMap.put(k,v);
			}
		}
		return cvMap;
	}
	/**
	 * Checks comma-separated "viewName=caption" entries and stops at the first empty view with a
	 * toast and false. A null or empty list passes.
	 */
	public boolean checkViewValues(String chks){
		while(chks != null && chks.length()>0 && !"".equals(chks))
		{
			String pm=null;
			int t = chks.indexOf(',');
			if(t>=0)
			{
				pm = chks.substring(0,t);
				chks = chks.substring(t+1);
			}
			else
			{
				pm = chks;
				chks = null;
			}
			t = pm.indexOf('=');
			if(t<0) t = pm.indexOf(':');
			if(t>=0)
			{
				String k = pm.substring(0,t);
				String v = pm.substring(t+1);
				// The view's current value is read through the expression "${VIEW[name]}".
				String s1 = "${VIEW["+k+"]}";
				String s2 = CtActEnvHelper.checkSpecValue(theAct, s1, theAct.ctDataLoader, null);
				// A caption with no leading "[" is required and is named in the standard "please
				// fill in" toast. Bracket prefixes other than the two below skip the check.
				if(!v.startsWith("["))
				{
					if(s2 == null || s2.length()==0){
						UserApp.showToast(theAct, UserApp.getResStringFmt("ba_ctact_field_not_nullable", "请填写%s的内容",v));
						return false;
					}
				}
				else if(v.startsWith("[NOTNULL]"))
				{
					if(s2 == null || s2.length()==0){
						// "[NOTNULL]" followed by a caption behaves like a plain caption.
						String caption = v.substring("[NOTNULL]".length());
						UserApp.showToast(theAct, UserApp.getResStringFmt("ba_ctact_field_not_nullable", "请填写%s的内容",caption));
						return false;
					}
				}
				else if(v.startsWith("[NOTNULL_MSG]"))
				{
					// "[NOTNULL_MSG]" followed by text shows that text itself as the toast.
					if(s2 == null || s2.length()==0){
						String caption = v.substring("[NOTNULL_MSG]".length());
						UserApp.showToast(theAct, caption);
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Shows a pick list and writes the choice back. Items come from an inline "{...}" literal or
	 * from a named list in the current data map. Choosing an item updates the source view's
	 * item_value tag, an optional target view, an optional paraMap entry and an optional follow-up
	 * click.
	 */
	protected void doExecSelectItem(final View v, String exurl)
	{
		String s = NetUtil.getUrlParamValue(exurl, "itemlist");
		final String target = NetUtil.getUrlParamValue(exurl, "target"); 
		String textField = NetUtil.getUrlParamValue(exurl, "textfield");
		String valueField = NetUtil.getUrlParamValue(exurl, "valuefield");
		String imageField = NetUtil.getUrlParamValue(exurl, "imagefield");
		String needTrim = NetUtil.getUrlParamValue(exurl, "needtrim");//是否去首尾空格(是为1,否为0)
		boolean isNeedTrim = false;
		// Only "1" enables trimming of labels and values.
		if(needTrim != null && needTrim.equals("1"))
		{
			isNeedTrim = true;
		}
		
		String backGroundResource = NetUtil.getUrlParamValue(exurl, "backGroundResource");
		int resourceint = 0;
		
		String setValue = NetUtil.getUrlParamValue(exurl, "setvalue");
		
		List<Map<String, Object>> listDataMap = null;
		if(s != null && s.length()>0)
		{
			
			// Literal entries are "value=text" (':' also accepted), or plain "text". With an
			// imagefield, the form is "value=text:imagepath".
			if(s.startsWith("{") && s.endsWith("}"))
			{//如果是 { 取消=1, 设置=2, 删除=3, 初始化=4}
				listDataMap = new ArrayList<Map<String,Object>>();
				s = s.substring(1,s.length()-1);
				// Rows keep their text under "TEXT"; the value field stays "TEXT" unless some
				// entry carries a value part.
				valueField = "TEXT";
				while(s != null && !"".equals(s))
				{
					String pm=null;
					int t = s.indexOf(',');
					if(t>=0)
					{
						pm = s.substring(0,t);
						s = s.substring(t+1);
					}
					else
					{
						pm = s;
						s = null;
					}
					String tmpString = "";
					String imagepath = "";
					
					// With images, a second ':' after the separator splits off the image path,
					// e.g. "a=Edit:0x10" gives VALUE "a", TEXT "Edit" and image "0x10".
					if(imageField!=null && !imageField.equals(""))
					{
						t = pm.indexOf('=');
						if(t<0) t = pm.indexOf(':');
						if(t>=0)
						{
							tmpString = pm.substring(0,t);
							String tmpvalue = pm.substring(t+1);
							pm = tmpvalue;
							int s2 = tmpvalue.indexOf(':');
							if(s2>=0)
							{
								imagepath = tmpvalue.substring(s2+1);
								pm = tmpvalue.substring(0,s2);
							}
						}
					}
					else
					{
						t = pm.indexOf('=');
						if(t<0) t = pm.indexOf(':');
						if(t>=0)
						{
							tmpString = pm.substring(0,t);
							pm = pm.substring(t+1);
						}
					}
					
					Map<String, Object> map = new HashMap<String, Object>();
				
					if(isNeedTrim)
					{
						if(pm != null)
						{
							map.put("TEXT", pm.trim());
						}
						else
						{
							map.put("TEXT", pm);
						}
					}
					else
					{
						map.put("TEXT", pm);
					}
					
					if(imagepath != null && !imagepath.equals(""))
					{
						map.put(imageField,imagepath);
					}
					
					// Once any entry has a value part, the value field becomes "VALUE" for the
					// whole list, so plain entries in the same list have no value.
					if(t>=0)
					{
						if(isNeedTrim)
						{
							if(tmpString != null)
							{
								map.put("VALUE", tmpString.trim());
							}
							else
							{
								map.put("VALUE", tmpString);
							}
						}
						else
						{
							map.put("VALUE", tmpString);
						}
						
						valueField = "VALUE";
					}
					// With trimming, entries whose value and text are both blank, such as the
					// space in "{a=1, }", are dropped.
					if(isNeedTrim)
					{
						if((tmpString==null || tmpString.trim().equals("")) &&(pm==null || pm.trim().equals("")))
						{
							continue;
						}
					}
					listDataMap.add(map);
				}
				textField = "TEXT";
			}
			else
			{//否则为表达式或变量名
				// Named lists are looked up under the name, then "DROPDOWNSQL_"+name, then
				// "DataBand_"+name, and finally through GetMapPropertyInfo, preferring its
				// RESULT_LIST over RESULT_MAP[RESULT_KEY].
				Map<String, Object> dmap = theAct.ctDataLoader.getCurrentDataMap();
				listDataMap = TypeUtil.CastToList_SO(dmap.get(s));
				if(listDataMap==null)
					listDataMap = TypeUtil.CastToList_SO(dmap.get("DROPDOWNSQL_"+s));
				if(listDataMap==null)
					listDataMap = TypeUtil.CastToList_SO(dmap.get("DataBand_"+s));
				if(listDataMap==null){
					Map<String, Object> sqInfo = CtActEnvHelper.GetMapPropertyInfo(dmap, s);
					if(sqInfo != null){
						String sqlKey = (String)sqInfo.get("RESULT_KEY");
						List<Object> oml = (List<Object>)sqInfo.get("RESULT_LIST"); 
						Map<String, Object> om = (Map<String, Object>)sqInfo.get("RESULT_MAP");
						if(oml != null){
							listDataMap = TypeUtil.CastToList_SO(oml);
						}else if(om != null){
							Object ml = om.get(sqlKey);
							if(ml instanceof List<?>)
								listDataMap = TypeUtil.CastToList_SO(ml);
						}
					}
				}
			}
		}
		// An empty or unresolved list falls through to the emptyHint toast at the end.
		if(listDataMap != null && listDataMap.size()!=0)
		{
			if(textField==null || textField.length()==0)
				textField = "TEXT";
			// Without a given value field, the first row decides: "VALUE" if it has that key,
			// otherwise the text field.
			if(valueField==null || valueField.length()==0)
			{
				if(listDataMap.get(0).containsKey("VALUE"))
					valueField = "VALUE";
				else
					valueField = textField;
			}
			//检查是否有当前项
			String tag = CtActEnvHelper.getTagItemValue(v, "item_value");
			// The view's stored item_value, expanded, decides which item is preselected.
			String dv = CtActEnvHelper.checkSpecValue(theAct, tag, theAct.ctDataLoader, null);
			if(dv==null) dv="";
			int idx = -1;
			final String[] labels = new String[listDataMap.size()];
			final String[] values = new String[listDataMap.size()];
			for(int i=0;i<listDataMap.size();i++)
			{
				Map<String, Object> d1 = listDataMap.get(i);
				labels[i] = TypeUtil.ObjectToString(d1.get(textField));
				// Missing labels and values get index-based placeholders, e.g. row 3 shows
				// "3:null" and has value "3", so every row can still be chosen.
				if(labels[i]==null) labels[i] = Integer.toString(i)+":null";
				values[i] = TypeUtil.ObjectToString(d1.get(valueField));
				if(values[i]==null) values[i] = Integer.toString(i);
				if(idx<0 && dv.equals(values[i])){
					idx = i;
				}
			}
			// Preselects the first row whose value matches, otherwise row 0.
			if(idx<0) idx=0;
			s = NetUtil.getUrlParamValue(exurl, "clickTargetView");	
			String title = NetUtil.getUrlParamValue(exurl,"title");
			String cancelButton = NetUtil.getUrlParamValue(exurl, "cancelButton");
			final String clickTargetView = s;
			final List<Map<String, Object>> fm = listDataMap;
			final String rm = NetUtil.getUrlParamValue(exurl, "result");
			// Handles a pick: it hides the dialog, then uses the chosen index for both arrays and
			// for the source list.
			DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UserApp.hideDialog(dialog);
					String value = values[which];
					String label = labels[which];
					if(rm != null && rm.length()>0)
					{
						// result stores the whole chosen row map in paraMap, not just its value.
						theAct.ctDataLoader.paraMap.put(rm, fm.get(which));
					}
					// Stored on the source view so the next opening preselects this item.
					CtActEnvHelper.setTagItemValue(v, "item_value",value);
					
					View targetV = null;
					if(target!=null && target.length()>0)
					{
						// target is resolved as an Android id, first as the plain name, then with
						// a "ct_field_" prefix; without target, the source view itself is used if
						// it shows text.
						int resid = AppUrlManager.getAndroidResourceIdOfURL("res://id/"+target);
						if(resid<=0)
							resid = AppUrlManager.getAndroidResourceIdOfURL("res://id/ct_field_"+target);
						if(resid>0)
							targetV = theAct.findViewById(resid);
					}
					else
					{
						if(v instanceof TextView || v instanceof EditText ||v instanceof Button)
							targetV = v;
					}
					if(targetV != null)
					{
						// setvalue=1 writes the value; otherwise the label is shown.
						if(setValue!=null && setValue.equals("1"))
						{
							CtActEnvHelper.setCtViewValue(theAct, targetV,null,value, theAct.ctDataLoader, null);
						}
						else
						{
							CtActEnvHelper.setCtViewValue(theAct, targetV,null,label, theAct.ctDataLoader, null);
						}
					}
					if(clickTargetView != null && clickTargetView.length()>0)
					{
						View clickView = CtActEnvHelper.findActSubviewOfCtName(theAct, v, clickTargetView);
						if(clickView != null)
							doViewClicked(clickView);
					}
				}
			};
			// Without an image field a standard list dialog is used, with radio buttons unless
			// hideRadioBox=1.
			if(imageField==null || imageField.equals(""))
			{
				AlertDialog.Builder builder = UserApp.createAlertDlgBuilder(theAct);				
				if(title!=null && title.length()>0){					
					builder.setTitle(title);
				}
				if(NetUtil.getUrlParamValue(exurl,"hideRadioBox")!=null && ((NetUtil.getUrlParamValue(exurl,"hideRadioBox")).equals("1")))
				{
					builder.setItems(labels, itemListener);
				}
				else
				{
					builder.setSingleChoiceItems(labels, idx, itemListener);
				}
				if(cancelButton!=null && cancelButton.length()>0){
					builder.setNegativeButton(cancelButton, null);
				}
				UserApp.showDialog(builder.create());
			}
			else//图标列表选择框
			{
				// The background accepts "0x" hex (e.g. "0x10" is 16), a number, or, when parsing
				// throws, a resource URL.
				if(backGroundResource!=null && !backGroundResource.equals(""))
				{
					try{
						if(backGroundResource.startsWith("0x"))
						{
							resourceint = Integer.parseInt(backGroundResource.substring(2, backGroundResource.length()), 16);
						}
						else
						{
							resourceint = TypeUtil.ObjectToInt(backGroundResource);
						}
						
					}catch(Throwable e)
					{
						resourceint = AppUrlManager.getAndroidResourceIdOfURL(backGroundResource);
					}
				}
				List<Map<String, Object>> mapdata = listDataMap;
				showSelect(theAct,title,textField,valueField,clickTargetView,imageField,mapdata,cancelButton,itemListener,resourceint);
			}
			return;
		}
		String msg = NetUtil.getUrlParamValue(exurl, "emptyHint");
		if(msg != null && msg.length()>0)
			UserApp.showToast(theAct, msg);
	}
	/**
	 * Builds one row per map with text, value and an image id, then shows them in a
	 * CtImageListAdapter dialog. A null title uses the default selector title; an empty one is
	 * kept as is.
	 */
	public void showSelect(Context context,String title,String textField,String valueField,final String clickTargetView,String imageField,List<Map<String, Object>> listdata,String cancelButton,DialogInterface.OnClickListener itemlistener,int resourceid)
	{
		List<CtImageListItem> datas = new ArrayList<CtImageListItem>();
		for(Map<String, Object> map:listdata)
		{
			CtImageListItem one ;
			one = new CtImageListItem();
			one.text = (String)map.get(textField);
			one.value = (String)map.get(valueField);
			int imgid = 0;
			String path = (String)map.get(imageField);
			try
			{
				// Image paths are parsed like the background: hex after "0x", a number, or a
				// resource URL when parsing throws.
				if(path.startsWith("0x"))
				{
					imgid = Integer.parseInt(path.substring(2, path.length()), 16);
				}
				else
				{
					imgid = TypeUtil.ObjectToInt(path);
				}
				
			}catch(Throwable e)
			{
				imgid = AppUrlManager.getAndroidResourceIdOfURL(path);
			}
			one.imgid = imgid;
			datas.add(one);
		}
		CtImageListAdapter listAdapter = new CtImageListAdapter((Activity) context,datas, resourceid);
		AlertDialog.Builder builder = UserApp.createAlertDlgBuilder(context);
		if(title==null)
		{
			builder.setTitle(UserApp.getResStringFmt("ba_ctact_selector_title", "请选择"));
		}
		else
		{
			builder.setTitle(title);
		}
		builder.setAdapter(listAdapter, itemlistener);
		if(cancelButton != null && cancelButton.length() > 0)
		{
			// The cancel button only closes the dialog; no follow-up click happens.
			builder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		}
		UserApp.showDialog(builder.create());
	}
	
	/**
	 * Polls the watches. On a change it runs the attached commands, or reloads without forcing
	 * when there are none, and returns true; it returns false when nothing changed.
	 */
	public boolean checkWatchExpr(){
		if(exprWatcher.isChanged()){
			String url = exprWatcher.getChangedCmds();
			if(url != null && url.length()>0){
				// Baseline values are refreshed before the commands run, so the change just
				// handled is not reported again.
				exprWatcher.refreshValues();
				doExecUrl(theAct.findViewById(android.R.id.content), url);
				return true;
			}
			exprWatcher.refreshValues();
			theAct.loadData(false);
			return true;
		}
		return false;
	}
	/**
	 * Starts a named repeater that clicks clickTargetView every "delay" milliseconds. delay must
	 * be an integer string, or Integer.parseInt throws.
	 */
	protected void doExecThreadAdd(View v, String exurl){
		int i=0;
		String name = NetUtil.getUrlParamValue(exurl, "name");
		String clickTargetView = NetUtil.getUrlParamValue(exurl, "clickTargetView");
		String delay = NetUtil.getUrlParamValue(exurl, "delay");
		// A name that is already running makes the call do nothing, so repeated add commands do
		// not stack repeaters.
		for(i=0;i<threads.size();i++){//判断线程是否存在
			if(threads.get(i).name.equals(name)){
				return;
			}
		}
		// A blanked slot, one whose name is "", is reused first, and its index becomes the message
		// code.
		for(i=0;i<threads.size();i++){
			CtThreadListItem ctl=threads.get(i);
			if(ctl.name.equals("")){//将空线程置换到ctl中
				ctl.name = name;
				ctl.delayMillis = Integer.parseInt(delay);
				ctl.clickview = clickTargetView;
				ctl.what = i;
				final CtThreadListItem item = ctl;
				// The new thread runs this once; handler.postDelayed then reschedules it on the
				// handler's looper, so later ticks no longer use that thread.
				item.runnable = new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = item.what;
						handler.sendMessage(msg);
						handler.postDelayed(this, item.delayMillis);
					}
				};
				ctl.view = v;
				ctl.thread = new Thread(ctl.runnable);
				ctl.startTick = System.currentTimeMillis();
				ctl.thread.start();
				return;
			}
		}
		// With no free slot the repeater is appended and its code is the new last index.
		CtThreadListItem ctl = new CtThreadListItem();
		ctl.name = name;
		ctl.delayMillis = Integer.parseInt(delay);
		ctl.clickview = clickTargetView;
		ctl.what = threads.size();
		threads.add(ctl);
		final CtThreadListItem item = ctl;
		item.runnable = new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = item.what;
				handler.sendMessage(msg);
				handler.postDelayed(this, item.delayMillis);
			}
		};
		ctl.view = v;
		ctl.thread = new Thread(ctl.runnable);
		ctl.startTick = System.currentTimeMillis();
		ctl.thread.start();
	}
	/**
	 * all=1 stops and discards every repeater; otherwise only the one whose name matches is
	 * stopped.
	 */
	protected void doExecThreadStop(View v, String exurl){
		String all = NetUtil.getUrlParamValue(exurl, "all");
		if(all != null && all.equals("1")){
			stopAllThread(true);
			return;
		}
		String name = NetUtil.getUrlParamValue(exurl, "name");
		for(int i=0;i<threads.size();i++){
			CtThreadListItem ctl = threads.get(i);
			if(ctl.name.equals(name)){
				if(this.handler != null && ctl.runnable != null) 
					this.handler.removeCallbacks(ctl.runnable);
				// Blanking the name frees the slot for reuse while keeping later indices stable.
				ctl.name = "";
				ctl.runnable = null;
				ctl.thread = null;
				return;
			}
		}
	}
	/**
	 * Removes each active repeater's pending ticks. With clearAll false, names are kept so
	 * resumeAllThread can restart them; with true, the list is emptied.
	 */
	public void stopAllThread(boolean clearAll){//停止全部
		for(int i=0;i<threads.size();i++){
			CtThreadListItem ctl = threads.get(i);
			if(!ctl.name.equals("")){//停止除已停止外的线程
				if(this.handler != null && ctl.runnable != null)
					this.handler.removeCallbacks(ctl.runnable);
				if(clearAll){
					ctl.name = "";
				}
				ctl.runnable = null;
				ctl.thread = null;
			}
		}
		if(clearAll){
			threads.clear();
		}
	}

	/**
	 * Restarts the named repeaters that have neither runnable nor thread, i.e. those paused by
	 * stopAllThread(false).
	 */
	public void resumeAllThread(){//开始全部线程
		for(int i=0;i<threads.size();i++){
			CtThreadListItem ctl = threads.get(i);
			// startTick and view keep their earlier values, so the *_STARTTICK entry still reports
			// the first start.
			if((!ctl.name.equals("")) && ctl.runnable==null && ctl.thread==null){
				//启动除已开始外的线程
				final CtThreadListItem item = ctl;
				item.runnable = new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = item.what;
						handler.sendMessage(msg);
						handler.postDelayed(this, item.delayMillis);
					}
				};
				ctl.thread = new Thread(ctl.runnable);
				ctl.thread.start();
			}
		}
		
	}
	
	/**
	 * Converts dp to pixels, rounding to the nearest pixel; at density 1.5, 15 dp gives 22.5 +
	 * 0.5, which is 23 px.
	 */
	public static int dip2px(Context context, float dipValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	/**
	 * Inverse conversion with the same rounding; at density 1.5, 45 px gives 30 dp.
	 */
	public static int px2dip(Context context, float pxValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * State of one repeater slot in threads.
	 */
	public static class CtThreadListItem{
		/**
		 * "" marks a stopped, reusable slot.
		 */
		public String name;
		public int delayMillis;
		public String clickview;
		public Runnable runnable;
		public Thread thread;
		/**
		 * Equals the slot's index in threads and is used as the Message code.
		 */
		public int what;
		/**
		 * Source view: its data map gets the tick values and it is the starting point for finding
		 * clickview.
		 */
		public View view;
		public long startTick;
	}
	
	/**
	 * One row of the image pick list.
	 */
	public static class CtImageListItem{
		public String text;
		public String value;
		public int imgid;
	}
	/**
	 * Renders image rows, using the given background when it is positive and the built-in default
	 * otherwise.
	 */
	public static class CtImageListAdapter extends ArrayAdapter<CtImageListItem> {
		private Activity activity;
		private List<CtImageListItem> resid_checked = null;
		//默认的列表项背景资源
		private int backGroundResource = 2130838015;
		/**
		 * The list is kept as given, so positions match the dialog's item indices.
		 */
		public CtImageListAdapter(Activity a, List<CtImageListItem> valueTextList,int backgroundResource) {
			super(a, 0, valueTextList);
			activity = a;
			resid_checked = valueTextList;
			if(backgroundResource>0)
				this.backGroundResource = backgroundResource;
		}

		/**
		 * Builds a fresh row on every call without reusing convertView: an image on the left and
		 * the text placed to its right.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CtImageListItem cItem = resid_checked.get(position);
			RelativeLayout layout = new RelativeLayout(activity);
			layout.setBackgroundResource(this.backGroundResource);
			ImageView image = new ImageView(activity);
			RelativeLayout.LayoutParams layoutImge = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutImge.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutImge.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutImge.leftMargin = CtActivityHelper.dip2px(activity, 10);
			layoutImge.topMargin=CtActivityHelper.dip2px(activity, 30);
			layoutImge.bottomMargin=CtActivityHelper.dip2px(activity, 30);
			image.setLayoutParams(layoutImge);
			image.setBackgroundResource(cItem.imgid);
			// The image's resource id also serves as its view id so the text can be laid out
			// RIGHT_OF it.
			image.setId(cItem.imgid);
			layout.addView(image,layoutImge);
			
			
			TextView tv = new TextView(activity);
			RelativeLayout.LayoutParams layouttext = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layouttext.addRule(RelativeLayout.RIGHT_OF,image.getId());
			layouttext.addRule(RelativeLayout.CENTER_VERTICAL);
			layouttext.leftMargin = CtActivityHelper.dip2px(activity, 10);
			tv.setLayoutParams(layouttext);
			tv.setTextColor(Color.parseColor("#000000"));
			tv.setTextSize(18);
			tv.setText(cItem.text);
			layout.addView(tv,layouttext);
			return layout;
		}
		

	}
	
	//设定按钮双击间隔
	public void setClickDelayTime(int delayStart){
		// Delegates the minimum interval between accepted clicks to CtActEnvHelper, whose check
		// the click listener applies.
		CtActEnvHelper.setClickDelayTime(delayStart);
	}
}
