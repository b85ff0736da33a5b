/*
 * Member list loader that differs from its superclass only by setting the cache table name to its
 * own constant.
 */
package com.lorrazo.weixun.groupMember;

import com.lorrazo.fragment.pglist.CtPgDataListLoader;

public class WxGroupMemberListLoader extends CtPgDataListLoader {
	public static final String CT_WX_LIST_CACHE_TABLENAME = "ctsys_wx_groupmemberlist";
	public WxGroupMemberListLoader() { this.cacheTableName = CT_WX_LIST_CACHE_TABLENAME; }
}
