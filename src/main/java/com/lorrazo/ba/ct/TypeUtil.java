/*
 * Static helpers for loosely typed values shared across the app. Text, numbers, booleans and dates
 * are converted with fixed results for null and blank input. JSON and XML trees become nested
 * LinkedHashMap and ArrayList values and back, and small helpers parse parameter strings and pick
 * file names. The converters fail in different ways: some return null, 0 or a default,
 * ObjectToDouble and ObjToBigDecimal throw on bad text, and the JSON and XML code wraps checked
 * errors in RuntimeException. The Cast methods only cast, so a wrong type fails later, where it is
 * used.
 */
package com.lorrazo.ba.ct;

import java.io.File;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import android.content.Context;

import com.lorrazo.ba.ctact.CtActivityHelper;

/**
 * 类型转换工具：对象与字符串、数字、日期之间的转换，json/xml 与 Map/List 之间的转换，
 * 以及文件名、参数串等常用小工具。
 */
public class TypeUtil {

	/**
	 * Format used when a Date becomes text, both in ObjectToString and in JSON output.
	 */
	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String TIME_FORMAT = "HH:mm:ss";

	// ---------------------------------------------------------------- 字符串

	/** null 返回 null；日期按 yyyy-MM-dd HH:mm:ss 输出，其它用 toString() */
	public static String ObjectToString(Object o) {
		if (o == null)
			return null;
		if (o instanceof String)
			return (String) o;
		if (o instanceof Date)
			return formatDate((Date) o, DATETIME_FORMAT);
		return o.toString();
	}

	public static String ObjToStr(Object o) {
		return ObjectToString(o);
	}

	/** 同 ObjectToString，但 null 返回 "" */
	public static String ObjToStrNotNull(Object o) {
		String s = ObjectToString(o);
		return s == null ? "" : s;
	}

	// ---------------------------------------------------------------- 数字

	private static boolean isNullText(Object o) {
		// Null, blank text and the word null in any case count as empty; non-string objects never
		// do.
		if (o == null)
			return true;
		if (o instanceof String) {
			String s = ((String) o).trim();
			return s.length() == 0 || "null".equalsIgnoreCase(s);
		}
		return false;
	}

	/** null、""、"null" 为 0；其它非数字文本抛出 NumberFormatException */
	public static double ObjectToDouble(Object o) {
		if (isNullText(o))
			return 0;
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		if (o instanceof Boolean)
			return ((Boolean) o) ? 1 : 0;
		// Other objects are parsed from their trimmed text, and bad text throws
		// NumberFormatException, unlike the Int and Long converters.
		return Double.parseDouble(o.toString().trim());
	}

	/**
	 * Both empty input and unparseable text give def.
	 */
	public static double ObjectToDoubleDef(Object o, double def) {
		if (isNullText(o))
			return def;
		try {
			return ObjectToDouble(o);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** null、""、"null" 以及非数字文本为 0 */
	public static int ObjectToInt(Object o) {
		return ObjectToIntDef(o, 0);
	}

	/** 空值或非数字时返回缺省值 */
	public static int ObjectToIntDef(Object o, int def) {
		if (isNullText(o))
			return def;
		if (o instanceof Number)
			return ((Number) o).intValue();
		String s = o.toString().trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				// Decimal text is parsed as a double and cut toward zero: "12.7" gives 12, and
				// "abc" gives def.
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	public static long ObjectToLong(Object o) {
		if (isNullText(o))
			return 0;
		if (o instanceof Number)
			return ((Number) o).longValue();
		// Dates give their epoch milliseconds.
		if (o instanceof Date)
			return ((Date) o).getTime();
		String s = o.toString().trim();
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				// Unparseable text gives 0; there is no variant with a default.
				return 0;
			}
		}
	}

	public static BigDecimal ObjToBigDecimal(Object o) {
		if (isNullText(o))
			return null;
		if (o instanceof BigDecimal)
			return (BigDecimal) o;
		return new BigDecimal(o.toString().trim());
	}

	/** true、"true"、"1"、"yes"、"y"、"on" 以及非 0 数字为真 */
	public static boolean ObjectToBool(Object o) {
		if (o == null)
			return false;
		if (o instanceof Boolean)
			return (Boolean) o;
		if (o instanceof Number)
			return ((Number) o).doubleValue() != 0;
		// Locale.US keeps lower-casing the same under any device locale.
		String s = o.toString().trim().toLowerCase(Locale.US);
		if (s.equals("true") || s.equals("yes") || s.equals("y") || s.equals("on"))
			return true;
		try {
			// Other text is true only if it is a non-zero number: "2" is true, while "0.0", "no"
			// and "" are false.
			return Double.parseDouble(s) != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean ObjectToBoolean(Object o) {
		return ObjectToBool(o);
	}

	/** 按 BigDecimal 的舍入方式(如 4=ROUND_HALF_UP)保留 scale 位小数 */
	public static double roundNum(double v, int scale, int roundingMode) {
		// Going through Double.toString rounds the printed decimal, not the binary value:
		// roundNum(2.675, 2, 4) gives 2.68, where new BigDecimal(2.675) would give 2.67.
		return new BigDecimal(Double.toString(v)).setScale(scale, roundingMode).doubleValue();
	}

	// ---------------------------------------------------------------- 日期

	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS",
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd",
			"yyyy年MM月dd日 HH:mm:ss", "yyyy年MM月dd日 HH:mm", "yyyy年MM月dd日", "HH:mm:ss", "HH:mm" };

	public static class DateTimeConverter {
		/** 依次尝试多种格式解析日期时间，无法解析时返回 null */
		public static Date StrToDateTime(String s) {
			if (s == null)
				return null;
			s = s.trim();
			if (s.length() == 0)
				return null;
			// Order matters here: full date-time forms come before date-only ones, and a parse
			// must use up the whole text, so a shorter pattern cannot match a longer value by
			// leaving its time unread.
			for (String p : DATE_PATTERNS) {
				SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
				// Strict parsing rejects out-of-range fields such as month 13 instead of rolling
				// them over.
				f.setLenient(false);
				ParsePosition pos = new ParsePosition(0);
				Date d = f.parse(s, pos);
				if (d != null && pos.getIndex() == s.length())
					return d;
			}
			return null;
		}
	}

	public static Date StrToDate(String s) {
		return DateTimeConverter.StrToDateTime(s);
	}

	public static Date ObjectToDate(Object o) {
		if (o == null)
			return null;
		if (o instanceof Date)
			return (Date) o;
		// Numbers are taken as epoch milliseconds.
		if (o instanceof Number)
			return new Date(((Number) o).longValue());
		return DateTimeConverter.StrToDateTime(o.toString());
	}

	public static String formatDate(Date d, String pattern) {
		// A new SimpleDateFormat on each call, since instances of that class are not thread-safe.
		return new SimpleDateFormat(pattern, Locale.US).format(d);
	}

	public static String getCurDateStr() {
		return formatDate(new Date(), DATE_FORMAT);
	}

	public static String getCurTimeStr() {
		return formatDate(new Date(), TIME_FORMAT);
	}

	public static String getCurDateTimeStr() {
		return formatDate(new Date(), DATETIME_FORMAT);
	}

	/** 32 位十六进制的全局唯一串，只含字母和数字，可用作 multipart 的分隔串 */
	public static String genCtGuid() {
		// A UUID string has 36 characters with 4 hyphens; removing them leaves 32 hex digits,
		// which are then upper-cased.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
	}

	// ---------------------------------------------------------------- 类型转换(不检查)

	@SuppressWarnings("unchecked")
	public static Map<String, Object> CastToMap_SO(Object o) {
		// Unchecked, like the other Cast methods: a wrong type only fails later, where an element
		// is used.
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, String> CastToMap_SS(Object o) {
		return (Map<String, String>) o;
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> CastToList_SO(Object o) {
		return (List<Map<String, Object>>) o;
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> CastToList_SS(Object o) {
		return (List<Map<String, String>>) o;
	}

	@SuppressWarnings("unchecked")
	public static List<String> CastToList_S(Object o) {
		return (List<String>) o;
	}

	@SuppressWarnings("unchecked")
	public static <M extends Map<?, ?>> List<M> CastToList_M(Object o) {
		return (List<M>) o;
	}

	// ---------------------------------------------------------------- json

	private static Object jsonValueToObj(Object v) throws JSONException {
		// JSONObject.NULL becomes a real null, so callers can test values with == null.
		if (v == null || v == JSONObject.NULL)
			return null;
		if (v instanceof JSONObject) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			parseJsonMap((JSONObject) v, m);
			return m;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			List<Object> l = new ArrayList<Object>();
			// Arrays are converted element by element, recursing into nested objects and arrays.
			for (int i = 0; i < a.length(); i++)
				l.add(jsonValueToObj(a.get(i)));
			return l;
		}
		return v;
	}

	/** json 对象转入 dataMap：对象为 Map，数组为 List，其它值照原样 */
	public static void parseJsonMap(JSONObject jsobj, Map<String, Object> dataMap) throws JSONException {
		// Keys already in dataMap are overwritten, and the others are kept.
		Iterator<String> keys = jsobj.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			dataMap.put(k, jsonValueToObj(jsobj.get(k)));
		}
	}

	public static Map<String, Object> jsonObjToMap(JSONObject jsobj) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (jsobj == null)
			return m;
		try {
			parseJsonMap(jsobj, m);
		} catch (JSONException e) {
			// The checked JSONException is wrapped so callers need no throws clause.
			throw new RuntimeException(e);
		}
		return m;
	}

	/** json 文本转 Map；空文本或不是 json 对象时返回 null */
	public static Map<String, Object> jsonStrToMap(String s) {
		// Blank text and malformed JSON both give null, while jsonObjToMap gives an empty map for
		// null input.
		if (s == null || s.trim().length() == 0)
			return null;
		try {
			return jsonObjToMap(new JSONObject(s));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Object objToJsonValue(Object v) throws JSONException {
		if (v == null)
			return JSONObject.NULL;
		if (v instanceof Map) {
			JSONObject o = new JSONObject();
			mapToJsonStrEx(o, CastToMap_SO(v));
			return o;
		}
		// Object arrays are written like lists; values of any type not handled below fall back to
		// toString.
		if (v instanceof List || v instanceof Object[]) {
			JSONArray a = new JSONArray();
			Iterable<?> it = v instanceof List ? (List<?>) v : java.util.Arrays.asList((Object[]) v);
			for (Object i : it)
				a.put(objToJsonValue(i));
			return a;
		}
		// Dates are written as yyyy-MM-dd HH:mm:ss text, matching ObjectToString.
		if (v instanceof Date)
			return formatDate((Date) v, DATETIME_FORMAT);
		if (v instanceof Number || v instanceof Boolean || v instanceof String)
			return v;
		return v.toString();
	}

	/** Map 内容写入 json 对象 */
	public static void mapToJsonStrEx(JSONObject jsobj, Map<String, Object> m) throws JSONException {
		if (m == null)
			return;
		for (Map.Entry<String, Object> e : m.entrySet())
			jsobj.put(String.valueOf(e.getKey()), objToJsonValue(e.getValue()));
	}

	@SuppressWarnings("rawtypes")
	public static String mapToJsonStr(Map m) {
		if (m == null)
			return null;
		try {
			return objToJsonValue(m).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("rawtypes")
	public static String listToJsonStr(List l) {
		if (l == null)
			return null;
		try {
			return objToJsonValue(l).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 取 data(或 data.get(parentNode)) 中名为 listName 的列表。行是数组时按 colNamesName 指出的
	 * 列名表(WM 列表格式 {colNameList:[..], itemList:[[..],..]})组成 Map；行已是 Map 的照原样。
	 * 结果不为 null。
	 */
	public static List<Map<String, Object>> convertMapWmListToList_SO(Map<String, Object> data,
			String parentNode, String listName, String colNamesName) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		if (data == null)
			return res;
		Map<String, Object> src = data;
		// parentNode is used only when it names a nested map; otherwise the list is looked up in
		// data itself.
		if (parentNode != null && parentNode.length() > 0 && data.get(parentNode) instanceof Map)
			src = CastToMap_SO(data.get(parentNode));
		Object lst = src.get(listName);
		List<?> cols = null;
		if (colNamesName != null && colNamesName.length() > 0 && src.get(colNamesName) instanceof List)
			cols = (List<?>) src.get(colNamesName);
		// Column names are taken in this order: the list object's own colNameList, then the
		// colNamesName entry, then a colNameList next to the list.
		if (lst instanceof Map) {
			// 列表本身是 WM 列表对象 {colNameList:[..], itemList:[[..],..]}
			Map<String, Object> wm = CastToMap_SO(lst);
			if (wm.get("colNameList") instanceof List)
				cols = (List<?>) wm.get("colNameList");
			lst = wm.get("itemList");
		}
		// A missing item list, or one that is not a List, gives an empty result.
		if (!(lst instanceof List))
			return res;
		if (cols == null && src.get("colNameList") instanceof List)
			cols = (List<?>) src.get("colNameList");
		for (Object row : (List<?>) lst) {
			if (row instanceof Map) {
				res.add(CastToMap_SO(row));
			} else if (row instanceof List && cols != null) {
				List<?> vals = (List<?>) row;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				for (int i = 0; i < cols.size() && i < vals.size(); i++)
					m.put(ObjToStrNotNull(cols.get(i)), vals.get(i));
				res.add(m);
			}
		}
		return res;
	}

	// ---------------------------------------------------------------- xml

	/** xml 文本转 Map：根元素的属性和子元素为键；只有文字的元素为字符串，重复的元素为 List */
	public static Map<String, Object> xmlToMap(String xml) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		// Blank input gives an empty map, while malformed XML throws RuntimeException.
		if (xml == null || xml.trim().length() == 0)
			return m;
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml.trim()))).getDocumentElement();
			Object v = xmlElementToObj(root);
			// A root with only text and no attributes becomes a single entry keyed by the root's
			// name.
			if (v instanceof Map)
				m.putAll(CastToMap_SO(v));
			else
				m.put(root.getNodeName(), v);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return m;
	}

	private static Object xmlElementToObj(Element el) {
		NamedNodeMap attrs = el.getAttributes();
		NodeList nodes = el.getChildNodes();
		boolean hasChildEl = false;
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
				hasChildEl = true;
		// A leaf with no attributes becomes its text content, so <b>2</b> gives "2".
		if (!hasChildEl && attrs.getLength() == 0)
			return el.getTextContent();
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < attrs.getLength(); i++)
			m.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element c = (Element) nodes.item(i);
			Object v = xmlElementToObj(c);
			String k = c.getNodeName();
			// A repeated child name turns the entry into a List: <a><b>1</b><b>2</b></a> gives
			// b=[1, 2].
			if (m.containsKey(k)) {
				Object o = m.get(k);
				List<Object> l;
				if (o instanceof List) {
					@SuppressWarnings("unchecked")
					List<Object> ol = (List<Object>) o;
					l = ol;
				} else {
					l = new ArrayList<Object>();
					l.add(o);
					m.put(k, l);
				}
				l.add(v);
			} else
				m.put(k, v);
		}
		// Text of an element that has child elements is dropped; text is kept under "text" only
		// for an element with attributes and no child elements.
		if (!hasChildEl && el.getTextContent().length() > 0)
			m.put("text", el.getTextContent());
		return m;
	}

	// ---------------------------------------------------------------- 参数串

	/** 解析 k=v&k2=v2 形式的文本 */
	@SuppressWarnings("rawtypes")
	public static Map initStrParamMap(String s) {
		return initStrParamMapEx(s, "&");
	}

	/** 解析以 sep 分隔的 name=value 文本(如 Set-Cookie 内容，sep 为 ";") */
	public static Map<String, Object> initStrParamMapEx(String s, String sep) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (s == null)
			return m;
		int p = 0;
		// The loop runs one step past the last separator so that the final item is read; empty
		// items, such as one after a trailing separator, are skipped.
		while (p <= s.length()) {
			int q = s.indexOf(sep, p);
			if (q < 0)
				q = s.length();
			String item = s.substring(p, q).trim();
			if (item.length() > 0) {
				int e = item.indexOf('=');
				// Example with sep ";": "a=1; b ;c=x=y" gives a=1, b="" and c=x=y. Values are not
				// URL-decoded, and a repeated name keeps its last value.
				if (e < 0)
					m.put(item, "");
				else
					m.put(item.substring(0, e).trim(), item.substring(e + 1).trim());
			}
			p = q + sep.length();
		}
		return m;
	}

	/** 取 k=v&k2=v2 文本中某个参数的值，没有时返回 null */
	public static String getStrParValue(String s, String key) {
		if (s == null || key == null)
			return null;
		return ObjectToString(initStrParamMap(s).get(key));
	}

	/** 取 src 中 pre 与 post 之间的文本；没有 pre 时返回 null。withEnd 为真时要求有 post */
	public static String extractCompStr(String src, String pre, String post, boolean withEnd) {
		if (src == null)
			return null;
		// Example: ("a[b]c", "[", "]", true) gives "b"; for ("a[bc", "[", "]", false) there is no
		// "]", so the rest of the text, "bc", is returned.
		int p = src.indexOf(pre);
		if (p < 0)
			return null;
		p += pre.length();
		int q = src.indexOf(post, p);
		if (q < 0)
			return withEnd ? null : src.substring(p);
		return src.substring(p, q);
	}

	// ---------------------------------------------------------------- 文件

	/** 路径中的文件名部分 */
	public static String extractFileName(String path) {
		if (path == null)
			return null;
		// Handles both / and \ separators; a path with neither comes back whole.
		int p = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(p + 1);
	}

	/** 文件已存在时在扩展名前加 _1、_2…，得到一个未使用的文件名 */
	public static String getUnusedFileName(String fn) {
		if (fn == null || !new File(fn).exists())
			return fn;
		int dot = fn.lastIndexOf('.');
		int slash = Math.max(fn.lastIndexOf('/'), fn.lastIndexOf('\\'));
		// A dot counts as the extension only after the last separator: "dir/a.txt" gives
		// "dir/a_1.txt", while "dir.v/file" gives "dir.v/file_1".
		String base = dot > slash ? fn.substring(0, dot) : fn;
		String ext = dot > slash ? fn.substring(dot) : "";
		// Counts up from 1 until it finds a name that does not exist.
		for (int i = 1;; i++) {
			String s = base + "_" + i + ext;
			if (!new File(s).exists())
				return s;
		}
	}

	/** 删除文件；是目录时删除其中所有内容(目录本身保留) */
	public static void deleteFileByName(String fn) {
		if (fn == null)
			return;
		File f = new File(fn);
		if (f.isDirectory()) {
			File[] fs = f.listFiles();
			if (fs != null)
				for (File c : fs) {
					// Subdirectories are emptied first, since delete removes only an empty
					// directory; failed deletes are ignored.
					if (c.isDirectory())
						deleteFileByName(c.getPath());
					c.delete();
				}
		} else
			f.delete();
	}

	// ---------------------------------------------------------------- 界面

	public static int dip2px(Context context, float dpValue) {
		return CtActivityHelper.dip2px(context, dpValue);
	}
}
