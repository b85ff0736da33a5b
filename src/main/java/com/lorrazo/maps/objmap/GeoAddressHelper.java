/*
 * Runs one reverse geocode for each init call. It may show a spinner dialog, then registers a
 * search listener that answers only address results, then starts the search for the given
 * longitude and latitude. The answer arrives in onGetAddrResult, which closes the dialog and maps
 * the search's error code to one of the three OnAddressFoundEvent callbacks. The canceled flag is
 * shared by the dialog's Back handler and the listener, and it stops a result from being reported
 * after the user has cancelled.
 */
package com.lorrazo.maps.objmap;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.nmap.NmapAppManager;
import com.lorrazo.maps.nmap.NmapGeoPoint;

/**
 * Looks up the address of a map point with the map search. With progressMsg set it shows a
 * progress dialog that Back cancels. A point the search knows no address for is reported as
 * "从地图上选取".
 */
public class GeoAddressHelper {
	public interface OnAddressFoundEvent {
		void onAddressFound(String info, String addrCity, String address, String poi);

		void onError(String message);

		void onCanceled();
	}

	public static final String UNKNOWN_ADDRESS = "从地图上选取";

	/**
	 * Must be set before init. While it is null no dialog is shown, so nothing here can set
	 * canceled.
	 */
	public String progressMsg = null;
	protected Context theCtx;
	protected OnAddressFoundEvent event;
	private ProgressDialog progressDialog;
	private boolean canceled;
	private MKSearch search;

	public void init(Context ctx, double lon, double lat, OnAddressFoundEvent evt) {
		this.theCtx = ctx;
		this.event = evt;
		if (progressMsg != null) {
			progressDialog = UserApp.createProgressDialog(ctx);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			// The dialog is not cancelable, so Back does not close it silently; the key listener
			// below handles Back and reports onCanceled instead.
			progressDialog.setCancelable(false);
			progressDialog.setMessage(progressMsg);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						canceled = true;
						hideProgress();
						if (event != null)
							event.onCanceled();
						return true;
					}
					return false;
				}
			});
			UserApp.showDialog(progressDialog);
		}
		search = new MKSearch();
		search.init((BMapManager) NmapAppManager.getNmapAppObj(), new MKSearchListener() {
			@Override
			public void onGetAddrResult(MKAddrInfo result, int error) {
				// The dialog is closed whether or not the result gets reported. hideProgress nulls
				// the field, so a second call does nothing.
				hideProgress();
				if (canceled || event == null)
					return;
				// Not-found, or success with no result, both count as a point with no known
				// address. UNKNOWN_ADDRESS then fills info, address and poi, and the city is null.
				if (error == MKSearch.ERROR_RESULT_NOT_FOUND || (error == 0 && result == null)) {
					event.onAddressFound(UNKNOWN_ADDRESS, null, UNKNOWN_ADDRESS, UNKNOWN_ADDRESS);
					return;
				}
				if (error != 0) {
					event.onError(String.format("错误号：%d", error));
					return;
				}
				// The first POI's name stands for the place. With no POIs, the street address is
				// reported as the poi as well.
				String city = result.addressComponents != null ? result.addressComponents.city : null;
				String poi = result.poiList != null && result.poiList.size() > 0 ? result.poiList.get(0).name : result.strAddr;
				event.onAddressFound(result.strAddr, city, result.strAddr, poi);
			}

			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int error) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}
		});
		GeoPoint pt = new NmapGeoPoint(lon, lat);
		search.reverseGeocode(pt);
	}

	private void hideProgress() {
		if (progressDialog == null)
			return;
		UserApp.hideDialog(progressDialog);
		progressDialog = null;
	}
}
