package com.lorrazo.maps.ar;

/**
 * Poi点数据类
 */
public class NearPoi {

	private double lat;
	private double lon;
	private String name;
	private double distance;
	/**
	 * Holds a bearing in degrees, not radians, despite the name.
	 */
	private double rad;
	private double dx;
	/**
	 * dx and dy start at 0 and are only filled in by PoiView.initPoiList, which clamps them to
	 * [-40, 40].
	 */
	private double dy;

	/** 定义Poi对象
	 * @param lon Poi的经度
	 * @param lat Poi的纬度
	 * @param name Poi的名称
	 */
	public NearPoi(double lon, double lat, String name) {
		this.lat = lat;
		this.lon = lon;
		this.name = name;
	}


	/**返回Poi的纬度
	 * @return 纬度
	 */
	public double getLat() {
		return lat;
	}

	/** 返回Poi的经度
	 * @return 经度
	 */
	public double getLon() {
		return lon;
	}

	/**返回Poi的名称
	 * @return 名称
	 */
	public String getName() {
		return name;
	}


    /** 返回该Poi距离当前位置的距离
     * @return 距离
     */
    public double getDis() {
        return this.distance;
    }

	/** 设置该Poi距离当前位置的距离
	 */
	public void setDis(double d) {
		this.distance = d;
	}
	/**
	 * @return 方位角（度）
	 */
	public double getRad() {
		return rad;
	}

	/** 设定方位角（度）
	 */
	public void setRad(double rad) {
		this.rad = rad;
	}
	/**返回该Poi的经度偏差
	 * @return dx 经度的偏差
	 */
    public double getDx() {
		return dx;
	}

	/** 设置该Poi的经度偏差
	 */
	public void setDx(double dx) {
		this.dx = dx;
	}
	/**返回该Poi的纬度偏差
	 * @return dy 纬度的偏差
	 */
	public double getDy() {
		return dy;
	}

	/** 设置该Poi的纬度偏差
	 */
	public void setDy(double dy) {
		this.dy = dy;
	}

}
