/*
 * Holds the parameters for centering the map and turns them into a Bundle. The center coordinates
 * are written only when centerFlag is 1.
 */
package com.baidu.platform.comapi.map.overlay;

import android.os.Bundle;

public class MapCenterParams extends MapParamsBase {
	
	String label = null;
	int accFlag = 0;
	int centerFlag = 0;
	int centerX = 0;
	int centerY = 0;
	
	static MapCenterParams instance = null;
	
	public MapCenterParams(int type) {
		mType = type;
	}	
	
	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		// A null label is ignored, so the earlier label is kept.
		if (label != null) {
			this.label = label;
		}
	}

	@Override
	public Bundle toBundle() {
		Bundle bd = new Bundle();
		bd.putInt("accFlag", accFlag);
		bd.putInt("centerFlag", centerFlag);
		if (centerFlag == 1) {
			bd.putInt("centerX", centerX);
			bd.putInt("centerY", centerY);
		}
		return bd;
	}	

}
