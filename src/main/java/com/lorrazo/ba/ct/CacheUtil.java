package com.lorrazo.ba.ct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorrazo.ba.util.CtRuntimeException;

/**
 * 本地 SQLite 缓存。
 * <p>
 * 缓存表(putToCache/getFromCache 使用)的列为 id(键)、tag(分组，如 "cvId=123")、expire_time
 * (过期时刻毫秒，0 为不过期)、update_time 和 blob_val(序列化的值)，首次使用时建表。
 * <p>
 * sqldb:// 命令操作自定义列的表，值都按文本保存：
 * <ul>
 * <li>sqldb://表/init?id=s&amp;列=s… 建表(s 文本，i 整数，d 小数)，id 为键</li>
 * <li>sqldb://表/getobj?id=… 返回该行的 Map，没有时返回 null</li>
 * <li>sqldb://表/put 写入(替换)一行，列值取自 URL 参数和 extraParams</li>
 * <li>sqldb://表/remove?id=… 删除一行</li>
 * <li>sqldb://表/clear 清空表，clear?droptable=YES 删除表</li>
 * <li>sqldb://表/query?列=值…&amp;_orderby=列&amp;_desc=1&amp;_max=n 按列值相等查询，返回 List&lt;Map&gt;</li>
 * </ul>
 */
public class CacheUtil {
	public static final String DB_NAME = "ct_cache.db";
	public static final String SQLDB_PROTOCOL = "sqldb://";

	private CacheDbHelper dbHelper;
	/**
	 * Records only tables known to exist; a missing entry means "look in sqlite_master", not
	 * "absent".
	 */
	private final Map<String, Boolean> initedTables = new HashMap<String, Boolean>();
	/**
	 * Epoch milliseconds until which cache reads report nothing; 0 means reads are on.
	 */
	private long cacheDisabledUntil = 0;

	/**
	 * Version 1 with empty onCreate and onUpgrade, so every table is created on demand by the
	 * callers.
	 */
	public static class CacheDbHelper extends SQLiteOpenHelper {
		public CacheDbHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		public void execSql(String sql) {
			getWritableDatabase().execSQL(sql);
		}

		public void execSql(String sql, Object[] args) {
			getWritableDatabase().execSQL(sql, args);
		}
	}

	public CacheUtil(UserApp app) {
		dbHelper = new CacheDbHelper(app);
	}

	public CacheDbHelper getDbHelper() {
		return dbHelper;
	}

	public synchronized void close() {
		// Clearing initedTables makes later calls look in sqlite_master again instead of trusting
		// old answers.
		dbHelper.close();
		initedTables.clear();
	}

	// ---------------------------------------------------------------- 表

	/** 表名、列名加引号，作为 SQL 标识符 */
	public static String quoteName(String name) {
		// Doubles any embedded quote, so a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private static void checkColName(String col) {
		if (!col.matches("[A-Za-z_][A-Za-z_0-9]*"))
			throw new CtRuntimeException("sqldb: bad column name - " + col);
	}

	public synchronized boolean isTableInited(String tableName) {
		Boolean b = initedTables.get(tableName);
		// Only positive answers are remembered, so a missing table is looked up on every call
		// until it is created.
		if (b != null && b)
			return true;
		Cursor c = dbHelper.getReadableDatabase().rawQuery(
				"select name from sqlite_master where type='table' and name=?", new String[] { tableName });
		try {
			boolean r = c.moveToFirst();
			if (r)
				initedTables.put(tableName, true);
			return r;
		} finally {
			c.close();
		}
	}

	private void initCacheTable(String tableName) {
		if (isTableInited(tableName))
			return;
		// "if not exists" keeps this harmless when an earlier run already made the table.
		dbHelper.execSql("create table if not exists " + quoteName(tableName)
				+ " (id text primary key, tag text, expire_time integer, update_time integer, blob_val blob)");
		initedTables.put(tableName, true);
	}

	// ---------------------------------------------------------------- 序列化

	public static byte[] objToBytes(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// The value must be Serializable, or writeObject fails and the error is rethrown as
			// CtRuntimeException.
			oos.writeObject(obj);
			oos.close();
			return bos.toByteArray();
		} catch (Exception e) {
			throw new CtRuntimeException(e);
		}
	}

	public static Object bytesToObj(byte[] bytes) {
		// Null bytes or any read failure give null, the same as a cache miss.
		if (bytes == null)
			return null;
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object o = ois.readObject();
			ois.close();
			return o;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---------------------------------------------------------------- 缓存表

	/** 暂停读缓存 validTimeInMs 毫秒(期间读缓存得不到数据，从网络重新获取) */
	public synchronized void disableCache(long validTimeInMs) {
		// Example: disableCache(5000) makes reads return null for the next five seconds, and
		// enableCache ends that at once.
		cacheDisabledUntil = System.currentTimeMillis() + validTimeInMs;
	}

	public synchronized void enableCache() {
		cacheDisabledUntil = 0;
	}

	public synchronized boolean isCacheDisabled() {
		return cacheDisabledUntil > System.currentTimeMillis();
	}

	/** expireMs 为有效时长，0 或以下为不过期 */
	public synchronized void putToCache(String tableName, String tag, String key, Object value, long expireMs) {
		initCacheTable(tableName);
		long now = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put("id", key);
		cv.put("tag", tag);
		// Example: expireMs 60000 at time T stores T+60000, while 0 or a negative value stores 0,
		// meaning no expiry.
		cv.put("expire_time", expireMs > 0 ? now + expireMs : 0);
		cv.put("update_time", now);
		cv.put("blob_val", objToBytes(value));
		// The id is the primary key, so putting an existing key replaces the row, tag included.
		dbHelper.getWritableDatabase().insertWithOnConflict(quoteName(tableName), null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 缓存行(不论是否过期)：expire_time(long)、blob_val(byte[])、tag、update_time；没有时返回 null */
	public synchronized Map<String, Object> getMapFromCacheEx(String tableName, String key) {
		// A disabled cache, a missing table and a null key all look like a miss to callers.
		if (key == null || isCacheDisabled() || !isTableInited(tableName))
			return null;
		Cursor c = dbHelper.getReadableDatabase().rawQuery("select tag, expire_time, update_time, blob_val from "
				+ quoteName(tableName) + " where id=?", new String[] { key });
		try {
			if (!c.moveToFirst())
				return null;
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("id", key);
			m.put("tag", c.getString(0));
			m.put("expire_time", c.getLong(1));
			m.put("update_time", c.getLong(2));
			m.put("blob_val", c.getBlob(3));
			return m;
		} finally {
			c.close();
		}
	}

	private static boolean isExpired(Map<String, Object> m) {
		long et = TypeUtil.ObjectToLong(m.get("expire_time"));
		// A row is expired only when it has a positive expiry time that has passed; expiry 0 never
		// expires.
		return et > 0 && et < System.currentTimeMillis();
	}

	/** 未过期的缓存值，没有或已过期时返回 null */
	public synchronized Object getFromCache(String tableName, String key) {
		// Expired rows are not deleted here; they stay until they are overwritten or removed.
		Map<String, Object> m = getMapFromCacheEx(tableName, key);
		if (m == null || isExpired(m))
			return null;
		return bytesToObj((byte[]) m.get("blob_val"));
	}

	public synchronized boolean isCacheExists(String tableName, String key) {
		Map<String, Object> m = getMapFromCacheEx(tableName, key);
		return m != null && !isExpired(m);
	}

	/** 删除缓存：key 为 null 时删除整个 tag 分组，都为 null 时清空表 */
	public synchronized void removeFromCache(String tableName, String tag, String key) {
		// Nothing to delete when the table was never created.
		if (!isTableInited(tableName))
			return;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (key != null)
			db.delete(quoteName(tableName), "id=?", new String[] { key });
		else if (tag != null)
			db.delete(quoteName(tableName), "tag=?", new String[] { tag });
		else
			db.delete(quoteName(tableName), null, null);
	}

	// ---------------------------------------------------------------- sqldb://

	public Object executeCacheUrl(String url) {
		return executeCacheUrl(url, null);
	}

	public synchronized Object executeCacheUrl(String url, Map<String, Object> extraParams) {
		if (url == null || !url.startsWith(SQLDB_PROTOCOL))
			throw new CtRuntimeException("sqldb: unknown cache url - " + url);
		String rest = url.substring(SQLDB_PROTOCOL.length());
		int q = rest.indexOf('?');
		String path = q >= 0 ? rest.substring(0, q) : rest;
		int p = path.indexOf('/');
		// p of 0 means an empty table name and -1 means no command; both throw.
		if (p <= 0)
			throw new CtRuntimeException("sqldb: no command - " + url);
		String table = path.substring(0, p);
		String cmd = path.substring(p + 1);
		if (cmd.endsWith("/"))
			cmd = cmd.substring(0, cmd.length() - 1);
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// The URL's parameters come from NetUtil.getUrlParamMap, and extraParams are added after
		// them, so extraParams win on a shared name.
		if (q >= 0)
			params.putAll(NetUtil.getUrlParamMap(url));
		if (extraParams != null)
			params.putAll(extraParams);

		// Every command sees the merged parameters: init reads them as column types and put reads
		// them as values.
		if ("init".equals(cmd))
			return sqlInit(table, params);
		if ("put".equals(cmd))
			return sqlPut(table, params);
		if ("getobj".equals(cmd)) {
			// getobj uses only the id and drops the other parameters; a missing table gives null.
			List<Map<String, Object>> l = sqlQuery(table, singleId(params), null, false, 1);
			return l == null || l.isEmpty() ? null : l.get(0);
		}
		if ("remove".equals(cmd)) {
			if (isTableInited(table))
				dbHelper.getWritableDatabase().delete(quoteName(table), "id=?",
						new String[] { TypeUtil.ObjToStrNotNull(params.get("id")) });
			return null;
		}
		if ("clear".equals(cmd)) {
			if (isTableInited(table)) {
				// Only droptable=YES, in any case, drops the table and forgets it; otherwise the
				// rows are deleted and the table is kept.
				if ("YES".equalsIgnoreCase(TypeUtil.ObjectToString(params.get("droptable")))) {
					dbHelper.execSql("drop table " + quoteName(table));
					initedTables.remove(table);
				} else
					dbHelper.getWritableDatabase().delete(quoteName(table), null, null);
			}
			return null;
		}
		if ("query".equals(cmd)) {
			// The underscore options are removed from params first, so they are not taken as
			// column filters.
			String orderBy = TypeUtil.ObjectToString(params.remove("_orderby"));
			boolean desc = "1".equals(TypeUtil.ObjectToString(params.remove("_desc")));
			// A missing or non-numeric _max gives 0, which means no limit.
			int max = TypeUtil.ObjectToInt(params.remove("_max"));
			return sqlQuery(table, params, orderBy, desc, max);
		}
		throw new CtRuntimeException("sqldb: unknown command - " + cmd);
	}

	private static Map<String, Object> singleId(Map<String, Object> params) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("id", TypeUtil.ObjToStrNotNull(params.get("id")));
		return m;
	}

	private Object sqlInit(String table, Map<String, Object> cols) {
		// Example: init?id=s&age=i&score=d builds ("id" text primary key, "age" integer, "score"
		// real); any other type letter gives text.
		StringBuilder sb = new StringBuilder("create table if not exists ").append(quoteName(table)).append(" (");
		boolean hasId = false;
		boolean first = true;
		for (Map.Entry<String, Object> e : cols.entrySet()) {
			String col = e.getKey();
			checkColName(col);
			String tp = TypeUtil.ObjToStrNotNull(e.getValue()).toLowerCase();
			String sqlTp = "i".equals(tp) ? "integer" : "d".equals(tp) ? "real" : "text";
			if (!first)
				sb.append(", ");
			first = false;
			sb.append(quoteName(col)).append(' ').append(sqlTp);
			if ("id".equals(col)) {
				sb.append(" primary key");
				hasId = true;
			}
		}
		// Adds an id text primary key when none was listed, so every sqldb table is keyed by id.
		if (!hasId)
			sb.append(first ? "" : ", ").append("id text primary key");
		sb.append(')');
		dbHelper.execSql(sb.toString());
		// Marked as known so that put and query skip the sqlite_master lookup.
		initedTables.put(table, true);
		return null;
	}

	private Object sqlPut(String table, Map<String, Object> values) {
		// put needs an existing table and throws without one, where query returns null.
		if (!isTableInited(table))
			throw new CtRuntimeException("sqldb: table not inited - " + table);
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			checkColName(e.getKey());
			// Every value is stored as text through ObjectToString; a null value goes in as SQL
			// NULL.
			cv.put(quoteName(e.getKey()), TypeUtil.ObjectToString(e.getValue()));
		}
		// Replace on conflict deletes the old row with the same id and inserts the new one, so
		// columns not given become NULL.
		dbHelper.getWritableDatabase().insertWithOnConflict(quoteName(table), null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
		return null;
	}

	/** 按列值相等查询；表不存在时返回 null */
	private List<Map<String, Object>> sqlQuery(String table, Map<String, Object> where, String orderBy,
			boolean desc, int max) {
		if (!isTableInited(table))
			return null;
		StringBuilder sb = new StringBuilder("select * from ").append(quoteName(table));
		List<String> args = new ArrayList<String>();
		boolean first = true;
		// Each parameter becomes an equality test joined with "and", and values are bound as
		// strings: tag=a&kind=2 gives where "tag"=? and "kind"=? with the arguments a and 2.
		for (Map.Entry<String, Object> e : where.entrySet()) {
			checkColName(e.getKey());
			sb.append(first ? " where " : " and ").append(quoteName(e.getKey())).append("=?");
			args.add(TypeUtil.ObjToStrNotNull(e.getValue()));
			first = false;
		}
		if (orderBy != null && orderBy.length() > 0) {
			checkColName(orderBy);
			sb.append(" order by ").append(quoteName(orderBy)).append(desc ? " desc" : "");
		}
		// A limit is added only when max is above 0.
		if (max > 0)
			sb.append(" limit ").append(max);
		Cursor c = dbHelper.getReadableDatabase().rawQuery(sb.toString(), args.toArray(new String[0]));
		try {
			List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
			String[] names = c.getColumnNames();
			while (c.moveToNext()) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				for (int i = 0; i < names.length; i++)
					m.put(names[i], c.getType(i) == Cursor.FIELD_TYPE_BLOB ? c.getBlob(i) : c.getString(i));
				res.add(m);
			}
			return res;
		} finally {
			c.close();
		}
	}
}
