/*
 * A plain record of one query-history row that converts to and from a column map and writes itself
 * through UserApp's cache URLs. loadFromMap fills every field from a row map. toMap builds the map
 * that saveToCache sends to the put URL, and removeFromCache deletes by id. saveToCache first
 * creates the table when UserApp reports it uninitialized, while removeFromCache does not.
 * getLoadCacheUrl builds the query URL that callers run to read rows back.
 */
package com.lorrazo.ba.util.helpers;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;

/**
 * 一条查询历史，保存在本地缓存表 common_query_history 中(列 id、name、city、memo、query_time、
 * param1..param9；param9 为历史类型)。
 */
public class QueryHistoryInfo {
	/**
	 * This table name is used by every URL built below, except that getLoadCacheUrl takes the
	 * table as a parameter.
	 */
	public static final String TABLE_NAME = "common_query_history";
	private String id;
	private String name;
	private String city;
	private String memo;
	private String param1;
	private String param2;
	private String param3;
	private String param4;
	private String param5;
	private String param6;
	private String param7;
	private String param8;
	public String param9;
	private String queryTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public String getParam3() {
		return param3;
	}

	public void setParam3(String param3) {
		this.param3 = param3;
	}

	public String getParam4() {
		return param4;
	}

	public void setParam4(String param4) {
		this.param4 = param4;
	}

	public String getParam5() {
		return param5;
	}

	public void setParam5(String param5) {
		this.param5 = param5;
	}

	public String getParam6() {
		return param6;
	}

	public void setParam6(String param6) {
		this.param6 = param6;
	}

	public String getParam7() {
		return param7;
	}

	public void setParam7(String param7) {
		this.param7 = param7;
	}

	public String getParam8() {
		return param8;
	}

	public void setParam8(String param8) {
		this.param8 = param8;
	}

	public String getParam9() {
		return param9;
	}

	public void setParam9(String param9) {
		this.param9 = param9;
	}

	public String getQueryTime() {
		return queryTime;
	}

	public void setQueryTime(String queryTime) {
		this.queryTime = queryTime;
	}

	/**
	 * Maps the field name queryTime to its column query_time and passes any other name through
	 * unchanged.
	 */
	private static String colName(String field) {
		return "queryTime".equals(field) ? "query_time" : field;
	}

	/**
	 * Every field is overwritten, so a key missing from the map is read as null before
	 * TypeUtil.ObjectToString converts it.
	 */
	public void loadFromMap(Map<String, Object> m) {
		id = TypeUtil.ObjectToString(m.get("id"));
		name = TypeUtil.ObjectToString(m.get("name"));
		city = TypeUtil.ObjectToString(m.get("city"));
		memo = TypeUtil.ObjectToString(m.get("memo"));
		queryTime = TypeUtil.ObjectToString(m.get(colName("queryTime")));
		param1 = TypeUtil.ObjectToString(m.get("param1"));
		param2 = TypeUtil.ObjectToString(m.get("param2"));
		param3 = TypeUtil.ObjectToString(m.get("param3"));
		param4 = TypeUtil.ObjectToString(m.get("param4"));
		param5 = TypeUtil.ObjectToString(m.get("param5"));
		param6 = TypeUtil.ObjectToString(m.get("param6"));
		param7 = TypeUtil.ObjectToString(m.get("param7"));
		param8 = TypeUtil.ObjectToString(m.get("param8"));
		param9 = TypeUtil.ObjectToString(m.get("param9"));
	}

	private Map<String, Object> toMap() {
		// Insertion order keeps the columns in the same order as the init URL, and null values are
		// put too, so every column key is present.
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("name", name);
		m.put("city", city);
		m.put("memo", memo);
		m.put("query_time", queryTime);
		m.put("param1", param1);
		m.put("param2", param2);
		m.put("param3", param3);
		m.put("param4", param4);
		m.put("param5", param5);
		m.put("param6", param6);
		m.put("param7", param7);
		m.put("param8", param8);
		m.put("param9", param9);
		return m;
	}

	private static void initTable() {
		// Creation declares all fourteen columns with type s and runs only when the table is not
		// yet marked as inited, so repeated saves skip it.
		if (!UserApp.curApp().isCacheTableInited(TABLE_NAME))
			UserApp.curApp().executeCacheUrl("sqldb://" + TABLE_NAME + "/init?id=s&name=s&city=s&memo=s"
					+ "&query_time=s&param1=s&param2=s&param3=s&param4=s&param5=s&param6=s&param7=s"
					+ "&param8=s&param9=s");
	}

	public void saveToCache() {
		initTable();
		// The row travels as the map argument, not in the URL, so its values need no URL encoding.
		UserApp.curApp().executeCacheUrl("sqldb://" + TABLE_NAME + "/put", toMap());
	}

	public void removeFromCache() {
		// Only id identifies the row, URL-encoded so that characters such as & or = cannot break
		// the query string; the table is not created here.
		UserApp.curApp().executeCacheUrl("sqldb://" + TABLE_NAME + "/remove?id=" + NetUtil.urlEncode(id));
	}

	/**
	 * 读取历史的 sqldb 查询 URL(已带 ?，调用者可再加 &amp;param9=…)，按查询时间从新到旧，最多
	 * maxCount 条；cityCode 为 null 时不按城市过滤。
	 */
	public static String getLoadCacheUrl(String table, String cityCode, int maxCount) {
		String url = "sqldb://" + table + "/query?_orderby=query_time&_desc=1";
		if (maxCount > 0)
			url += "&_max=" + maxCount;
		if (cityCode != null)
			url += "&city=" + NetUtil.urlEncode(cityCode);
		return url;
	}
}
