// Stand-in for the Baidu map SDK 2.x (not served): base of the parameter sets that a map view
// hands to its engine as a Bundle.
package com.baidu.platform.comapi.map.overlay;

import android.os.Bundle;

public abstract class MapParamsBase {
	protected int mType;

	public int getType() {
		return mType;
	}

	public abstract String getLabel();

	public abstract void setLabel(String label);

	public abstract Bundle toBundle();
}
