// Stand-in for the Baidu map SDK 2.x (not served): the map engine that the SDK reaches through
// JNI. It has no tiles: it keeps the view's centre (degrees x 1e6), level and screen size, a
// table of named layers, and answers screen <-> geo conversions on a Web-Mercator plane, as
// JSON strings like the native engine.
package com.baidu.platform.comjni.map.basemap;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BaseMap {
	public static final float MIN_LEVEL = 3f;
	public static final float MAX_LEVEL = 19f;
	private static final double TILE_SIZE = 256.0;

	private static final Map<Integer, BaseMap> handles = new HashMap<Integer, BaseMap>();
	private static int nextHandle = 1;

	private static class Layer {
		String name;
		boolean visible;
		boolean enabled;
	}

	private final int handle;
	private final Map<Integer, Layer> layers = new LinkedHashMap<Integer, Layer>();
	private int nextLayerId = 1;
	private double centerLonE6 = 116404000;
	private double centerLatE6 = 39915000;
	private float level = 12f;
	private int width, height;
	private float density = 1f;
	private Runnable onUpdate;

	public BaseMap() {
		synchronized (handles) {
			handle = nextHandle++;
			handles.put(handle, this);
		}
	}

	/** The engine behind a map handle, or null once released. */
	public static BaseMap fromHandle(int handle) {
		synchronized (handles) {
			return handles.get(handle);
		}
	}

	public int getHandle() {
		return handle;
	}

	public void release() {
		synchronized (handles) {
			handles.remove(handle);
		}
	}

	/** Called after any change that needs the map to be drawn again. */
	public void setOnUpdate(Runnable onUpdate) {
		this.onUpdate = onUpdate;
	}

	private void update() {
		if (onUpdate != null)
			onUpdate.run();
	}

	/** Adds a named layer and returns its id (never 0). */
	public int addLayer(int type, int interval, String name) {
		Layer layer = new Layer();
		layer.name = name;
		int id = nextLayerId++;
		layers.put(id, layer);
		return id;
	}

	public String getLayerName(int id) {
		Layer layer = layers.get(id);
		return layer == null ? null : layer.name;
	}

	public void setLayerVisible(int id, boolean visible) {
		Layer layer = layers.get(id);
		if (layer != null) {
			layer.visible = visible;
			update();
		}
	}

	public boolean isLayerVisible(int id) {
		Layer layer = layers.get(id);
		return layer != null && layer.visible;
	}

	public void setLayerEnabled(int id, boolean enabled) {
		Layer layer = layers.get(id);
		if (layer != null)
			layer.enabled = enabled;
	}

	public void updateLayer(int id) {
		if (layers.containsKey(id))
			update();
	}

	public void setScreenSize(int width, int height, float density) {
		this.width = width;
		this.height = height;
		this.density = density;
		update();
	}

	public int getScreenWidth() {
		return width;
	}

	public int getScreenHeight() {
		return height;
	}

	public void setCenter(double lonE6, double latE6) {
		centerLonE6 = lonE6;
		centerLatE6 = Math.max(-85000000, Math.min(85000000, latE6));
		update();
	}

	public double getCenterLonE6() {
		return centerLonE6;
	}

	public double getCenterLatE6() {
		return centerLatE6;
	}

	/** Sets the level, kept within MIN_LEVEL..MAX_LEVEL. */
	public void setLevel(float level) {
		this.level = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
		update();
	}

	public float getLevel() {
		return level;
	}

	/** Moves the view by a screen offset in pixels. */
	public void moveBy(float dx, float dy) {
		double cx = mercX(centerLonE6) + dx;
		double cy = mercY(centerLatE6) + dy;
		setCenter(lonE6Of(cx), latE6Of(cy));
	}

	private double worldSize() {
		return TILE_SIZE * Math.pow(2, level) * density;
	}

	private double mercX(double lonE6) {
		return (lonE6 / 1e6 + 180.0) / 360.0 * worldSize();
	}

	private double mercY(double latE6) {
		double lat = Math.toRadians(latE6 / 1e6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize();
	}

	private double lonE6Of(double x) {
		return (x / worldSize() * 360.0 - 180.0) * 1e6;
	}

	private double latE6Of(double y) {
		double n = Math.PI * (1 - 2 * y / worldSize());
		return Math.toDegrees(Math.atan(Math.sinh(n))) * 1e6;
	}

	/** Metres on the ground for one screen pixel at the equator. */
	public double getMetersPerPixel() {
		return 2 * Math.PI * 6378137.0 / worldSize();
	}

	/** {"geox":lonE6,"geoy":latE6} of a screen point; null before the view has a size. */
	public String screenToGeo(int x, int y) {
		if (width == 0 || height == 0)
			return null;
		double mx = mercX(centerLonE6) + x - width / 2.0;
		double my = mercY(centerLatE6) + y - height / 2.0;
		return "{\"geox\":" + Math.round(lonE6Of(mx)) + ",\"geoy\":" + Math.round(latE6Of(my)) + "}";
	}

	/** {"scrx":x,"scry":y} of a geo point; null before the view has a size. */
	public String geoToScreen(int lonE6, int latE6) {
		if (width == 0 || height == 0)
			return null;
		double sx = mercX(lonE6) - mercX(centerLonE6) + width / 2.0;
		double sy = mercY(latE6) - mercY(centerLatE6) + height / 2.0;
		return "{\"scrx\":" + Math.round(sx) + ",\"scry\":" + Math.round(sy) + "}";
	}
}
