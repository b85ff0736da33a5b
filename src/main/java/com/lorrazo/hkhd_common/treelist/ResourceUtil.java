/*
 * Tells whether a field name is one of a fixed set of system field names, using an exact,
 * case-sensitive match.
 */
package com.lorrazo.hkhd_common.treelist;

public class ResourceUtil {

    /**
     * The names that isCtSysField reports as system fields; matching compares each entry with
     * equals.
     */
    private static String[] sysResField = new String[]{
            "ID"
            , "PID"
            , "上级编号"
            , "RID"
            , "CREATOR"
            , "CHILDCOUNT"
            , "RCHILDCOUNT"
            , "DATALEVEL"
            , "数据级别"
            , "CREATEDATE"
            , "MODIFYDATE"
            , "ORGID"
            , "READFLAG"
            , "LIST_BACKCOLOR"
            , "LIST_FORECOLOR"
            , "PERIOD"
            , "CVTID"
            , "CVID"
            , "CLICK_URL"
            , "LINK"
    };

    /**
     * Null and empty names return false at once; otherwise the array is scanned linearly.
     */
    public static boolean isCtSysField(String fn) {
        if (fn==null) return false;
        if (fn.length()==0) return false;
        for (int i=0;i<sysResField.length;i++) {
            if (fn.equals(sysResField[i])) return true;
        }
        return false;
    }
}
