/*
 * Shows a map screen through a MapActivityHelper and passes the activity's lifecycle on to it. On
 * each resume it reads the Intent extras: an optional centre point, converted first unless
 * coordType is 0, an optional title, and options for showing a POI list. The list comes from the
 * global parameter "POI_INFO_DATA_LIST", which is taken once and removed. onNewIntent swaps the
 * Intent that later resumes read.
 */
package com.lorrazo.maps.objmap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SlidingDrawer;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.NmapCoordCalculator;
import com.lorrazo.maps.nmap.NmapGeoPoint;
import com.lorrazo.maps.nmap.NmapMapActivity;

import java.util.List;

public class CommonMapActivity extends NmapMapActivity {
	
	protected MapActivityHelper mapHelper;
	protected ImageButton imgBtn_Layer,imgBtn_Position,imgBtn_List;
	private SlidingDrawer drawer;
	protected List<PoiInfo> poiList;

	public Intent theIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_road_map);
		// The helper must be initialised before initControls, which uses its layouts and layer
		// helper.
		mapHelper=new MapActivityHelper();
		mapHelper.init(this);
		mapHelper.initForNearByMap();
		initControls();
		theIntent = getIntent();

	}
	protected void initControls() {
		imgBtn_Layer=(ImageButton)findViewById(R.id.layer);
		imgBtn_Layer.setVisibility(View.VISIBLE);
		imgBtn_Layer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapHelper.mLayerHelper.selectLayers();
			}
		});


		imgBtn_Position=(ImageButton)findViewById(R.id.position);
		imgBtn_Position.setVisibility(View.VISIBLE);
		imgBtn_Position.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapHelper.findMyLocation(true);
			}
		});
		imgBtn_List=(ImageButton)findViewById(R.id.list);
		// Hidden, and its click handler does nothing.
		imgBtn_List.setVisibility(View.GONE);
		imgBtn_List.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		drawer=(SlidingDrawer)findViewById(R.id.slidingdrawer);
		drawer.setVisibility(View.GONE);
		mapHelper.right_layout.setVisibility(View.GONE);
		mapHelper.left_layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Bundle bd = getIntent().getExtras();
		if (bd != null){
			String mapX = bd.getString("mapX");
			String mapY = bd.getString("mapY");
			// A coordType of 0 means the point is used as given, 1 (the default) goes through
			// convertBaCoordToMap, and any other value through convertGpsCoordToMap.
			int coordType = 1;
			if (mapX != null && mapY != null){
				if (bd.containsKey("coordType"))
					coordType = TypeUtil.ObjectToInt(bd.get("coordType"));
				// Double.parseDouble throws NumberFormatException if mapX or mapY is not a number.
				final NmapGeoPoint ngp = new NmapGeoPoint(Double.parseDouble(mapX),Double.parseDouble(mapY));
				if (coordType != 0){
					// The result arrives in the callback, where the map is centred one level below
					// its maximum zoom.
					NmapCoordCalculator conv = new NmapCoordCalculator(this,new NmapCoordCalculator.OnCoordCalculateEvent() {
						@Override
						public void onError(String errMsg) {
							UserApp.showToast("出现错误: "+errMsg);
						}
						@Override
						public void onCoordResultFound(NmapGeoPoint geoPoint) {
							if (geoPoint != null)
								mapHelper.setLastMapViewInfo(geoPoint, mapHelper.mMapView.getNmapMaxZoomLevel()-1);
							else
								UserApp.showToast("出现错误: 处理坐标失败");
						}
					}, null);
					if (coordType == 1)
						conv.convertBaCoordToMap(ngp, 1500);
					else
						conv.convertGpsCoordToMap(ngp, 1500);
				}
				else
					mapHelper.setLastMapViewInfo(ngp, mapHelper.mMapView.getNmapMaxZoomLevel()-1);
			}
		}
		// Extras are read again from the current Intent; onNewIntent makes a new one current.
		bd = getIntent().getExtras();
		if (bd != null){
			String title = bd.getString("title");
			if (title != null){
				mapHelper.title_view.setText(title);
			}
		}
		mapHelper.doResume();
		loadPoiList();
	}

	@Override
	protected void onPause() {
		mapHelper.doPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		mapHelper.doStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls, in onResume and loadPoiList, see this new Intent; theIntent keeps
		// the same reference.
		setIntent(intent);
		theIntent = intent;
	}
	public void loadPoiList(){
		// The global entry is removed after it is read, so later resumes keep the list already
		// held in poiList unless a new one was stored.
		if(UserApp.curApp().getGParamObject("POI_INFO_DATA_LIST")!=null){
			poiList=(List<PoiInfo>) UserApp.curApp().getGParamObject("POI_INFO_DATA_LIST");
			UserApp.curApp().removeGParam("POI_INFO_DATA_LIST");
		}
		
		// A launch without extras reads every option as unset.
		Bundle b = getIntent().getExtras();
		if (b == null) b = new Bundle();
		String focusPoiId = b.getString("focusPoiId");
		// Each option is read without a presence check, so an absent key yields whatever value
		// TypeUtil.ObjectToInt or getString returns for a missing entry.
		int defaultPoiIcon = TypeUtil.ObjectToInt(b.get("defaultPoiIcon"));
		String showPoiLinkLine = b.getString("showPoiLinkLine");
		String showStartEndMark = b.getString("showStartEndMark");
		int coordType = 1;
		if (b.containsKey("coordType"))
			coordType = TypeUtil.ObjectToInt(b.get("coordType"));
		// Both flags are on only for the exact string "YES"; any other value, or none, turns them
		// off.
		mapHelper.addExtraPoiInfos(poiList, true, defaultPoiIcon, "YES".equals(showPoiLinkLine),
				"YES".equals(showStartEndMark), coordType);
		// A focused POI opens its popup and keeps the sliding drawer hidden.
		if (focusPoiId != null && focusPoiId.length()>0){
			mapHelper.showPoiPopup(focusPoiId);
			drawer.setVisibility(View.GONE);
		}
	}
}
