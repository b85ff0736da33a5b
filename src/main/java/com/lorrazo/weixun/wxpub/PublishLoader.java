/*
 * Runs a publish request whose content comes from a list of registered helpers, each also a
 * PublishDataManager, and relays every lifecycle callback to them in registration order. doPost
 * stops unless checkData passes, then calls the inherited loadData. doGetCtData gathers fields
 * from all helpers into one map, lets them adjust it, and posts it through a nested
 * CtUrlDataLoader. doCtResultProcess sends the outcome to the cancel, error or success callbacks.
 * Helpers share one session id and receive the activity given to init, so init should run before
 * addPubHelper.
 */
package com.lorrazo.weixun.wxpub;

import android.app.Activity;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.ba.util.CtRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishLoader extends CtDataLoader implements PublishDataManager {
	/**
	 * Registration order is the call order for every relayed callback; addPubHelper keeps
	 * duplicates out.
	 */
	private List<PublishDataManager> publishDataHelpers = new ArrayList<PublishDataManager>();
	protected Activity theAct;
	public CtUrlDataLoader publishDataLoader;
	public Map<String, Object> postResult;
	public String custDataUrl = null;
	/**
	 * A fresh id per instance; setSessionId replaces it, and helpers added later receive the
	 * current value.
	 */
	private String pubSessionGuid = TypeUtil.genCtGuid();
	
	public PublishLoader(){
		cacheExpireTm = 0;
		loadingMessage = "正在发布...";
	}
	
	public void init(Activity ctx)
	{
		super.init(ctx, 1);
		// Kept so addPubHelper can pass it to helpers; helpers added before init are initialised
		// with null.
		theAct = ctx;
	}

	public boolean checkData() {
		for (PublishDataManager h : publishDataHelpers){
			// Stops at the first failing helper, so later helpers are not checked; with no helpers
			// the check passes.
			if (!h.checkData()) return false;
		}
		return true;
	}

	public void getPostData(Map<String, Object> postData) {
		// All helpers write into one map, so a later helper overwrites a key set by an earlier
		// one.
		for (PublishDataManager h : publishDataHelpers){
			h.getPostData(postData);
		}
	}

	public void beforePostData(Map<String, Object> postData) {
		for (PublishDataManager h : publishDataHelpers){
			h.beforePostData(postData);
		}
	}

	public void afterPosted(Map<String, Object> dataMap) {
		for (PublishDataManager h : publishDataHelpers){
			h.afterPosted(dataMap);
		}
	}

	public void saveDraft(Map<String, Object> postData){
		for (PublishDataManager h : publishDataHelpers){
			h.saveDraft(postData);
		}
	}
	
	public void loadDraft(Map<String, Object> postData){
		for (PublishDataManager h : publishDataHelpers){
			h.loadDraft(postData);
		}
	}

	public void onDataLoaded(CtDataLoader pL) {
		for (PublishDataManager h : publishDataHelpers){
			h.onDataLoaded(pL);
		}
	}

	public void onPostCancel() {
		for (PublishDataManager h : publishDataHelpers){
			h.onPostCancel();
		}
	}

	public void onPostError(String errorMessage) {
		for (PublishDataManager h : publishDataHelpers){
			h.onPostError(errorMessage);
		}
	}
	
	public void setSessionId(String pubSessionId)
	{
		pubSessionGuid = pubSessionId;
		for (PublishDataManager h : publishDataHelpers){
			h.setSessionId(pubSessionGuid);
		}
	}
	
	public void addPubHelper(PublishDataManager helper) {
		// indexOf compares with equals, so an equal helper is ignored and is not re-initialised.
		if (publishDataHelpers.indexOf(helper)==-1) {
			publishDataHelpers.add(helper);
			helper.init(theAct);
			helper.setSessionId(pubSessionGuid);
		}
	}

	public boolean removePubHelper(PublishDataManager helper) {
		return publishDataHelpers.remove(helper);
	}

	public void doPost(){
		// A failed check returns without any callback or toast.
		if (!checkData()) return;
		loadData();
	}
	
	public Object doGetCtData() {
		try {
			return doGetCtDataEx();
		} catch (Throwable e) {
			e.printStackTrace();
			// The Throwable is returned as the result rather than thrown, so doCtResultProcess
			// takes its error branch.
			return e;
		}
	}

	public Object doGetCtDataEx() throws Throwable {
		Map<String, Object> postData = new HashMap<String, Object>();
		getPostData(postData);
		// Runs after every helper has filled the map, so each helper sees the complete post data.
		beforePostData(postData);
		return postData(postData);
	}

	protected Object postData(Map<String, Object> postData) throws Throwable {
		// Created on first post and reused for later posts.
		if (publishDataLoader == null) publishDataLoader = createUrlDataLoader(); 
		// Set so the nested loader does not start its own async task, since resultObject is read
		// right after refreshData.
		publishDataLoader.dontUseAsyncTask = true;
		publishDataLoader.custDataUrl = custDataUrl;
		publishDataLoader.postParams = postData;
		publishDataLoader.refreshData();
		if (publishDataLoader.resultObject != null && publishDataLoader.resultObject instanceof Throwable)
			throw (Throwable) publishDataLoader.resultObject;
		// A null result becomes an exception, so callers get either a non-null result or a throw.
		if (publishDataLoader.resultObject == null) throw new CtRuntimeException("[ERROR]");
		return publishDataLoader.resultObject;
	}
	
	protected CtUrlDataLoader createUrlDataLoader()
	{
		return new CtUrlDataLoader()
		{
			// Unlike this class's parseJsonData, this parser leaves the hash, name and result-code
			// keys in dataMap.
			public void parseJsonData(JSONObject pData) throws JSONException
			{
				dataMap.clear();
				paraMap = null;
				errorMessage = null;
				hashVal = getJSONString(pData, "hash");
				dataName = getJSONString(pData, "CV_CELLVIEWNAME");
				resultCode = getJSONString(pData, "resultCode");
				TypeUtil.parseJsonMap(pData, dataMap);
				addExtraParams(false);
			}
		};
	}
	
	public void cancelDataLoading()
	{
		// The nested request is cancelled before this loader's own task.
		if (publishDataLoader != null) publishDataLoader.cancelDataLoading();
		super.cancelDataLoading();
	}
	
	public void doCtResultProcess(Object pResult)
	{
		resultObject = pResult;
		// Cancellation is checked first, so a cancelled post never reaches the error or success
		// branch.
		if (UserApp.isTaskCancelMessage(pResult) || queryCanceled) {
			onPostCancel();
			// A registered event listener takes the place of the toast, and no toast is shown when
			// running without an async task.
			if (ctDataEvt!=null)
				ctDataEvt.onDataCanceled();
			else if (!dontUseAsyncTask)
				UserApp.showToast(theCtx, "操作被中止");
			return;
		}
		if (pResult instanceof Throwable) {
			if (pResult!=null) errorMessage = ((Exception)pResult).getMessage();
			onPostError(errorMessage);
			if (ctDataEvt!=null)
				ctDataEvt.onDataError(errorMessage);
			else if (!dontUseAsyncTask)
				UserApp.showToast(theCtx, errorMessage);
		}
		else
		{
			try
			{
				// A parse failure is only logged; afterPosted and the loaded callbacks still run
				// with whatever dataMap holds.
				parseJsonData((JSONObject)resultObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			afterPosted(dataMap);
			if (ctDataEvt!=null) ctDataEvt.onDataLoaded(this);
			onDataLoaded(this);
		}
	}
	
	public void parseJsonData(JSONObject pData) throws JSONException
	{
		dataMap.clear();
		paraMap = null;
		errorMessage = null;
		hashVal = getJSONString(pData, "hash");
		dataName = getJSONString(pData, "CV_CELLVIEWNAME");
		resultCode = getJSONString(pData, "resultCode");
		// Removed after being read into fields so they don't appear as entries in dataMap.
		pData.remove("hash");
		pData.remove("CV_CELLVIEWNAME");
		pData.remove("resultCode");
		pData.remove("ModifySession_Data");
		TypeUtil.parseJsonMap(pData, dataMap);
		addExtraParams(false);
	}

}
