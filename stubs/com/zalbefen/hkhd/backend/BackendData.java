/*
 * Stand-in for the app's backend server (see BackendServer): its state and the rules that turn
 * a request into a reply. The state is read from the data file (stubs/backend-data.json) and
 * then lives in memory: saves change it, so the next read shows them; the file is not written.
 *
 * Data file: {"tables": {...}, "cv": {...}, "cvt": {...}, "res": {...}, "ctweixun": {...},
 * "ctuser": {...}}. A table is {"columns": [..], "rows": [[..] or {..}, ..]}; each row has an
 * "ID". Each entry of the other sections (keyed by cvId, cvtid, resid or action) says how a
 * request is answered; its keys:
 *   op       list (default) | item | insert | update | delete | count | days | file
 *   table    the table it reads or changes; or "columns"+"rows" in the entry for a table of its own
 *   where    {param: "column [op]"}: a filter taken from the request when the param is non-empty;
 *            op is = (default), in (comma list), like, !=, >, >=, <, <=
 *   match    {column: template}: a fixed filter
 *   key      template of the row ID (item, update, delete, file)
 *   set      {param: column}: values taken from the request (insert, update)
 *   values   {column: template}: values computed on save (insert, update)
 *   check    {param: column}: update only when the request value equals the row's (checkError)
 *   unique   [columns] that no other row may share on insert (uniqueError)
 *   required [columns] that may not be empty after an insert (requiredError)
 *   fields   [columns] or {name: column or template}: what a row shows (default: all columns)
 *   computed {name: template}: values added to each row shown
 *   attachments {name: column}: each row shown gets under name the list [{"ID": ..}, ..] of the
 *            attachments whose SESSIONID is the row's column (in upload order)
 *   sort     "column" or "column desc";  pageSize: default page size when a page is asked
 *   format   rows (itemList of objects) | wm (colNameList + itemList of arrays)
 *   plain    list: true when the reply holds the list alone: no page keys, and colNameList only
 *            when there are rows
 *   into     item: the key the row goes under (default: the reply's top level);
 *            list: the key of the list (default itemList)
 *   counts   count: {name: {column: "v1,v2"}}: number of rows with those values
 *   sums     list: {name: column}: the sum of that column over all the rows the filter finds
 *            ("*": the number of those rows)
 *   days     days: how many days from the param named by "from" (default today): DAY, WEEK
 *   fileColumn file: the column that holds an attachment ID or attachment session id
 *   reply    {key: template}: extra reply values, from the row the request read or changed
 *   extra    {key: value}: passed through into the reply (CV_PARAMMAP, wmParams, WF_PURVIEW, ...)
 *   title    the reply's TITLE;  html: the page viewCtcontent.nx shows (a template)
 *   notFound error text when no row is found;  optional: true when item may find none
 *   login    true when the request needs a session
 *   cases    [{"if": {param: value}, ...keys}]: the first whose params all match overrides keys
 *            ("*" = any non-empty value, "" = empty or absent)
 * A template is text with ${name}: a column of the current row, USERID / USERNAME / REALNAME /
 * USER.<column> of the session user, NOW / DATE / TIME, or a request parameter; or a lookup in
 * another table: ${t[k].c} is column c of the row of table t whose ID is k, ${t[a=k].c} column c
 * of the last row of t whose column a is k, and ${t[a=k].#} the number of such rows (k: a column
 * of the current row, else a request parameter).
 * Anywhere in the data file, ${DATE+n} or ${DATE-n} is the date n days from the day the file is
 * read (yyyy-MM-dd), and ${DATE+n|pattern} that date in a SimpleDateFormat pattern (Chinese
 * locale, so EEE is 周一..周日): dated rows stay around today. ${MONTH+n} and ${MONTH+n|pattern}
 * are the same for the month n months from then (yyyy-MM).
 */
package com.zalbefen.hkhd.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class BackendData {

    /** A request error: answered as resultCode "-1" with errorMsg. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    static final String RELOGIN = "未登录或登录已过期，请重新登录";

    static final class Table {
        final String name;
        final List<String> columns = new ArrayList<>();
        final List<Map<String, Object>> rows = new ArrayList<>();

        Table(String name) {
            this.name = name;
        }

        Map<String, Object> byId(String id) {
            if (id == null || id.isEmpty()) return null;
            for (Map<String, Object> r : rows)
                if (id.equals(str(r.get("ID")))) return r;
            return null;
        }

        long nextId() {
            long max = 0;
            for (Map<String, Object> r : rows) {
                try {
                    max = Math.max(max, Long.parseLong(str(r.get("ID"))));
                } catch (NumberFormatException e) {
                    // IDs that are not numbers don't take part in numbering
                }
            }
            return max + 1;
        }
    }

    /** What the server makes of one request. */
    static final class Req {
        final Map<String, String> plain = new LinkedHashMap<>();
        final Map<String, String> named = new LinkedHashMap<>();
        Map<String, Object> user;

        /** Adds a request parameter; the addparam family becomes a named parameter. */
        void add(String k, String v) {
            String lk = k.toLowerCase(Locale.ROOT);
            if (lk.equals("addparam")) {
                int p = v.indexOf(':');
                if (p < 0) p = v.indexOf('=');
                if (p > 0) named.put(v.substring(0, p).toLowerCase(Locale.ROOT), v.substring(p + 1));
            } else if (lk.startsWith("addparam_") && lk.length() > 9) {
                named.put(lk.substring(9), v);
            } else if (lk.startsWith("param_") && lk.length() > 6) {
                named.put(lk.substring(6), v);
            } else {
                plain.put(lk, v);
            }
        }

        /** A parameter by name, any case; addparam/AddParam_/PARAM_ values come first. */
        String get(String name) {
            String lk = name.toLowerCase(Locale.ROOT);
            String v = named.get(lk);
            return v != null ? v : plain.get(lk);
        }

        String userId() {
            if (user == null) throw new Fail(RELOGIN);
            return str(user.get("ID"));
        }
    }

    final Map<String, Table> tables = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> sections = new HashMap<>();
    /** uploaded and generated file contents by attachment ID */
    final Map<String, byte[]> files = new HashMap<>();
    /** session user IDs by JSESSIONID and by MX token */
    final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    @SuppressWarnings("unchecked")
    BackendData(String json) {
        Map<String, Object> root = (Map<String, Object>) relativeDates(Json.parse(json));
        Map<String, Object> tbs = (Map<String, Object>) root.get("tables");
        if (tbs != null)
            for (Map.Entry<String, Object> e : tbs.entrySet())
                tables.put(e.getKey(), readTable(e.getKey(), (Map<String, Object>) e.getValue()));
        for (Map.Entry<String, Object> e : root.entrySet()) {
            if (e.getKey().equals("tables") || !(e.getValue() instanceof Map)) continue;
            Map<String, Object> sec = (Map<String, Object>) e.getValue();
            sections.put(e.getKey(), sec);
            for (Map.Entry<String, Object> se : sec.entrySet()) {
                Map<String, Object> spec = (Map<String, Object>) se.getValue();
                if (spec.containsKey("columns") && !spec.containsKey("table")) {
                    String tn = e.getKey() + ":" + se.getKey();
                    tables.put(tn, readTable(tn, spec));
                    spec.put("table", tn);
                }
            }
        }
        if (!tables.containsKey("users")) throw new IllegalArgumentException("data: no users table");
        if (!tables.containsKey("attachments")) {
            Table t = new Table("attachments");
            Collections.addAll(t.columns, "ID", "SESSIONID", "FILENAME", "CONTENTTYPE", "SIZE", "UPTIME", "USERID");
            tables.put("attachments", t);
        }
    }

    private static final Pattern REL_DATE = Pattern.compile("\\$\\{(DATE|MONTH)([+-]\\d+)(?:\\|([^}]*))?\\}");

    /** Replaces ${DATE+n}, ${MONTH+n} and their |pattern forms in every text of the data (see the top). */
    @SuppressWarnings("unchecked")
    private static Object relativeDates(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) v;
            for (Map.Entry<String, Object> e : m.entrySet()) e.setValue(relativeDates(e.getValue()));
        } else if (v instanceof List) {
            List<Object> l = (List<Object>) v;
            for (int i = 0; i < l.size(); i++) l.set(i, relativeDates(l.get(i)));
        } else if (v instanceof String && (((String) v).contains("${DATE") || ((String) v).contains("${MONTH"))) {
            Matcher mt = REL_DATE.matcher((String) v);
            StringBuffer b = new StringBuffer();
            while (mt.find()) {
                boolean month = mt.group(1).equals("MONTH");
                Calendar cal = Calendar.getInstance();
                cal.add(month ? Calendar.MONTH : Calendar.DAY_OF_MONTH, Integer.parseInt(mt.group(2).replace("+", "")));
                String fmt = mt.group(3) != null ? mt.group(3) : month ? "yyyy-MM" : "yyyy-MM-dd";
                mt.appendReplacement(b, Matcher.quoteReplacement(new SimpleDateFormat(fmt, Locale.CHINA).format(cal.getTime())));
            }
            return mt.appendTail(b).toString();
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    private static Table readTable(String name, Map<String, Object> m) {
        Table t = new Table(name);
        for (Object c : (List<Object>) m.get("columns")) t.columns.add(str(c));
        Object rows = m.get("rows");
        if (rows != null)
            for (Object r : (List<Object>) rows) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String c : t.columns) row.put(c, "");
                if (r instanceof List) {
                    List<Object> l = (List<Object>) r;
                    for (int i = 0; i < l.size() && i < t.columns.size(); i++)
                        row.put(t.columns.get(i), cell(l.get(i)));
                } else {
                    for (Map.Entry<String, Object> e : ((Map<String, Object>) r).entrySet())
                        row.put(e.getKey(), cell(e.getValue()));
                }
                t.rows.add(row);
            }
        return t;
    }

    private static Object cell(Object v) {
        if (v == null) return "";
        if (v instanceof Map || v instanceof List) return v;
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return Long.toString(((Double) v).longValue());
        return String.valueOf(v);
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    Table table(String name) {
        Table t = tables.get(name);
        if (t == null) throw new Fail("数据表不存在: " + name);
        return t;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> spec(String section, String id) {
        Map<String, Object> sec = sections.get(section);
        Object s = sec == null || id == null ? null : sec.get(id);
        return s instanceof Map ? (Map<String, Object>) s : null;
    }

    // ---- sessions and login ----

    synchronized Map<String, Object> sessionUser(String... tokens) {
        for (String t : tokens) {
            if (t == null || t.isEmpty()) continue;
            String uid = sessions.get(t);
            if (uid != null) return tables.get("users").byId(uid);
        }
        return null;
    }

    /** Checks a login; returns {jsessionid, mx, reply}. */
    synchronized Object[] login(Req req) {
        String name = str(req.get("username")).trim();
        String pass = str(req.get("password"));
        String token = str(req.get("token"));
        if ("2".equals(req.get("encrypt")) || pass.length() >= 48) pass = decodePassword(pass);
        Map<String, Object> user = null;
        for (Map<String, Object> u : table("users").rows) {
            boolean nameOk = !name.isEmpty() && (name.equalsIgnoreCase(str(u.get("USERNAME")))
                    || name.equals(str(u.get("PHONENUM"))));
            if (nameOk && !pass.isEmpty() && pass.equals(str(u.get("PASSWORD")))) user = u;
            else if (pass.isEmpty() && !token.isEmpty() && token.equals(str(u.get("LOGIN_TOKEN")))) user = u;
            if (user != null) break;
        }
        if (user == null) throw new Fail("登录失败：用户名或密码错误");
        String jsid = newToken(), mx = newToken();
        sessions.put(jsid, str(user.get("ID")));
        sessions.put(mx, str(user.get("ID")));
        Map<String, Object> info = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : user.entrySet())
            if (!e.getKey().equals("PASSWORD")) info.put(e.getKey(), e.getValue());
        info.put("USERID", user.get("ID"));
        info.put("MXCOOKIE", mx);
        Map<String, Object> reply = ok();
        reply.put("ID", user.get("ID"));
        reply.put("USERINFO", info);
        return new Object[] {jsid, mx, reply};
    }

    synchronized void logout(String... tokens) {
        String uid = null;
        for (String t : tokens)
            if (t != null && sessions.containsKey(t)) uid = sessions.get(t);
        if (uid != null) sessions.values().removeIf(uid::equals);
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x & 0xff));
        return s.toString();
    }

    /**
     * Reverses the app's password transport format (EncryptUtil.encryptLoginPass): 48 hex digits
     * of a DESede key are laid around the two halves of the hex cipher text, 8 before, 8 between
     * and 32 after.
     */
    static String decodePassword(String pass) {
        if (pass.startsWith("[ENC]")) pass = pass.substring(5);
        if (pass.length() < 48) return pass;
        int n = pass.length() - 48;
        String key = pass.substring(0, 8) + pass.substring(8 + n / 2, 16 + n / 2) + pass.substring(16 + n);
        String body = pass.substring(8, 8 + n / 2) + pass.substring(16 + n / 2, 16 + n);
        try {
            Cipher c = Cipher.getInstance("DESede");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex(key), "DESede"));
            return new String(c.doFinal(hex(body)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail("登录失败：密码格式错误");
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    // ---- attachments ----

    synchronized Map<String, Object> addFile(Req req, String sessionId, String fileName, String contentType, byte[] data) {
        Table t = table("attachments");
        Map<String, Object> row = new LinkedHashMap<>();
        for (String c : t.columns) row.put(c, "");
        String id = Long.toString(t.nextId());
        row.put("ID", id);
        row.put("SESSIONID", str(sessionId));
        row.put("FILENAME", fileName);
        row.put("CONTENTTYPE", contentType);
        row.put("SIZE", Integer.toString(data.length));
        row.put("UPTIME", now("yyyy-MM-dd HH:mm:ss"));
        row.put("USERID", req.user == null ? "" : str(req.user.get("ID")));
        t.rows.add(row);
        files.put(id, data);
        return row;
    }

    /**
     * With a session, id is the file's place in that session (0 = first uploaded), as the app's
     * delete requests send it; without one, the attachment ID.
     */
    synchronized boolean deleteFile(String sessionId, String id) {
        Table t = table("attachments");
        Map<String, Object> row = null;
        if (sessionId != null && !sessionId.isEmpty()) {
            List<Map<String, Object>> inSession = new ArrayList<>();
            for (Map<String, Object> r : t.rows)
                if (sessionId.equals(str(r.get("SESSIONID")))) inSession.add(r);
            int i = toInt(id, -1);
            if (i >= 0 && i < inSession.size()) row = inSession.get(i);
        } else {
            row = t.byId(id);
        }
        if (row == null)
            return false;
        t.rows.remove(row);
        files.remove(id);
        return true;
    }

    /** An attachment by its ID, or the latest one of an attachment session. */
    synchronized Map<String, Object> findFile(String idOrSession) {
        Table t = table("attachments");
        Map<String, Object> row = t.byId(idOrSession);
        if (row != null) return row;
        for (int i = t.rows.size() - 1; i >= 0; i--)
            if (!str(idOrSession).isEmpty() && idOrSession.equals(str(t.rows.get(i).get("SESSIONID"))))
                return t.rows.get(i);
        return null;
    }

    /** The bytes of an attachment; a listed picture with no content gets a plain solid image. */
    synchronized byte[] fileBytes(Map<String, Object> row) {
        String id = str(row.get("ID"));
        byte[] b = files.get(id);
        if (b == null) {
            b = str(row.get("CONTENTTYPE")).startsWith("image/") ? solidPng(id.hashCode())
                    : str(row.get("CONTENT")).getBytes(StandardCharsets.UTF_8);
            files.put(id, b);
        }
        return b;
    }

    private static byte[] solidPng(int seed) {
        int w = 32, h = 32;
        byte r = (byte) (0x40 + (seed & 0x7f)), g = (byte) (0x40 + ((seed >> 7) & 0x7f)), bl = (byte) (0x40 + ((seed >> 14) & 0x7f));
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) { z.write(r); z.write(g); z.write(bl); }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        int n = data.length;
        out.write(new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    // ---- the entries ----

    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultCode", "0");
        return m;
    }

    /** The entry with the first case whose params match laid over it. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> resolve(Map<String, Object> spec, Req req) {
        Map<String, Object> s = new LinkedHashMap<>(spec);
        s.remove("cases");
        Object cases = spec.get("cases");
        if (cases instanceof List)
            for (Object c : (List<Object>) cases) {
                Map<String, Object> cm = (Map<String, Object>) c;
                Map<String, Object> cond = (Map<String, Object>) cm.get("if");
                boolean all = true;
                if (cond != null)
                    for (Map.Entry<String, Object> e : cond.entrySet()) {
                        String v = str(req.get(e.getKey())), want = str(e.getValue());
                        boolean m = want.equals("*") ? !v.isEmpty() : want.isEmpty() ? v.isEmpty() : want.equalsIgnoreCase(v);
                        if (!m) { all = false; break; }
                    }
                if (all) {
                    s.putAll(cm);
                    s.remove("if");
                    break;
                }
            }
        return s;
    }

    /** Answers a request by its entry: a reply map, or a file row (op file). */
    @SuppressWarnings("unchecked")
    synchronized Object run(Map<String, Object> spec0, Req req, String defFormat) {
        Map<String, Object> spec = resolve(spec0, req);
        if (isTrue(spec.get("login"))) req.userId();
        String op = spec.containsKey("op") ? str(spec.get("op")) : "list";
        Map<String, Object> reply = ok();
        if (spec.get("title") != null) reply.put("TITLE", eval(str(spec.get("title")), req, null));
        Map<String, Object> row = null;
        switch (op) {
            case "list": {
                List<Map<String, Object>> rows = select(spec, req);
                sort(rows, str(spec.get("sort")));
                page(reply, rows, spec, req);
                rows = (List<Map<String, Object>>) reply.remove("_rows");
                boolean plain = isTrue(spec.get("plain"));
                if (plain) {
                    reply = ok();
                    if (spec.get("title") != null) reply.put("TITLE", eval(str(spec.get("title")), req, null));
                }
                if (!rows.isEmpty()) row = rows.get(0);
                String key = spec.containsKey("into") ? str(spec.get("into")) : "itemList";
                String fmt = spec.containsKey("format") ? str(spec.get("format")) : defFormat;
                List<String> cols = columns(spec);
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> r : rows) {
                    Map<String, Object> out = project(spec, r, req);
                    if (fmt.equals("wm")) {
                        List<Object> a = new ArrayList<>();
                        for (String c : cols) a.add(str(out.get(c)));
                        items.add(a);
                    } else {
                        items.add(out);
                    }
                }
                if (fmt.equals("wm") && !(plain && items.isEmpty())) reply.put("colNameList", new ArrayList<Object>(cols));
                reply.put(key, items);
                Map<String, Object> sums = (Map<String, Object>) spec.get("sums");
                if (sums != null) {
                    List<Map<String, Object>> all = select(spec, req);
                    for (Map.Entry<String, Object> e : sums.entrySet()) {
                        if (str(e.getValue()).equals("*")) {
                            reply.put(e.getKey(), Integer.toString(all.size()));
                            continue;
                        }
                        java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
                        for (Map<String, Object> r : all) {
                            try {
                                sum = sum.add(new java.math.BigDecimal(str(r.get(str(e.getValue()))).trim()));
                            } catch (NumberFormatException ex) {
                                // a blank or non-number cell adds nothing
                            }
                        }
                        reply.put(e.getKey(), sum.stripTrailingZeros().toPlainString());
                    }
                }
                break;
            }
            case "item": {
                if (isTrue(spec.get("optional")) && select(spec, req).isEmpty()) break;
                row = findOne(spec, req);
                Map<String, Object> out = project(spec, row, req);
                if (spec.containsKey("into")) reply.put(str(spec.get("into")), out);
                else {
                    out.remove("resultCode");
                    reply.putAll(out);
                }
                break;
            }
            case "insert": {
                Table t = table(str(spec.get("table")));
                row = new LinkedHashMap<>();
                for (String c : t.columns) row.put(c, "");
                row.put("ID", Long.toString(t.nextId()));
                apply(spec, req, row);
                for (Object c : list(spec.get("required")))
                    if (str(row.get(str(c))).trim().isEmpty())
                        throw new Fail(spec.containsKey("requiredError") ? str(spec.get("requiredError")) : c + "不能为空");
                for (Object c : list(spec.get("unique")))
                    for (Map<String, Object> o : t.rows)
                        if (!str(row.get(str(c))).isEmpty() && str(row.get(str(c))).equals(str(o.get(str(c)))))
                            throw new Fail(spec.containsKey("uniqueError") ? str(spec.get("uniqueError")) : c + "已存在");
                t.rows.add(row);
                reply.put("ID", row.get("ID"));
                break;
            }
            case "update": {
                row = findOne(spec, req);
                Map<String, Object> checks = (Map<String, Object>) spec.get("check");
                if (checks != null)
                    for (Map.Entry<String, Object> e : checks.entrySet())
                        if (!str(req.get(e.getKey())).equals(str(row.get(str(e.getValue())))))
                            throw new Fail(spec.containsKey("checkError") ? str(spec.get("checkError")) : "校验失败");
                apply(spec, req, row);
                reply.put("ID", row.get("ID"));
                break;
            }
            case "delete": {
                row = findOne(spec, req);
                table(str(spec.get("table"))).rows.remove(row);
                reply.put("ID", row.get("ID"));
                break;
            }
            case "count": {
                List<Map<String, Object>> rows = select(spec, req);
                Map<String, Object> counts = (Map<String, Object>) spec.get("counts");
                for (Map.Entry<String, Object> e : counts.entrySet()) {
                    int n = 0;
                    for (Map<String, Object> r : rows) {
                        boolean all = true;
                        for (Map.Entry<String, Object> c : ((Map<String, Object>) e.getValue()).entrySet())
                            if (!inList(str(r.get(c.getKey())), str(c.getValue()))) { all = false; break; }
                        if (all) n++;
                    }
                    reply.put(e.getKey(), Integer.toString(n));
                }
                break;
            }
            case "days": {
                int n = spec.containsKey("days") ? Integer.parseInt(str(spec.get("days"))) : 7;
                Calendar cal = Calendar.getInstance();
                String from = spec.containsKey("from") ? str(req.get(str(spec.get("from")))) : "";
                if (from.length() >= 8) cal.setTime(parseDate(from));
                String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
                List<Object> items = new ArrayList<>();
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
                for (int i = 0; i < n; i++) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("DAY", f.format(cal.getTime()));
                    d.put("WEEK", weeks[cal.get(Calendar.DAY_OF_WEEK) - 1]);
                    items.add(d);
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
                reply.put("itemList", items);
                break;
            }
            case "file": {
                row = findOne(spec, req);
                Map<String, Object> f = spec.containsKey("fileColumn") ? findFile(str(row.get(str(spec.get("fileColumn"))))) : row;
                if (f == null) throw new Fail("文件不存在");
                return f;
            }
            default:
                throw new Fail("不支持的操作: " + op);
        }
        Map<String, Object> extra = (Map<String, Object>) spec.get("extra");
        if (extra != null) reply.putAll(extra);
        Map<String, Object> rep = (Map<String, Object>) spec.get("reply");
        if (rep != null)
            for (Map.Entry<String, Object> e : rep.entrySet()) reply.put(e.getKey(), eval(str(e.getValue()), req, row));
        reply.put("_row", row);
        return reply;
    }

    private static boolean isTrue(Object o) {
        return Boolean.TRUE.equals(o) || "true".equals(str(o));
    }

    private static List<Object> list(Object o) {
        List<Object> l = new ArrayList<>();
        if (o instanceof List) l.addAll((List<?>) o);
        else if (o != null) l.add(o);
        return l;
    }

    @SuppressWarnings("unchecked")
    private void apply(Map<String, Object> spec, Req req, Map<String, Object> row) {
        Map<String, Object> set = (Map<String, Object>) spec.get("set");
        if (set != null)
            for (Map.Entry<String, Object> e : set.entrySet()) {
                String v = req.get(e.getKey());
                if (v != null) row.put(str(e.getValue()), v);
            }
        Map<String, Object> values = (Map<String, Object>) spec.get("values");
        if (values != null)
            for (Map.Entry<String, Object> e : values.entrySet()) row.put(e.getKey(), eval(str(e.getValue()), req, row));
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> select(Map<String, Object> spec, Req req) {
        Table t = table(str(spec.get("table")));
        Map<String, Object> where = (Map<String, Object>) spec.get("where");
        Map<String, Object> match = (Map<String, Object>) spec.get("match");
        String key = spec.containsKey("key") ? eval(str(spec.get("key")), req, null) : null;
        Map<String, String> fixed = new LinkedHashMap<>();
        if (match != null)
            for (Map.Entry<String, Object> e : match.entrySet()) fixed.put(e.getKey(), eval(str(e.getValue()), req, null));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : t.rows) {
            if (key != null && !key.equals(str(r.get("ID")))) continue;
            boolean ok = true;
            for (Map.Entry<String, String> e : fixed.entrySet())
                if (!e.getValue().equals(str(r.get(e.getKey())))) { ok = false; break; }
            if (ok && where != null)
                for (Map.Entry<String, Object> e : where.entrySet()) {
                    String v = req.get(e.getKey());
                    if (v == null || v.trim().isEmpty()) continue;
                    if (!test(r, str(e.getValue()), v.trim())) { ok = false; break; }
                }
            if (ok) out.add(r);
        }
        return out;
    }

    private Map<String, Object> findOne(Map<String, Object> spec, Req req) {
        List<Map<String, Object>> rows = select(spec, req);
        if (rows.isEmpty()) throw new Fail(spec.containsKey("notFound") ? str(spec.get("notFound")) : "记录不存在");
        return rows.get(0);
    }

    private static boolean test(Map<String, Object> row, String cond, String v) {
        String col = cond.trim(), op = "=";
        int sp = col.lastIndexOf(' ');
        if (sp > 0) {
            op = col.substring(sp + 1);
            col = col.substring(0, sp).trim();
        }
        String rv = str(row.get(col));
        switch (op) {
            case "in": return inList(rv, v);
            case "like": return rv.toLowerCase(Locale.ROOT).contains(v.toLowerCase(Locale.ROOT));
            case "!=": return !rv.equalsIgnoreCase(v);
            case ">": return compare(rv, v) > 0;
            case ">=": return compare(rv, v) >= 0;
            case "<": return compare(rv, v) < 0;
            case "<=": return compare(rv, v) <= 0;
            default: return rv.equalsIgnoreCase(v);
        }
    }

    private static boolean inList(String v, String list) {
        for (String s : list.split(","))
            if (s.trim().equalsIgnoreCase(v.trim())) return true;
        return false;
    }

    static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private static void sort(List<Map<String, Object>> rows, String sort) {
        if (sort.isEmpty()) return;
        String[] p = sort.trim().split("\\s+");
        final String col = p[0];
        final int dir = p.length > 1 && p[1].equalsIgnoreCase("desc") ? -1 : 1;
        rows.sort((a, b) -> dir * compare(str(a.get(col)), str(b.get(col))));
    }

    private static void page(Map<String, Object> reply, List<Map<String, Object>> rows, Map<String, Object> spec, Req req) {
        String pg = first(req, "page", "pageNo", "pageIndex");
        String sz = first(req, "pgsize", "pageSize");
        int size = toInt(sz, 0);
        if (size <= 0) size = pg != null ? toInt(spec.get("pageSize"), 20) : Math.max(rows.size(), 1);
        int count = Math.max(1, (rows.size() + size - 1) / size);
        int index = Math.max(1, toInt(pg, 1));
        List<Map<String, Object>> cur = index > count ? new ArrayList<>()
                : new ArrayList<>(rows.subList((index - 1) * size, Math.min(rows.size(), index * size)));
        reply.put("pageIndex", Integer.toString(index));
        reply.put("pageSize", Integer.toString(size));
        reply.put("pageCount", Integer.toString(count));
        reply.put("curPageSize", Integer.toString(cur.size()));
        reply.put("recordCount", Integer.toString(rows.size()));
        reply.put("_rows", cur);
    }

    private static String first(Req req, String... names) {
        for (String n : names) {
            String v = req.get(n);
            if (v != null && !v.trim().isEmpty()) return v.trim();
        }
        return null;
    }

    private static int toInt(Object o, int def) {
        try {
            return Integer.parseInt(str(o).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @SuppressWarnings("unchecked")
    private List<String> columns(Map<String, Object> spec) {
        Object f = spec.get("fields");
        List<String> cols = new ArrayList<>();
        if (f instanceof Map) cols.addAll(((Map<String, Object>) f).keySet());
        else if (f instanceof List) for (Object o : (List<Object>) f) cols.add(str(o));
        else cols.addAll(table(str(spec.get("table"))).columns);
        Map<String, Object> computed = (Map<String, Object>) spec.get("computed");
        if (computed != null) cols.addAll(computed.keySet());
        return cols;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> project(Map<String, Object> spec, Map<String, Object> row, Req req) {
        Object f = spec.get("fields");
        Map<String, Object> out = new LinkedHashMap<>();
        if (f instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) f).entrySet()) {
                String v = str(e.getValue());
                out.put(e.getKey(), v.contains("${") ? eval(v, req, row) : row.get(v));
            }
        } else if (f instanceof List) {
            for (Object o : (List<Object>) f) out.put(str(o), row.get(str(o)));
        } else {
            out.putAll(row);
        }
        Map<String, Object> computed = (Map<String, Object>) spec.get("computed");
        if (computed != null)
            for (Map.Entry<String, Object> e : computed.entrySet()) out.put(e.getKey(), eval(str(e.getValue()), req, row));
        Map<String, Object> atts = (Map<String, Object>) spec.get("attachments");
        if (atts != null)
            for (Map.Entry<String, Object> e : atts.entrySet()) {
                String session = str(row.get(str(e.getValue())));
                List<Object> files = new ArrayList<>();
                for (Map<String, Object> a : table("attachments").rows)
                    if (!session.isEmpty() && session.equals(str(a.get("SESSIONID")))) {
                        Map<String, Object> file = new LinkedHashMap<>();
                        file.put("ID", a.get("ID"));
                        files.add(file);
                    }
                out.put(e.getKey(), files);
            }
        return out;
    }

    /** Expands ${name} in a template (see the top of this file). */
    String eval(String tpl, Req req, Map<String, Object> row) {
        StringBuilder b = new StringBuilder();
        int i = 0;
        while (true) {
            int s = tpl.indexOf("${", i);
            if (s < 0) break;
            int e = tpl.indexOf('}', s);
            if (e < 0) break;
            b.append(tpl, i, s);
            b.append(value(tpl.substring(s + 2, e), req, row));
            i = e + 1;
        }
        return b.append(tpl.substring(i)).toString();
    }

    private String value(String name, Req req, Map<String, Object> row) {
        if (row != null && row.containsKey(name)) return str(row.get(name));
        switch (name) {
            case "USERID": return req.userId();
            case "USERNAME": req.userId(); return str(req.user.get("USERNAME"));
            case "REALNAME": req.userId(); return str(req.user.get("REALNAME"));
            case "NOW": return now("yyyy-MM-dd HH:mm:ss");
            case "DATE": return now("yyyy-MM-dd");
            case "TIME": return now("HH:mm:ss");
            default:
                Matcher lm = LOOKUP.matcher(name);
                if (lm.matches() && tables.containsKey(lm.group(1))) return lookup(lm, req, row);
                if (name.startsWith("USER.")) {
                    req.userId();
                    return str(req.user.get(name.substring(5)));
                }
                return str(req.get(name));
        }
    }

    private static final Pattern LOOKUP = Pattern.compile("([A-Za-z_]\\w*)\\[([^\\]=]+)(?:=([^\\]]+))?\\]\\.(.+)");

    /** ${t[k].c}, ${t[a=k].c}, ${t[a=k].#} (see the top of this file). */
    private String lookup(Matcher m, Req req, Map<String, Object> row) {
        Table t = table(m.group(1));
        String col = m.group(3) == null ? "ID" : m.group(2);
        String key = value(m.group(3) == null ? m.group(2) : m.group(3), req, row);
        int n = 0;
        Map<String, Object> found = null;
        for (Map<String, Object> r : t.rows)
            if (!key.isEmpty() && key.equals(str(r.get(col)))) {
                n++;
                found = r;
            }
        if (m.group(4).equals("#")) return Integer.toString(n);
        return found == null ? "" : str(found.get(m.group(4)));
    }

    static String now(String fmt) {
        return new SimpleDateFormat(fmt, Locale.ROOT).format(new Date());
    }

    private static Date parseDate(String s) {
        s = s.trim().replace('/', '-');
        for (String f : new String[] {"yyyy-MM-dd", "yyyyMMdd"}) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(f, Locale.ROOT);
                df.setLenient(false);
                return df.parse(s.length() > f.length() ? s.substring(0, f.length()) : s);
            } catch (ParseException e) {
                // try the next form
            }
        }
        throw new Fail("日期格式错误: " + s);
    }

    /** Column names that the entry's table has, for the HTML page. */
    static Set<String> keysOf(Map<String, Object> m) {
        Set<String> s = new LinkedHashSet<>(m.keySet());
        s.remove("resultCode");
        s.remove("_row");
        return s;
    }
}
