/*
 * Stand-in for the app's backend HTTP server, which can't be had. It answers, on a loopback port,
 * the requests that the app's code makes (ct/ctlogin.nx, logout.nx, ct/utf8cv.nx, ct/cv.nx,
 * ct/cvt.nx, ct/viewCvtlist.nx, ct/viewCtcontent.nx, ct/res.nx, attachManager.nx, ctweixun.nx,
 * ctuser.nx, the chat voice files jsp/uploadRes/chatvoice/<message ID>.amr), computing each reply
 * from its data file (stubs/backend-data.json, rules in BackendData) and the request. Replies
 * carry resultCode ("0" = success, "-1" with errorMsg) and scalars as JSON strings; the request
 * signature (verifyCode) is not checked.
 *
 * Alone:  java -cp target/classes com.zalbefen.hkhd.backend.BackendServer [port] [data file]
 * Tests:  BackendServer s = BackendServer.start(0); ... s.getBaseUrl() ... s.stop();
 * The app is pointed at it through its own server-address setting: UserApp.setServerAddr(
 * s.getBaseUrl()), which keeps it in SharedPreferences APP_PARAM "serverAddr" (read by
 * UserApp.initServerAddr before the address that HKHDApp names).
 */
package com.zalbefen.hkhd.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    /** The app's context path, as in the address that HKHDApp names. */
    public static final String CONTEXT = "/hkhd/";
    public static final String DEFAULT_DATA = "stubs/backend-data.json";

    private final ServerSocket socket;
    private final ExecutorService pool;
    private Thread acceptThread;
    final BackendData data;

    private BackendServer(int port, String dataJson) throws IOException {
        data = new BackendData(dataJson);
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
    }

    /** Starts the stand-in on a loopback port (0 = any free port) with the default data file. */
    public static BackendServer start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts the stand-in with the given data file (null = stubs/backend-data.json). */
    public static BackendServer start(int port, String dataFile) throws IOException {
        BackendServer s = new BackendServer(port, readData(dataFile));
        s.acceptThread = new Thread(s::acceptLoop, "backend-stand-in-accept");
        s.acceptThread.setDaemon(true);
        s.acceptThread.start();
        return s;
    }

    private static String readData(String dataFile) throws IOException {
        if (dataFile == null) dataFile = System.getProperty("hkhd.backend.data", DEFAULT_DATA);
        File f = new File(dataFile);
        if (!f.isFile()) {
            // run from elsewhere than the project folder: look for it next to the classes
            InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json");
            if (in == null) throw new IOException("data file not found: " + f.getAbsolutePath());
            try (InputStream i = in) {
                return new String(readAll(i), StandardCharsets.UTF_8);
            }
        }
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        // the port is free only once the accepting thread has left accept(): until then a
        // connection could still be taken, and never answered
        try {
            acceptThread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pool.shutdownNow();
    }

    /** Forgets every login, as a restarted server would (for tests of the app's re-login). */
    public void expireSessions() {
        synchronized (data) {
            data.sessions.clear();
        }
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** The server address for the app, e.g. http://127.0.0.1:41234/hkhd/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + CONTEXT;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port, args.length > 1 ? args[1] : null);
        System.out.println("backend stand-in listening at " + s.getBaseUrl());
        // the server's threads are daemons (so that tests end); alone, it runs until stopped
        new java.util.concurrent.CountDownLatch(1).await();
    }

    // ---- HTTP ----

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                if (socket.isClosed()) {
                    c.close(); // taken while stop() closed the socket
                    break;
                }
                pool.execute(() -> serve(c));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /**
     * One request per connection (the reply says Connection: close). The request line is taken
     * as bytes, so the raw UTF-8 that the app puts in some URLs arrives intact.
     */
    private void serve(Socket c) {
        try (Socket s = c) {
            s.setSoTimeout(30000);
            InputStream in = s.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int st = 0;
            while (st < 4) {
                int b = in.read();
                if (b < 0) return;
                head.write(b);
                st = (b == '\r' && (st == 0 || st == 2)) || (b == '\n' && (st == 1 || st == 3)) ? st + 1 : (b == '\r' ? 1 : 0);
                if (head.size() > 65536) return;
            }
            String[] lines = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n");
            String[] rl = lines[0].split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int p = lines[i].indexOf(':');
                if (p > 0) headers.put(lines[i].substring(0, p).trim().toLowerCase(Locale.ROOT), lines[i].substring(p + 1).trim());
            }
            byte[] body;
            if (headers.containsKey("content-length")) {
                body = readN(in, Integer.parseInt(headers.get("content-length")));
            } else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                while (true) {
                    StringBuilder len = new StringBuilder();
                    int ch;
                    while ((ch = in.read()) >= 0 && ch != '\n') if (ch != '\r') len.append((char) ch);
                    int n = Integer.parseInt(len.toString().split(";")[0].trim(), 16);
                    if (n == 0) break;
                    b.write(readN(in, n));
                    in.read();
                    in.read();
                }
                body = b.toByteArray();
            } else {
                body = new byte[0];
            }
            Reply rep = rl.length < 2 ? null : handle(rl[1], headers, body);
            if (rep == null) {
                rep = new Reply();
                rep.code = 400;
                json(rep, error("请求格式错误"));
            }
            StringBuilder h = new StringBuilder("HTTP/1.1 ").append(rep.code).append(rep.code == 200 ? " OK" : " Error").append("\r\n");
            h.append("Content-Type: ").append(rep.type).append("\r\n");
            h.append("Content-Length: ").append(rep.body.length).append("\r\n");
            for (String ck : rep.cookies) h.append("Set-Cookie: ").append(ck).append("\r\n");
            if (rep.disposition != null) h.append("Content-Disposition: ").append(rep.disposition).append("\r\n");
            h.append("Connection: close\r\n\r\n");
            OutputStream out = s.getOutputStream();
            out.write(h.toString().getBytes(StandardCharsets.UTF_8));
            out.write(rep.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no request
        }
    }

    // ---- requests ----

    private static final class Reply {
        int code = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        final List<String> cookies = new ArrayList<>();
        String disposition;
    }

    private static final String CHAT_VOICE = "/jsp/uploadRes/chatvoice/";

    private Reply handle(String target, Map<String, String> headers, byte[] body) {
        Reply rep = new Reply();
        try {
            BackendData.Req req = new BackendData.Req();
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) parseForm(req, target.substring(q + 1));
            String ctype = String.valueOf(headers.get("content-type"));
            List<Object[]> uploads = new ArrayList<>();
            if (ctype.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parseMultipart(req, body, ctype, uploads);
            } else if (body.length > 0) {
                parseForm(req, new String(body, StandardCharsets.ISO_8859_1));
            }
            Map<String, String> cookies = cookies(headers.get("cookie"));
            String jsid = cookies.get("JSESSIONID"), mx = cookies.get("MX");
            req.user = data.sessionUser(jsid, mx, req.get("_MX"));
            int cv = path.indexOf(CHAT_VOICE);
            if (cv >= 0) {
                // a chat voice message's recording, by the message's ID: .../<ID>.amr
                String n = path.substring(cv + CHAT_VOICE.length());
                req.add("msgId", n.endsWith(".amr") ? n.substring(0, n.length() - 4) : n);
                entry(rep, req, "ctweixun", "chatVoice", "rows");
                return rep;
            }
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            dispatch(endpoint, req, uploads, rep, jsid, mx);
        } catch (BackendData.Fail f) {
            json(rep, error(f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(rep, error("服务器处理出错: " + e));
        }
        return rep;
    }

    private static Map<String, Object> error(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultCode", "-1");
        m.put("errorMsg", msg);
        return m;
    }

    private void dispatch(String endpoint, BackendData.Req req, List<Object[]> uploads, Reply rep, String jsid, String mx) {
        switch (endpoint) {
            case "ctlogin.nx": {
                Object[] r = data.login(req);
                @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) r[2];
                rep.cookies.add("JSESSIONID=" + r[0] + "; Path=/");
                rep.cookies.add("MX=" + r[1] + "; Path=/");
                json(rep, m);
                return;
            }
            case "logout.nx":
                data.logout(jsid, mx, req.get("_MX"));
                json(rep, BackendData.ok());
                return;
            case "utf8cv.nx":
            case "cv.nx":
                entry(rep, req, "cv", req.get("cvId"), "rows");
                return;
            case "cvt.nx":
            case "viewCvtlist.nx":
                entry(rep, req, "cvt", req.get("cvtid"), "wm");
                return;
            case "res.nx":
                entry(rep, req, "res", BackendData.str(req.get("resid")), "wm");
                return;
            case "ctweixun.nx":
            case "ctuser.nx":
                entry(rep, req, endpoint.substring(0, endpoint.length() - 3), req.get("action"), "rows");
                return;
            case "viewCtcontent.nx":
                content(rep, req);
                return;
            case "attachManager.nx":
                attach(rep, req, uploads);
                return;
            case "ctwx_access.nx":
                // WeChat sign-in can't be had here
                throw new BackendData.Fail("微信登录不可用");
            default:
                throw new BackendData.Fail("不支持的请求: " + endpoint);
        }
    }

    private void entry(Reply rep, BackendData.Req req, String section, String id, String format) {
        Map<String, Object> spec = data.spec(section, id);
        if (spec == null) spec = data.spec(section, "default");
        if (spec == null) throw new BackendData.Fail("未找到数据定义: " + section + " " + id);
        Object r;
        try {
            r = data.run(spec, req, format);
        } catch (BackendData.Fail f) {
            // a picture or file that isn't there is a 404, as a file server answers
            if ("file".equals(BackendData.resolve(spec, req).get("op"))) rep.code = 404;
            throw f;
        }
        if (r instanceof Map && ((Map<?, ?>) r).containsKey("resultCode")) {
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) r;
            m.remove("_row");
            json(rep, m);
        } else {
            @SuppressWarnings("unchecked") Map<String, Object> f = (Map<String, Object>) r;
            file(rep, f);
        }
    }

    private void file(Reply rep, Map<String, Object> f) {
        rep.body = data.fileBytes(f);
        String t = BackendData.str(f.get("CONTENTTYPE"));
        rep.type = t.isEmpty() ? "application/octet-stream" : t;
        rep.disposition = "attachment; filename=\"" + BackendData.str(f.get("FILENAME")).replace("\"", "") + "\"";
    }

    /** ct/viewCtcontent.nx: the entry's reply as JSON (dataType=json) or as a page. */
    @SuppressWarnings("unchecked")
    private void content(Reply rep, BackendData.Req req) {
        Map<String, Object> spec = data.spec("cv", req.get("cvId"));
        if (spec == null) throw new BackendData.Fail("未找到数据定义: cv " + req.get("cvId"));
        if ("json".equalsIgnoreCase(req.get("dataType"))) {
            entry(rep, req, "cv", req.get("cvId"), "rows");
            return;
        }
        Map<String, Object> s = BackendData.resolve(spec, req);
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        h.append(esc(BackendData.str(s.get("title")))).append("</title></head><body>");
        if (s.containsKey("html")) {
            Map<String, Object> row = null;
            if (s.containsKey("op")) row = (Map<String, Object>) ((Map<String, Object>) data.run(spec, req, "rows")).get("_row");
            synchronized (data) {
                h.append(data.eval(BackendData.str(s.get("html")), req, row));
            }
        } else if ("New".equalsIgnoreCase(req.get("ctAction")) && s.containsKey("set")) {
            // a plain form that saves through the same entry
            h.append("<form method=\"post\" action=\"utf8cv.nx?isWM=1&amp;ctAction=New&amp;cvId=")
                    .append(esc(req.get("cvId"))).append("&amp;itemId=-1\">");
            for (Map.Entry<String, Object> e : ((Map<String, Object>) s.get("set")).entrySet())
                h.append("<p><label>").append(esc(BackendData.str(e.getValue()))).append(" <input name=\"AddParam_")
                        .append(esc(e.getKey())).append("\"></label></p>");
            h.append("<p><input type=\"submit\" value=\"保存\"></p></form>");
        } else {
            Map<String, Object> r = (Map<String, Object>) data.run(spec, req, "rows");
            h.append("<table>");
            for (String k : BackendData.keysOf(r)) {
                Object v = r.get(k);
                if (v instanceof List) {
                    for (Object item : (List<Object>) v) {
                        h.append("<tr>");
                        if (item instanceof Map)
                            for (Object c : ((Map<String, Object>) item).values()) h.append("<td>").append(esc(BackendData.str(c))).append("</td>");
                        h.append("</tr>");
                    }
                } else if (!(v instanceof Map)) {
                    h.append("<tr><th>").append(esc(k)).append("</th><td>").append(esc(BackendData.str(v))).append("</td></tr>");
                }
            }
            h.append("</table>");
        }
        h.append("</body></html>");
        rep.type = "text/html;charset=UTF-8";
        rep.body = h.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** attachManager.nx: uploads (init_upload), deleteFile (answered in XML) and downloads. */
    private void attach(Reply rep, BackendData.Req req, List<Object[]> uploads) {
        String cmd = BackendData.str(req.get("command"));
        String session = BackendData.str(req.get("sessionId"));
        if (cmd.equalsIgnoreCase("deleteFile")) {
            String id = BackendData.str(req.get("id"));
            boolean ok = data.deleteFile(session, id);
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><resultCode>" + (ok ? "0" : "-1")
                    + "</resultCode><opt>deleteFile</opt><id>" + esc(id) + "</id><sessionId>" + esc(session)
                    + "</sessionId>" + (ok ? "" : "<errorMsg>文件不存在</errorMsg>") + "</result>";
            rep.type = "text/xml;charset=UTF-8";
            rep.body = xml.getBytes(StandardCharsets.UTF_8);
            return;
        }
        if (!uploads.isEmpty()) {
            Map<String, Object> m = BackendData.ok();
            m.put("sessionId", session);
            List<Object> list = new ArrayList<>();
            for (Object[] u : uploads) {
                Map<String, Object> row = data.addFile(req, session, (String) u[0], (String) u[1], (byte[]) u[2]);
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("ID", row.get("ID"));
                f.put("fileName", row.get("FILENAME"));
                f.put("size", row.get("SIZE"));
                list.add(f);
            }
            m.put("fileList", list);
            json(rep, m);
            return;
        }
        String id = BackendData.str(req.get("id"));
        if (id.isEmpty()) id = BackendData.str(req.get("fileId"));
        if (id.isEmpty()) id = session;
        Map<String, Object> f = data.findFile(id);
        if (f == null) {
            rep.code = 404;
            throw new BackendData.Fail("文件不存在");
        }
        file(rep, f);
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void json(Reply rep, Map<String, Object> m) {
        rep.type = "application/json;charset=UTF-8";
        rep.body = Json.write(m).getBytes(StandardCharsets.UTF_8);
    }

    // ---- parsing ----

    /** Form or query text: each k=v, percent-decoded as UTF-8 bytes (raw bytes pass as they came). */
    private static void parseForm(BackendData.Req req, String text) {
        for (String part : text.split("&")) {
            if (part.isEmpty()) continue;
            int p = part.indexOf('=');
            String k = p < 0 ? part : part.substring(0, p);
            String v = p < 0 ? "" : part.substring(p + 1);
            req.add(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            byte b = in[i];
            if (b == '+') {
                out.write(' ');
            } else if (b == '%' && i + 2 < in.length && hexOk(in[i + 1]) && hexOk(in[i + 2])) {
                out.write(Integer.parseInt(new String(in, i + 1, 2, StandardCharsets.ISO_8859_1), 16));
                i += 2;
            } else {
                out.write(b);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean hexOk(byte b) {
        return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f') || (b >= 'A' && b <= 'F');
    }

    private static Map<String, String> cookies(String header) {
        Map<String, String> m = new LinkedHashMap<>();
        if (header == null) return m;
        for (String part : header.split("[;,]")) {
            int p = part.indexOf('=');
            if (p > 0) m.put(part.substring(0, p).trim(), part.substring(p + 1).trim());
        }
        return m;
    }

    /** multipart/form-data: text parts become parameters, file parts {name, type, bytes}. */
    private static void parseMultipart(BackendData.Req req, byte[] body, String ctype, List<Object[]> files) {
        int bp = ctype.indexOf("boundary=");
        if (bp < 0) throw new BackendData.Fail("上传格式错误");
        String boundary = ctype.substring(bp + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the delimiter
            int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hEnd < 0 || hEnd > end) break;
            String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, end));
            String name = attr(headers, "name"), fileName = attr(headers, "filename");
            if (fileName != null) {
                String type = "application/octet-stream";
                String lower = fileName.toLowerCase(Locale.ROOT);
                if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) type = "image/jpeg";
                else if (lower.endsWith(".png")) type = "image/png";
                else if (lower.endsWith(".amr")) type = "audio/amr";
                files.add(new Object[] {fileName, type, content});
            } else if (name != null) {
                req.add(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String name) {
        String key = " " + name + "=\"";
        int p = headers.indexOf(key);
        if (p < 0) p = headers.indexOf(";" + name + "=\"");
        if (p < 0) return null;
        int s = p + key.length();
        int e = headers.indexOf('"', s);
        return e < 0 ? null : headers.substring(s, e);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++)
                if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int got = 0;
        while (got < n) {
            int r = in.read(b, got, n - got);
            if (r < 0) throw new IOException("request body cut short");
            got += r;
        }
        return b;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
