package com.lorrazo.ba.ctact;

import android.content.Context;
import android.view.View;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CvDataLoader extends CtDataLoader {
	public static final String CV_CACHE_TABLENAME = "ctsys_cv";
	public static class CvDataOperationUrlParser implements AppUrlParserIntf {
		@Override
		public boolean isMyUrl(String aUrl) {
			if (aUrl.trim().startsWith("app://cvdata/"))
				return true;
			return false;
		}

		@Override
		public boolean gotoUrl(Context theCtx, String theAppUrl) {
			if (!isMyUrl(theAppUrl))
				return false;
			final CvDataLoader loader = new CvDataLoader();
			loader.initLoaderParamUrl(theCtx, theAppUrl);
			loader.setCtDataEvt(new OnCtDataEvent() {
				@Override
				public void onDataLoaded(CtDataLoader dataLoader) {
					AppUrlManager.returnURLResultData(loader.theCtx, null, loader.theAppUrl, null, loader.dataMap);
				}

				@Override
				public void onDataError(String msg) {
					AppUrlManager.returnURLResultData(loader.theCtx, null, loader.theAppUrl, null, new CtRuntimeException(msg));
				}

				@Override
				public void onDataCanceled() {
					AppUrlManager.returnURLResultData(loader.theCtx, null, loader.theAppUrl, null, new CtRuntimeCancelException());
				}

				@Override
				public void afterFetchData() {
				}
			});
			loader.theAppUrl = theAppUrl;
			loader.theCtx = theCtx;
			// Only refreshMode=1 calls loadData; a missing or other value calls loadDataEx(true).
			String refMode = NetUtil.getUrlParamValue(theAppUrl,"refreshMode");
			if (refMode == null || !"1".equals(refMode))
				loader.loadDataEx(true);
			else
				loader.loadData();
			return true;
		}

		@Override
		public String getUrlProtocol() {
			return "app://cvdata/";
		}

		@Override
		public String getDescribe() {
			return "执行CT视图的数据请求，传要请求的视图ID和参数条件执行后台加载";
		}

		@Override
		public String getParserName() {
			return "CvDataOperationUrlParser";
		}

		@Override
		public String getSampleUrl() {
			return "app://cvdata/?showProgress=Loading...&reqId=getcitylist&cacheExpireTime=SHORT&cvId=1234&itemId=5678";
		}
		
	}
	/**
	 * itemId starts at -1 until set by a load call, query parameters or a response.
	 */
	public int cvId = 0,itemId = -1;
	/**
	 * Null, "View" and "CellClick" allow cache use; any other action bypasses the cache.
	 */
	public String ctAction = null;
	public Map<String, Object> purviewMap = null;
	public CvDataLoader() {
		cacheTableName = CV_CACHE_TABLENAME;
	}
	@Override
	public void init(Context ctx, int dId) {
		super.init(ctx, dId);
		cvId = dId;
	}
	
	public String modifySession_Data = null;
	@Override
	public boolean tryLoadFromCache() {
		if (ctAction == null || ctAction.equals("View") || ctAction.equals("CellClick"))
			return super.tryLoadFromCache();
		else
			return false;
	}
	
	public static void removeCacheOfCvId(int cvId) {
		// Drops every cached entry of one view, e.g. cvId 42 clears type "cvId=42".
		removeCacheOfDataId(CV_CACHE_TABLENAME, getCvCacheType(cvId));
	}
	public static String getCvCacheType(int cvId) {
		return "cvId=" + Integer.toString(cvId);
	}
	
	public void loadData(int itemId_) {
		itemId = itemId_;
		loadData();
	}
	
	public void refreshData(int itemId_) {
		itemId = itemId_;
		refreshData();
	}

	@Override
	public JSONObject doGetCtNetJsonData() {
		queryingUrl = checkCtUrlSpecVal(getDataUrl());
		// query mode flags for the net cache: 5 normally, 3 when refreshing
		int qryMode = 5;
		if (refreshMode) qryMode = 3;
		long expireTm = cacheExpireTm;
		// For example ctAction "Save", or any non-empty postParams, forces expireTm to 0.
		if ((ctAction != null && !ctAction.equals("View") && !ctAction.equals("CellClick"))
				|| (postParams != null && postParams.size() > 0))
		{
			// actions and posted requests are not served from cache
			expireTm = 0;
		}
		return NetUtil.getUrlJsonDataEx(cacheTableName,getCvCacheType(cvId), queryingUrl, postParams
			, UserApp.curApp(), expireTm, qryMode);
	}
	
	@Override
	public void parseJsonData(JSONObject respObj) throws JSONException {
		// Every derived field is reset first so nothing from a previous response survives.
		dataMap.clear();
		paraMap = null;
		purviewMap = null;
		modifySession_Data = null;
		errorMessage = null;
		hashVal = getJSONString(respObj, "hash");
		dataName = getJSONString(respObj, "CV_CELLVIEWNAME");
		resultCode = getJSONString(respObj,"resultCode");
		modifySession_Data = getJSONString(respObj, "ModifySession_Data");
		// Metadata keys are removed before parseJsonMap so they do not appear in dataMap.
		respObj.remove("hash");
		respObj.remove("CV_CELLVIEWNAME");
		respObj.remove("resultCode");
		respObj.remove("ModifySession_Data");
		TypeUtil.parseJsonMap(respObj, dataMap);
		if (dataMap.containsKey("CV_PARAMMAP")) {
			paraMap = TypeUtil.CastToMap_SO(dataMap.get("CV_PARAMMAP"));
			dataMap.remove("CV_PARAMMAP");
		}
		// Only positive ids overwrite itemId; paraMap values below override those from dataMap.
		int tid = TypeUtil.ObjectToInt(dataMap.get("ID"));
		if (tid>0) itemId = tid;

		if (paraMap != null) {
			tid = TypeUtil.ObjectToInt(paraMap.get("CELLVIEWID"));
			if (tid>0) cvId = tid;
			String tStr = TypeUtil.ObjectToString(paraMap.get("CELLVIEWNAME"));
			if (tStr != null && tStr.length() > 0)
				dataName = tStr;
			tid = TypeUtil.ObjectToInt(paraMap.get("ID"));
			if (tid>0) itemId = tid;
		}
		addExtraParams(false);
		// Purviews are moved out of dataMap into purviewMap for checkPurviews.
		if (dataMap.containsKey("WF_PURVIEW")) {
			purviewMap = TypeUtil.CastToMap_SO(dataMap.get("WF_PURVIEW"));
			dataMap.remove("WF_PURVIEW");
		}
	}
	@Override
	public String getDataUrl() {
		// A loader-specific server URL takes precedence over the app's default view URL.
		String tUrl = baServerUrl != null && baServerUrl.length() > 0 ?
				getBaServerUrl() + UserApp.DEF_CVURL_HEADER : UserApp.getBaServerCvUrl();
		tUrl += "&cvId=" + Integer.toString(cvId);
		tUrl += "&itemId=" + Integer.toString(itemId);
		if (ctAction != null && ctAction.length() > 0)
			tUrl += "&ctAction=" + ctAction;
		// Each value is decoded and then re-encoded, so both raw and already encoded values end up
		// encoded once; empty pieces are dropped and pieces with no name before '=' are kept as
		// given, e.g. "a=1&&flag" becomes "&a=1&flag".
		String xParams = extraParams == null ? "":("" + extraParams);
		if (xParams.length() > 0) {
			xParams = checkSpecValueEx(xParams,null,true);
			String[] xpList = xParams.split("&");
			xParams = "";
			for (String s : xpList) {
				if (s.length() == 0) continue;
				int p = s.indexOf('=');
				if (p<=0) {
					xParams += "&" + s;
					continue;
				}
				String pn = s.substring(0,p);
				String pv = NetUtil.urlEncode(NetUtil.urlDecode(s.substring(p+1)));
				xParams += "&" + pn + "=" + pv;
			}
		}
		tUrl = checkCtUrlSpecVal(tUrl + xParams);
		// The verify code is derived from the URL built so far, so it must be appended last.
		if (needVerifyCode || "1".equals(NetUtil.getUrlParamValue(tUrl, "needVerifyCode")))
			tUrl += "&verifyCode=" + NetUtil.getEncryptKey(tUrl);
		return tUrl;
	}
	
	@Override
	public String getCurTitle() {
		// Title falls back from TITLE in dataMap to PARAM_WMCV_TITLE in paraMap and then to
		// dataName.
		String tt = dataMap!=null?((String)dataMap.get("TITLE")):null;
		if (tt==null || tt.length()==0) {
			if (paraMap!=null) 
				tt = (String)paraMap.get("PARAM_WMCV_TITLE");
		}
		return tt==null || tt.length()==0 ? dataName : tt;			
	}
	
	public void checkPurviews(View dlgView, Map<String, Object> tagMap) {
		// A purview of 0 or less hides the field view (GONE), any positive value shows it; fields
		// without a found view are skipped.
		if (dlgView==null || purviewMap == null || purviewMap.size() == 0) return;
		for (String fn : purviewMap.keySet()) {
			int vId = getFieldViewId(fn);
			View fv=null;
			if (vId>0) fv = dlgView.findViewById(vId);
			if (fv==null) continue;
			int pv = TypeUtil.ObjectToInt(purviewMap.get(fn));
			if (pv <= 0) 
				fv.setVisibility(View.GONE);
			else 
				fv.setVisibility(View.VISIBLE);
		}
		return;
	}
	
	@Override
	public void initLoaderParams(Context ctx, Map<String,String> qryParams) {
		String sCVID = qryParams.get("cvId");
		String sROWID = qryParams.get("itemId");
		int pCVID = TypeUtil.ObjectToInt(sCVID);
		// A missing or non-positive cvId keeps the current one; if that is still 0, init gets -1.
		if (pCVID <= 0 && this.cvId > 0) pCVID = this.cvId; 
		init(ctx, pCVID==0 ? -1 : pCVID);
		if (sROWID!=null) itemId = TypeUtil.ObjectToInt(sROWID);
		if (qryParams.get("ctAction")!=null) {
			String actStr = qryParams.get("ctAction");
			// An empty ctAction leaves the previous action in place.
			if (actStr.length() > 0) ctAction = actStr;
		}
		super.initLoaderParams(ctx, qryParams);
	}
}
