/*
 * Turns a list of NmapPoiItem into Baidu map markers and manages one popup bubble for the tapped
 * marker. The constructor copies the items into overlay items in list order, so overlay index i
 * matches nmPoiItems.get(i). A map tap first hides any open popup, and the index tap then toggles
 * the popup for that item. The popup in lastPopupView is tied to its item through udata, and show
 * and hide compare against it by identity. The popup buttons convert the item's coordinates and
 * then open an in-app URL through AppUrlManager.
 */
package com.lorrazo.maps.nmap;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.maps.R;

import java.util.List;

public class NmapPoiOverlay extends ItemizedOverlay<OverlayItem> implements
		NmapOverlay {

	/**
	 * Held by reference, so if the caller changes this list, prepareMapPoiItems must run again to
	 * keep the markers and the indices in step.
	 */
	protected List<NmapPoiItem> nmPoiItems;
	protected Context theCtx;
	public NmapMapView theMapView = null;
	/**
	 * The popup made most recently, with its NmapPoiItem in udata. Hiding removes the view but
	 * keeps this field, so showing the same item again re-adds the cached view.
	 */
	public NmapPopupView lastPopupView = null;

	public NmapPoiOverlay(Context context, NmapMapView mapView, Drawable marker,
			List<NmapPoiItem> mapPoiItems) {
		super(marker, mapView);
		this.theCtx = context;
		this.theMapView = mapView;
		this.nmPoiItems = mapPoiItems;
		prepareMapPoiItems();
	}

	/**
	 * Calls removeAll first, so repeated calls do not duplicate markers. A null list leaves the
	 * current markers in place. A per-item marker replaces the default drawable, and
	 * boundCenterBottom anchors the icon's bottom centre on the point.
	 */
	public void prepareMapPoiItems() {
		if (nmPoiItems == null)
			return;
		removeAll();
		for (NmapPoiItem poiItem : nmPoiItems) {
			NmapGeoPoint geoP = poiItem.getLocation();

			// 将GeoPoint集合转换为OverlayItem集合
			OverlayItem item = new OverlayItem(geoP, poiItem.getName(),
					poiItem.getSubTitle());
			// 绘制marker
			if (poiItem.getMark() != null)
				item.setMarker(poiItem.getMark());
			// boundCenterBottom(item) : 根据中心位置确定图标摆放位置
			ItemizedOverlay.boundCenterBottom(item);
			// 将item放入到图层中
			addItem(item);
		}

	}

	@Override
	public void nmapAddToMap(NmapMapView mapView) {
		mapView.nmapAddOverlay(this);
	}

	@Override
	public void nmapRemoveFromMap(NmapMapView mapView) {
		// Removes the popup view before the overlay and drops the reference, so a later re-add
		// starts with no popup.
		if (lastPopupView != null) {
			mapView.nmapRemoveView(lastPopupView.getPopupView());
			lastPopupView = null;
		}
		mapView.nmapRemoveOverlay(this);
		mapView.refresh();

	}

	public int getNmapSize() {
		return nmPoiItems.size();
	}

	public NmapPoiItem getNmapItem(int i) {
		return nmPoiItems.get(i);
	}

	@Override
	public void nmapOnRefreshMap(NmapMapView mapView) {
		mapView.refresh();
	}

	/**
	 * If the base class throws for an index, the error is logged and an index past the end is
	 * clamped to the last item. For example, i=7 with 5 items returns 4; any other index is
	 * returned unchanged.
	 */
	@Override
	protected int getIndexToDraw(int i) {
		try {
			return super.getIndexToDraw(i);
		} catch (Throwable e) {
			UserApp.LogD("map poi idx err:" + Integer.toString(i) + " count:"
					+ nmPoiItems.size());
			if (i >= nmPoiItems.size())
				i = nmPoiItems.size() - 1;
			return i;
		}
	}

	/**
	 * Hides the open popup before the base class handles the tap. Tapping the same marker again
	 * therefore reaches nmapOnItemClicked with a matching udata and closes it.
	 */
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		if (lastPopupView != null) {
			nmapHidePopupView((NmapPoiItem) lastPopupView.udata);
		}
		return super.onTap(pt, mapView);
	}

	/**
	 * Out-of-range indices are ignored, and the result is false whatever the base class does.
	 */
	@Override
	protected boolean onTap(int i) {
			if (i >= 0 && i < nmPoiItems.size()) {
				nmapOnItemClicked(nmPoiItems.get(i));
			}
			super.onTap(i);
		return false;
	}

	/**
	 * Toggles the popup. Tapping the item whose popup is shown hides it and forgets it; tapping a
	 * different item hides the old popup before showing the new one.
	 */
	protected void nmapOnItemClicked(NmapPoiItem nmapitem) {
		if (lastPopupView != null) {
			if (lastPopupView.udata == nmapitem) {
				nmapHidePopupView((NmapPoiItem) lastPopupView.udata);
				lastPopupView = null;
				return;
			}
			nmapHidePopupView((NmapPoiItem) lastPopupView.udata);
		}
		nmapShowPopupView(nmapitem);
	}

	/**
	 * Multiplies by screen density and adds 0.5 to round. For example, 35dp at density 1.5 gives
	 * 52.5+0.5=53.0, which becomes 53.
	 */
	public int dip2px(float dpValue) {
		final float scale = theCtx.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void nmapHidePopupView(int i) {
		if (i >= 0 && i < nmPoiItems.size()) {
			nmapHidePopupView(nmPoiItems.get(i));
		}
	}

	/**
	 * Removes the view only if the current popup belongs to this item.
	 */
	public void nmapHidePopupView(NmapPoiItem nmapitem) {
		if (lastPopupView != null && lastPopupView.udata == nmapitem)
			theMapView.nmapRemoveView(lastPopupView.getPopupView());
	}

	public void nmapShowPopupView(int i) {
		if (i >= 0 && i < nmPoiItems.size()) {
			nmapShowPopupView(nmPoiItems.get(i));
		}
	}

	/**
	 * First clears every view on the map. A new popup is built only when none is cached or the
	 * cached one belongs to another item; otherwise the cached view is re-added. Either way the
	 * popup is placed at getPoiPopupPos.
	 */
	public void nmapShowPopupView(NmapPoiItem nmapitem) {
		if (nmapitem == null)
			return;
		theMapView.nmapRemoveAllViews();
		if (lastPopupView == null || lastPopupView.udata != nmapitem) {
			lastPopupView = createNmapPopupView(nmapitem);
			lastPopupView.udata = nmapitem;
		} else {
			theMapView.nmapAddView(nmapitem.getName(),
					lastPopupView.getPopupView(), getPoiPopupPos(nmapitem));
			return;
		}

		if (lastPopupView != null)
			theMapView.nmapAddView(nmapitem.getName(),
					lastPopupView.getPopupView(), getPoiPopupPos(nmapitem));
	}

	/**
	 * Lifts the anchor by the marker height in screen pixels so the popup sits above the icon. For
	 * example, a marker at pixel (200,400) with a 70px offset maps back from (200,330). The
	 * marker's own location is returned when the offset is 0, the projection gives null, or the
	 * pixel is (0,0).
	 */
	protected NmapGeoPoint getPoiPopupPos(NmapPoiItem nmapitem) {
		NmapGeoPoint geo = nmapitem.getLocation();
		int offy = getPoiMarkHeight();
		if (offy == 0)
			return geo;
		Point p = theMapView.getProjection().toPixels(geo, null);
		if (p == null || (p.x == 0 && p.y == 0))
			return geo;
		p.y -= offy;
		GeoPoint gp = theMapView.getProjection().fromPixels(p.x, p.y);
		if (gp == null)
			return geo;
		return new com.lorrazo.maps.nmap.NmapGeoPoint(gp.getLongitudeE6(),
				gp.getLatitudeE6());
	}

	/**
	 * 35dp; subclasses may override it to match their marker size.
	 */
	protected int getPoiMarkHeight() {
		return dip2px(35);
	}

	/**
	 * The right button always starts a route. The left button dials the item's phone number when
	 * it is non-empty; otherwise it starts a nearby query with the fujin_poi_btn background.
	 * setPopupViewAttrs runs before the title and subtitle are set, so those two later calls take
	 * effect over anything it sets for them. A null subtitle is shown as an empty string.
	 */
	protected NmapPopupView createNmapPopupView(final NmapPoiItem nmapitem) {

		final NmapPoiOverlay nmapOverlay=this;
		final NmapPopupView popupView = new NmapPopupView(theCtx);
		setPopupViewAttrs(popupView, nmapitem);
		popupView.setTitle(nmapitem.getName());

		String subTitle = nmapitem.getSubTitle();
		if (subTitle == null)
			subTitle = "";
		popupView.setRightImageView(true, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// E6 integers are divided by 1e6 to give degrees, e.g. 116397128 becomes
				// 116.397128.
				nmapOverlay.execPoiUrl("route", 
						nmapitem.getLocation().getNmapLonE6()/1e6,
						nmapitem.getLocation().getNmapLatE6()/1e6,
						nmapitem.getName());
			}
		});
		if (nmapitem.getTel() != null && nmapitem.getTel().length() > 0) {
			popupView.setLeftImageView(true, 0, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserApp.callAppURL(v.getContext(), v, "app://tel/?tel="+nmapitem.getTel());
				}
			});
		} else {
			popupView.setLeftImageView(true, R.drawable.fujin_poi_btn, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nmapOverlay.execPoiUrl("nearbyquery", 
							nmapitem.getLocation().getNmapLonE6()/1e6,
							nmapitem.getLocation().getNmapLatE6()/1e6,
							nmapitem.getName());
				}
			});
		}
		popupView.setSubTitle(subTitle);
		return popupView;
	}

	/**
	 * Converts the point with NmapCoordCalculator (passing 1500) and builds the URL in the result
	 * callback. The route URL puts the coordinate as "lon,lat", and the nearby URL uses x=lon and
	 * y=lat. addr is used both as the destination name and as the short and long address. A null
	 * result or an error is shown only as a toast.
	 */
	public void execPoiUrl(final String type, final double lng, final double lat, final String addr) { 
		NmapCoordCalculator.OnCoordCalculateEvent calcEvt = new NmapCoordCalculator.OnCoordCalculateEvent() {
			@Override
			public void onCoordResultFound(NmapGeoPoint firstCoord) {
				if (firstCoord != null) {
					if ("route".equals(type)) {
						String lnglat=Double.toString(firstCoord.getLon())+","+Double.toString(firstCoord.getLat());
						String url ="act://route/?endSpaceCoord="+lnglat+"&endSpace="+addr;
						AppUrlManager.gotoURL(theCtx, null, url);
					}else if ("nearbyquery".equals(type)) {
						String url="act://nearbyquery/?x="+Double.toString(firstCoord.getLon())+
								"&y="+Double.toString(firstCoord.getLat())+
								"&addrShort="+addr+
								"&addrLong="+addr;
						AppUrlManager.gotoURL(theCtx, null, url);
					}
				} else {
					UserApp.showToast("出现错误: 转换坐标失败");
				}
			}

			@Override
			public void onError(String message) {
				UserApp.showToast("出现错误: " + message);
			}
		};

		new NmapCoordCalculator(theCtx, calcEvt, null)
				.convertMapCoordToBa(
						new NmapGeoPoint(lng, lat), 1500);
	}

	/**
	 * Hook for subclasses; empty here.
	 */
	protected void setPopupViewAttrs(NmapPopupView popupView, NmapPoiItem poiItem) {
		
	}
}
