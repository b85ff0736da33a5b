/*
 * Inflates a popup layout and wraps its title, subtitle and two image buttons so a map overlay can
 * fill them in and place the view on an NmapMapView. Child views are found by fixed ids, and each
 * setter skips a view the layout lacks. Both image buttons forward clicks to titleClickEvt until
 * setLeftImageView or setRightImageView gives them their own listener. udata is a free slot for
 * callers to tag the popup.
 */
package com.lorrazo.maps.nmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.maps.R;

public class NmapPopupView {
	protected Context theCtx;
	protected View popupView;
	protected View titleView, subTitleView, leftImgView, rightImgView;
	protected String title;
	protected String subTitle;
	protected View.OnClickListener titleClickEvt;
	/**
	 * Compared by identity in NmapPoiOverlay to tell which item this popup was made for.
	 */
	public Object udata;
	public NmapPopupView(Context ctx) {
		this.theCtx = ctx;
		createViews(R.layout.poi_popup);
	}
	public NmapPopupView(Context ctx, int viewRes) {
		this.theCtx = ctx;
		createViews(viewRes);
	}
	/**
	 * The forwarding listener reads titleClickEvt at click time, so a handler set after creation
	 * still takes effect.
	 */
	protected void createViews(int viewRes) {
		LayoutInflater inf = (LayoutInflater)theCtx.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inf.inflate(viewRes, null);
		titleView = popupView.findViewById(R.id.tv_poi_title);
		subTitleView = popupView.findViewById(R.id.tv_poi_subtitle);
		leftImgView = popupView.findViewById(R.id.imgbtn_left);
		rightImgView = popupView.findViewById(R.id.imgbtn_right);
		View.OnClickListener titleCE = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(titleClickEvt!=null) 
					titleClickEvt.onClick(v);
			}
		};
		if(leftImgView!=null) 
			leftImgView.setOnClickListener(titleCE);
		if(rightImgView!=null) 
			rightImgView.setOnClickListener(titleCE);
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
		if(titleView!=null) {
			titleView.setVisibility(View.VISIBLE);
			((TextView)titleView).setText(title);
		}
	}
	public String getSubTitle() {
		return subTitle;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
		if(subTitleView!=null) {
			subTitleView.setVisibility(View.VISIBLE);
			((TextView)subTitleView).setText(subTitle);
		}
	}
	public View.OnClickListener getTitleClickEvt() {
		return titleClickEvt;
	}
	/**
	 * Uses the whole layout_poi_popup container when the layout has it, and falls back to the
	 * title view only when it does not. The image buttons already forward to titleClickEvt.
	 */
	public void setTitleClickEvt(View.OnClickListener topClickEvt) {
		this.titleClickEvt = topClickEvt;
		if(popupView!=null) {
			View v = popupView.findViewById(R.id.layout_poi_popup);
			if(v!=null) 
				v.setOnClickListener(topClickEvt);
			else if(titleView!=null) 
				titleView.setOnClickListener(topClickEvt);
		}
	}
	public View getPopupView() {
		return popupView;
	}
	public View getTitleView() {
		return titleView;
	}
	public View getSubTitleView() {
		return subTitleView;
	}
	public View getLeftImgView() {
		return leftImgView;
	}
	public View getRightImgView() {
		return rightImgView;
	}
	/**
	 * The img_div1 divider is shown or hidden with the button, so the layout must contain it
	 * whenever it contains imgbtn_left. A resId of 0 keeps the current background, and a null clk
	 * keeps the forwarding listener.
	 */
	public void setLeftImageView(boolean visible, int resId, View.OnClickListener clk) {
		if (leftImgView!=null) {
			leftImgView.setVisibility(visible?View.VISIBLE:View.GONE);
			popupView.findViewById(R.id.img_div1).setVisibility(visible?View.VISIBLE:View.GONE);
			if(resId>0) 
				leftImgView.setBackgroundResource(resId);
			if(clk!=null) 
				leftImgView.setOnClickListener(clk);
		}
	}
	/**
	 * Same rules as the left button, with img_div2.
	 */
	public void setRightImageView(boolean visible, int resId, View.OnClickListener clk) {
		if (rightImgView!=null) {
			rightImgView.setVisibility(visible?View.VISIBLE:View.GONE);
			popupView.findViewById(R.id.img_div2).setVisibility(visible?View.VISIBLE:View.GONE);
			if(resId>0) 
				rightImgView.setBackgroundResource(resId);
			if(clk!=null) 
				rightImgView.setOnClickListener(clk);
		}
	}
	/**
	 * The title is passed to the map together with the view.
	 */
	public void addToMapView(NmapMapView mapView, NmapGeoPoint gp) {
		mapView.nmapAddView(title, popupView, gp);
	}
	public void removeFromMapView(NmapMapView mapView) {
		mapView.nmapRemoveView(popupView);
	}
}
