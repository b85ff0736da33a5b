/*
 * Decides, from the time since the session's last recorded moment, whether a delayed send is due,
 * and keeps the delay and interval for callers to read. One shared instance is created on first
 * request and configured right away. a() must run before b() and c(), which only return what its
 * last true result stored. Received config sets the long threshold and the latent window.
 */
package com.umeng.analytics.e;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.c.h;
import com.umeng.analytics.d.l;
import com.umeng.analytics.d.q_2;

public class c implements l{

    private static c l_2;
    private Context k;
    private com.umeng.a.l e;

    final private long a = 15 * 24 * 60 * 60 * 1000;

    /**
     * Equals 129,600,000 ms (36 hours), a second and shorter threshold than the 15-day default in
     * a.
     */
    final private long b = 1296 * 1000 * 100;

    /** max latent window. */
    final private int c_3 = 30 * 60 * 1000;

    /** default latent window. */
    final private int d = 10 * 1000;

    private q_2 f;
    private long i = 0;
    private long j = 0;

    private long g = a;  //15 days

    private int h_2 = d;


    /**
     * Later calls return the first instance and ignore their arguments.
     */
    public static synchronized c  a(Context context, q_2 session){

        if(l_2 == null){
            l_2 = new c(context, session);
            l_2.a(h.a(context).b());
        }
        return l_2;
    }

    private c(Context context, q_2 session){
        this.k = context;
        this.e = com.umeng.a.l.a(context);
        this.f = session;
    }

    public boolean a(){

        if(this.e.h()){
            return false;
        }

        if(f.f() == true){
            return false;
        }

        long now = System.currentTimeMillis();
        long last = f.m();
        long interval = now - last;
        if(interval > this.g){
            String umId = com.umeng.analytics.c.c.a(this.k);
            // The stored value is derived from the latent window and the id, so it stays within
            // whatever range that window allows.
            this.i = com.umeng.a.c.a(this.h_2, umId);
            this.j = interval;
            return true;
        }
        // Only reached when the interval is at most g, so it covers the band between b and g,
        // where no delay is set.
        if(interval > this.b){
            this.i = 0;
            this.j = interval;
            return true;
        }

        return false;
    }

    public long b(){
        return this.i;
    }

    public long c(){
        return this.j;
    }

    @Override
    public void a(h.a_2 config) {
        this.g = config.a(a);

        int latent = config.b(0);

        // Zero means the config gave no window: a positive local setting up to 30 minutes is used,
        // otherwise the 10-second default.
        if (latent == 0) {

            if (AnalyticsConfig.sLatentWindow > 0 && AnalyticsConfig.sLatentWindow <= c_3) {
                this.h_2 = AnalyticsConfig.sLatentWindow;
            } else {
                this.h_2 = d;
            }
        } else {
            this.h_2 = latent;
        }

    }
}
