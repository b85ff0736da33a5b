/*
 * Clears and sets WebView cookies through the shared CookieManager. deleteCookiesForDomain reads
 * the cookie string for a URL and overwrites each cookie name with an empty value and an epoch
 * expiry on every host variant that getDomainSet builds. setCookie writes an app ID and, for a
 * signed-in user, the open ID and access token, but only for hosts that isIsqHostUrl accepts.
 */
package com.lorrazo.hkhd_common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lorrazo.ba.ct.UserApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class CookieUtils {
    public static String WSOAURL = "http://203.0.113.16/wsoa2017/";

    public static void deleteCookiesForDomain(Context context, String domain) {
        CookieManager cm = CookieManager.getInstance();
        // Before API 11 a leading dot is removed from the argument, so getCookie and getDomainSet
        // both see the bare form.
        if (cm == null) return;
        else if(android.os.Build.VERSION.SDK_INT < 11 && domain.startsWith(".")) domain = domain.substring(1);
        //To delete a cookie in Android, once can update the cookie overriding
        //the old, e.g. setting 'old_cookie=deleted; expires=old_date'
        //Therefore, the following will delete all cookies for this domain
        Date expiration = new Date(0);
        // The expiry text is the epoch in GMT, 'Thu, 01 Jan 1970 00:00:00 GMT', a time already
        // past.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateStr =  sdf.format(expiration);
        String cookieAll = cm.getCookie(domain);
        if(cookieAll!=null) {
            String[] cookiePArr = cookieAll.split(";");
            String[][] cookieArr = new String[cookiePArr.length][];
            for(int ii=0; ii<cookiePArr.length;ii++)
                cookieArr[ii] = cookiePArr[ii].split("=");
            HashSet<String> domains = getDomainSet(domain);
            for(Iterator<String> iter=domains.iterator();iter.hasNext();) {
                String d = iter.next();
                for(String[] cookieA: cookieArr) {
                    // Every name is written to every host variant, because the cookie may be
                    // stored under the bare host, the dotted host or the parent.
                    cm.setCookie(d,  cookieA[0] + "=; Expires=" + dateStr);
                }
            }
            // createInstance must come before getInstance, which throws otherwise.
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        }
    }

    private static HashSet<String> getDomainSet(String domain) {
        HashSet<String> domainSet = new HashSet<String>();
        // A host is found only when the argument has a scheme and authority; a bare 'a.b.c' gives
        // no host and an empty set, so nothing is expired.
        Uri uri = Uri.parse(domain);
        domain = uri.getHost();
        if(domain==null || domain.length()==0) return domainSet;
        domainSet.add(domain);
        domainSet.add("."+domain);
        if(domain.indexOf(".")!=domain.lastIndexOf("."))
            domainSet.add(domain.substring(domain.indexOf('.')));
        return domainSet;
    }

    public static void setCookie(Context mContext, String Url) {
        if(!isIsqHostUrl(Url)) return;
        String domain = Uri.parse(Url).getHost();
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(domain, "APPID=" + "YOUR_APP_ID");
        if(UserApp.curApp().getUserProps().get("WISQTOKEN") != null && UserApp.curApp().getUserProps().get("WISQTOKEN").toString().length()>0) {
            cookieManager.setCookie(domain, "open_id=" + UserApp.curApp().getUserProps().get("WISQOPENID"));
            cookieManager.setCookie(domain, "access_token=" + UserApp.curApp().getUserProps().get("WISQTOKEN"));
        }
        CookieSyncManager.getInstance().sync();
    }

    public static boolean isIsqHostUrl(String url) {
        String domain = Uri.parse(url).getHost();
        if(domain==null || domain.length()==0) return false;
        // Hosts with fewer than two dots fail. From the first dot on, the host must end with one
        // of two suffixes: 'm.app-portal.example' gives '.app-portal.example' and passes.
        if(domain.indexOf(".")==domain.lastIndexOf(".")) return false;
        if(domain.substring(domain.indexOf('.')).endsWith(".app-portal.example")
                || domain.substring(domain.indexOf('.')).endsWith(".service-site.example")
            ) return true;
        return false;
    }

    public static String getCookies(String domain){
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(domain);
        Log.i("cookie",""+cookie);
        return cookie;
    }
}
