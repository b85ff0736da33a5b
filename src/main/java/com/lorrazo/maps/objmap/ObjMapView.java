package com.lorrazo.maps.objmap;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrazo.maps.nmap.NmapMapView;

/**
 * The map view named in the app's map layouts.
 */
public class ObjMapView extends NmapMapView {
	/**
	 * The two-argument constructor is the one used by layout inflation.
	 */
	public ObjMapView(Context context) {
		super(context);
	}

	public ObjMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
