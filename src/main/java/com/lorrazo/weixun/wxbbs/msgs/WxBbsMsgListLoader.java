/*
 * Paged data loader for forum messages that stores its cache under its own table name.
 */
package com.lorrazo.weixun.wxbbs.msgs;

import com.lorrazo.fragment.pglist.CtPgDataListLoader;

public class WxBbsMsgListLoader extends CtPgDataListLoader {
	public static final String CT_WX_LIST_CACHE_TABLENAME = "ctsys_wx_bbsmsglist";

	public WxBbsMsgListLoader() {
		super();
        cacheTableName = CT_WX_LIST_CACHE_TABLENAME;
	}
}
