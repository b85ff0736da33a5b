/*
 * Turns a list of row maps into map markers and shows them as one POI overlay on an NmapMapView.
 * init must run first, because addPoiInfos reads the dialog for its context and resources and
 * draws on the stored map view. refreshLayer converts each row into a PoiInfo through
 * loadPropsFromMap and clears the current POI overlays. addPoiInfos then turns each PoiInfo into
 * an NmapPoiItem and replaces the single overlay kept in the overlay field.
 */
package com.lorrazo.hkhd_account;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.hkhd_account.bookInfo.BaiduMapDialog;
import com.lorrazo.hkhd_account.bookInfo.ConfirmOrderActivity;
import com.lorrazo.maps.nmap.NmapGeoPoint;
import com.lorrazo.maps.nmap.NmapMapView;
import com.lorrazo.maps.nmap.NmapPoiItem;
import com.lorrazo.maps.objmap.ObjPoiOverlay;
import com.lorrazo.maps.objmap.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LayerHelper
{
	private final static String TAG = "LayerHelper";
	public BaiduMapDialog theAct;
	public NmapMapView mMapView;
	private ObjPoiOverlay overlay;

	public void init(BaiduMapDialog theAct,NmapMapView mMapView)
	{
		this.theAct = theAct;
		this.mMapView = mMapView;
	}

	/**
	 * mapList must not be null, since its size is read directly; an empty list leaves the map with
	 * no markers.
	 */
	protected void refreshLayer(List<Map<String,Object>> mapList)
	{
		ArrayList<PoiInfo> polist = new ArrayList<PoiInfo>();
		for(int i=0; i < mapList.size(); i++)
		{
			PoiInfo poi = new PoiInfo();
			loadPropsFromMap(poi, mapList.get(i));
			polist.add(poi);
		}
		// Any exception from clearing is swallowed, so the new markers are still added.
		try
		{ 
			mMapView.nmapClearPoiOverlays();
		}catch(Exception e)
		{
		}
		
		addPoiInfos(polist);  
	}

	/**
	 * Copies the ID and the name, summary, longitude and latitude keys into the PoiInfo as
	 * strings, with longitude as x and latitude as y.
	 */
	private void loadPropsFromMap(PoiInfo poi, Map<String, Object> map)
	{
		poi.setPoiId(TypeUtil.ObjectToString(map.get("ID")));
		poi.setName(TypeUtil.ObjectToString(map.get("名称")));
		poi.setAddress(TypeUtil.ObjectToString(map.get("简介")));
		poi.setX(TypeUtil.ObjectToString(map.get("经度")));
		poi.setY(TypeUtil.ObjectToString(map.get("纬度")));  
		poi.setTypeCode("SIMPLE");
		if (TypeUtil.ObjectToIntDef(map.get("HASACTIVITY"), 0) == 1)
			poi.setIcon(R.drawable.ic_control_play);//图标
		else
			poi.setIcon(R.drawable.ic_control_play);
		// The raw ID object is appended, so ID 42 gives "?id=42" and a missing ID gives
		// "?id=null".
		poi.clickUrl = "act://" + ConfirmOrderActivity.class.getName() + "/?id=" + map.get("ID");
	}
   
	public void addPoiInfos(List<PoiInfo> poiList)
	{
		// A null list only clears the map's overlays; the stored overlay field is kept.
		if (poiList == null)
		{
			mMapView.nmapClearPoiOverlays();
			return;
		}

		List<NmapPoiItem> poiIt = new ArrayList<NmapPoiItem>();
		double minx = 180.0, miny = 90.0, maxx = -180.0, maxy = -90.0;
		for (PoiInfo poi : poiList)
		{
			// Null entries are skipped and produce no marker.
			if (poi == null)
				continue;
			// Coordinates are parsed back from the strings set in loadPropsFromMap.
			double x = TypeUtil.ObjectToDouble(poi.getX()), y = TypeUtil.ObjectToDouble(poi.getY());
			if (minx > x)
				minx = x;
			if (miny > y)
				miny = y;
			if (maxx < x)
				maxx = x;
			if (maxy < y)
				maxy = y;
			NmapGeoPoint geo = new NmapGeoPoint(x, y);
			NmapPoiItem mPoi = new NmapPoiItem();
			mPoi.setPoiId(poi.getPoiId());
			mPoi.setLocation(geo);
			mPoi.setName(poi.getName());
			mPoi.setSubTitle(poi.getAddress());
			mPoi.setTel(poi.getPhone());
			mPoi.setTypeCode(poi.getTypeCode());
			mPoi.clickURL = poi.clickUrl;
			mPoi.setMark(theAct.getContext().getResources().getDrawable(poi.getIcon()));
			poiIt.add(mPoi);
		}
		theAct.getContext().getResources().getDrawable(R.drawable.ic_control_play); 
		// Later calls empty the previous overlay before building a new one, so markers from
		// earlier refreshes do not pile up.
		if (overlay == null)
		{
			overlay = new ObjPoiOverlay(theAct.getContext(), mMapView, null, poiIt);
			overlay.nmapAddToMap(mMapView);
		} else
		{
			overlay.removeAll();
			overlay = new ObjPoiOverlay(theAct.getContext(), mMapView, null, poiIt);
			overlay.nmapAddToMap(mMapView);
		}
	}
}
