/*
 * Lets the user long-press the map to drop a popup marker, then tap the popup's title to send that
 * point back to the calling activity and close. onCreate sets up the map helper and the long-press
 * and touch listeners, then reads the intent extras. A long press calls showSelectMark. A later
 * touch, once 700 ms have passed, hides the marker. A title tap goes to returnAtPoint, which may
 * convert the coordinate first. returnAtPointEx then puts x, y and the caller's param into the
 * result and finishes.
 */
package com.lorrazo.maps.objmap;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.NmapCoordCalculator;
import com.lorrazo.maps.nmap.NmapCoordCalculator.OnCoordCalculateEvent;
import com.lorrazo.maps.nmap.NmapGeoPoint;
import com.lorrazo.maps.nmap.NmapMapActivity;
import com.lorrazo.maps.nmap.NmapPopupView;

public class SelectMapPointActivity extends NmapMapActivity {

	public static final int SEL_MAP_POINT_REQ_CODE = 3001;
	
	MapActivityHelper mapHelper;
	private NmapPopupView popupView;
	
	private NmapGeoPoint selectedPoint;
	/**
	 * Time in ms of the latest selection; touches within 700 ms of it keep the marker.
	 */
	private long lastSelectTime;
	/**
	 * 0 returns the map coordinate unchanged, 1 converts with convertMapCoordToBa, and any other
	 * value with convertMapCoordToGps; the reqCoordType extra can override the default of 1.
	 */
	private int coordType = 1;
		
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		setVectMapMode(true);
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.act_map_point_select);
		mapHelper = new MapActivityHelper();
		mapHelper.init(this);
		mapHelper.initFastJumpHelper();
		mapHelper.canSaveMapViewInfo = false;
		final SelectMapPointActivity activity = this;
		OnLongClickListener longClick = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The last touch position in screen pixels becomes a map point, so the marker
				// lands under the finger; returning true consumes the long click.
				Point pt = activity.mapHelper.mMapView.getLastTouchPoint();
				NmapGeoPoint geo = activity.mapHelper.mMapView.nmapPixelsToGeoPoint(pt.x, pt.y);
				showSelectMark(geo);
				return true;
			}
		}; 
		mapHelper.mMapView.setOnLongClickListener(longClick);
		
		android.view.View.OnTouchListener mapTouchListen = new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch more than 700 ms after a selection clears it and hides the popup.
				// popupView is kept, so the next selection moves it back. Returning false still
				// lets the map handle the touch.
				if(selectedPoint!=null && popupView!=null) {
					if (System.currentTimeMillis()-lastSelectTime>700) {
						selectedPoint = null ;
						activity.mapHelper.mMapView.nmapRemoveView(activity.popupView.getPopupView());
					}
				}
				return false;
			}};
		mapHelper.mMapView.setOnTouchListener(mapTouchListen);
		// initControls sets the default title, so it has to run before the title extra is applied,
		// or it would overwrite that title.
		initControls();
		Bundle b = getIntent().getExtras();
		if (b!=null) {
			if (b.containsKey("reqCoordType"))
				coordType = TypeUtil.ObjectToInt(b.get("reqCoordType"));
			String s = b.getString("title");
			if (s!=null && s.length()>0)
				mapHelper.title_view.setText(s);
			// Echoed back unchanged in the result; a missing value becomes an empty string.
			paramValue = b.getString("param");
			if (paramValue==null)
				paramValue = "";
			// Stored as app-wide values; onStop clears SEL_CITY_GEO but leaves SEL_CITY_CODE.
			UserApp.curApp().setGParamValue("SEL_CITY_GEO", b.getString("cityGeoInfo"));
			UserApp.curApp().setGParamValue("SEL_CITY_CODE", b.getString("cityCode"));
		}
	}
    /**
     * 地图控件初始化
     */
    protected void initControls()
    {
        mapHelper.left_layout.setVisibility(View.VISIBLE);
        mapHelper.title_view.setText("在地图上选取");
        if(mapHelper.more_city!=null) 
        	mapHelper.more_city.setVisibility(View.GONE);
        
        ImageButton position = (ImageButton) findViewById(R.id.position);
        position.setVisibility(View.VISIBLE);
        position.setBackgroundResource(R.drawable.icon_positioning);
        
        final SelectMapPointActivity activity = this ;
        position.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.mapHelper.findMyLocation(true);
			}
		});
    }

    protected void onResume() {
    	super.onResume();
    	mapHelper.doResume();
    	// The Handler is made on the main thread here, so the menu opens on that thread 200 ms
    	// after resume.
    	new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mapHelper.mFastJumpHelper.openFastViewMenu();
				}}, 200);
    }
    @Override
    protected void onDestroy() {
    	onDetachedFromWindow();
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() 
    {
    	// Dropping popupView on pause means the next selection rebuilds it through the first
    	// branch of showSelectMark.
    	if (this.popupView!=null) {
	    	this.mapHelper.mMapView.nmapRemoveView(this.popupView.getPopupView());
	    	this.popupView = null;
    	}
    	mapHelper.doPause();
    	super.onPause();
    }
    @Override
    protected void onStop() {
    	UserApp.curApp().setGParamValue("SEL_CITY_GEO", "");
    	mapHelper.doStop();
    	super.onStop();
    }
    
    public void showSelectMark(NmapGeoPoint mgp) {
		selectedPoint = mgp;
		lastSelectTime = System.currentTimeMillis();
		// The first selection clears all map views and builds the popup; later selections remove
		// the same popup and re-add it at the new point.
		if (popupView==null) {
			this.mapHelper.mMapView.nmapRemoveAllViews();
			NmapPopupView npv = new NmapPopupView(this);
			npv.setTitle("点击即可选择此点");
			final SelectMapPointActivity activity = this;
			npv.setTitleClickEvt(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Reads selectedPoint at click time, so the most recent selection is the one
					// returned.
					activity.returnAtPoint(activity.selectedPoint);
				}
			});
			npv.setRightImageView(true,R.drawable.map_switch_icon, null);
			mapHelper.mMapView.nmapAddView("点击即可选择此点",npv.getPopupView(), mgp);
			popupView = npv;
		} else {
			this.mapHelper.mMapView.nmapRemoveView(popupView.getPopupView());
			mapHelper.mMapView.nmapAddView(this.popupView.getTitle(), popupView.getPopupView(), mgp);		
		}
	}
    private String paramValue;
    protected void returnAtPoint(NmapGeoPoint mgp) {
    	// Type 0 needs no conversion and returns at once.
    	if (coordType==0) {
    		returnAtPointEx(mgp);
    		return;
    	}
    	OnCoordCalculateEvent evt = new OnCoordCalculateEvent() {
			@Override
			public void onCoordResultFound(NmapGeoPoint mgp) {
				// A null result or an error only shows a toast, and the activity stays open.
				if (mgp!=null) {
					returnAtPointEx(mgp);
				} else
					UserApp.showToast("出现错误: " + "转换坐标失败");
			}
			@Override
			public void onError(String err) {
				UserApp.showToast("出现错误: " + err);
			}
    	};
    	NmapCoordCalculator coordCal = new NmapCoordCalculator(this, evt, null);
    	// The converted point comes back through evt, whose success path calls returnAtPointEx.
    	if (coordType==1)
    		coordCal.convertMapCoordToBa(mgp, 1500);
    	else
    		coordCal.convertMapCoordToGps(mgp, 1500);
    }
    protected void returnAtPointEx(NmapGeoPoint mgp) {
    	Intent intent = new Intent();
		// Coordinates are in millionths of a degree, for example 116397000 / 1000000.0 = 116.397;
		// x holds the longitude and y the latitude.
		intent.putExtra("x", mgp.getNmapLonE6()/1000000.0);
		intent.putExtra("y", mgp.getNmapLatE6()/1000000.0);
		intent.putExtra("param",paramValue);
		setResult(RESULT_OK, intent);
		finish();
    }
    
}
