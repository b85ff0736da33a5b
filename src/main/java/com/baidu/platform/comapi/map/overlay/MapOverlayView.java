/*
 * Map view that builds its native layers when init is called and adds compass, logo and POI
 * overlays on top of them. It also converts between screen pixels and E6 geo points through JSON
 * strings returned by the base map. The constructor installs the handler and the projection, both
 * of which share mapController. The overlays exist only after init has run, and showTipAt moves
 * the compass only once addCompassLayer has created it.
 */
package com.baidu.platform.comapi.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.AttributeSet;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.device.ScreenInfo;
import com.baidu.platform.comapi.map.Projection;
import com.baidu.platform.comapi.map.base.MapController;
import com.baidu.platform.comapi.map.base.MapEventHandler;
import com.baidu.platform.comapi.map.base.MapViewBase;
import com.baidu.platform.comjni.map.basemap.BaseMap;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MapOverlayView extends MapViewBase {
	int compassLayerId;
	MapProjection projection;
	LogoLayer logoLayer;
	CompassLayer tipLayer;
	int posX;
	int posY;
	public PoiLayer poiLayer;
	
	public MapOverlayView(Context context) {
		this(context, null);
	}
	
	public MapOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHandler(new MapViewHandler(this));
		projection = new MapProjection(mapController);
		mapController.setMode(MapController.Mode.DEFAULT);
	}
	
	private void addLogo() {
		try {
			// screens of 180 dpi and above get the high-resolution logo
			InputStream inputStream = context.getAssets().open(
					ScreenInfo.getDensityDpi() >= 180 ? "logo_h.png" : "logo_l.png");
			if (inputStream == null) {
				return;
			}
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			TipLayer tipLayer = new TipLayer();
			tipLayer.setBitmap(bitmap);
			logoLayer = new LogoLayer(this);
			getOverlays().add(logoLayer);
			logoLayer.addItem(tipLayer);
			mapController.getBaseMap().updateLayer(logoLayer.mLayerID);
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addPoiLayer() {
		poiLayer = new PoiLayer(this);
		getOverlays().add(poiLayer);
		// mapController keeps this overlay's layer id so the controller can reach the POI layer.
		mapController.poiLayerId = poiLayer.mLayerID;
	}

	private void addCompassLayer() {
		BaseMap basemap = mapController.getBaseMap();
		int i = basemap.addLayer(0, 0, "compass");
		// A zero id means the layer was not created, so the compass overlay is skipped. The
		// position is still stored, and showTipAt then leaves the overlay alone because tipLayer
		// stays null.
		if (i != 0) {
			compassLayerId = i;
			basemap.setLayerVisible(i, true);
			basemap.setLayerEnabled(i, true);
			tipLayer = new CompassLayer(20);
			tipLayer.bind(i, getMapHandle());
			overlayRegistry.register(tipLayer);
		}
		// Offsets scale with screen density. For example, density 2.0 gives posX 72 and posY 80.
		posX = (int)(36.0F * ScreenInfo.density);
		posY = (int)(40.0F * ScreenInfo.density);
		showTipAt(posX, posY);
	}
	
	@Override
	public void init(MapEventHandler.Listener listener) {
		super.init(listener);
		// Layers are added in the order map, its, mappoi, itsevent. The first one that returns 0
		// throws and stops init, so the compass, logo and POI overlays are added only if all four
		// layers succeed.
		if (mapController.addLayer("map") == 0) {
			throw new RuntimeException("add base map layer failed");
		} else if (mapController.addLayer("its") == 0) {
			throw new RuntimeException("add its layer failed");
		} else if (mapController.addLayer("mappoi") == 0) {
			throw new RuntimeException("add poimark layer failed");
		} else if (mapController.addLayer("itsevent") == 0) {
			throw new RuntimeException("add itsevent layer failed");			
		} else {
			addCompassLayer();
			addLogo();
			addPoiLayer();
		}		
	}
	
	public void showTipAt(int x,int y) {
		posX = x;
		posY = y;
		// For x=72 and y=80 this builds {"dataset":[{"x":72,"y":80,"hidetime":1000}]}.
		String json = String.format("{\"dataset\":[{\"x\":%d,\"y\":%d,\"hidetime\":1000}]}", 
				posX,posY); 
		if (tipLayer != null) {
			tipLayer.setData(json);
			tipLayer.refresh();
		}
	}
	

	@Override
	public Projection getProjection() {
		return projection;
	}

	
	static class MapProjection implements Projection {
		
		private MapController map = null;
		
		public MapProjection(MapController detailMap) {
			this.map = detailMap;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			// The base map returns JSON with geox and geoy. A null result or bad JSON makes this
			// method return null instead of a point.
			String point = map.getBaseMap().screenToGeo(x, y);
			GeoPoint gp = new GeoPoint(0, 0);
			if (point != null) {
				try {
					JSONObject jo = new JSONObject(point);
					gp.setLongitudeE6(jo.getInt("geox"));
					gp.setLatitudeE6(jo.getInt("geoy"));
				} catch (JSONException e) {
					e.printStackTrace();
					gp = null;
				}
			} else {
				gp = null;
			}
			return gp;
		}

		@Override
		public float metersToEquatorPixels(float meters) {
			// Divides by meters per pixel. For example, 100 m at 2 m per pixel gives 50 pixels.
			return (float)((double)meters / map.getMetersPerPixel()); 
		}

		@Override
		public Point toPixels(GeoPoint in, Point out) {
			// A null input gives null, and a null out gets a new Point. If the base map is missing
			// or the JSON will not parse, out is returned without being set.
			if (in == null) {
				return null;
			}
			if (out == null) {
				out = new Point(0,0);
			}
			BaseMap basemap = map.getBaseMap();
			if (basemap == null) {
				return out;
			}
			String pt = basemap.geoToScreen(in.getLongitudeE6(), in.getLatitudeE6());
			if (pt != null) {
				try {
					JSONObject jo = new JSONObject(pt);
					out.x = jo.getInt("scrx");
					out.y = jo.getInt("scry");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return out;
		}	
		
	}

}
