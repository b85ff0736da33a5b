/*
 * Draws an arrow as one semi-transparent blue polyline on a map overlay from a start point to an
 * end point. The four-argument constructor stores both points and builds the graphic at once
 * through JudgeDrawArrow, which uses rotateVec to get the two arrowhead barbs. The NmapOverlay
 * methods add the overlay to the map view, refresh it, or clear it and remove it.
 */
package com.lorrazo.maps.objmap;

import android.content.Context;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.nmap.NmapGeoPoint;
import com.lorrazo.maps.nmap.NmapMapView;
import com.lorrazo.maps.nmap.NmapOverlay;

public class ArrowheadLineOverlay extends GraphicsOverlay implements NmapOverlay {
	protected Context theCtx;
	protected NmapMapView nMapView;
	private NmapGeoPoint startPoint; //开始的点
	private NmapGeoPoint endPoint;  //结束点
	public ArrowheadLineOverlay(Context ctx, NmapMapView mapView) {
		super(mapView);
		theCtx = ctx;
		nMapView = mapView;
	}
	
	/**
	 * The arrow is built here, so both points must be non-null when this constructor is called.
	 */
	public ArrowheadLineOverlay(Context ctx, NmapMapView mapView,NmapGeoPoint start,NmapGeoPoint end) {
		super(mapView);
		theCtx = ctx;
		nMapView = mapView;
		startPoint = start;
		endPoint = end;
		//开始判断是否可以以画出箭头 如果开始的点和结束点重合的则无法画出箭头
		JudgeDrawArrow();
		
	}
	
	//判断是否可以画出箭头  条件  就是起点和终点不重合
	public void JudgeDrawArrow(  ){
		
		double x1 = startPoint.getLon(); //起始x
		double y1 = startPoint.getLat(); //起始y
		double x2 = endPoint.getLon();   //结束x
		double y2 = endPoint.getLat();	 //结束y
		UserApp.LogD("j1");
		// Points closer than 1e-8 in both coordinates give no arrow, which also keeps rotateVec
		// from dividing by a zero length.
		if(java.lang.Math.abs(x1- x2 )< 0.00000001&&java.lang.Math.abs(y1-y2)<0.00000001){//判断端点坐标是否相同 如果相同则不予绘制
			return;
		}
		UserApp.LogD("j2");
			// Each barb is about 35 degrees from the shaft, and H, about 0.00098, is its length in
			// the same lon/lat units as the points.
			double theta = Math.atan(0.7000000000000001);
			double H = Math.sqrt(9.536000000000001e-07);
			double vecAcompensation[] = rotateVec(x2-x1, y2-y1,theta,true,H);
			double vecBcompensation[] = rotateVec(x2-x1, y2-y1,-theta,true,H);
			
			// Each barb end is the tip minus the rotated direction. For start (0,0) and end (1,0),
			// x3 is about 1-0.82H, y3 about -0.57H, and x4, y4 mirror them across the shaft.
			double x3 = x2 - vecAcompensation[0];
			double y3 = y2 - vecAcompensation[1];
			double x4 = x2 - vecBcompensation[0];
			double y4 = y2 - vecBcompensation[1];
			UserApp.LogD("j3");
			Geometry lineGeometry = new Geometry();
			// The order traces shaft, first barb and back, second barb and back, then returns
			// along the shaft, so one open polyline draws the whole arrow.
			GeoPoint[] line = {new NmapGeoPoint(x1, y1), 
					new NmapGeoPoint(x2, y2),
					new NmapGeoPoint(x3, y3),
					new NmapGeoPoint(x2, y2),
					new NmapGeoPoint(x4, y4),
					new NmapGeoPoint(x2, y2),
					new NmapGeoPoint(x1, y1)
					};
			lineGeometry.setPolyLine(line);
			UserApp.LogD("j4 "+line.toString());
			
			Symbol lineSymbol = new Symbol();
			Symbol.Color lineColor = lineSymbol.new Color();
			lineColor.red = 0;
			lineColor.green = 0;
			lineColor.blue = 255;
			lineColor.alpha = 126;
	        // Blue at roughly half opacity (126 of 255), line width 10.
	        lineSymbol.setLineSymbol(lineColor, 10);
	      
	        // 构建Graphic对象，用于添加到GraphOverlay对象中
	        Graphic graphicLine = new Graphic(lineGeometry, lineSymbol);
	        setData(graphicLine);
		}
	
	
	
	/**
	 * Returns the vector (px,py) rotated by ang radians; the result is written only when isChLen
	 * is true, so otherwise both entries stay 0.
	 */
	public double[] rotateVec( double px, double py, double ang,  boolean isChLen,  double newLen)
	{ 
		   double mathstr[] = new double[2];
		   // 矢量旋转函数，参数：px,py表示需要不变的点坐标，ang表示旋转角度,isChLen表示是否改变长度,newLen表示新长度
	       double vx=px*Math.cos(ang)-py*Math.sin(ang);  
	       double vy=px*Math.sin(ang)+py*Math.cos(ang);  
	       if(isChLen){ 
	    	   // The vector is scaled to length newLen; d is zero only for a zero input vector.
	    	   double d=Math.sqrt(vx*vx+vy*vy); 
	    	   vx=vx/d*newLen; 
	    	   vy=vy/d*newLen;
	    	 
	    	   mathstr[0]=vx;
			   mathstr[1]=vy;
	    	   
	       } 
	       return mathstr; 
	}

	@Override
	public void nmapAddToMap(NmapMapView nMapView) {
		nMapView.nmapAddOverlay(this);
		
	}
	@Override
	public void nmapOnRefreshMap(NmapMapView nMapView) {
		nMapView.refresh();		
	}
	@Override
	public void nmapRemoveFromMap(NmapMapView nMapView) {
		// Graphics are cleared before the overlay is detached from the map view.
		this.removeAll();
		nMapView.nmapRemoveOverlay(this);		
	}
}
