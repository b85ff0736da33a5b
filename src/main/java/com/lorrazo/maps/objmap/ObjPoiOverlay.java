/*
 * Builds the popup shown when a point of interest on the map overlay is tapped, choosing a taxi
 * layout or a generic layout by the item's type code. Taxi popups open a details dialog from the
 * title and place a call from the right button. Each call goes through resultDialog, which can
 * store the item as the global "curTaxi" parameter. Once that parameter is set, showDialog only
 * shows details and no longer offers a call. Generic popups add route, phone or nearby-search
 * buttons according to global config flags and the type code, and the title follows the item's
 * link.
 */
package com.lorrazo.maps.objmap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.NmapMapView;
import com.lorrazo.maps.nmap.NmapPoiItem;
import com.lorrazo.maps.nmap.NmapPoiOverlay;
import com.lorrazo.maps.nmap.NmapPopupView;

import java.util.List;

public class ObjPoiOverlay extends NmapPoiOverlay {
	protected Context context;
	/**
	 * Link of the most recently built generic popup; for "ROAD_CAM" items it is the POI id itself,
	 * otherwise the item's clickURL.
	 */
	protected String showingItemLink = null;
	/**
	 * Set on every popup build as type code, a colon, then POI id, so type "ROAD_CAM" with id "42"
	 * gives "ROAD_CAM:42".
	 */
	public String lastPopupItemId = null;
	public ObjPoiOverlay(Context context,NmapMapView view, Drawable defaultDrawable,
			List<NmapPoiItem> poiItemList) {
		super(context, view, defaultDrawable, poiItemList);
		this.context = context;
	}

	protected NmapPopupView createNmapPopupView(final NmapPoiItem item) {
		NmapPopupView popView;

		// Taxi items get their own layout, with the POI id as subtitle instead of the item's
		// subtitle.
		if ("TAXI".equals(item.getTypeCode())) {
			popView = new NmapPopupView(context,R.layout.poi_popup_taxi);
			setPopupViewAttrs(popView, item);
			this.lastPopupItemId = item.getTypeCode()+":"+item.getPoiId();
			popView.setTitleClickEvt(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showDialog(item);
				}
			});
			popView.setSubTitle(item.getPoiId());
			popView.setTitle(item.getName());
			// The call button first opens the result prompt, then dials through the app URL with
			// the phone number and the URL-encoded POI id as the taxi parameter.
			popView.setRightImageView(true, 0,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if ("TAXI".equals(item
									.getTypeCode())) {
								resultDialog(context, item);
								UserApp
								.callAppURL(
										context,
										v,
										"app://calltaxitel/?tel="
												+ item
														.getTel()
												+ "&taxi="
												+ NetUtil
														.urlEncode(item
																.getPoiId()));
								
							}
						}
					});
				
		} else {
			popView = new NmapPopupView(context);
			setPopupViewAttrs(popView, item);
			popView.setTitle(item.getName());
			String subTitle = item.getSubTitle();
			// An empty or missing subtitle falls back to a fixed text, so the subtitle line is
			// never blank.
			if (subTitle == null || subTitle.length() == 0)
				subTitle = "中国";
			// Both flags default to "1", so route and phone buttons stay enabled unless the global
			// parameter holds another value.
			boolean enableRoute = "1".equals(UserApp.curApp().getGParamValueDef("APP_CONFIG.MAP.POI_OVERLAY.enableRoute", "1"));
			boolean enableTel = "1".equals(UserApp.curApp().getGParamValueDef("APP_CONFIG.MAP.POI_OVERLAY.enableTel", "1"));
			// Road-camera and "SIMPLE" items never get a route button.
			if (enableRoute && !"ROAD_CAM".equals(item.getTypeCode())&& !"SIMPLE".equals(item.getTypeCode())){
				popView.setRightImageView(true, 0,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Locations are stored as integers in millionths of a degree, so
							// 116397000 divided by 1000000 gives 116.397 degrees.
							execPoiUrl("route",
									((double) item.getLocation().getNmapLonE6()) / 1000000.,
									((double) item.getLocation().getNmapLatE6()) / 1000000., item.getName());
						}
					});
			}
			// The left button dials when phone buttons are enabled and a number exists; otherwise,
			// unless the item is "SIMPLE", it becomes a nearby-search button.
			if (enableTel && item.getTel()!=null && item.getTel().length() > 0){
				popView.setLeftImageView(true, 0,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UserApp.callAppURL(context, v, "app://tel/?tel="+item.getTel());
						}
					});
			}else if (!"SIMPLE".equals(item.getTypeCode())){
				popView.setLeftImageView(true, R.drawable.fujin_poi_btn,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							execPoiUrl("nearbyquery",
									((double) item.getLocation().getNmapLonE6()) / 1000000.,
									((double) item.getLocation().getNmapLatE6()) / 1000000., item.getName());
						}
					});
			}
			this.lastPopupItemId = item.getTypeCode()+":"+item.getPoiId();
			// Road cameras use the POI id as their link and replace the subtitle with a fixed
			// camera label.
			if ("ROAD_CAM".equals(item.getTypeCode())){
				showingItemLink = item.getPoiId();
				subTitle = "道路视频监控";
			}else {
				showingItemLink = item.clickURL;
			}
			popView.setSubTitle(subTitle);
			
			// Captures this item's link when the popup is built, so each popup follows its own
			// link.
			final String itemLink = showingItemLink;
			popView.setTitleClickEvt(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (itemLink==null || "".equals(itemLink)) return;
					if (itemLink.startsWith("app://") || itemLink.startsWith("act://") || itemLink.startsWith("cmd://")){
						AppUrlManager.gotoURL(v.getContext(), v, itemLink);
					}else{
						String u = "app://playvideo/?vedioUrl="+NetUtil.urlEncode(itemLink);
						AppUrlManager.gotoURL(v.getContext(), v, u);
					}
				}
			});
		}
		return popView;
	}
	
	/**
	 * Shows taxi details; the dial prompt appears only while no taxi is stored under "curTaxi".
	 */
	public void showDialog(final NmapPoiItem item) {
		AlertDialog.Builder dbuilder = UserApp.createAlertDlgBuilder(this.context);
		String id = item.getPoiId();
		dbuilder.setTitle("车辆信息");
		if (UserApp.curApp().getGParamObject("curTaxi") == null) {
			dbuilder.setMessage("车牌：" + id + "\n距离：" + item.getName()
					+ "\n电话：" + item.getTel() + "\n\n是否电话联系司机?");
			dbuilder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							UserApp.hideDialog(dialog);
							
							resultDialog(context, item);
							UserApp
									.callAppURL(
											context,
											null,
											"app://calltaxitel/?tel="
													+ item
															.getTel()
													+ "&taxi="
													+ NetUtil
															.urlEncode(item
																	.getPoiId()));
						}
					});
					dbuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							UserApp.hideDialog(dialog);
						}
					});	
		} else {
			dbuilder.setMessage("车牌：" + id + "\n距离：" + item.getName()
					+ "\n电话：" + item.getTel());
		}	
		UserApp.showDialog(dbuilder.create());
	}
	
	/**
	 * Asks whether the call succeeded; the positive button only closes, while the negative button
	 * also stores the item as "curTaxi", which removes the call offer from later showDialog calls.
	 */
	public void resultDialog(Context context,final NmapPoiItem item){
		
		AlertDialog.Builder dbuilder = UserApp.createAlertDlgBuilder(context);
		dbuilder.setTitle("温馨提示");
		dbuilder.setMessage("是否成功叫车?");
		dbuilder.setPositiveButton("继续叫车",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UserApp.hideDialog(dialog);
					}
				});
		dbuilder.setNegativeButton("是",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UserApp.hideDialog(dialog);
						UserApp.curApp().setGParamValue("curTaxi", item);
					}
				});
		UserApp.showDialog(dbuilder.create());
		
	}
}
