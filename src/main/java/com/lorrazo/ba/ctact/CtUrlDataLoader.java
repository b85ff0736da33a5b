package com.lorrazo.ba.ctact;

import android.content.Context;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CtUrlDataLoader extends CtDataLoader {
	public static final String CTURL_CACHE_TABLENAME = "ctsys_cturl";
	public static class CtNetOperationUrlParser implements AppUrlParserIntf {
		@Override
		public String getUrlProtocol() {
			return "app://net/";
		}

		@Override
		public boolean isMyUrl(String theAppUrl) {
			theAppUrl = theAppUrl.trim();
			if (theAppUrl.startsWith(getUrlProtocol())) return true;
			return false;
		}

		@Override
		public boolean gotoUrl(Context theCtx, String theAppUrl) {
			if (!isMyUrl(theAppUrl)) return false;
			String netUrl = null;
			String paramUrl = theAppUrl;
			int ps = theAppUrl.indexOf("?URL_=");
			if (ps==-1) ps = theAppUrl.indexOf("&URL_=");
			if (ps>=0) {
				netUrl = theAppUrl.substring(ps+6);
				paramUrl = theAppUrl.substring(0, ps);
			} else {
				netUrl = NetUtil.getUrlParamValue(theAppUrl, "url");
			}
			// With no target URL the call still counts as handled, but nothing is loaded or
			// returned.
			if ((netUrl==null) || (netUrl.length()==0))
				return true;
			final CtUrlDataLoader loader = new CtUrlDataLoader();
			loader.custDataUrl = netUrl;
			loader.initLoaderParamUrl(theCtx, paramUrl);
			// Each outcome is passed back to AppUrlManager with the loader's context and app URL,
			// which are assigned below before any load starts.
			CtDataLoader.OnCtDataEvent evt = new OnCtDataEvent() {
				@Override
				public void onDataLoaded(CtDataLoader theLoader) {
					AppUrlManager.returnURLResultData(loader.theCtx, null, loader.theAppUrl, null, loader.dataMap);
				}
				
				@Override
				public void onDataError(String errMsg) {
					AppUrlManager.returnURLResultData(loader.theCtx, null, loader.theAppUrl, null, new CtRuntimeException(errMsg));
				}
				
				@Override
				public void onDataCanceled() {
					AppUrlManager.returnURLResultData(loader.theCtx, null, loader.theAppUrl, null, new CtRuntimeCancelException());
				}
				
				@Override
				public void afterFetchData() {
				}
			};
			loader.setCtDataEvt(evt);
			loader.theAppUrl = theAppUrl;
			loader.theCtx = theCtx;
			String refreshMode = NetUtil.getUrlParamValue(paramUrl, "refreshMode");
			// refreshMode=1 forces a fresh load and skips the cache check.
			if (refreshMode!=null && "1".equals(refreshMode)) {
				loader.loadDataEx(true);
				return true;
			}
			// On a cache hit the result is returned at once by calling onDataLoaded directly.
			if (loader.tryLoadFromCache()) {
				evt.onDataLoaded(loader);
			} else {
				loader.loadData();
			}
			return true;
		}

		@Override
		public String getDescribe() {
			return "执行URL的网络请求，传要请求的url执行后台加载";
		}

		@Override
		public String getParserName() {
			return "CtNetOperationUrlParser";
		}

		@Override
		public String getSampleUrl() {
			return
		    "app://net/?showProgress=Loading...&reqId=getcitylist&cacheExpireTime=SHORT&url=[[http://xxx/yy?zz=1&tt=2]]&URL_=http://xxx/yy?zz=1&tt=2";
		}
		
	}
	/**
	 * Defaults to 1; besides dataId, it forms the cache key, for example "tpId=1".
	 */
	public int tpId=1;
	public String custDataUrl=null;
	public String postDataString=null;
	public String netResDataType=null;
	public Object netResDataObject=null;
	public CtUrlDataLoader() {
		super();
		dataId=tpId;
		cacheTableName = CTURL_CACHE_TABLENAME;
	}
	@Override
	public void init(Context context,int tpId1) {
		// Zero or negative ids become 1, so init always sees a positive id.
		if (tpId1<=0)
			tpId1=1;
		super.init(context, tpId1);
		this.tpId = tpId1;
	}

	public static void removeCacheOftpId(int tpId1) {
		String cacheDataId = getCtUrlCacheType(tpId1);
		CtDataLoader.removeCacheOfDataId(CTURL_CACHE_TABLENAME, cacheDataId);
	}
	public static String getCtUrlCacheType(int tpId1) {
		String cacheDataId = "tpId="+Integer.toString(tpId1);
		return cacheDataId;
	}

	@Override
	public JSONObject doGetCtNetJsonData() {
		String url = getDataUrl();
		url = checkCtUrlSpecVal(url);
		queryingUrl = url;
		// cache mode passed to getUrlJsonDataEx
		int refreshCache = 5;
		if (refreshMode)
			refreshCache = 3;
		long dataExpSeconds = cacheExpireTm;
		// Any POST data sets the expiry to 0; this value is used only on the JSON path.
		if ((postParams!=null && postParams.size()>0) || (postDataString!=null && postDataString.length()>0))
			dataExpSeconds = 0; 

		// The raw POST body travels inside postParams under a reserved key. Without a body the key
		// is removed, so a value left from an earlier request is not sent.
		if (postDataString!=null && postDataString.length()>0) {
			if (postParams==null)
				postParams = new HashMap<String, Object>();
			postParams.put("REQUEST.POST_DATA_STRING", postDataString);
		} else if (postParams!=null) {
			postParams.remove("REQUEST.POST_DATA_STRING");
		}
		JSONObject jsdata = null;
		// A null, empty or "json" type uses the cached JSON request. "xml" and "string" fetch raw
		// text with no cache, and any other type throws.
		if (netResDataType!=null && netResDataType.length()!=0 && !"json".equals(netResDataType)) {
			if ("xml".equals(netResDataType)) {
				String urlData = NetUtil.getUrlData(url, postParams, UserApp.curApp());
				// netResDataObject holds the raw text for xml and string, and the JSONObject
				// itself for json.
				netResDataObject = urlData;
				Map<String,Object> m = TypeUtil.xmlToMap(urlData);
				jsdata = new JSONObject();
				try {
					TypeUtil.mapToJsonStrEx(jsdata, m);
				} catch (JSONException e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			} else if ("string".equals(netResDataType)) {
				netResDataObject = NetUtil.getUrlData(url, postParams, UserApp.curApp());
				jsdata = new JSONObject();
				try {
					// Plain text is wrapped as a single "result" field.
					jsdata.put("result", netResDataObject);
				} catch (JSONException e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			} else {
				throw new CtRuntimeException("不支持的结果类型 - "+netResDataType);
			}
		} else {
			jsdata = NetUtil.getUrlJsonDataEx(cacheTableName,getCtUrlCacheType(tpId), url, postParams, UserApp.curApp(), dataExpSeconds, refreshCache);
			netResDataObject = jsdata;
		}
		return jsdata;
	}

	@Override
	public void parseJsonData(JSONObject jsdata) throws JSONException {
		// State from any earlier parse is cleared before the new data is read.
		dataMap.clear();
		paraMap=null;
		errorMessage =null;
		hashVal = getJSONString(jsdata, "hash");
		dataName = getJSONString(jsdata, "CV_CELLVIEWNAME");
		resultCode = getJSONString(jsdata, "resultCode");

		// Metadata keys are removed so they do not end up in dataMap; ModifySession_Data is
		// dropped without being read.
		jsdata.remove("hash");
		jsdata.remove("CV_CELLVIEWNAME");
		jsdata.remove("resultCode");
		jsdata.remove("ModifySession_Data");
		TypeUtil.parseJsonMap(jsdata, dataMap);
		addExtraParams(false);
	}
	@Override
	public String getDataUrl() {
		if (custDataUrl==null || custDataUrl.length()==0)
			throw new CtRuntimeException("custDataUrl为空");
		String dataUrl = custDataUrl;
		if (!dataUrl.contains("://")) { //如果url不是完整路径，用baServerUrl增加前置路径
			if (baServerUrl!=null && baServerUrl.length()>0) {
				String baseUrl = baServerUrl;
				if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://") && !baseUrl.contains("://"))
					baseUrl = "http://"+baseUrl;
				if (!baseUrl.endsWith("/"))
					baseUrl += "/";
				if (dataUrl.startsWith("/"))
					dataUrl = baseUrl+dataUrl.substring(1);
				else
					dataUrl = baseUrl+dataUrl;
				
			}
		}
		//参数宏替换
		String urlParams = extraParams;
		if (urlParams==null) urlParams="";
		else if (urlParams.length()>0) {
			String newParam = "";
			urlParams = checkSpecValueEx(urlParams, null, true);
			for (String onePari:urlParams.split("&")) {
				if (onePari.length()==0) continue;
				int p = onePari.indexOf('=');
				if (p>0) {
					String pn = onePari.substring(0, p);
					String pv = onePari.substring(p+1);
					pv = NetUtil.urlDecode(pv);
					pv = NetUtil.urlEncode(pv);
					onePari = pn+"="+pv;
				}
				newParam+="&"+onePari;
			}
			urlParams = newParam;
		}
		String rs = dataUrl+urlParams;
		rs = checkCtUrlSpecVal(rs);
		// The verify code is computed over the full URL, parameters included, and appended last.
		if (needVerifyCode || "1".equals(NetUtil.getUrlParamValue(rs, "needVerifyCode"))) {
			String validCode = NetUtil.getEncryptKey(rs);
			rs+="&verifyCode="+validCode;
		}
		return rs;
	}
	@Override
	public String getCurTitle() {
		String retStr=null;
		if (dataMap!=null) {
			// The TITLE field wins; dataName from the response is the fallback when it is absent
			// or empty.
			retStr = (String)dataMap.get("TITLE");
		}
		if (retStr==null || retStr.length()==0) {
			retStr = dataName;
		}
		return retStr;
	}
	
	@Override
	public void initLoaderParams(Context context,
			Map<String, String> params) {
		// A missing or non-positive tpId falls back to the current field, then to -1, which init
		// turns into 1.
		int tpId = TypeUtil.ObjectToInt(params.get("tpId"));
		if (tpId<=0) tpId = this.tpId;
		if (tpId<=0) tpId = -1;
		init(context, tpId);
		String dataUrl = params.get("dataUrl");
		if (dataUrl!=null && dataUrl.length()>0)
			custDataUrl = dataUrl;
		// Always overwritten, so a missing netResDataType resets the loader to the JSON path;
		// dataUrl replaces custDataUrl only when it is non-empty.
		netResDataType = params.get("netResDataType");
		super.initLoaderParams(context, params);
	}
}
