/*
 * Converts between longitude/latitude in degrees and Sanson (sinusoidal) plane coordinates in
 * metres on a sphere of radius eRd, and uses that projection to estimate distances.
 * fromLonLatToSanson and fromSansonToLonLat are inverses around the same reference longitude.
 * getDisByCoord repeats the forward formula inline, using the mean longitude as reference. The
 * other helpers read coordinate values and format distances.
 */
package com.lorrazo.ba.util;

import com.lorrazo.ba.ct.BaJni;
import com.lorrazo.ba.ct.TypeUtil;

public class MapUtil {

    /**
     * Holds a plane point in metres or, when it comes from fromSansonToLonLat, longitude in x and
     * latitude in y.
     */
    public static class MapCoord {
        double x,y;
        public MapCoord(double xx, double yy) {
            x = xx; y = yy;
        }
        @Override
        public String toString() {
            return "{"+x+", "+y+"}";
        }
    }

    public static double eRd = 6371229D;

    public static MapCoord fromLonLatToSanson(double lon, double lat,double refLon) {
        double fi = lat/180*Math.PI;
        // Only values below -180 are wrapped. For example, lon -170 with refLon 170 gives -340,
        // which becomes 20.
        double lon1 = lon - refLon;
        if (lon1 < -180) lon1 += 360;
        double lmd = lon1/180*Math.PI;
        double x = eRd * lmd * Math.cos(fi);
        double y = eRd * fi;
        return new MapCoord(x,y);
    }

    public static MapCoord fromSansonToLonLat(double x, double y, double refLon){
        double fi = y/eRd;
        // Dividing by the cosine of the latitude undoes the forward scaling of x.
        double lmd = (x/eRd) / Math.cos(fi) * 180 / Math.PI ;
        double lon = lmd + refLon;
        if (lon > 180) lon -= 360;
        double lat = fi*180/Math.PI;
        return new MapCoord(lon,lat);
    }
    
    public static double getDisByCoord(double lon1, double lat1, double lon2,
            double lat2) {
        // Both points are projected around their mean longitude, which keeps them near the central
        // meridian, where the projection distorts least. Two equator points 1 degree apart come
        // out about 111,199 m apart.
        double r = (lon1 + lon2) / 2;

        double fi = lat1/180*Math.PI;
        double lon_c1 = lon1 - r;
        if (lon_c1 < -180) lon_c1 += 360;
        double lmd1 = lon_c1/180*Math.PI;
        double x1 = eRd * lmd1 * Math.cos(fi);
        double y1 = eRd * fi;

        fi = lat2/180*Math.PI;
        lon_c1 = lon2 - r;
        if (lon_c1 < -180) lon_c1 += 360;
        lmd1 = lon_c1/180*Math.PI;
        double x2 = eRd * lmd1 * Math.cos(fi);
        double y2 = eRd * fi;

        double dx = x2-x1;
        double dy = y2-y1;
        double d = Math.sqrt((dx*dx + dy*dy));
        return d;
    }

    public static String ObjToMACoordStr(Object oc) {
          // A zero or non-numeric value is passed as text to BaJni's native call, and that call's
          // result is returned. Any other number is returned in its string form.
          double c = 0;
          try {
              c = com.lorrazo.ba.ct.TypeUtil.ObjectToDouble(oc);
          }
          catch (NumberFormatException e) {return BaJni.getBaJni().jniCall("3",TypeUtil.ObjectToString(oc)); }
          if (c == 0D)
            return BaJni.getBaJni().jniCall("3",TypeUtil.ObjectToString(oc));
          else
            return com.lorrazo.ba.ct.TypeUtil.ObjectToString(oc);
     }

    public static double ObjToMACoord(Object oc) {
        return com.lorrazo.ba.ct.TypeUtil.ObjectToDouble(ObjToMACoordStr(oc));
    }

    public static String distanceToStr(double distance) {
        String strongValue;

        // Below 2000 the metres are truncated to an integer, so 1999.9 gives "1999M". Larger
        // values are shown in kilometres with one decimal, padded to width 9, so 2500 gives "
        // 2.5KM".
        if (distance < 2000)
            strongValue = Integer.toString((int) distance) + "M";
        else
            strongValue = String.format("%9.1f",(distance / 1000)) + "KM";
        return strongValue;
    }

    /**
     * Projects a point at its own reference longitude, then converts the corners of a 1500 m
     * square around it back to degrees.
     */
    public static void main(String[] args) {
        MapCoord ll = fromLonLatToSanson(136.012340, 32.4567, 136.01234);
        System.out.println("toSanson: "+ll);
        double x0 = ll.x-750;
        double y0 = ll.y-750;
        double x1 = ll.x+750;
        double y1 = ll.y+750;
        MapCoord pt1 = fromSansonToLonLat(x0, y0, 136.01234);
        MapCoord pt2 = fromSansonToLonLat(x1, y1, 136.01234);
        System.out.println("LonLat Bound Rect: "+pt1+" "+pt2);
    }
}
