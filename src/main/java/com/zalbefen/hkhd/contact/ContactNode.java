/*
 * Wraps one server contact record as a tree node whose ID and parent ID are built so that people
 * and sub-departments link to department nodes. It also copies the record's child count, raw ID,
 * category, URL and user ID into fields for the adapter.
 */
package com.zalbefen.hkhd.contact;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.hkhd_common.treelist.TreeNode;

import java.util.Map;

public class ContactNode extends TreeNode<String,Map<String,Object>> {

    String url;
    String ctuserId;
    String theCtId;
    String contactType;
    int childCount=0;

    public ContactNode(Map<String,Object>dMap) {
        // The node ID is 分类 + "_" + ID and the parent is "部门_" + PID, or RID when PID is absent.
        // So a record with PID 5 links to the department whose ID is 5, whose own node ID is
        // "部门_5".
        super(dMap.get("分类") + "_" + TypeUtil.ObjToStrNotNull(dMap.get("ID")),
                (dMap.containsKey("PID")) ? "部门"+"_"+  TypeUtil.ObjToStrNotNull(dMap.get("PID")):"部门"+"_"+TypeUtil.ObjToStrNotNull(dMap.get("RID")),
                TypeUtil.ObjToStrNotNull(dMap.get("名称")),dMap);

        // A missing or non-numeric CHILDCOUNT falls back to 0; the overridden getChildrenCount
        // reports this server count.
        childCount=TypeUtil.ObjectToIntDef( dMap.get("CHILDCOUNT"),0 );
        theCtId=TypeUtil.ObjToStrNotNull(dMap.get("ID"));
        contactType=TypeUtil.ObjToStrNotNull(dMap.get("分类"));
        url=TypeUtil.ObjToStrNotNull(dMap.get("URL"));
        ctuserId=TypeUtil.ObjToStrNotNull(dMap.get("CTUSERID"));

    }
    public String getTheCtId() {
        return theCtId;
    }

    @Override
    public int getChildrenCount() {
        return childCount;
    }

    public String getContactType() {
        return contactType;
    }

    public String getUrl() {
        return url;
    }

    public String getCtuserId() {
        return ctuserId;
    }
}
