/*
 * Loads the chat list through the paged base loader, caching under its own table. After each parse
 * it exposes the parsed rows in a static list.
 */
package com.lorrazo.weixun.chatlist;

import com.lorrazo.fragment.pglist.CtPgDataListLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WxChatListLoader extends CtPgDataListLoader {

	public final static String CT_WX_LIST_CACHE_TABLENAME = "ctsys_wx_chatlistmsglist";
	public static List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public WxChatListLoader() {
		super();
		cacheTableName = CT_WX_LIST_CACHE_TABLENAME;
	}
	
	public void parseJsonData(JSONObject json) throws JSONException {
		super.parseJsonData(json);
		// The static list refers to the object wxDataList holds after parsing; it is shared by all
		// instances, so the latest parse from any loader replaces it.
		list = wxDataList;
	}
	
}
