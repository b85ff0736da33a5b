/*
 * Saves a map view's center, zoom and optional city code as comma-separated text and restores it.
 * For example, center 100,200 with zoom 12 and no code becomes "100,200,12,". split drops the
 * trailing empty field, so reading that text back leaves lastCityCode null.
 */
package com.lorrazo.maps.objmap;

import com.lorrazo.ba.ct.TypeUtil;

public class ObjMap_ViewInfo {
    public Integer centerX,centerY;
    public Integer zoomLevel;
    public String lastCityCode = null;

    @Override
    public String toString() {
        // centerX, centerY and zoomLevel must all be set, because each is unboxed for
        // Integer.toString.
        String s1 = (lastCityCode == null ? "" : lastCityCode);
        return Integer.toString(centerX) + "," + Integer.toString(centerY) + "," + Integer.toString(zoomLevel) + "," + s1;
    }

    /**
     * Returns false without touching any field for null, blank or fewer-than-three-field input.
     * Any fields after the fourth are ignored.
     */
    public boolean fromString(String s) {
        if (s == null)
            return false;
        s = s.trim();
        if (s.length() == 0)
            return false;
        String[] strs = s.split(",");
        if (strs.length < 3)
            return false;
        centerX = TypeUtil.ObjectToInt(strs[0]);
        centerY = TypeUtil.ObjectToInt(strs[1]);
        zoomLevel = TypeUtil.ObjectToInt(strs[2]);
        if (strs.length > 3)
            lastCityCode = strs[3];
        return true;
    }

    /**
     * Returns null when parsing fails, so callers get either a filled view or nothing.
     */
    public static ObjMap_ViewInfo getMapViewFromString(String s) {
        ObjMap_ViewInfo ppv = new ObjMap_ViewInfo();
        if (ppv.fromString(s))
            return ppv;
        return null;
    }
}
