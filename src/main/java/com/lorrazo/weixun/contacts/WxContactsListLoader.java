/*
 * Contacts list loader that differs from the base paged loader only by caching under its own table
 * name.
 */
package com.lorrazo.weixun.contacts;

import com.lorrazo.fragment.pglist.CtPgDataListLoader;

public class WxContactsListLoader extends CtPgDataListLoader {

	public final static String CT_WX_LIST_CACHE_TABLENAME = "ctsys_wx_contactslist";

	public WxContactsListLoader() {
		super();
		cacheTableName = CT_WX_LIST_CACHE_TABLENAME;
	}
	
}
