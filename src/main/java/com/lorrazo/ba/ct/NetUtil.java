/*
 * Sends HTTP requests for the app and returns the response as text, a buffered stream or parsed
 * JSON, with logging, cookie capture and an optional response cache. Every request goes through
 * the six-argument getUrlDataEx, which expands and completes the URL, lets UserApp.beforeNetReq
 * short-circuit or reroute it, sends headers, a form body or a multipart upload, and stores
 * session cookies from Set-Cookie. getUrlJsonDataEx adds a cache keyed by the URL without its hash
 * and verifyCode parameters, revalidation by hash, and one automatic re-login retry. All requests
 * share a static log buffer and a registry of open connections that other threads can use to abort
 * them. WebViewTask copies the stored cookies into the WebView cookie store after a short delay.
 */
package com.lorrazo.ba.ct;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.login.CtAutoLoginHelper;
import com.lorrazo.ba.util.ArrayMap;
import com.lorrazo.ba.util.CtRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 网络操作工具类。
 */
public class NetUtil {

	/**
	 * Finished per-request log blocks, oldest first; clearNetLog appends the current block here
	 * and trims the list.
	 */
	static public List<String> recentNetLogs=new ArrayList<String>();
	/**
	 * Charset used to turn the posts string into body bytes in getUrlDataEx.
	 */
	public static String NET_POST_DATA_ENCODING = "UTF-8";
	/**
	 * Log text of the request in progress, one line per addNetLog call; the log methods also
	 * synchronize on this field.
	 */
	public static String lastNetResult="";
	public static boolean netReqLogEnabled = true;
	/**
	 * Logging runs when either this class's flag or the app's temporary debug mode is on.
	 */
	@SuppressWarnings("unused")
	public static boolean isNetLogEnabled() {return netReqLogEnabled || UserApp.temp_debug_mode;}
	/**
	 * Appends one line to the current block; a null argument adds the text "null".
	 */
	public static void addNetLog(String strlog) {
	    synchronized (lastNetResult) {
		    lastNetResult+=strlog + "\n";
	    }
	}
	/**
	 * Closes the current block: the history is first trimmed to at most 100 entries, then a
	 * non-empty block is added, so the list never exceeds 101 blocks. Example: with 101 stored
	 * blocks, one is removed and the new one brings it back to 101. An empty block is dropped
	 * rather than stored.
	 */
	public static void clearNetLog() {
	    synchronized (lastNetResult) {
            while (recentNetLogs.size()>100)
                recentNetLogs.remove(0);
            if (lastNetResult.length()>0)
                recentNetLogs.add(lastNetResult);
    		lastNetResult = "";
	    }
	}

    public static void resetNetLogs() {
        synchronized (lastNetResult) {
            recentNetLogs.clear();
            lastNetResult = "";
        }
    }

	/**
	 * One registered open connection, with the URL it was opened for and the thread that is using
	 * it, so another thread can abort it.
	 */
	public static class NetReqInfo {
		String url;
		Object conn;
		Thread thread;
		/**
		 * Acts only on HttpURLConnection objects: disconnecting breaks any blocking I/O on the
		 * connection, and interrupting the owner thread also wakes it if it is sleeping or
		 * waiting.
		 */
		public void stop() {
			if( conn instanceof HttpURLConnection ) {
				Log.d("ba_net", "kill http " +url);
				  ((HttpURLConnection)conn).disconnect();
				  thread.interrupt();
			}
		}
	}
	/**
	 * Registry of live requests; every method that touches it is static synchronized, so access is
	 * serialized on the class lock.
	 */
	private static List<NetReqInfo> autoReleaseNetObjs = new ArrayList<NetReqInfo>();
	/**
	 * Matches by object identity on conn, so registering the same connection a second time is
	 * ignored and the first URL and thread are kept.
	 */
	public static synchronized void addAutoReleaseNetObj(String url, Object conn, Thread thread) {
		int ix = -1;
		for( int i=0;i<autoReleaseNetObjs.size(); i++ ) {
			if( autoReleaseNetObjs.get(i).conn==conn ){
				ix = i;
				break;
			}
		}
		if( ix == -1 ) {
			NetReqInfo rinfo = new NetReqInfo();
			rinfo.url=url;
			rinfo.conn=conn;
			rinfo.thread=thread;
			autoReleaseNetObjs.add(rinfo);
		}
	}
	/**
	 * Drops the first entry whose conn is the same object; does nothing when the connection was
	 * never registered. getUrlDataEx calls this right after it disconnects.
	 */
	public static synchronized void removeAutoReleaseNetObj(Object conn) {
		int ix = -1;
		for( int i=0;i<autoReleaseNetObjs.size(); i++ ) {
			if( autoReleaseNetObjs.get(i).conn==conn ){
				ix = i;
				break;
			}
		}
		if( ix>=0 )
			autoReleaseNetObjs.remove(ix);
	}
	/**
	 * Stops every registered request and then empties the registry; each stop failure is swallowed
	 * so one failure does not keep the others from being stopped.
	 */
	public static synchronized void releaseNetObjs() {
		try {
			for( NetReqInfo rinfo: autoReleaseNetObjs ) {
				try {
				  rinfo.stop();
				} catch( Throwable ee) {}
			}
			autoReleaseNetObjs.clear();
		} catch( Throwable ee ) {}
	}
	/**
	 * Compares against the resolved request URL that getUrlDataEx registered, so the caller must
	 * pass that form. Matching entries are stopped but stay listed until the request's own cleanup
	 * removes them.
	 */
	public static synchronized void stopNetUrl(String url) {
		try {
			for( int i=0;i<autoReleaseNetObjs.size(); i++ ) {
				if( autoReleaseNetObjs.get(i).url.equals(url) ){
					try {
						autoReleaseNetObjs.get(i).stop();
					} catch( Throwable ee) {}
				}
			}
		} catch( Throwable ee ) {}
	}

	/**
	 * Renders the trace into memory and decodes it with the platform default charset.
	 */
	static public String getExceptionTraceStack(Throwable ce) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ce.printStackTrace(new PrintStream(buf));
		return new String(buf.toByteArray());
	}

	/**
	 * Returns null when no user is logged in; otherwise returns the stored loginMXCookie value,
	 * which may itself be null.
	 */
	public static String getBaLoginToken() {
		if( !UserApp.curApp().isLoggedIn() ) return null;
		return UserApp.curApp().getUserCookie("loginMXCookie");
	}
	/**
	 * Sets or replaces the _MX parameter through setUrlParamValue, which URL-encodes the token;
	 * the URL is returned unchanged when there is no token.
	 */
	public static String getUrlWithBaLoginToken(String url) {
		String token = getBaLoginToken();
		if( token==null || token.length()==0 ) return url;
		return setUrlParamValue(url, "_MX", token);
	}
	/**
	 * Resolves templates and relative paths first, rejects results of 4000 characters or more,
	 * then passes only the text after the first '?' to the native call (or the whole URL when
	 * there is no '?'), with "1" as the first argument.
	 */
	public static String getEncryptKey(String url) {
		url = checkCtUrlSpecVal(url, null);
		if( url.length()>=4000 )
			throw new CtRuntimeException("BaJni: url is too long");
		BaJni jni=BaJni.getBaJni();
		int pos = url.indexOf('?');
		if( pos>=0 ) url = url.substring(pos+1);
		return jni.jniCall("1", url);
	}
	/**
	 * The key is computed over the resolved URL but appended to the URL as passed in, with '&', so
	 * the result only has a valid query when the URL already contains '?'.
	 */
	public static String getUrlWithEncryptKey(String url) {
		String token = getEncryptKey(url);
		return url+"&verifyCode="+token;
	}
	/**
	 * Returns "" when there is no connectivity service, no active network, an unrecognized network
	 * type, or any error. For mobile networks it returns the lower-cased extra info (normally the
	 * APN name), or "3gwap" when that is absent; for Wi-Fi it returns "wifi".
	 */
	public static String checkNetworkType(Context context) {
		String ret="";
		try {
	        ConnectivityManager connMgr=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if( connMgr==null ) return ret;
	        NetworkInfo info=connMgr.getActiveNetworkInfo();
			if( info==null ) return ret;
			if( info.getType()==ConnectivityManager.TYPE_MOBILE ) {
				if( info.getExtraInfo()!=null )
					ret=info.getExtraInfo().toLowerCase();
				else {
					ret="3gwap";
				}
			} else if( info.getType()==ConnectivityManager.TYPE_WIFI ) {
				ret="wifi";
			}
		} catch( Throwable ce ) {
			ce.printStackTrace();
		}
		return ret;
	}
    /**
     * Plain GET with no body, no extra headers and the current app as context.
     */
    public static String getUrlData(String url) {
        return getUrlData(url, null, null);
    }
    public static InputStream getUrlStreamData(String url) {
   	    return getUrlStreamData(url, null, null);
    }

	public static String getUrlData(String url, UserApp ctx) {
	    return getUrlData(url, null, ctx);
	}
	public static InputStream getUrlStreamData(String url, UserApp ctx) {
	    return getUrlStreamData(url, null, ctx);
	}

    /**
     * Text result; the params map becomes the POST body, not request headers.
     */
    public static String getUrlData(String url, Map<String, Object> params, UserApp ctx) {
	   return (String)getUrlDataEx(url, params, ctx, false);
    }
    /**
     * Same request as getUrlData, but the body is returned as an in-memory stream.
     */
    public static InputStream getUrlStreamData(String url, Map<String, Object> params, UserApp ctx) {
		return (InputStream)getUrlDataEx(url, params, ctx, true);
    }
    /**
	 * 得到指定URL响应数据
	 * @param url
	 * @param params 请求参数，作为POST内容发送；只含键REQUEST.POST_DATA_STRING时直接以其值作为POST内容
	 * @param ctx
	 * @return
	 */
	public static Object getUrlDataEx(String url, Map<String, Object> params, UserApp ctx,
									  boolean asStream) {
		// With null params the body stays empty, so the request below is a GET.
		String posts = "";
		if (params!=null)
			try {
			    // Encoding failures are logged and rethrown as CtRuntimeException with the
			    // input-parameter message.
			    posts=getPostMapDataString(params);
			} catch( Throwable ce ) {
				if( isNetLogEnabled() ) {
					addNetLog("输入参数出错:");
					addNetLog(getExceptionTraceStack(ce));
				}
				throw new CtRuntimeException(UserApp.getResStringFmt("ba_netutil_input_param_error", "输入参数出错: %s", ce.getMessage()));
			}
		// The map is passed as null here because its contents were already used as the body; none
		// of its keys become headers.
		return getUrlDataEx(url, posts, null, ctx, asStream);
	}
    /**
     * Builds an application/x-www-form-urlencoded body in the map's iteration order. Example:
     * {a:"x y", b:null} gives "a=x+y&b=". A null map returns null, and a map holding only
     * REQUEST.POST_DATA_STRING returns that value without encoding.
     */
    public static String getPostMapDataString(Map<String,Object> params) {
        String posts="";
        if( params==null ) return null;
        if (params.size()==1 && params.containsKey("REQUEST.POST_DATA_STRING"))
            return (String)params.get("REQUEST.POST_DATA_STRING");
        for(String key: params.keySet()) {
            Object val = params.get(key);
            if (posts.length()>0) posts+="&";
            if (val==null) {
                posts+=urlEncode(key)+"=";
            } else
                posts+=urlEncode(key)+"="+urlEncode(val.toString());
        }
        return posts;
    }
    /**
     * Treats the call as a first attempt, so the log block, the timing and the beforeNetReq hook
     * all run.
     */
    public static Object getUrlDataEx(String url, String posts, Map<String, Object> params, UserApp ctx, boolean asStream) {
	    return getUrlDataEx(url, posts, params, ctx, asStream, true);
    }

	/**
	 * Passes every check to the platform's default verifier, so it accepts exactly the hosts that
	 * verifier accepts.
	 */
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * 得到指定URL响应数据
	 * @param url
	 * @param posts POST发送内容
	 * @param params 请求参数，不以RESPONSE.和REQUEST.开头的键作为请求头发送；REQUEST.UPLOAD_PARAMS和REQUEST.UPLOAD_FILES用于上传文件
	 * @param ctx
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Object getUrlDataEx(String url, String posts, Map<String, Object> params,
									  UserApp ctx, boolean asStream, boolean reduForRedirect) {
		// Each pass sends one request. A 302 redirect, or a response that is treated as needing a
		// retry, updates url, posts and reduForRedirect and loops; any other outcome returns or
		// throws.
		while (true) {
			if( ctx==null ) ctx = UserApp.curApp();

			Map<String, Object> upLoadParam = null;
			Map<String, Object> upLoadFiles = null;
			String BOUNDARY = null;
			if (params != null) {
				// A non-null REQUEST.UPLOAD_FILES map switches the request to multipart, and only
				// then is a boundary generated.
				upLoadParam = TypeUtil.CastToMap_SO(params.get("REQUEST.UPLOAD_PARAMS"));
				upLoadFiles = TypeUtil.CastToMap_SO(params.get("REQUEST.UPLOAD_FILES"));
				if(upLoadFiles != null) {
					BOUNDARY = TypeUtil.genCtGuid();
				}
			}
			// Expands ${...} templates here so that checkCtUrlSpecVal receives an already expanded
			// URL and only completes relative paths.
			if( url.contains("${") )
				url=CtActEnvHelper.checkSpecValueEx(UserApp.curApp(), url, null, null, true);
			String reqUrl=checkCtUrlSpecVal(url, null);
			long dataTm=0;

			// The redirect branch sets posts to null, so it is normalized here so the length
			// checks below do not fail.
			if(posts == null) posts = "";
			// Runs only on first attempts and 302 follow-ups. It starts a new log block, records
			// the start time, and calls beforeNetReq: a non-null result is returned as the
			// response with nothing sent, and a RESPONSE.NEW_URL value written into the map
			// replaces the request URL. A fresh map is used when params is null so the hook always
			// has one to write to.
			if (reduForRedirect) {
				if( isNetLogEnabled() ) {
					clearNetLog();
					addNetLog(TypeUtil.getCurDateTimeStr()+" "+"getting url data: "+reqUrl);
					if (UserApp.isDebugVersion()) {
						Log.d("net_url", reqUrl);
						if (posts.length()>0) Log.d("net_post", posts);
					}
					dataTm = System.currentTimeMillis();
				}
				Map<String, Object> reqParams = params;
				if( reqParams==null )
					reqParams=new HashMap<String, Object>();
				Object ret = UserApp.curApp().beforeNetReq(reqUrl, posts, reqParams, asStream);
				if( ret!=null ) {return ret;}
				String newUrl = (String)reqParams.get("RESPONSE.NEW_URL");
				if( newUrl!=null ) reqUrl=newUrl;
			}
			// These prefix checks decide which stored cookie string is sent and where Set-Cookie
			// values are saved; a URL that matches both is treated as the ba server.
			boolean isCurBaUrl = reqUrl.startsWith(UserApp.getBaServerUrl());
			boolean isCurMainUrl = reqUrl.startsWith(UserApp.getMainServerUrl());
			HttpURLConnection conn=null;
			int resCode;
			boolean isRedirect;
			String txt;
			InputStream dstream;
			try {
				try {
					URL uri = new URL(reqUrl);

					// When the recorded network type equals this marker, the connection goes
					// through a fixed HTTP proxy; otherwise it opens directly.
					if ("cmwapxxee".equals(UserApp.networkType.trim().toLowerCase())) {
						conn = (HttpURLConnection) uri.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
					} else {
						conn = (HttpURLConnection) uri.openConnection();
					}

					// The connection is registered before connect so stopNetUrl or releaseNetObjs
					// can abort it while it is connecting or reading.
					addAutoReleaseNetObj(reqUrl, conn, Thread.currentThread());
					if (ctx!=null && isCurBaUrl) {
						String baReqCookie = UserApp.curApp().getBaReqCookie();
						if( baReqCookie.length()>0 ) {
						    conn.addRequestProperty("Cookie", baReqCookie);
						}
					} else if(ctx!=null && isCurMainUrl) {
						String mainReqCookie = UserApp.curApp().getBaMainReqCookie();
						if( mainReqCookie.length()>0 ) {
							conn.addRequestProperty("Cookie", mainReqCookie);
						}
					}
					// Multipart uploads always use POST with the boundary in Content-Type;
					// postFileData later writes parts that use the same boundary.
					if(upLoadFiles != null) {
						// 发送POST请求必须设置如下两行
						conn.setDoOutput(true);
						conn.setUseCaches(false);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("connection", "keep-alive");
						conn.setRequestProperty("Charsert", "UTF-8");
						conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
					} else {
						// A non-empty body turns the request into a form POST; the default
						// Content-Type is skipped when the caller supplies its own Content-Type
						// key in params.
						conn.setInstanceFollowRedirects(true);
						if( posts.length()>0 ) {
							conn.setDoOutput(true);
							conn.setRequestMethod("POST");
							conn.setUseCaches(false);
							if(params == null || !params.containsKey("Content-Type"))
								conn.setRequestProperty("Content-Type",  "application/x-www-form-urlencoded");
						}
					}
					conn.setConnectTimeout(UserApp.timeoutConnection);
					conn.setReadTimeout(UserApp.timeoutSocket);
					// Every params key without a RESPONSE. or REQUEST. prefix is sent as a request
					// header. Response headers are written back under RESPONSE., so passing the
					// same map again does not resend them as headers.
					if (params!=null)
						for( Map.Entry<String,Object> ent: params.entrySet() ) {
							if( !ent.getKey().startsWith("RESPONSE.") && !ent.getKey().startsWith("REQUEST.") )
								conn.addRequestProperty(ent.getKey(),
										TypeUtil.ObjectToString(ent.getValue()));
						}
					// Logs the headers as they will be sent, one line per name; a header with
					// several values is shown in list form.
					if( isNetLogEnabled() ) {
						Map<String,List<String>> ums = conn.getRequestProperties();
						addNetLog("Request Headers:");
						for( String key: ums.keySet() ) {
						  List<String> ls = ums.get(key);
						  String ss = "";
						  if( ls==null || ls.size()==0 ) ss = "";
						  else if( ls.size()==1 ) ss = ls.get(0);
						  else ss = ls.toString();
						  addNetLog(key + "=" + ss);
						}
						if( posts.length()>0 ) {
							addNetLog("Request Content:");
							addNetLog(posts);
						}
					}
					conn.connect();
				} catch( Throwable ce ) {
					UserApp.LogD("catch error in Net connect");
					if( isNetLogEnabled() ) {
						addNetLog("连接失败:");
						addNetLog(getExceptionTraceStack(ce));
						ce.printStackTrace();
					}
					UserApp.curApp().checkNetworkType();
					if (ce instanceof SocketTimeoutException) {
						throw new CtRuntimeException(UserApp.getResString("ba_netutil_connect_failed", "连接失败： 连接服务器超时，网络可能较慢请稍后重试"));
					}
					throw new CtRuntimeException(UserApp.getResStringFmt("ba_netutil_connect_failed_with_error", "连接失败：%s", getNetErrorMsg(ce)));
				}
				// The body is written after connect: multipart parts go through postFileData, and
				// plain bodies are written as bytes in NET_POST_DATA_ENCODING.
				if (upLoadFiles != null) {
					try {
						postFileData(conn, BOUNDARY, upLoadParam, upLoadFiles);
					} catch( Throwable ce ) {
						if( isNetLogEnabled() ) {
							addNetLog("上传内容出错:");
							addNetLog(getExceptionTraceStack(ce));
						}
						throw new CtRuntimeException(UserApp.getResStringFmt("ba_netutil_upload_error", "上传内容出错：%s", getNetErrorMsg(ce)));
					}
				} else {
					if( posts.length()>0 ) {
						try {
							DataOutputStream dos =  new DataOutputStream(conn.getOutputStream());
							dos.write(posts.getBytes(NET_POST_DATA_ENCODING));
							dos.flush();
							dos.close();
						} catch( Throwable ce ) {
							if( isNetLogEnabled() ) {
								addNetLog("提交数据出错:");
								addNetLog(getExceptionTraceStack(ce));
							}
							throw new CtRuntimeException(UserApp.getResStringFmt("ba_netutil_post_data_error", "提交数据出错：%s", getNetErrorMsg(ce)));
						}
					}
				}

				// The response charset defaults to utf-8. A caller can preset it through
				// RESPONSE.Content-Type in params, and a charset in the real Content-Type header
				// overrides either. Example: "[text/html; charset=gbk; q]" loses its brackets, the
				// value starts after "charset=", and it ends at the next ';', giving "gbk".
				String encode="utf-8";
				if (params!=null && params.containsKey("RESPONSE.Content-Type")) {
					String ctype=TypeUtil.ObjectToString(params.get("RESPONSE.Content-Type"));
					if (ctype.startsWith("[") && ctype.endsWith("]")) {
						ctype=ctype.substring(1, ctype.length()-1);
					}
					int pos=ctype.indexOf("charset=");
					if (pos>=0) {
						int pos2=ctype.indexOf(";", pos+8);
						// pos2 is -1 when no ';' follows, so the rest of the string becomes the
						// charset.
						if (pos2>pos+8)
							encode=ctype.substring(pos+8, pos2);
						else
							encode=ctype.substring(pos+8);
					}
				}
				String ctype = "";
				InputStream in;
				try {
					// A 302 takes the next URL from Location. A 200 or -1 copies the response
					// headers and cookies. A 400 skips header handling, and any other code fails
					// with the response-code message.
					resCode = conn.getResponseCode();
					if( resCode==302 ) {
						url = conn.getHeaderField("Location");
					} else {
						if( resCode==HttpURLConnection.HTTP_OK || resCode==-1 ) {
							Map<String, List<String>> hds = conn.getHeaderFields();
							for (String key: hds.keySet()) {
								if (params!=null) {
									String v=hds.get(key).toString();
									if (v!=null && v.startsWith("[") && v.endsWith("]"))
										v=v.substring(1, v.length()-1);
									// Stores each response header in the caller's map as
									// RESPONSE.<name>, with the list brackets removed, so callers
									// can read headers after the call.
									params.put("RESPONSE."+key, v);
								}
								if ("content-type".equalsIgnoreCase(key)) {
									ctype = hds.get(key).toString().toLowerCase();
									if (ctype.startsWith("[") && ctype.endsWith("]"))
										ctype=ctype.substring(1, ctype.length()-1);
									int pos=ctype.indexOf("charset=");
									if (pos>=0) {
										int pos2=ctype.indexOf(";", pos+8);
										if (pos2>pos+8)
											encode=ctype.substring(pos+8, pos2);
										else {
											encode=ctype.substring(pos+8);
										}
									}
								}
								// Cookies are captured only from the ba or main server. Several
								// Set-Cookie values arrive joined as "[a=1; Path=/, b=2; Path=/]";
								// after the brackets are stripped and commas are turned into ';',
								// every pair can be parsed from one ';'-separated string and
								// looked up by name.
								if("set-cookie".equalsIgnoreCase(key) && (isCurBaUrl || isCurMainUrl)){
									String cmd = hds.get(key).toString();
									if( UserApp.isDebugVersion() ) UserApp.LogD("set-cookie cmd: " + cmd);
									if (cmd.startsWith("[") && cmd.endsWith("]")) cmd = cmd.substring(1, cmd.length()-1);
									if( ctx!=null ) {
										if( cmd!=null && cmd.length()>0 ) {
											cmd = cmd.replace(',',';');
											Map<String,Object> cmap = TypeUtil.initStrParamMapEx(cmd, ";");
											// Non-empty JSESSIONID, MX and each configured extra
											// cookie are stored into the ba or main-server cookie
											// set, matching the URL's prefix; empty values leave
											// the stored ones untouched.
											String jsid = TypeUtil.ObjectToString(cmap.get("JSESSIONID"));
											if( jsid!=null && jsid.length()>0 ) {
												if (isCurBaUrl)
												    ctx.setUserCookie("sessionId", jsid);
												else
													ctx.setUserMainSvrCookie("sessionId", jsid);
											}
											String mx = TypeUtil.ObjectToString(cmap.get("MX"));
											if( mx!=null && mx.length()>0 ) {
												if (isCurBaUrl)
												    ctx.setUserCookie("loginMXCookie", mx);
												else
													ctx.setUserMainSvrCookie("loginMXCookie", mx);
											}
											for (String ecookie: ctx.extraBaCookieNames) {
											    mx = TypeUtil.ObjectToString(cmap.get(ecookie));
											    if( mx!=null && mx.length()>0 ) {
													if (isCurBaUrl)
													    ctx.setUserCookie(ecookie, mx);
													else
														ctx.setUserMainSvrCookie(ecookie, mx);
												}
											}
										}
									}
								}
							}
						} else if (resCode!=400) {
							// Thrown inside this try, so it reaches the caller wrapped in the
							// open-data message.
							throw new Exception(UserApp.getResStringFmt("ba_netutil_response_code_error", "响应代码错误: %s", Integer.toString(resCode)));
						}
						// Clearing url marks the response as not a 302 redirect; the redirect
						// branch needs a non-null url for the 302 path.
						url = null;
					}
					// Returns the live connection before any body is read; the caller then owns
					// it, and it is neither disconnected nor unregistered here.
					if (params!=null && "1".equals(params.get("RESPONSE.NEED_HTTP_CONN")))
						return conn;

					in = conn.getInputStream();
					if( in==null )
						throw new Exception(UserApp.getResString("ba_netutil_can_not_get_input_stream", "无法获取结果流"));
				} catch( Throwable ce ) {
					if( isNetLogEnabled() ) {
						addNetLog(getExceptionTraceStack(ce));
					}
					throw new CtRuntimeException(UserApp.getResStringFmt("ba_netutil_open_data_error", "打开数据失败：%s", getNetErrorMsg(ce)));
				}
				// The whole body is read into memory, even when a stream is wanted, so the
				// connection can be disconnected before the result is returned.
				try {
					ByteArrayOutputStream bout=new ByteArrayOutputStream();
					byte buf[]=new byte[8192];
					int nc=0;
					while (true) {
						nc=in.read(buf);
						if (nc==-1) break;
						bout.write(buf, 0, nc);
					}
					buf=bout.toByteArray();
					boolean isBinary = false;
					txt="";
					// Bytes are decoded only for a text result or for the log. The binary check
					// scans at most the first 2048 bytes for a control byte other than tab, LF or
					// CR (signed values -5..31); its result only affects debug logging.
					if ((!asStream) || isNetLogEnabled()) {
						int i=0;
						if (encode==null || encode.trim().length()==0) {
							encode="utf-8";
						} else {
							encode=encode.trim();
						}
						for(i=0;i<buf.length && i<2048;i++) {
							byte b=buf[i];
							if( (b<32 && b>=-5) || b>=250 ) {
								if( b!=9 && b!=10 && b!=13 ) {
									isBinary = true;
									break;
								}
							}
						}
						txt="";
						// An unknown charset name makes the decoding throw, and that error
						// surfaces as a data-read error.
						txt=txt+new String(buf,encode);
					}

					// Log entries are limited to the first 1024 characters of a text response,
					// with "..." marking the cut.
					if( isNetLogEnabled() ) {
						addNetLog("Response Time: " +Long.toString(System.currentTimeMillis() - dataTm));
						addNetLog("Response Code: " + resCode);
						addNetLog("Response Size: " + buf.length);
						addNetLog("Response Header:");
						Map<String, List<String>> hds = conn.getHeaderFields();
						for (String key: hds.keySet()) {
							String v=hds.get(key).toString();
							addNetLog(key + "=" + v);
						}
						if( !asStream ) {
							addNetLog("Response Content:");
							if( txt.length()<1024 ) {
								addNetLog(txt);
								if( UserApp.isDebugVersion() && !isBinary ) Log.d("net_res", txt);
							} else {
								addNetLog(txt.substring(0,1024)+"...");
								if( !isBinary && UserApp.isDebugVersion() ) Log.d("net_res", txt.substring(0,1024)+"...");
							}
						}
						if( isBinary || asStream ) {
	                        if (UserApp.isDebugVersion()) Log.d("net_res", "Data Size: " + buf.length);
	                    }
						addNetLog("");
						addNetLog("");
					}
					bout.close();

					if(in != null) {
						in.close();
					}
					if (resCode==400 || resCode==500) {
						throw new Exception(UserApp.getResStringFmt("ba_netutil_response_code_error", "响应代码错误: %s", Integer.toString(resCode)));
					}
					// On a first attempt a 302, a content type containing "wap.wmlc", or a -1 code
					// with an empty body triggers another pass. On a second pass an empty -1
					// response becomes an error instead, so the retry cannot loop forever.
					if (reduForRedirect) {
						isRedirect=resCode==302;
						if (ctype.toLowerCase().contains("wap.wmlc") ||
								(resCode==-1 && buf.length==0)) {
							isRedirect=true;
						}
					} else {
						if (resCode==-1 && buf.length==0) {
							throw new Exception(UserApp.getResString("ba_netutil_response_connect_error", "响应错误: 无法连接到服务器"));
						}
						isRedirect=false;
					}
					// afterNetReq receives the same ByteArrayInputStream that is returned to the
					// caller; any bytes the hook reads are therefore gone for the caller.
					if (asStream && !isRedirect) {
						dstream = new ByteArrayInputStream(buf);
						UserApp.curApp().afterNetReq(reqUrl, posts, params, conn, dstream);
					} else {
						UserApp.curApp().afterNetReq(reqUrl, posts, params, conn, txt);
						dstream = null;
					}
				} catch( Throwable ce ) {
					addNetLog("获取出错:");
					addNetLog(getExceptionTraceStack(ce));
					throw new CtRuntimeException(UserApp.getResStringFmt("ba_netutil_data_read_error", "获取数据出错：%s", getNetErrorMsg(ce)));
				}
			} catch( Throwable ee ) {
				try {
					ee=UserApp.curApp().errorMsgTranslate(ee, "NETWORK");
					if( ee instanceof CtRuntimeException )
						throw (CtRuntimeException)ee;
					else
						throw new CtRuntimeException(ee.getMessage());
				} finally {
					if( conn!=null ) try {
						conn.disconnect();
						removeAutoReleaseNetObj(conn);
					} catch( Throwable rr ) {}
				}
			}
			// Cleanup on the success path runs before any redirect pass, so each pass owns exactly
			// one registered connection.
			if( conn!=null ) try {
				conn.disconnect();
				removeAutoReleaseNetObj(conn);
			} catch( Throwable rr ) {}
			if (isRedirect) {
				if (url!=null && resCode==302) {
					if (!url.contains("&isWM="))
					    url+="&isWM=1";
					if( isNetLogEnabled() ) {
						addNetLog("Redirect to: " + url);
					}
					posts = null;
					reduForRedirect = true;
				} else {
					url = reqUrl;
					reduForRedirect = false;
				}
				continue;
			}
			if (asStream) {
				return dstream;
			}
			return txt;
		}
	}
	/**
	 * Null and empty URLs come back unchanged. Templates are expanded with ctx, or with the app
	 * when ctx is null. A URL without "://" gets the server base prepended: the getBaServerUrl_ne
	 * value when it starts with "/", otherwise getBaServerUrl. Example: "api/list" becomes
	 * getBaServerUrl()+"api/list".
	 */
	public static String checkCtUrlSpecVal(String url, Context ctx) {
		if( url==null || url.length()==0 ) return url;
		if( url.contains("${") )
			url=CtActEnvHelper.checkSpecValueEx(ctx==null?UserApp.curApp():ctx, url, null, null, true);

		if( !(url.startsWith("http://") || url.startsWith("https://")) && !url.contains("://") ) {
			if(url.startsWith("/"))
				url = UserApp.getBaServerUrl_ne() + url;
			else
				if(url.contains("://"))
					url=url;
				else
					url = UserApp.getBaServerUrl() + url;
		}
		return url;
	}


	/**
	 * Writes the multipart body to an already connected output. Text fields come first, each as
	 * "--BOUNDARY", its headers, a blank line and the value. Files follow, all with the part name
	 * "file" and the map key as the filename. A closing "--BOUNDARY--" line ends the body. Header
	 * text is encoded with the platform default charset. The stream is flushed but not closed.
	 */
	protected static void postFileData(HttpURLConnection conn, String BOUNDARY,
										Map<String, Object> upLoadParam, Map<String, Object> upLoadFiles)
			throws IOException {

		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		if (upLoadParam != null) {
			// 发送文本字段
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> entry : upLoadParam.entrySet()) {
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; " + "name=\""
						+ entry.getKey() + "\"\r\n");
				sb.append("Content-Type: text/plain; charset="
						+ "UTF-8" + "\r\n");
				sb.append("Content-Transfer-Encoding: 8bit"
						+ "\r\n");
				sb.append("\r\n");
				sb.append(entry.getValue());
				sb.append("\r\n");
			}
			dos.write(sb.toString().getBytes());
		}
		if (upLoadFiles != null) {
			// 发送文件数据
			for (Map.Entry<String, Object> entry : upLoadFiles.entrySet()) {
				StringBuilder sb1 = new StringBuilder();
				sb1.append("Content-Disposition: form-data; " + "name=\""
						+ "file" + "\"; " + "filename=\""
						+ entry.getKey() + "\"\r\n");
				sb1.append("Content-Type: multipart/form-data; charset="
						+ "UTF-8" + "\r\n");
				sb1.append("\r\n");
				StringBuilder sb = new StringBuilder();
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				sb.append(sb1);

				dos.write(sb.toString().getBytes());

				InputStream is;
				// Accepted sources are File, InputStream, java.net.URI (as a file) and android Uri
				// (opened through the app's ContentResolver). A missing file or any other type
				// throws CtRuntimeException, which leaves the body incomplete.
				if (entry.getValue() instanceof File) {
					File file = (File) entry.getValue();
					if (!file.exists()) {
						throw new CtRuntimeException(
								UserApp.getResString("ba_netutil_upload_src_file_not_found", "要上传的文件不存在"));
					}
					is = new FileInputStream(file);
				} else if (entry.getValue() instanceof InputStream) {
					is = (InputStream) entry.getValue();
				} else if (entry.getValue() instanceof URI) {
					File file = new File((URI) entry.getValue());
					if (!file.exists()) {
						throw new CtRuntimeException(
								UserApp.getResString("ba_netutil_upload_src_file_not_found", "要上传的文件不存在"));
					}
					is = new FileInputStream(file);
				} else if ((entry.getValue() instanceof Uri)) {
					Uri fileUri = (Uri) entry.getValue();
					is = UserApp.curApp().getContentResolver().openInputStream(fileUri);
				} else {
					throw new CtRuntimeException(
							UserApp.getResString("ba_netutil_upload_date_type_not_supported", "不支持的上传数据流类型"));
				}
				int len = 0;
				byte[] buf = new byte[1024];
				while ((len = is.read(buf)) != -1) {
					dos.write(buf, 0, len);
				}

				// Caller-supplied InputStreams are closed here as well once they have been copied
				// in 1024-byte chunks.
				is.close();
				dos.write("\r\n".getBytes());
			}
		}
		// 完成上传文件后添加分隔符 相当于标准的 Http协议 上传文件的最后分隔符的写法。
		dos.write(("--" + BOUNDARY + "--" + "\r\n").getBytes());
		dos.flush();
	}

	/**
	 * Subclasses are checked before their parents: ConnectException and NoRouteToHostException
	 * extend SocketException, which extends IOException. A general IOException check placed
	 * earlier would hide the more specific messages. Non-I/O errors return their own message,
	 * which may be null.
	 */
	public static String getNetErrorMsg(Throwable e) {
		if( e instanceof UnknownHostException ) {
			return UserApp.getResString("ba_netutil_neterr_unkown_host", "无法获取服务器，请检查网络");
		} else if( e instanceof NoRouteToHostException ) {
			return UserApp.getResString("ba_netutil_neterr_no_route_to_host", "无法连到服务器，请检查网络");
		} else if( e instanceof ProtocolException ) {
			return UserApp.getResString("ba_netutil_neterr_protocol_error", "服务器响应格式错误，请稍后重试");
		} else if( e instanceof SocketTimeoutException ) {
			return UserApp.getResString("ba_netutil_neterr_socket_timeout", "操作超时，网络可能较慢请稍后重试");
		} else if( e instanceof ConnectException ) {
			return UserApp.getResString("ba_netutil_neterr_connect_failed", "连接失败，请检查网络");
		} else if( e instanceof SocketException ) {
			return UserApp.getResString("ba_netutil_neterr_socket_error", "网络操作失败，请检查网络");
		} else if( e instanceof IOException ) {
			return UserApp.getResString("ba_netutil_neterr_io_failed", "打开网络失败，请检查网络");
		}
		return e.getMessage();
	}

	/**
	 * These overloads pass an expire time of 0, so the cache is neither read nor written.
	 */
	public static JSONObject getUrlJsonData(String urlstr) {
		return getUrlJsonData( urlstr, null, null, 0);
	}
	public static JSONObject getUrlJsonData(String urlstr, UserApp ctx) {
		return getUrlJsonData( urlstr, null, ctx, 0);
	}
	/**
	 * Uses the shared "url_json_data" cache with mode 0; caching happens only when
	 * cacheExpireMillis is above 0.
	 */
	public static JSONObject getUrlJsonData(String urlstr, Map<String, Object> params, UserApp ctx, long cacheExpireMillis) {
		return getUrlJsonDataEx("url_json_data", null, urlstr, params, ctx, cacheExpireMillis, 0);
	}

	public static Map<String, Object> getUrlDataMap(String urlstr) {
		return getUrlDataMap(urlstr, null, null, 0);
	}
	public static Map<String, Object> getUrlDataMap(String urlstr, UserApp ctx) {
		return getUrlDataMap(urlstr, null, ctx, 0);
	}
	/**
	 * Returns null only when getUrlJsonData returns null; otherwise the JSON object is converted
	 * to a map by TypeUtil.jsonObjToMap.
	 */
	public static Map<String, Object> getUrlDataMap(String urlstr, Map<String, Object> params, UserApp ctx, long cacheExpireMillis) {
		JSONObject robj= getUrlJsonData(urlstr, params, ctx, cacheExpireMillis);
		if (robj==null) return null;
		return TypeUtil.jsonObjToMap(robj);
	}
	
	/**
	 * The key must come from the same URL form that getUrlJsonDataTryEx stores, with hash and
	 * verifyCode already removed, or a different entry is targeted.
	 */
	public static void removeNetUrlCache(String urlstr) {
		String cacheKey=UserApp.getWebUrlCacheKey(urlstr);
		removeNetUrlCacheByKey(cacheKey);
	}
	
	public static void removeNetUrlCacheByKey(String cacheKey) {
		UserApp.curApp().getCacheUtil().removeFromCache("url_json_data", null, cacheKey);
		UserApp.LogD("remove net url cache: "+cacheKey);
	}
	
	/**
	 * 得到网络地址的json数据，可使用缓存。
	 * @param cacheName : 缓存名称
	 * @param cacheSubName : 缓存子名称
	 * @param urlstr : 网址
	 * @param params : 请求参数
	 * @param ctx : 上下文环境，为空时使用当前应用
	 * @param cacheExpireMillis : 缓存过期时间，不大于0表示不使用缓存
	 * @param cacheMode : 缓存工作模式。0=普通（过期后重新获取）；1=只使用缓存内容，没有有效缓存时返回null；2=忽略过期时间使用缓存；3=不读取缓存；4=带hash重新获取；5=缓存过期时带hash重新获取，失败时继续使用缓存数据
	 * @return
	 */
	public static JSONObject getUrlJsonDataEx(String cacheName, String cacheSubName, String urlstr, Map<String, Object> params, UserApp ctx, long cacheExpireMillis, int cacheMode) {
		// The auto-login state is read before the request, so a login that starts during the
		// request still blocks a second one below.
		if( ctx==null ) ctx=UserApp.curApp();
		boolean autoLoginInProgress = CtAutoLoginHelper.isAutoLoginInProgress();
		try {
		  return getUrlJsonDataTryEx(cacheName, cacheSubName, urlstr, params, ctx, cacheExpireMillis, cacheMode);
		} catch( CtRuntimeException ce) {
			// Retries only when the message asks for a new login (Chinese or English text), a user
			// is logged in with a saved password, and no auto-login was running before or is
			// running now.
			if( (ce.getMessage().contains("请重新登录") || ce.getMessage().contains("please relogin"))
					&& UserApp.curApp().isLoggedIn()
					&& "1".equals(UserApp.curApp().getUserPropValue("SAVEPWD"))
					&& !autoLoginInProgress && !CtAutoLoginHelper.isAutoLoginInProgress()) {
				UserApp.LogD("auto re-login...");
				//尝试自动重新登录
				boolean isLogin = false;
				// A one-element array lets the anonymous callback record the outcome; "" means
				// there is no outcome yet, and the callback writes "[OK]", "[ERROR]..." or
				// "[CANCELED]".
				final String[] loginRet = {""};
				try {
					CtDataLoader.OnCtDataEvent nextAct = new CtDataLoader.OnCtDataEvent() {
						@Override
						public void onDataLoaded(CtDataLoader loader) {
							synchronized(loginRet) {loginRet[0]="[OK]";}
						}

						@Override
						public void onDataError(String errorMsg) {
							synchronized(loginRet) {loginRet[0]="[ERROR]"+errorMsg;}
						}

						@Override
						public void onDataCanceled() {
							synchronized(loginRet) {loginRet[0]="[CANCELED]";}
						}

						@Override
						public void afterFetchData() {
						}
					};
					// Stops any running login, creates a fresh helper of the configured class by
					// reflection, marks it as not using an async task, and starts it with the
					// callback above.
					CtAutoLoginHelper.stopAutoLogin();
					try {
					    CtAutoLoginHelper.curAutoLoginHelper=(CtAutoLoginHelper)CtAutoLoginHelper.ctAutoLoginHelperClass.newInstance();
					}catch( Exception e) {
						throw new CtRuntimeException(e);
					}
					CtAutoLoginHelper.curAutoLoginHelper.dontUseAsyncTask=true;
					CtAutoLoginHelper.curAutoLoginHelper.callAutoLoginEx(nextAct);
					// Polls every 200 ms, up to 15×5 = 75 checks (about 15 seconds), and stops at
					// the first recorded outcome. Any exception, including an interrupt from
					// NetReqInfo.stop during sleep, is swallowed, and the original error is then
					// rethrown.
					for(int i=0;i<15 && !isLogin;i++) {
						for(int j=0;j<5;j++){
							Thread.sleep(200);
							synchronized(loginRet) {
								if( loginRet[0].length()>0 ) {
									isLogin = true;
									break;
								}
							}
						}
					}
				} catch( Exception e ) {
				}
				// The request is retried exactly once, and only after a successful login; errors
				// from the retry propagate without another login attempt.
				if( isLogin && "[OK]".equals(loginRet[0]) ) {
					return getUrlJsonDataTryEx(cacheName, cacheSubName, urlstr, params, ctx, cacheExpireMillis, cacheMode);
				}
			}
			throw ce;
		}
	}
	/**
	 * Resolves one cached or fetched JSON response according to cacheMode (see getUrlJsonDataEx).
	 * The cache key strips hash and verifyCode, so requests that differ only in those share one
	 * entry.
	 */
	public static JSONObject getUrlJsonDataTryEx(String cacheName, String cacheSubName, String urlstr, Map<String, Object> params, UserApp ctx, long cacheExpireMillis, int cacheMode) {
		//hash和verifyCode参数不参与缓存键值
		String urlkey=setUrlParamValue(urlstr,"hash", null);
		// Only a verifyCode that is not the first parameter is detected; when found, it is
		// recomputed for every hash refetch below.
		boolean bNeedVerifyCode=urlkey.contains("&verifyCode=");
		if(bNeedVerifyCode) {
			urlkey = setUrlParamValue(urlkey, "verifyCode", null);
		}

		//Debug状态下使用缓存的URL，如果可接受读取缓存，则一定能得到缓存数据
		if (UserApp.isDebugVersion() && alwaysUseNetUrlCache) {
			cacheMode = 2;
		}
		
		String jstr=null;
		String jstr2= null;
		boolean cacheExpired = false;
		// The cache is read only when expiry is positive and mode is not 3. A missing entry or a
		// positive expire_time in the past counts as expired, and mode 2 ignores expiry. Expired
		// text is still loaded for every mode except 0, and jstr2 keeps it as a fallback.
		if (cacheExpireMillis>0 && cacheMode!=3) {
			Map<String, Object> vMap = ctx.getCacheUtil().getMapFromCacheEx(cacheName, UserApp.getWebUrlCacheKey(urlkey));
			if (vMap==null)
				cacheExpired = true;
			else {
				long expire_time=TypeUtil.ObjectToLong(vMap.get("expire_time"));
				long nt = System.currentTimeMillis();
				if (expire_time>0 && expire_time<nt) {
					if (UserApp.isDebugVersion()) {
						Log.d("net_cache_get", cacheName+"(tm="+cacheExpireMillis + ") "+urlkey);
						Log.d("net_cache_res", "cacheExpireTm: "+cacheExpireMillis + " - cache expired");
					}
					cacheExpired = true;
				}
				if (cacheMode==2) cacheExpired = false;
				byte[] valb = null;
				if (!cacheExpired || cacheMode!=0)
					valb=(byte[])vMap.get("blob_val");
				if (valb!=null) {
					jstr=(String)CacheUtil.bytesToObj(valb);
				}
				jstr2=jstr;
			}

			// A cache hit starts its own log block unless the URL carries NO_CACHE_LOG=1.
			if (jstr!=null) {
		        if (!"1".equals(getUrlParamValue(urlstr, "NO_CACHE_LOG"))) {
                    clearNetLog();
                    addNetLog(TypeUtil.getCurDateTimeStr()+" "+"load url from cache: sz"+Integer.toString(jstr.length())+"  "+urlstr);
                    addNetLog(jstr);
                    if (UserApp.isDebugVersion()) {
                        Log.d("net_url", urlstr);
                        Log.d("net_cache_get", cacheName+"(tm="+cacheExpireMillis + ") "+urlkey);
                        Log.d("net_cache_res", jstr);
                    }
		        }
			}
		}
		boolean netread = false;
		JSONObject hashdata = null;
		// Mode 1 returns null unless fresh cached text exists. Otherwise a request is made when
		// nothing was cached, in mode 4 whenever text was cached, and in mode 5 only when the
		// cache expired. In every other case the cached text is used as is.
		if (cacheMode==1) {
			if (jstr==null || cacheExpired)
				return null;//只使用缓存时，没有有效缓存则不获取网络数据
		} else {
			if (jstr==null) {
				netread=true;
				jstr=getUrlData(urlstr, params, ctx);
			} else if( cacheMode==4 ) {
				netread = true;
				//使用hash键值重新获取
				String hash="";
				try {
					hashdata=new JSONObject(jstr);
					if (hashdata.has("hash")) hash=hashdata.getString("hash");
				} catch( JSONException ce) {
				}
				urlstr=urlkey+"&hash="+hash;
				if( bNeedVerifyCode ) {
					String token=getEncryptKey(urlstr);
					urlstr=urlstr+"&verifyCode="+token;
				}
				jstr=getUrlData(urlstr, params, ctx);
			} else if (cacheMode==5) {
				//当缓存过期时，取得hash并立刻重新获取数据，当失败时继续使用缓存数据，并且不延长缓存过期时间
				if (cacheExpired) {
					netread = true;
					String hash="";
					try {
						hashdata=new JSONObject(jstr);
						if (hashdata.has("hash")) hash=hashdata.getString("hash");
					} catch( JSONException ce) {
					}
					urlstr=urlkey+"&hash="+hash;
					if( bNeedVerifyCode ) {
						String token=getEncryptKey(urlstr);
						urlstr=urlstr+"&verifyCode="+token;
					}
					try {
						jstr=getUrlData(urlstr, params, ctx);
					} catch (Throwable e) {
						// On failure the cached text is restored and netread is cleared, so the
						// stale entry is not written back and its expiry is not extended.
						jstr = jstr2;
						netread = false;
						e.printStackTrace();
					}
				}
			}
		}
        JSONObject robj=null;
        try
        {
          // Conversion errors become a format-error message, translated under the "NETWORK"
          // category.
          robj= UserApp.curApp().convertStrToJsonObj(jstr);
        }
        catch( Throwable  ex)
        {
        	ex.printStackTrace();
        	CtRuntimeException ce = new CtRuntimeException(UserApp.getResString("ba_netutil_json_data_format_error", "处理出错: 网关返回数据格式无法识别，请检查网络（可能需要从网页登录）"));
        	Throwable te = UserApp.curApp().errorMsgTranslate(ce, "NETWORK");
        	if( te instanceof CtRuntimeException )
        		throw (CtRuntimeException)te;
        	else
        		throw new CtRuntimeException(te.getMessage());
        }
        try
        {
        	// A resultCode of "-1" fails with the server's errorMsg when present; the catch below
        	// translates it under the "BA" category.
        	if (robj.has("resultCode") && "-1".equals(robj.getString("resultCode"))) {
		        if (robj.has("errorMsg"))
		            throw new CtRuntimeException(robj.getString("errorMsg"));
		        else
		            throw new CtRuntimeException(UserApp.getResStringFmt("ba_netutil_result_code_error", "请求执行失败：错误代码%s", "-1"));
        	}
        	// "55555" means the server's hash matched the cached one. The cached text is stored
        	// again (renewing its expiry when it was fetched) and the cached object parsed earlier
        	// is returned instead of the reply.
        	if ((cacheMode == 4 || cacheMode == 5) && hashdata!=null && robj.has("resultCode") && "55555".equals(robj.getString("resultCode"))) {
            	if (cacheExpireMillis>0 && netread) {
		        	ctx.putToCache(cacheName, cacheSubName, UserApp.getWebUrlCacheKey(urlkey), jstr2, cacheExpireMillis);
	            }
        		//55555 hash值匹配，直接使用缓存数据
		        return hashdata;
        	}
	        // Only network results are written, so serving from the cache never extends the
	        // expiry.
	        if (cacheExpireMillis>0 && netread) {
	        	if (UserApp.isDebugVersion())
					Log.d("net_cache_set", cacheName+"(tm="+cacheExpireMillis + ") "+urlkey);
	        	ctx.putToCache(cacheName, cacheSubName, UserApp.getWebUrlCacheKey(urlkey), jstr, cacheExpireMillis);
	        }
	        return robj;
        } catch( Throwable  ex)
        {
        	ex.printStackTrace();
            ex=UserApp.curApp().errorMsgTranslate(ex, "BA");
            if( ex instanceof CtRuntimeException )
            	throw (CtRuntimeException)ex;
            else
            	throw new CtRuntimeException(ex.getMessage());
        }
	}

	/**
	 * Builds newest-first text: each stored block is put in front of the previous ones, and the
	 * block in progress goes on top, with blank lines between blocks.
	 */
	public static String getLastNetResult() {
        String ret = "";
        for(String log: recentNetLogs) {
            ret = log +"\n\n" + ret;
        }
		if (lastNetResult!=null && lastNetResult.length()>0)
            ret = lastNetResult+"\n\n" + ret;
		return ret;
	}
	/**
	 * Returns true only when an active network reports both isConnected and state CONNECTED; any
	 * exception gives false.
	 */
	public static boolean isConnect(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    if (netInfo.getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

	/**
	 * Null becomes ""; URLEncoder turns spaces into '+'. An unsupported encoding name returns the
	 * input unchanged.
	 */
	public static String urlEncode(String ss) {
		return urlEncodeEx(ss, "UTF-8");
	}
	public static String urlEncodeEx(String ss, String encode) {
		if (ss==null) return "";
		try {
			ss=URLEncoder.encode(ss, encode);
		} catch (UnsupportedEncodingException e) {
		}
		return ss;
	}
	public static String urlDecode(String ss) {
		return urlDecodeEx(ss, "UTF-8");
	}
	/**
	 * '+' decodes to a space; an unsupported encoding returns the input unchanged, while a
	 * malformed '%' escape throws IllegalArgumentException.
	 */
	public static String urlDecodeEx(String ss, String encode) {
		try {
			ss=URLDecoder.decode(ss, encode);
		} catch (UnsupportedEncodingException e) {
		}
		return ss;
	}
	/**
	 * Debug-only switch read by getUrlJsonDataTryEx to force cache mode 2.
	 */
	public static boolean alwaysUseNetUrlCache = false;
	public static final Uri CURRENT_APN_URI = Uri.parse("content://telephony/carriers/preferapn");    
	public static final String[] APN_NAMES = {"cmwap", "cmnet", "3gwap", "3gnet", "uniwap", "uninet"};
	/**
	 * Keeps the apn column of the last row returned for the preferred carrier, trimmed and
	 * lower-cased. It returns the first APN_NAMES entry the value starts with, then "default" for
	 * a "default" prefix, then the first entry it merely contains, and otherwise the raw value.
	 * Example: "CMNET-x" gives "cmnet"; no row gives "".
	 */
	public static String getCurrentAPN(Context context){   
        ContentResolver cr = context.getContentResolver();   
        Cursor c = cr.query(CURRENT_APN_URI,null, null, null, null);   
        String apn = null;   
        while (c != null && c.moveToNext()) {   
        	apn = c.getString(c.getColumnIndex("apn"));   
        }   
        if(apn==null) apn = "";
        apn=apn.trim().toLowerCase();
        for(String n:APN_NAMES)
        	if(apn.startsWith(n)) return n;
        if(apn.startsWith("default")) return "default";
        for(String n:APN_NAMES)
        	if(apn.contains(n)) return n;
        return apn;
    }
	/**
	 * 设置网址的某个参数, value可以是null,表示去除该参数(如果存在)
	 * @param urlstr
	 * @param paramName
	 * @param value
	 * @return
	 */
	public static String setUrlParamValue(String urlstr, String paramName, String value) {
		// Looks for the parameter in four forms in order: ?name=[[, ?name=, &name=[[ and &name=.
		// isFirst records a match after '?', and part3 keeps the text from the terminator's '&'
		// onward. Example: "a?x=1&y=2" with x set to 5 gives "a?x=5&y=2"; removing x gives
		// "a?y=2"; removing y gives "a?x=1". A new value is written URL-encoded, without [[ ]].
		if (urlstr==null) return urlstr;
		if (value!=null) value=urlEncode(value);
		int pos=urlstr.indexOf('?');
		int pos1=0,pos2=0;
		String ssv="?"+paramName+"=[[";
		String ssv2="]]&";
		pos1=urlstr.indexOf(ssv);
		boolean isFirst = false;
		if (pos1<0) {
			ssv="?"+paramName+"=";
			ssv2="&";
			pos1=urlstr.indexOf(ssv);
			}
		if (pos1<0) {
			ssv="&"+paramName+"=[[";
			ssv2="]]&";
			pos1=urlstr.indexOf(ssv);
		} else {
			isFirst=true;
		}
		if (pos1<0) {
			ssv="&"+paramName+"=";
			ssv2="&";
			pos1=urlstr.indexOf(ssv);
		}
		if (pos1<0) {
			// An absent parameter is left absent on removal, or appended with '&' when the URL
			// already has a '?' and with '?' otherwise.
			if (value==null) return urlstr;
			if (pos>=0) return urlstr+"&"+paramName+"="+value;
			else return urlstr+"?"+paramName+"="+value;
		}
		String part1=urlstr.substring(0, pos1);
		String part3="";
		pos2=urlstr.indexOf(ssv2, pos1+ssv.length());
		if (pos2>0) {
			part3=urlstr.substring(pos2+ssv2.length()-1);
		} else if (ssv2.equals("]]&") && urlstr.endsWith("]]") ) {
			part3=urlstr.substring(urlstr.length());
		}
		if (value==null) {
			if (isFirst && part3.length()>0)
				return part1+ "?"+part3.substring(1);
			return part1+ part3;
		} else {
			if (pos>=0 && !isFirst) return part1 + "&"+paramName+"="+value+part3;
			return part1 + "?"+paramName+"="+value+part3;
		}
	}
	public static String removeOneUrlParam(String urlstr, String paramName) {
		return setUrlParamValue(urlstr, paramName, null);
	}
	/**
	 * 得到网址对应参数值，要求格式 xx.aspx?key1=value1&key2=[[v2&v2]]&key=value3
	 * @param urlstr
	 * @param paramName
	 * @return
	 */
	public static String getUrlParamValue(String urlstr, String paramName) {
		// The [[...]] form is tried first and may contain '&'; a '&' is appended so a value that
		// ends the URL still matches "]]&". Example: "p?k=[[a&b]]&z=1" gives "a&b". Otherwise the
		// value runs to the next '&' and is URL-decoded; an absent parameter gives null.
		if (urlstr==null) return null;
		String ssv="?"+paramName+"=[[";
		int pos=urlstr.indexOf(ssv);
		if (pos<0) {
			ssv="&"+paramName+"=[[";
			pos=urlstr.indexOf(ssv);
		}
		if (pos>=0) {
			String rest=urlstr.substring(pos+ssv.length())+"&";
			pos=rest.indexOf("]]&");
			if (pos>=0) {
				return urlDecode(rest.substring(0, pos));
			}
		}
		
		ssv="?"+paramName+"=";
		pos=urlstr.indexOf(ssv);
		if (pos<0) {
			ssv="&"+paramName+"=";
			pos=urlstr.indexOf(ssv);
		}
		if (pos<0) return null;
	    urlstr=urlstr.substring(pos+ssv.length());
	    pos=urlstr.indexOf('&');
	    return urlDecode(pos>=0?urlstr.substring(0, pos): urlstr);
	}
	
	/**
	 * Wraps the query in '&' on both sides so every pair sits between ampersands. [[...]] values
	 * may contain '&'; keys are trimmed, values are decoded and trimmed, and empty keys are
	 * dropped. Example: "p?a=1&b=[[x&y]]&c" gives a=1 and b="x&y", and the scan stops at "c". A
	 * URL without '?' gives an empty map.
	 */
	public static Map<String, Object> getUrlParamMap(String urlstr) {
		Map<String, Object> ret=new ArrayMap<String, Object>();
		int pos=urlstr.indexOf("?");
		if (pos<0) return ret;
		urlstr="&"+urlstr.substring(pos+1)+"&";
		while (urlstr.length()>0) {
			pos=urlstr.indexOf('&');
			if (pos<0) break;
			urlstr=urlstr.substring(pos+1);
			pos=urlstr.indexOf('=');
			if (pos<0) break;
			int nextPos=urlstr.indexOf('&');
			// When the next '=' lies beyond the next '&', the current segment has no value, so the
			// scan skips to that '&'.
			if (pos>nextPos) {
				//参数没有=时跳过
				urlstr=urlstr.substring(nextPos);
				continue;
			}
			pos++;
			String valname=urlstr.substring(0, pos-1);
			urlstr=urlstr.substring(pos);
			boolean isLong=false;
			String val="";
			if (urlstr.startsWith("[[")) {
				pos=urlstr.indexOf("]]&");
				if (pos>=0) {
					isLong=true;
					val=urlstr.substring(2, pos);
					urlstr=urlstr.substring(pos+2);
				}
			}
			if (!isLong) {
			    pos=urlstr.indexOf("&");
			    if (pos<0) break;
			    val=urlstr.substring(0, pos);
			    urlstr=urlstr.substring(pos);
			}
			if (valname!=null && valname.trim()!=null && !valname.trim().equals("") && valname.trim().length()>0)
				ret.put(valname.trim(), urlDecode(val).trim());
			
		}
		return ret;
	}

	/**
	 * Delays the WebView cookie copy. The constructor registers the task as wvSyncTask and, when a
	 * ba request cookie exists, first overwrites the ba server's cookies with DELETED values and
	 * removes session cookies. Each run with a positive counter decrements it and reposts itself
	 * after 500 ms, and a run at zero copies the cookies. With the initial count of 1 the copy
	 * happens about 1 s after execute.
	 */
	public static class WebViewTask implements Runnable {
		private CookieManager cookieManager;
		private int sleepCount = 1;
		public WebViewTask() {
			wvSyncTask=this;
			cookieManager= CookieManager.getInstance();
			if( UserApp.curApp().getBaReqCookie()!=null ) {
				cookieManager.setCookie(UserApp.getBaServerUrl(), "JSESSIONID=DELETED;");
				cookieManager.setCookie(UserApp.getBaServerUrl(), "MX=DELETED;");
				for( String ecookie: UserApp.curApp().extraBaCookieNames){
					cookieManager.setCookie(UserApp.getBaServerUrl(), ecookie+"=DELETED;");
				}
				cookieManager.setCookie(UserApp.getBaServerUrl(), "");
				cookieManager.removeSessionCookie();
				CookieSyncManager.createInstance(UserApp.curApp());
				CookieSyncManager.getInstance().sync();
				if (UserApp.isDebugVersion()) UserApp.LogD("webview cookie sync - clear");
			}
		}

		/**
		 * Each call postpones the copy by one more 500 ms tick.
		 */
		public void addSleepCounter() {
			synchronized(this) {
				sleepCount++;
			}
		}

		@Override
		public void run() {
			boolean needSync;
			synchronized(this) {
				needSync = sleepCount==0;
				if (!needSync) sleepCount--;
			}
			if (needSync) {
				doRealSync();
			} else {
				execute();
			}
		}
		public void execute() {
		    UserApp.curApp().getAppHandler().postDelayed(this, 500);
	    }
	    /**
	     * Clears wvSyncTask so the next resync starts a new task. It copies sessionId, the MX
	     * cookie (only when both config flags are "1") and every extra cookie into the WebView
	     * store for the ba server URL, and syncs only when at least one was set.
	     */
	    protected void doRealSync() {
	    	if (wvSyncTask==this) wvSyncTask=null;
	    	String logss=null;
	    	boolean needSync=false;
			String cookie=UserApp.curApp().getBaReqCookieEx("sessionId");
			if( cookie!=null ) {
				logss="webview ss cookie synced - "+cookie;
				needSync=true;
			    cookieManager.setCookie(UserApp.getBaServerUrl(), cookie);
			}
			String logmx=null;
			if ("1".equals(UserApp.curApp().getGParamValue("APPCONFIG.SYNC_WEBVIEW_MX_COOKIE"))
				&& "1".equals(UserApp.curApp().getGParamValue("APPCONFIG.REMEMBER_ME_ON_LOGIN"))) {
				cookie=UserApp.curApp().getBaReqCookieEx("loginMXCookie");
				if( cookie!=null ) {
					logmx = "webview mx cookie synced - " + cookie;
					needSync=true;
					cookieManager.setCookie(UserApp.getBaServerUrl(), cookie);
				}
			}
			String logextra = null;
			for( String ecookie: UserApp.curApp().extraBaCookieNames) {
				cookie=UserApp.curApp().getBaReqCookieEx(ecookie);
				if( cookie!=null ) {
					if( logextra==null ) logextra="extra cookies: ";
					logextra += " "+ecookie+"="+cookie;
					needSync=true;
					cookieManager.setCookie(UserApp.getBaServerUrl(), cookie);
				}
			}
			if( needSync ) {
				CookieSyncManager.createInstance(UserApp.curApp());
				CookieSyncManager.getInstance().sync();
				if (UserApp.isDebugVersion()) {
				    if( logss!=null) UserApp.LogD(logss);
				    if( logmx!=null) UserApp.LogD(logmx);
				    if( logextra!=null) UserApp.LogD(logextra);
				}
			}
		}
	}

	/**
	 * The pending delayed sync; null when none is waiting or after it has run.
	 */
	protected static WebViewTask wvSyncTask =null;
	/**
	 * Starts a new task when none is pending or the pending one has reached zero and is about to
	 * copy; otherwise it pushes the pending copy back one tick.
	 */
	public static void resyncWebViewCookie() {
		UserApp.LogD("resync webview cookie...");
		if (wvSyncTask==null || wvSyncTask.sleepCount==0)
		    new WebViewTask().execute();
		else
			wvSyncTask.addSleepCounter();
	}

	/**
	 * Does the same clearing and copying as WebViewTask, but immediately on the calling thread and
	 * without touching wvSyncTask.
	 */
	public static void resyncWebViewCookieNow() {
		CookieManager cookieManager= CookieManager.getInstance();
		cookieManager.setCookie(UserApp.getBaServerUrl(), "JSESSIONID=DELETED;");
		cookieManager.setCookie(UserApp.getBaServerUrl(), "MX=DELETED;");
		for( String ecookie: UserApp.curApp().extraBaCookieNames){
			cookieManager.setCookie(UserApp.getBaServerUrl(), ecookie+"=DELETED;");
		}
		cookieManager.setCookie(UserApp.getBaServerUrl(), "");
		cookieManager.removeSessionCookie();
		String logss="", logmx="", logextra="";
		boolean needSync=false;
		String cookie=UserApp.curApp().getBaReqCookieEx("sessionId");
		if( cookie!=null ) {
			logss="ss cookie - "+cookie;
			needSync=true;
			cookieManager.setCookie(UserApp.getBaServerUrl(), cookie);
		}
		if ("1".equals(UserApp.curApp().getGParamValue("APPCONFIG.SYNC_WEBVIEW_MX_COOKIE"))
			&& "1".equals(UserApp.curApp().getGParamValue("APPCONFIG.REMEMBER_ME_ON_LOGIN"))) {
			cookie=UserApp.curApp().getBaReqCookieEx("loginMXCookie");
			if( cookie!=null ) {
				logmx = "mx - " + cookie;
				needSync=true;
				cookieManager.setCookie(UserApp.getBaServerUrl(), cookie);
			}
		}
		for( String ecookie: UserApp.curApp().extraBaCookieNames) {
			cookie=UserApp.curApp().getBaReqCookieEx(ecookie);
			if( cookie!=null ) {
				if( logextra==null ) logextra="extra cookies: ";
				logextra += " "+ecookie+"="+cookie;
				needSync=true;
				cookieManager.setCookie(UserApp.getBaServerUrl(), cookie);
			}
		}
		if( needSync ) {
			CookieSyncManager.createInstance(UserApp.curApp());
			CookieSyncManager.getInstance().sync();
			if (UserApp.isDebugVersion()) UserApp.LogD("webview cookie clear and re-synced: " +logss + " "+ logmx + " "+logextra);
		}
	}
}
