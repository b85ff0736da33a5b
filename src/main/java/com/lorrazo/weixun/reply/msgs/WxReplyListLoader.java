/*
 * Paged data loader for the reply list that keeps its cached pages in its own table,
 * ctsys_wx_replylist.
 */
package com.lorrazo.weixun.reply.msgs;

import com.lorrazo.fragment.pglist.CtPgDataListLoader;

public class WxReplyListLoader extends CtPgDataListLoader {
	public final  static String CT_WX_LIST_CACHE_TABLENAME = "ctsys_wx_replylist";
	
	public WxReplyListLoader() {
		super();
		cacheTableName = CT_WX_LIST_CACHE_TABLENAME;
	}

}
