/*
 * Draws one half-transparent red polyline through a list of map points, as an overlay the map view
 * can add, refresh and remove. The constructor keeps the point list and builds the line graphic
 * right away. buildGraphic is private and is called only there, so the list must be non-null at
 * construction, and later changes to it are not drawn.
 */
package com.lorrazo.maps.objmap;

import android.content.Context;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lorrazo.maps.nmap.NmapGeoPoint;
import com.lorrazo.maps.nmap.NmapMapView;
import com.lorrazo.maps.nmap.NmapOverlay;

import java.util.List;

public class PolyLineOverlay extends GraphicsOverlay implements NmapOverlay {
    protected Context theCtx;
    protected NmapMapView nMapView;
    protected List<NmapGeoPoint> lineGeos;

    public PolyLineOverlay(Context context, NmapMapView mapView,List<NmapGeoPoint> points) {
        super(mapView);
        theCtx = context;
        nMapView = mapView;
        lineGeos = points;
        buildGraphic();
    }
    private void buildGraphic() {
        Geometry lineGeometry = new Geometry();
        // Each NmapGeoPoint is stored in the GeoPoint array as it is, so list order is drawing
        // order; an empty list gives a zero-length line.
        GeoPoint[] linePoints = new GeoPoint[lineGeos.size()];
        for (int i = 0; i < lineGeos.size(); i++) {
            linePoints[i] = lineGeos.get(i);
        }
        lineGeometry.setPolyLine(linePoints);
        Symbol lineSymbol = new Symbol();
        Symbol.Color lineColor = lineSymbol.new Color();
        lineColor.red = 255;
        lineColor.green = 0;
        lineColor.blue = 0;
        // Alpha 126 out of 255 makes the red line about half transparent; the line width is 10.
        lineColor.alpha = 126;
        lineSymbol.setLineSymbol(lineColor,10);
        Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
        this.setData(lineGraphic);
    }

    @Override
    public void nmapAddToMap(NmapMapView mapView) {
        mapView.nmapAddOverlay(this);
    }

    @Override
    public void nmapOnRefreshMap(NmapMapView mapView) {
        mapView.refresh();
    }

    @Override
    public void nmapRemoveFromMap(NmapMapView mapView) {
        // The overlay's graphics are cleared before it is taken off the view.
        this.removeAll();
        mapView.nmapRemoveOverlay(this);
    }
}
