// Stand-in for the Baidu map SDK 2.x (not served): events of a MapView.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onMapMoveFinish();

	void onGetCurrentMap(Bitmap bitmap);

	void onMapLoadFinish();

	void onMapAnimationFinish();

	void onClickMapPoi(MapPoi mapPoi);
}
