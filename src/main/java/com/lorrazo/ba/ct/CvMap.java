/*
 * Wraps a raw Map, either the given one or a nested map found or created under a key, and exposes
 * typed reads and writes on it. Every accessor goes through get or set on the one held map, so
 * changes land in the caller's map rather than in a copy. The typed getters and setters pass
 * values through TypeUtil conversions, and isEmpty adds its own rule that the strings "" and
 * "null" count as empty.
 */
package com.lorrazo.ba.ct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CvMap {
    /**
     * Shared with whoever built this object from an existing map; it is a fresh HashMap only when
     * the input was not a Map.
     */
    protected Map oMap;
    
    /**
     * Anything that is not a Map, including null, yields an empty private map instead of an error.
     */
    public CvMap(Object objFrom) {
        if (objFrom == null || !(objFrom instanceof Map))
            oMap = new HashMap();
        else {
            oMap = (Map)objFrom;
        }
    }
    public CvMap(Object objFrom, String keyItem) {
        if (objFrom == null || !(objFrom instanceof Map)) {
            oMap = new HashMap();
            return;
        }
        // With a key, the wrapper targets the nested map under that key; a missing or non-Map
        // value is replaced in the source by a new empty map, so later writes show up in the
        // parent, e.g. {"a":5} with key "a" becomes {"a":{}}.
        if (keyItem != null) {
            Map mfrom = (Map)objFrom;
            Object mval = mfrom.get(keyItem);
            if (mval == null || !(mval instanceof Map)) {
                oMap = new HashMap();
                mfrom.put(keyItem, oMap);
            } else {
                oMap = (Map)mval;
            }
        } else {
            // A null key wraps the source map itself, the same as the one-argument constructor.
            oMap = (Map)objFrom;
        }
    }
    public Object get(Object key) {
        return oMap.get(key);
    }
    public void set(Object key, Object val) {
        oMap.put(key, val);
    }

    public void put(Object key, Object val) {
        set(key, val);
    }

    public void remove(Object key) {
        oMap.remove(key);
    }

    public boolean contains(Object key) {
        return oMap.containsKey(key);
    }

    /**
     * True both for absent keys and for keys mapped to null, unlike contains.
     */
    public boolean isNull(Object key) {
        return (get(key)==null);
    }
    public boolean isNotNull(Object key) {
        return !isNull(key);
    }
    public boolean isEmpty(Object key) {
        Object v=get(key);
        if (v == null) return true;
        if (v instanceof String) {
            String s = (String)v;
            // The literal text "null" counts as empty, so a null that was turned into a string
            // still reads as empty here.
            if ("".equals(s) || "null".equals(s))
                return true;
        }
        return false;
    }
    public boolean isNotEmpty(Object key) {
        return !isEmpty(key);
    }
    public String getAsStringNotNull(Object key) {
        return TypeUtil.ObjToStrNotNull(get(key));
    }
    public String getAsString(Object key) {
        return TypeUtil.ObjectToString(get(key));
    }
    /**
     * Stores the converted value, not v itself, so later reads see the TypeUtil result.
     */
    public void setAsString(Object key, Object v) {
        set(key, TypeUtil.ObjectToString(v));
    }
    public int getAsInteger(Object key) {
        return TypeUtil.ObjectToInt(get(key));
    }
    public void setAsInteger(Object key, Object v) {
        set(key, TypeUtil.ObjectToInt(v));
    }
    public long getAsLong(Object key) {
        return TypeUtil.ObjectToLong(get(key));
    }
    public void setAsLong(Object key, Object v) {
        set(key, TypeUtil.ObjectToLong(v));
    }
    public double getAsDouble(Object key) {
        return TypeUtil.ObjectToDouble(get(key));
    }
    public void setAsDouble(Object key, Object v) {
        set(key, TypeUtil.ObjectToDouble(v));
    }
    public BigDecimal getAsBigDecimal(Object key) {
        return TypeUtil.ObjToBigDecimal(get(key));
    }
    public void setAsBigDecimal(Object key, Object v) {
        set(key, TypeUtil.ObjToBigDecimal(v));
    }
    public Date getAsDateTime(Object key) {
        return TypeUtil.ObjectToDate(get(key));
    }
    public void setAsDateTime(Object key, Object v) {
        set(key, TypeUtil.ObjectToDate(v));
    }
    public boolean getAsBool(Object key) {
        return TypeUtil.ObjectToBool(get(key));
    }
    public void setAsBool(Object key, Object v) {
        set(key, TypeUtil.ObjectToBool(v));
    }
    public List<Map<?, ?>> getAsList_M(Object key) {
        return TypeUtil.CastToList_M(get(key));
    }
    public List<Map<String, Object>> getAsList_SO(Object key) {
        return TypeUtil.CastToList_SO(get(key));
    }
    /**
     * Never returns null: a missing or unconvertible value gives a new empty list, which is not
     * stored back in the map.
     */
    public List<Map<String, Object>> getAsList_SO_NotNull(Object key) {
        List<Map<String, Object>> r = TypeUtil.CastToList_SO(get(key));
        if (r == null)
            r = new ArrayList();
        return r;
    }
    public List<String> getAsList_S(Object key) {
        return TypeUtil.CastToList_S(get(key));
    }
    public List<Map<String, String>> getAsList_SS(Object key) {
        return TypeUtil.CastToList_SS(get(key));
    }
    public Map<String, Object> getAsMap_SO(Object key) {
        return TypeUtil.CastToMap_SO(get(key));
    }
}
