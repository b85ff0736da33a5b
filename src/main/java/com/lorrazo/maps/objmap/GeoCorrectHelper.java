/*
 * Converts a GPS longitude and latitude into map coordinates through NmapCoordCalculator and
 * reports the outcome to an OnGeoCorrectEvent listener, showing a spinner dialog meanwhile that
 * the back key can cancel. init stores the inputs, builds the dialog when progressMsg is non-null,
 * and starts the conversion. The calculator callbacks overwrite the stored coordinates on success
 * and send every outcome through doGeoResultFound, which hides the dialog and then chooses cancel,
 * error or result. The canceled flag links the dialog's key handler to that final dispatch.
 */
package com.lorrazo.maps.objmap;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.maps.nmap.NmapCoordCalculator;
import com.lorrazo.maps.nmap.NmapGeoPoint;

public class GeoCorrectHelper{

	protected Context theCtx;
	private double longitude;
	private double latitude;
	private OnGeoCorrectEvent listener;
	private ProgressDialog progressDialog;
	/**
	 * init reads this field, so setting it to null before init skips the dialog entirely;
	 * callGeoCorrect calls init at once, so it always shows the dialog.
	 */
	public  String progressMsg = "正在获取坐标...";
	private boolean canceled;
	public GeoCorrectHelper(){
		latitude=0;
		longitude=0;
		progressDialog=null;
	}
	
	public static interface OnGeoCorrectEvent{ 
		public void onGeoResult(double longitude, double latitude);
		public void onCanceled();
		public void onError(String errorMsg); 
	}
	
	public static void callGeoCorrect(Context context,	final double longitude, final double latitude, double minLevel, OnGeoCorrectEvent listener) {
		GeoCorrectHelper obj = new GeoCorrectHelper();
		obj.init(context, longitude, latitude, minLevel, listener);
	}
	
	public void init(Context ctx, double longitude, double latitude, double minLevel, OnGeoCorrectEvent listener) {
		this.theCtx = ctx;
		this.longitude = longitude;
		this.latitude = latitude;
		this.listener = listener;
		if(progressMsg!=null){
			this.progressDialog = UserApp.createProgressDialog(theCtx);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(this.progressMsg);
			canceled = false;
			final GeoCorrectHelper helper = this;
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
					// The back key marks canceled and notifies the listener at once; if the
					// conversion finishes later, doGeoResultFound sees the flag and calls
					// onCanceled a second time instead of delivering a result.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						canceled = true;
						if(helper.listener !=null){
							helper.listener.onCanceled();
						}
						UserApp.hideDialog(di);
						return true;
					}
					return false;
				}
			});
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					// Clearing the reference lets doGeoResultFound skip hiding a dialog that is
					// already gone.
					helper.progressDialog = null;
				}
			});
			UserApp.showDialog(progressDialog);
		}
		final GeoCorrectHelper helper = this;
		NmapCoordCalculator.OnCoordCalculateEvent event = new NmapCoordCalculator.OnCoordCalculateEvent() {
    		public void onCoordResultFound(NmapGeoPoint point) { 
				if (point != null) {
					helper.longitude = point.getLon();
					helper.latitude = point.getLat();
					helper.doGeoResultFound("OK");
				} else {
					helper.doGeoResultFound(new CtRuntimeException("操作出错"));
				}
            }
			public void onError(String errorMsg) {
				helper.doGeoResultFound(new CtRuntimeException(errorMsg));
			}
		};
		NmapCoordCalculator coordCalculator = new NmapCoordCalculator(this.theCtx, event, null);
		coordCalculator.convertGpsCoordToMap(new NmapGeoPoint(longitude, latitude), minLevel);
	}
	
	protected void doGeoResultFound(Object result) {
		if (this.progressDialog != null)
			UserApp.hideDialog(progressDialog);
		// A cancel, either from the back key or a result UserApp treats as a task-cancel message,
		// takes priority over errors and results; with no listener, a toast tells the user
		// instead.
		if( canceled || UserApp.isTaskCancelMessage(result)) { 
			if(listener !=null){
				listener.onCanceled();
			}else{
				UserApp.showToast(theCtx, "操作被中止");
			}
			return;
		}
		// With no listener, a Throwable result falls through to the last check, which also does
		// nothing, so nothing is reported.
		if(result instanceof Throwable && listener !=null){
			listener.onError("执行出错-"+((Exception)result).getMessage());
			return;
		}
		if(listener!=null) {
			listener.onGeoResult(longitude, latitude);
		}
	}

}
