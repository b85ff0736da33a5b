/*
 * Uploads a map of files plus form parameters to a server URL and reports the outcome through the
 * OnCtDataEvent callbacks. The init overloads all funnel into initObj, which builds a one-entry
 * file map under a cleaned-up field name, and then into initEx, which stores the shared state and
 * starts the upload. In synchronous mode the upload runs in the calling thread; otherwise it runs
 * in a FileUrlUploader AsyncTask while an optional progress dialog is shown. doWebFileMapDownload
 * does the network call and returns either the result or an error object instead of throwing.
 * Options such as dontUseAsyncTask, loadingMessage and needStream must be set before calling an
 * init method, because initEx reads them at once.
 */
package com.lorrazo.ba.ctact;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class CtWebUploader {
	public Context theCtx;
	public CtDataLoader.OnCtDataEvent theEvt;
	public String uploadUrl;
	/**
	 * Set to the default uploading text in the constructor; setting it to null skips the progress
	 * dialog in async mode.
	 */
	public String loadingMessage;
	public ProgressDialog mProgressDlg;
	/**
	 * When true, initEx uploads and fires every callback in the calling thread, so it may be used
	 * off the main thread.
	 */
	public boolean dontUseAsyncTask;
	/**
	 * Set by cancelDataLoading and reset by initEx; checked after the upload, so a cancel is
	 * reported even if a result arrived.
	 */
	protected boolean queryCanceled;
	/**
	 * URL of the request in flight, used by cancelDataLoading to stop it; cleared on success or
	 * cancel.
	 */
	protected String queryingUrl;
	protected Map<String,Object> theParams,theFiles;
	public boolean needStream;
	/**
	 * Filled only on success; onDataLoaded receives null, so listeners read the response from this
	 * field.
	 */
	public Object uploadResult;
	
	public CtWebUploader() {
		loadingMessage = UserApp.getResString("ba_ctdata_uploading", "正在上传...");
		mProgressDlg = null;
		dontUseAsyncTask = false;
		queryCanceled = false;
		queryingUrl = null;
		needStream = false;
		uploadResult = null;
	}
	
	public void initURI(Context ctx, CtDataLoader.OnCtDataEvent evt, String uploadUrl, Map<String,Object> params, 
			URI cvUri) {
		initObj(ctx, evt, uploadUrl, params, TypeUtil.extractFileName(cvUri.getPath()), cvUri);
	}
	
	public void initUri(Context ctx, CtDataLoader.OnCtDataEvent evt, String uploadUrl, Map<String,Object> params, 
			Uri cvUri)
	{
		initObj(ctx, evt, uploadUrl, params, TypeUtil.extractFileName(cvUri.getPath())
				, cvUri);
	}
	public void initObj(Context ctx, CtDataLoader.OnCtDataEvent evt, String uploadUrl, Map<String,Object> params, String fieldName
			, Object fileObj)
	{
		Map<String,Object> files = new HashMap<String, Object>();
		// A null name becomes a generated id, and ':', '/' and '\' are replaced, e.g. "a:b/c.jpg"
		// becomes "a_b_c.jpg".
		if (fieldName==null) fieldName = TypeUtil.genCtGuid();
		if (fieldName.contains(":")) fieldName = fieldName.replace(':', '_');
		if (fieldName.contains("/")) fieldName = fieldName.replace('/', '_');
		if (fieldName.contains("\\")) fieldName = fieldName.replace('\\', '_');
		files.put(fieldName, fileObj);
		initEx(ctx, evt, uploadUrl, params, files);
	}
	
	public void initFile(Context ctx, CtDataLoader.OnCtDataEvent evt, String uploadUrl, Map<String,Object> params, 
			File cvFile) {
		initObj(ctx, evt, uploadUrl, params, cvFile.getName(), cvFile);
	}
	
	public void init(Context ctx, CtDataLoader.OnCtDataEvent evt, String uploadUrl, Map<String,Object> params, 
			File cvFile) {
		initObj(ctx, evt, uploadUrl, params, cvFile.getName(), cvFile);
	}
	
	public void init(Context ctx, CtDataLoader.OnCtDataEvent evt, String uploadUrl, Map<String,Object> params, 
			String fileUrl) {
		init(ctx, evt, uploadUrl, params, new File(fileUrl));
	}
	
	public void initEx(Context ctx, CtDataLoader.OnCtDataEvent evt, String uploadUrl, Map<String,Object> params, 
			Map<String,Object> uploadFiles)
	{
		theCtx = ctx;
		theEvt = evt;
		queryCanceled = false;
		// The resolved URL is kept in both fields so that cancelDataLoading can stop this exact
		// request.
		queryingUrl = this.uploadUrl = NetUtil.checkCtUrlSpecVal(uploadUrl, ctx);
		theParams = params;
		theFiles = uploadFiles;
		if (dontUseAsyncTask) {
			// execute in the calling thread
			Object uploadResObj = doWebFileMapDownload();
			// Cancel is tested first, so a cancelled upload never reaches the error or success
			// branch.
			if (UserApp.isTaskCancelMessage(uploadResObj) || queryCanceled) {
				if (theEvt != null) theEvt.onDataCanceled();
			} else if (uploadResObj instanceof Throwable) {
				String errMsg = ((Exception)uploadResObj).getMessage();
				if (theEvt != null) theEvt.onDataError(errMsg);
				return;
			} else {
				// uploadResult is set before onDataLoaded so the listener can read it.
				uploadResult = uploadResObj;
				queryingUrl = null;
				if (theEvt != null) theEvt.onDataLoaded(null);
			}
		} else {
			// Async mode builds a dialog and starts an AsyncTask, so it is refused off the main
			// thread.
			if (Looper.myLooper() != Looper.getMainLooper())
				throw new RuntimeException("WebUpload异步任务只能在主线程中调用，如需要在其它线程使用请设置为非异步模式（dontUseAsyncTask=true，所有事件均在同一线程执行）");
			if (loadingMessage != null) {
				mProgressDlg = UserApp.createProgressDialog(theCtx);
				mProgressDlg.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
				mProgressDlg.setMessage(loadingMessage);
				// Not cancelable, so the back key reaches only the key listener below, which turns
				// it into cancelDataLoading.
				mProgressDlg.setCancelable(false);
				final CtWebUploader uploader = this;
				mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							uploader.cancelDataLoading();
							return true;
						}
						return false;
					}
				});
				mProgressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						uploader.mProgressDlg = null;
					}
				});
				UserApp.showDialog(mProgressDlg);
			}
			// Started with no arguments; doInBackground ignores its params.
			new FileUrlUploader().execute();
		}
	}
	
	class FileUrlUploader extends AsyncTask<String,Integer,Object> {
		private CtWebUploader owner;
		FileUrlUploader() {
			owner = CtWebUploader.this;
		}
		@Override
		protected Object doInBackground(String... params) {
			return owner.doWebFileMapDownload();
		}
		
		protected void onPostExecute(Object uploadResObj)
		{
			// The dialog is hidden before any callback; with no listener an error is shown as a
			// toast instead.
			UserApp.hideDialog(owner.mProgressDlg);
			if (UserApp.isTaskCancelMessage(uploadResObj) || owner.queryCanceled) {
				if (owner.theEvt != null) owner.theEvt.onDataCanceled();
			} else if (uploadResObj instanceof Throwable) {
				String errMsg = ((Exception)uploadResObj).getMessage();
				if (owner.theEvt != null) owner.theEvt.onDataError(errMsg);
				else UserApp.showToast(owner.theCtx, errMsg);
				return;
			} else {
				owner.uploadResult = uploadResObj;
				owner.queryingUrl = null;
				if (owner.theEvt != null) owner.theEvt.onDataLoaded(null);
			}
		}
	}
	
	/**
	 * Marks the upload cancelled, stops the request in flight if any, and notifies the listener
	 * right away.
	 */
	public void cancelDataLoading() {
		queryCanceled = true;
		if (queryingUrl!=null) 
			NetUtil.stopNetUrl(queryingUrl);
		if (theEvt != null) theEvt.onDataCanceled();
		queryingUrl = null;
	}

	
	public Object doWebFileMapDownload() {
		try {
			Map<String,Object> params = new HashMap<String, Object>();
			// Parameters and files travel under these two request keys inside one map.
			params.put("REQUEST.UPLOAD_PARAMS", theParams);
			params.put("REQUEST.UPLOAD_FILES", theFiles);
			Object webFileResult = NetUtil.getUrlDataEx(uploadUrl, null, params, UserApp.curApp(), needStream, true);
			// In async mode this callback runs in the background thread, not the main thread.
			if (theEvt != null) theEvt.afterFetchData();
			return webFileResult;
		} catch (Throwable e) {
			UserApp.LogD("upload web file error: " + queryingUrl+ " errorMsg:" + e.getMessage());
			// The error is returned rather than thrown; callers sort it with isTaskCancelMessage
			// and the Throwable check.
			return UserApp.curApp().errorMsgTranslate(e, "NETWORK");
		}
	}

}
