/*
 * Drives a map screen's view and overlays through the NmapMapView found in init, so init must run
 * before the map methods. doResume restores a view (a saved view, a selected city or the current
 * city's center) and starts location tracking. doPause and doStop turn location and compass off,
 * and doStop saves the view that the next doResume reads back. POI lists go through
 * addExtraPoiInfos, which may convert one point and shift all points by the same offset. It then
 * builds marker, polyline or arrow overlays, tracked in extraPoiOverlays, and fits the map to
 * them.
 */
package com.lorrazo.maps.objmap;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ZoomControls;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.common.helpers.BaseActivityHelper;
import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.NmapCoordCalculator;
import com.lorrazo.maps.nmap.NmapGeoPoint;
import com.lorrazo.maps.nmap.NmapMapActivity;
import com.lorrazo.maps.nmap.NmapMapView;
import com.lorrazo.maps.nmap.NmapMyLocationHelper;
import com.lorrazo.maps.nmap.NmapOverlay;
import com.lorrazo.maps.nmap.NmapPoiItem;

import java.util.ArrayList;
import java.util.List;

public class MapActivityHelper extends BaseActivityHelper {

	public NmapMapView mMapView;
	public boolean isRoadMapNeeded = false;
	public NmapMapActivity mapAct;
	public NmapMyLocationOverlay mLocationOverlayHelper;
	public boolean isActStopped = false;
	public List<NmapOverlay> extraPoiOverlays;
	public MapFastJumpHelper mFastJumpHelper;
	public MapLayersHelper mLayerHelper;
	public int ZoomFix = 1;
	/**
	 * When false, doStop leaves the last saved view untouched.
	 */
	public boolean canSaveMapViewInfo = true; 
	/**
	 * When true, each new POI or arrow set replaces the old overlays, an empty POI list clears
	 * them, and the remembered popup is reopened; when false, new overlays pile up in
	 * extraPoiOverlays.
	 */
	public boolean autoClearExtraOverlays = true;
	/**
	 * Package-private so CurLocationForwarder can read it; centering on the user only ever raises
	 * the zoom up to this level.
	 */
	int defaultZoomLevel = NmapMapView.getDefaultZoomLevel();
	/**
	 * City code of the last completed doResume, null until then; doResume compares it with the
	 * current city to choose a light resume or a full view reset.
	 */
	public String mapInitCity = null;
	
	@Override
	public void init(Activity act) {
		super.init(act);
		mapAct = (NmapMapActivity)act;
		mMapView = (NmapMapView)
				mapAct.findViewById(R.id.mapView);
		Bundle extras = mapAct.getIntent ().getExtras (); 
		if (extras != null) {
			// The optional "mapbtns" extra is a comma-separated list of button names; each of the
			// five known buttons is shown if listed exactly (no trimming) and hidden otherwise,
			// e.g. "position,layer" leaves armap, road_video and map_share gone. Without the
			// extra, visibility stays as the layout sets it.
			String mbtns = extras.getString("mapbtns");
			if (mbtns != null) {
				boolean existed;
				String []btnNames = new String[] {"position", "layer", "armap", "road_video", "map_share" };
				String []vbtnNames = mbtns.split(",");
				for(String s : btnNames) {
					existed = false;
					for(String s2 : vbtnNames) {
						if (s2.equals(s))
						{
							existed = true;
							break;
						}
					}
					// Buttons are looked up by name, so a name with no matching view is skipped.
					View theV = CtActEnvHelper.findViewOfCtName(mapAct, s);
					if (theV != null) {
						theV.setVisibility(existed ? View.VISIBLE : View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Routes each fast jump to gotoViewPoint, so a jump sets center and zoom at once without
	 * animation.
	 */
	public void initFastJumpHelper() {
		final MapActivityHelper helper = this;
		MapFastJumpHelper.OnFastJumpEvent fstEvt = new MapFastJumpHelper.OnFastJumpEvent() {
			@Override
			public void onFastJump(int longitudeX, int latitudeY, int zm) {
				helper.gotoViewPoint(longitudeX, latitudeY, zm);
			}
		};
		mFastJumpHelper = new MapFastJumpHelper(this.mapAct,this.mMapView, fstEvt);
	}
	
	/**
	 * Reuses an existing layer helper, turns the road map flag off, restores the saved layer
	 * visibilities, then builds a fresh fast-jump helper on every call.
	 */
	public void initForNearByMap() {
		if (mLayerHelper == null)
			mLayerHelper = new MapLayersHelper(mapAct,mMapView);
		this.isRoadMapNeeded = false;
		mLayerHelper.loadLayerVisibles();
		this.initFastJumpHelper();
	}
	
	public void resetDefalutZoomLevel() {
		mMapView.setNmapZoomLevel(defaultZoomLevel);
	}
	
	/**
	 * When the city is unchanged since the last resume, only location tracking is turned back on
	 * and the view is kept; otherwise the zoom buttons are wired, a start view is picked, layers
	 * and fast jumps are reset, and mapInitCity is updated last.
	 */
	public void doResume() {
		if (mMapView != null) mMapView.onResume();
		if (this.mapInitCity != null && mapInitCity.equals(UserApp.curApp().getCurCityCode())) {
			if (this.mLocationOverlayHelper != null && !mLocationOverlayHelper.isLocEnabled()) {
				this.mLocationOverlayHelper.nmapEnableMyLocation();
				this.mLocationOverlayHelper.nmapEnableCompass();
				this.mMapView.nmapAddMyLocation(mLocationOverlayHelper);
			}
			// Returning here keeps whatever view the user left instead of jumping to a saved or
			// city view.
			return;
		}
		ZoomControls zoomControls = (ZoomControls)mapAct.findViewById(R.id.zoom);
		if (zoomControls != null) {
			zoomControls.setIsZoomInEnabled (true); 
			zoomControls.setIsZoomOutEnabled(true); 
			zoomControls.setZoomSpeed(15);
			final MapActivityHelper helper = this;
			zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each press moves one level and stops at the map's maximum; zoom out stops at
					// level 0.
					if(helper.mMapView.getNmapZoomLevel() < helper.mMapView.getNmapMaxZoomLevel()) {
						helper.mMapView.setNmapZoomLevel(helper.mMapView.getNmapZoomLevel() + 1);
					}
				}
			});
			zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (helper.mMapView.getNmapZoomLevel() > 0) {
						helper.mMapView.setNmapZoomLevel(helper.mMapView.getNmapZoomLevel() - 1);
					}
				}
			});
		}
		ObjMap_ViewInfo mapView = UserApp.curApp().getLastMapViewInfo() != null?  
				ObjMap_ViewInfo.getMapViewFromString(UserApp.curApp().getLastMapViewInfo()) : null;
		// A saved view from another city is dropped, so switching city never restores a stale
		// position.
		if (mapView != null&&!UserApp.curApp().getCurCityCode().equals(mapView.lastCityCode)) mapView = null;
		
		// A selected-city view, when it parses, wins over the saved view; on a screen whose
		// diagonal exceeds 1200 pixels it opens one level closer.
		String geoSelCity = UserApp.curApp().getGParamValue("SEL_CITY_GEO");
		if (geoSelCity != null) {
			ObjMap_ViewInfo selCityMap = new ObjMap_ViewInfo();
			if (selCityMap.fromString(geoSelCity)) {
				mapView = selCityMap;
				if (isBigScreen(mMapView))
					mapView.zoomLevel += 1;
			}
		}
		// Here a non-null mapInitCity always differs from the current city, since the same city
		// returned above, so after a city change the city center replaces any saved or selected
		// view whenever the city geo info parses.
		if ((mapView == null || this.mapInitCity != null && !this.mapInitCity.equals(UserApp.curApp().getCurCityCode()))) {
			// fall back to the current city's own geo info, converted from GCJ-02 to Baidu coordinates
			ObjMap_ViewInfo cityGeoMap = new ObjMap_ViewInfo();
			if (cityGeoMap.fromString(UserApp.curApp().getCurCityGeoInfo())) {
				// The library GeoPoint takes latitude first, so centerY goes in before centerX;
				// the converted E6 values are written back into the view.
				GeoPoint gp = new GeoPoint(cityGeoMap.centerY, cityGeoMap.centerX);
				gp = CoordinateConvert.fromGcjToBaidu(gp); 
				cityGeoMap.centerX = gp.getLongitudeE6();
				cityGeoMap.centerY = gp.getLatitudeE6();
				if (isBigScreen(mMapView))
					cityGeoMap.zoomLevel += 1;
				mapView = cityGeoMap;
			}
		}
		// With a start view the fix is tracked without moving the map; without one the map takes
		// the default zoom and is centered on the first fix.
		if (mapView != null) {
			gotoViewPoint(mapView.centerX, mapView.centerY, mapView.zoomLevel);
			findMyLocation(false);
		}
		else {
			mMapView.setNmapZoomLevel(defaultZoomLevel);
			findMyLocation(true);
		}
		// Because the same-city case returned earlier, this branch always runs at this point,
		// reloading layers and resetting fast jumps for the first or new city.
		if (this.mapInitCity == null || !this.mapInitCity.equals(UserApp.curApp().getCurCityCode())) {
			if (this.mLayerHelper != null)
				this.mLayerHelper.loadLayers();
			if (this.mFastJumpHelper != null)
				this.mFastJumpHelper.reset();
		}
		if (this.mLocationOverlayHelper != null && !mLocationOverlayHelper.isLocEnabled()) {
			this.mLocationOverlayHelper.nmapEnableMyLocation();
			this.mLocationOverlayHelper.nmapEnableCompass();
		}
		// Set last, so the next doResume for this city takes the short path.
		mapInitCity = UserApp.curApp().getCurCityCode();
	}
	
	/**
	 * Parses the same kind of view string doResume uses for a selected city; a null or unparsable
	 * string leaves the map unchanged.
	 */
	public void gotoCityMap( String geoSelCity) {
		if (geoSelCity != null) {
			ObjMap_ViewInfo selCityMap = new ObjMap_ViewInfo();
			if (selCityMap.fromString(geoSelCity)) { 
				if (isBigScreen(mMapView))
					selCityMap.zoomLevel += 1;
			}
			else selCityMap = null;
			if (selCityMap != null) {
				gotoViewPoint(selCityMap.centerX, selCityMap.centerY, selCityMap.zoomLevel);
			}
		}
	}
	/**
	 * True only for the two listed codes; null or any other code gives false.
	 */
	public boolean isZhuHaiMapCity(String cityCode) {
		return "0756".equals(cityCode) || "0769".equals(cityCode);
	}
	
	/**
	 * Compares squared pixel sizes to avoid a square root: 1440000 is 1200 squared, so a 1000 by
	 * 700 view (1490000) counts as big and 800 by 600 (1000000) does not. A view not yet laid out
	 * has size 0 and is never big.
	 */
	public static boolean isBigScreen(View view) {
		return view.getWidth()*view.getWidth() + view.getHeight()*view.getHeight() > 1440000;
	}
	
	/**
	 * Jumps without animation, setting the center before the zoom level.
	 */
	public void gotoViewPoint(int longitudeX, int latitudeY, int zm) {
		NmapGeoPoint gp = new NmapGeoPoint(longitudeX, latitudeY);
		mMapView.setNmapCenter(gp);
		mMapView.setNmapZoomLevel(zm);
	}
	/**
	 * Outside listener that CurLocationForwarder passes every location event on to; may be null.
	 */
	public NmapMyLocationHelper.OnNmapCurLocationEvent onLocationFoundEvt = null;
	/**
	 * Last known fix, copied in by CurLocationForwarder; null until the first fix arrives.
	 */
	public NmapGeoPoint curLocationGeoPoint = null;
	/**
	 * Set by findMyLocation and read by CurLocationForwarder to decide whether a found fix also
	 * moves the map.
	 */
	public boolean animateToMyLoc = false;
	/**
	 * Creates the location overlay on first use, wired through CurLocationForwarder, and enables
	 * location and compass if they are off. With centerTo set and a fix already cached, the map
	 * animates there at once and the listener gets onLocationFound with the cached point; without
	 * a cached fix, the forwarder centers the map when a fix is found.
	 */
	public void findMyLocation(boolean centerTo) {
		this.animateToMyLoc = centerTo;
		if (mLocationOverlayHelper == null) {
			NmapMyLocationHelper.OnNmapCurLocationEvent evt = new CurLocationForwarder(this);
			mLocationOverlayHelper = new NmapMyLocationOverlay(mapAct,mMapView,evt);
			mMapView.nmapAddMyLocation(mLocationOverlayHelper);
		}
		if (!mLocationOverlayHelper.isLocEnabled()){
			mLocationOverlayHelper.nmapEnableMyLocation();
			mLocationOverlayHelper.nmapEnableCompass();
			this.mMapView.nmapAddMyLocation(mLocationOverlayHelper);
		}
		if (animateToMyLoc) {
			if (curLocationGeoPoint != null) {
				mMapView.nmapAnimateTo(curLocationGeoPoint);
				if (mMapView.getNmapZoomLevel() < defaultZoomLevel)
					mMapView.setNmapZoomLevel(defaultZoomLevel);
			}
			if (curLocationGeoPoint != null && onLocationFoundEvt != null){
				onLocationFoundEvt.onLocationFound(curLocationGeoPoint);
			}
		}
	}
	
	/**
	 * Skips saving when there is no map or no center, so the previous saved view stays.
	 */
	protected void saveCurMapViewInfo() {
		if (mMapView == null) return;
		NmapGeoPoint clatLng = mMapView.getNmapCenter();
		if (clatLng == null) return;
		int zoomLevel = mMapView.getNmapZoomLevel();
		setLastMapViewInfo(clatLng, zoomLevel);
	}
	
	/**
	 * Stores the E6 center, zoom and current city code in one string; doResume parses it back and
	 * discards it when the city has changed.
	 */
	public void setLastMapViewInfo(NmapGeoPoint clatLng, int zoomLevel) {
		ObjMap_ViewInfo mapView = new ObjMap_ViewInfo();
		mapView.lastCityCode = UserApp.curApp().getCurCityCode();
		mapView.centerX = clatLng.getNmapLonE6();
		mapView.centerY = clatLng.getNmapLatE6();
		mapView.zoomLevel = zoomLevel;
		UserApp.curApp().setLastMapViewInfo(mapView.toString());
	}
	
	public void doPause() {
		// Location and compass are turned off only when on; doResume or findMyLocation turn them
		// back on.
		if (mLocationOverlayHelper != null && mLocationOverlayHelper.isLocEnabled()){
			mLocationOverlayHelper.nmapDisableMyLocation();
			mLocationOverlayHelper.nmapDisableCompass();
		}
		if (this.mMapView != null) mMapView.onPause();
	}
	public void doStop() {
		// Saves the view first, unless canSaveMapViewInfo is false, so the next doResume can
		// restore it.
		if (this.canSaveMapViewInfo) this.saveCurMapViewInfo();
		if (mLocationOverlayHelper != null && mLocationOverlayHelper.isLocEnabled()){
			mLocationOverlayHelper.nmapDisableMyLocation();
			mLocationOverlayHelper.nmapDisableCompass();
		}
		if (this.mMapView != null) mMapView.onStop();
		this.isActStopped = true;
	}
	/**
	 * Does nothing before the overlay list exists; otherwise clears the map's POI overlays and
	 * empties the list.
	 */
	public void clearPoiOverlays(){
		if (this.extraPoiOverlays != null) {
			mMapView.nmapClearPoiOverlays();
			this.extraPoiOverlays.clear();
		}
	}
	//lettered marker icons for the first items of a POI list
    public static int []poi_mark_abcdefg = new int[] {
    	R.drawable.v2_icon_biaoji_a
    	,R.drawable.v2_icon_biaoji_b
    	,R.drawable.v2_icon_biaoji_c
    	,R.drawable.v2_icon_biaoji_d
    	,R.drawable.v2_icon_biaoji_e
    	,R.drawable.v2_icon_biaoji_f
    	,R.drawable.v2_icon_biaoji_g
    	,R.drawable.v2_icon_biaoji_h
    	,R.drawable.v2_icon_biaoji_i
    	,R.drawable.v2_icon_biaoji_j
    };
    /**
     * A null or empty list clears existing overlays when autoClearExtraOverlays is set. Mode 0
     * uses points as given; mode 1 converts with convertBaCoordToMap and any other nonzero mode
     * with convertGpsCoordToMap. Only the first POI is converted, and the difference from its
     * original location is added to every POI, e.g. if the first point moves by +0.006 longitude
     * and +0.001 latitude, so do all others. Overlays appear only once the callback delivers a
     * result; a null result or an error only shows a toast.
     */
    public void addExtraPoiInfos(List<PoiInfo> cicInfos, boolean panToShow, int markDrawId, boolean addPolyline, boolean useStartEndMark,int convCoordMode) {
    	if (cicInfos != null && cicInfos.size() != 0) {
    		if (convCoordMode != 0) {
    			final MapActivityHelper helper = this; 
    	    	final List<PoiInfo> poiInfos = cicInfos;
    	    	NmapGeoPoint orgFirst = cicInfos.get(0).getLocation();
    	    	final NmapGeoPoint origin = orgFirst;
    	    	NmapCoordCalculator.OnCoordCalculateEvent coordEvt = new NmapCoordCalculator.OnCoordCalculateEvent() {
					@Override
					public void onCoordResultFound(NmapGeoPoint targetCoord) {
						if (targetCoord != null) {
							double lonOffset = targetCoord.getLon() - origin.getLon();
							double latOffset = targetCoord.getLat() - origin.getLat();
	    			    	helper.addPoiInfoOverlays(poiInfos, panToShow, markDrawId, addPolyline, useStartEndMark, lonOffset, latOffset);
						}
						else {
							UserApp.showToast("出现错误: 处理坐标失败");
						}
					}
					@Override
					public void onError(String msg) {
						UserApp.showToast("出现错误: "+msg);
					}
    	    	};
    			NmapCoordCalculator coordCaler = new NmapCoordCalculator(mapAct,coordEvt,null);
    	    	if (convCoordMode == 1) {
    	    		coordCaler.convertBaCoordToMap(origin, 1500.0);
    	    	}
    	    	else {
    	    		coordCaler.convertGpsCoordToMap(origin, 1500.0);
    	    	}
    		}
    		else this.addPoiInfoOverlays(cicInfos, panToShow, markDrawId, addPolyline, useStartEndMark, 0, 0);
    	}
    	else if (this.autoClearExtraOverlays)
    		this.clearPoiOverlays();
    }
    
    /**
     * Builds one map item per non-null POI and tracks the bounding box of the shifted valid
     * points, which panToShow fits the map to. The bounds start inverted (min 180/90, max
     * -180/-90) so the first valid point sets all four.
     */
    private void addPoiInfoOverlays(List<PoiInfo> cicInfos, boolean panToShow, 
    		int markDrawId, boolean addPolyline, boolean useStartEndMark,double coordLonOffset,double coordLatOffset) {	
    	List<NmapPoiItem> exItems = new ArrayList<NmapPoiItem>();
		double minX = 180;
		double minY = 90;
		double maxX = -180;
		double maxY = -90;
		PoiInfo info;
		double tmpv;
		NmapGeoPoint ngp;
		for(int i = 0; i<cicInfos.size(); i++) {
			info = cicInfos.get(i);
			if (info == null) continue;
			double lon = TypeUtil.ObjectToDouble(info.getX());
			double lat = TypeUtil.ObjectToDouble(info.getY());
			// Points failing the validity check keep their raw coordinates, skip the offset and
			// stay out of the bounds, but are still added as items.
			if (!NmapGeoPoint.isValidGeoPoint(lon, lat))
				;
			else {
				lon += coordLonOffset; lat += coordLatOffset;
				if (minX > (tmpv = lon)) 
					minX = tmpv;
				if (minY > (tmpv = lat))
					minY = tmpv;
				if (maxX < (tmpv = lon)) 
					maxX = tmpv;
				if (maxY < (tmpv = lat))
					maxY = tmpv;
			}
			ngp = new NmapGeoPoint(lon,lat);
			String addr;
			// A distance above 0.1 replaces the address as subtitle, in meters below 1000;
			// otherwise it is divided by 1000, e.g. 2500 becomes 2.5 before TypeUtil.roundNum, and
			// given the 公里 suffix.
			if (info.getDistance() > 0.1)
			{
				String unitName = "米";
				String disV;
				if (info.getDistance() >= 1000) {
					disV = new StringBuilder().append(TypeUtil.roundNum(info.getDistance()/1000.0, 2, 4)).append("公里").toString();
				}
				else
					disV = new StringBuilder().append(info.getDistance()).append(unitName).toString();
				addr = "约" + disV;
			}
			else addr = info.getAddress();
			
			NmapPoiItem nInfo = new  NmapPoiItem();
			nInfo.setPoiId(info.getPoiId());
			nInfo.setLocation(ngp);
			nInfo.setName(info.getName());
			nInfo.setSubTitle(addr);
			nInfo.setTel(info.getPhone());
			nInfo.setTypeCode(info.getTypeCode());
			nInfo.clickURL = info.clickUrl;
			nInfo.udata = info.udata;
			//特殊处理: 重新设置curTaxi的值
			if (UserApp.curApp().getGParamObject("curTaxi") != null) {
				NmapPoiItem ncrt = (NmapPoiItem)UserApp.curApp().getGParamObject("curTaxi");
				// The stored object is swapped for the new item with the same poiId, so the global
				// refers to the instance now on the map.
				if (nInfo.getPoiId().equals(ncrt.getPoiId())) {
					UserApp.curApp().setGParamValue("curTaxi", nInfo);
				}
			}
			
			exItems.add(nInfo);
		}
		this.addExtraPoiItems(exItems, markDrawId, addPolyline, useStartEndMark);
		if (panToShow) {
			zoomToFit(minX,minY,maxX,maxY);
		}
    }
    
    /**
     * Any popup id open on a current POI overlay is captured before clearing, written onto the
     * first new overlay and, with autoClearExtraOverlays set, reopened, so refreshing the same
     * list keeps its popup. The id carries over only when the first overlay in the list is an
     * ObjPoiOverlay.
     */
    protected void addExtraPoiItems(List<NmapPoiItem> items, int markDrawId, boolean addPolyline, boolean useStartEndMark) {
    	Object lastPopupItemId = null;
    	if (this.extraPoiOverlays != null) {
    		for(NmapOverlay ov : extraPoiOverlays) {
    			if (ov instanceof ObjPoiOverlay) {
    				String lastPopupItem = ((ObjPoiOverlay)ov).lastPopupItemId;
    				if (lastPopupItem != null && lastPopupItem.length() > 0) {
    					lastPopupItemId = ((ObjPoiOverlay)ov).lastPopupItemId;
    					break;
    				}
    			}
    		}
    	}
    	if (this.autoClearExtraOverlays) 
    		this.clearPoiOverlays();
    		
    	if (items != null && items.size() > 0) {
        	if (this.extraPoiOverlays == null) this.extraPoiOverlays = new ArrayList<NmapOverlay>();
			//add polyline
			if (addPolyline && items.size() > 1) {
				List<NmapGeoPoint> gps = new ArrayList<NmapGeoPoint>();
				NmapPoiItem pinfo;
				for(int j = 0; j < items.size(); j++) {
					pinfo = items.get(j);
					if (pinfo.getLocation().isValid())
						gps.add(pinfo.getLocation());
				}
				PolyLineOverlay poly = new PolyLineOverlay(this.theAct, this.mMapView, gps);
				poly.nmapAddToMap(mMapView);
				this.extraPoiOverlays.add(poly);
    		}
			//add mark
			int selId = -1;
			// An index in the POI_INFO_DATA_SELECTED extra opens that item's popup, but only in
			// the lettered-marker branch below.
			Bundle extras = this.theAct.getIntent().getExtras();
			if (extras != null && extras.get("POI_INFO_DATA_SELECTED") != null) {
				selId = extras.getInt("POI_INFO_DATA_SELECTED");
			}
			ObjPoiOverlay poiOverlay = null;
			// markDrawId 0 selects lettered markers: as many leading items as poi_mark_abcdefg
			// holds (ten) get their own letter, and the rest show the overlay's default marker.
			if (markDrawId == 0) {
				List<NmapPoiItem> poiItems = new ArrayList<NmapPoiItem>();
	        	Drawable markerDraw;
				for(int i = 0; i<items.size(); i++) {
					if (i < poi_mark_abcdefg.length) {
						markerDraw = mapAct.getResources().getDrawable(poi_mark_abcdefg[i]);
						items.get(i).setMark(markerDraw);
					}
					poiItems.add(items.get(i));
				}
	    		markerDraw = mapAct.getResources().getDrawable(R.drawable.v2_icon_biaoji);
				poiOverlay = new ObjPoiOverlay(mapAct, mMapView, markerDraw, poiItems);
	    		this.extraPoiOverlays.add(poiOverlay);
	    		poiOverlay.nmapAddToMap(mMapView);
	    		if (selId >= 0)
	    			poiOverlay.nmapShowPopupView(selId);
			}
			else {
				Drawable poiMarker = mapAct.getResources().getDrawable(markDrawId);
				// Start and end marks go on the first and last item; items 1 to size-2 between
				// them keep markDrawId's marker.
				if (useStartEndMark) {
					List<NmapPoiItem> exItems = new ArrayList<NmapPoiItem>();
					NmapPoiItem cic = items.get(0);
					cic.setMark(mapAct.getResources().getDrawable(R.drawable.poi_start));
					exItems.add(cic);
					for(int i = 1; i<items.size()-1; i++) {
						exItems.add(items.get(i));
					}
					cic = items.get(items.size()-1);
					cic.setMark(mapAct.getResources().getDrawable(R.drawable.poi_end));
					exItems.add(cic);
					poiOverlay = new ObjPoiOverlay(mapAct,mMapView,poiMarker,exItems);
					poiOverlay.nmapAddToMap(mMapView);
					this.extraPoiOverlays.add(poiOverlay);
				}
				else {
				poiOverlay = new ObjPoiOverlay(mapAct, mMapView, poiMarker, items);
				poiOverlay.nmapAddToMap(mMapView);
				this.extraPoiOverlays.add(poiOverlay);
				}
			}
		}	
		mMapView.invalidate();	
		if (this.extraPoiOverlays != null && this.extraPoiOverlays.size() > 0) {
			NmapOverlay ov = this.extraPoiOverlays.get(0);
			if (ov instanceof ObjPoiOverlay) {
				((ObjPoiOverlay)ov).lastPopupItemId = (String)lastPopupItemId;
			}
		}
		if (this.autoClearExtraOverlays)
			showPoiPopup((String)lastPopupItemId);
    }
    /**
     * Unlike addPoiInfoOverlays, this sets no click data and leaves the subtitle empty when there
     * is no distance, rather than using the address; null info gives null.
     */
    protected NmapPoiItem translatePoiInfo(PoiInfo info) {
    	if (info == null) return null;
		double lon = TypeUtil.ObjectToDouble(info.getX());
		double lat = TypeUtil.ObjectToDouble(info.getY());
		NmapGeoPoint ngp = new NmapGeoPoint(lon,lat);
		String addr = "";
		if (info.getDistance() > 0.1)
		{
			String unitName = "米";
			String disV;
			if (info.getDistance() >= 1000) {
				disV = new StringBuilder().append(TypeUtil.roundNum(info.getDistance()/1000.0, 2, 4)).append("公里").toString();
			}
			else
				disV = new StringBuilder().append(info.getDistance()).append(unitName).toString();
			addr = "约" + disV;
		}
		NmapPoiItem nInfo = new  NmapPoiItem();
		nInfo.setPoiId(info.getPoiId());
		nInfo.setLocation(ngp);
		nInfo.setName(info.getName());
		nInfo.setSubTitle(addr);
		nInfo.setTel(info.getPhone());
		nInfo.setTypeCode(info.getTypeCode());
		return nInfo;
    }
    /**
     * Same conversion scheme as addExtraPoiInfos, but only the start POI is converted and its
     * offset is applied to both ends.
     */
    public void addArrowLine(PoiInfo poi1, PoiInfo poi2, int markStart, int markEnd, int markLine,int convCoordMode) {
    	if (convCoordMode != 0) {
			final MapActivityHelper helper = this; 
			final PoiInfo startInfo = poi1;
			final PoiInfo endInfo = poi2;
	    	final int markDrawId1 = markStart;
	    	final int markDrawId2 = markEnd;
	    	final int markDrawLine = markLine;
	    	final NmapGeoPoint startPoint = poi1.getLocation();
	    	NmapCoordCalculator.OnCoordCalculateEvent coordEvt = new NmapCoordCalculator.OnCoordCalculateEvent() {
				@Override
				public void onCoordResultFound(NmapGeoPoint targetCoord) {
					if (targetCoord != null) {
						double lonOffset = targetCoord.getLon() - startPoint.getLon();
						double latOffset = targetCoord.getLat() - startPoint.getLat();
    			    	helper.addArrowLineEx(startInfo, endInfo, markDrawId1, markDrawId2, markDrawLine, lonOffset, latOffset);
					}
					else {
						UserApp.showToast("出现错误: 处理坐标失败");
					}
				}
				@Override
				public void onError(String msg) {
					UserApp.showToast("出现错误: "+msg);
				}
	    	};
			NmapCoordCalculator coordCaler = new NmapCoordCalculator(mapAct,coordEvt,null);
	    	if (convCoordMode == 1) {
	    		coordCaler.convertBaCoordToMap(startPoint, 1500.0);
	    	}
	    	else {
	    		coordCaler.convertGpsCoordToMap(startPoint, 1500.0);
	    	}
		}
		else this.addArrowLineEx(poi1, poi2, markStart, markEnd, markLine, 0, 0);
    }
    /**
     * Shifts each valid end by the offset; only when both ends are valid does it fit the map to
     * the two points, zoom out one level beyond that fit and draw the arrow line. The marker
     * overlay is added either way, with markLine as default marker and markStart or markEnd
     * replacing it when nonzero.
     */
    public void addArrowLineEx(PoiInfo poi1, PoiInfo poi2, int markStart, int markEnd, int markLine, double coordLonOffset, double coordLatOffset) {
    	if (this.autoClearExtraOverlays)
    		clearPoiOverlays();
    	NmapPoiItem poiItem1 = translatePoiInfo(poi1);
    	NmapPoiItem poiItem2 = translatePoiInfo(poi2);
    	NmapGeoPoint ngp1 = poiItem1.getLocation();
    	if (ngp1.isValid()) 
    		poiItem1.setLocation(new NmapGeoPoint(ngp1.getLon()+coordLonOffset, ngp1.getLat()+coordLatOffset));
    	NmapGeoPoint ngp2 = poiItem2.getLocation();
    	if (ngp2.isValid()) 
    		poiItem2.setLocation(new NmapGeoPoint(ngp2.getLon()+coordLonOffset, ngp2.getLat()+coordLatOffset));
		double minX = 180;
		double minY = 90;
		double maxX = -180;
		double maxY = -90;
    	// Bounds are taken from both points whether or not they are valid, but are used only when
    	// both are.
    	double tmpX1 = TypeUtil.ObjectToDouble(poiItem1.getLocation().getLon());
    	double tmpX2 = TypeUtil.ObjectToDouble(poiItem1.getLocation().getLat());
    	if(minX > tmpX1)
    			minX = tmpX1;
		if(minY > tmpX2)
				minY = tmpX2;
		if(maxX < tmpX1)
				maxX = tmpX1;
		if(maxY < tmpX2)
				maxY = tmpX2;
    	tmpX1 = TypeUtil.ObjectToDouble(poiItem2.getLocation().getLon());
    	tmpX2 = TypeUtil.ObjectToDouble(poiItem2.getLocation().getLat());
    	if(minX > tmpX1)
    			minX = tmpX1;
		if(minY > tmpX2)
				minY = tmpX2;
		if(maxX < tmpX1)
				maxX = tmpX1;
		if(maxY < tmpX2)
				maxY = tmpX2;
    	if (this.extraPoiOverlays == null) this.extraPoiOverlays = new ArrayList<NmapOverlay>();
    	if (poiItem1.getLocation().isValid() && poiItem2.getLocation().isValid()) {
    		zoomToFit(minX,minY,maxX,maxY);
    		mMapView.nmapZoomOut();
    		ArrowheadLineOverlay allOverlays = new ArrowheadLineOverlay(this.theAct, this.mMapView, poiItem1.getLocation(),poiItem2.getLocation());
    		mMapView.nmapAddOverlay(allOverlays);
    		this.extraPoiOverlays.add(allOverlays);
    	}
    	if (markStart != 0)
    		poiItem1.setMark(mapAct.getResources().getDrawable(markStart));

    	if (markEnd != 0)
    		poiItem2.setMark(mapAct.getResources().getDrawable(markEnd));

		Drawable poiMarker = mapAct.getResources().getDrawable(markLine);
		
		List<NmapPoiItem> items = new ArrayList<NmapPoiItem>();
		items.add(poiItem1);
		items.add(poiItem2);

		ObjPoiOverlay poiOverlay = new ObjPoiOverlay(mapAct, mMapView, poiMarker, items);
		poiOverlay.nmapAddToMap(mMapView);
		this.extraPoiOverlays.add(poiOverlay);

		mMapView.invalidate();
    }
    /**
     * Matches "typeCode:poiId" against every item of every POI overlay and opens the first match.
     * Does nothing while no overlay is there yet (their coordinates are still being converted).
     */
    public void showPoiPopup( String poiItem) {
		if (poiItem == null || poiItem.length() <= 0 || extraPoiOverlays == null) return;
    	NmapPoiItem poi;
		for(int i = 0; i<extraPoiOverlays.size(); i++) {
    		NmapOverlay ov = extraPoiOverlays.get(i);
    		if (ov instanceof ObjPoiOverlay) {
    			ObjPoiOverlay pov = (ObjPoiOverlay)ov;
    			for(int j = 0; j<pov.getNmapSize(); j++) {
        			poi = pov.getNmapItem(j);
        			if (poiItem.equals(poi.getTypeCode()+":"+poi.getPoiId())) {
        				pov.nmapShowPopupView(j);
        				mMapView.invalidate();
        				return;
        			}
    			}
    		}
		}
	}
	/**
	 * Centers on the integer midpoint of the box and picks a zoom from its diagonal in degrees
	 * times 150: the i with zoomDef[i] < radius <= zoomDef[i+1] gives zoom 17 - i. E.g. a box 0.1
	 * degree wide and 0 high gives radius 15, between 8 and 16 (i = 4), so zoom 13. A single point
	 * has radius 0, matches no range and keeps 12. Big screens add one, and the result is kept one
	 * level inside the map's min and max.
	 */
	public void zoomToFitE6(int minX , int minY, int maxX, int maxY) {
		//经纬度中心
		int centerlongitude = (maxX + minX)/2;
		int centerlatitude = (maxY + minY)/2;
		
        int zoom = 12;
		
		//粗略计算需要的zoom值
		double maxLongitude = Math.abs(maxX/1e6-minX/1e6);
		double maxLatitude = Math.abs(maxY/1e6-minY/1e6);
        double maxDistance = Math.sqrt(maxLongitude*maxLongitude + maxLatitude*maxLatitude);
        double radius = maxDistance * 150;
        for(int i = 0; i < zoomDef.length-1; i++) {
        	if(radius > zoomDef[i] &&
        			radius <=zoomDef[i+1]) {
        		zoom = 17 - i;
        		break;
        	}
        }
		if (isBigScreen(mMapView)) zoom++;
        if (zoom>mMapView.getNmapMaxZoomLevel()-1) zoom = mMapView.getNmapMaxZoomLevel()-1;
        if (zoom<mMapView.getNmapMinZoomLevel()+1) zoom = mMapView.getNmapMinZoomLevel()+1;
		NmapGeoPoint gp = new NmapGeoPoint(centerlongitude,centerlatitude);
        mMapView.setNmapCenter(gp);
        mMapView.setNmapZoomLevel(zoom);
	}
 
    /**
     * Radius thresholds for zoomToFitE6, doubling at each step; the last entry bounds any large
     * box so it lands on zoom 0 before clamping.
     */
    protected static int []zoomDef = new int[] {0,1,2,4,8,16,32,64,128,256,512,1024,2048,4096,8192,16384,32768,65536,500000000};
    /**
     * Takes degrees and truncates them to E6 integers, e.g. 113.5 becomes 113500000.
     */
    public void zoomToFit(double xs, double ys, double xe, double ye) {
    	zoomToFitE6((int)(xs*1e6), (int)(ys*1e6), (int)(xe*1e6), (int)(ye*1e6));
    }
    //no-op by default
    public void initPoiSearchHelper() {}
}
