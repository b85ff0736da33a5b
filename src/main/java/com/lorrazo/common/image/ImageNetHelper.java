/*
 * Downloads an image over a URLConnection on a background thread and passes the bitmap to a
 * listener through a Handler. init must run before startGetNetImage, because handleMessage calls
 * loadListener. The static loader also records each result in a shared map keyed by URL.
 */
package com.lorrazo.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class ImageNetHelper
{
    ImageLoadeEvent loadListener;

    public interface ImageLoadeEvent
    {
        public void imageLoaded(Bitmap bitmap);
    }

    public void init(ImageLoadeEvent listener)
    {
        loadListener=listener;
    }

    public void startGetNetImage(final String url)
    {
        // The no-argument Handler binds to the calling thread's Looper, so imageLoaded runs on
        // that thread rather than on the download thread.
        final Handler handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                Bitmap bitmap = (Bitmap) msg.obj;
                loadListener.imageLoaded(bitmap);
            }
        };
        new Thread()
        {
            public void run()
            {
                Bitmap bitmap=loadImageFromUrl(url);
                // A failed or null download sends no message, so the listener is never called.
                if(bitmap!=null)
                {
                    Message msg = handler.obtainMessage(0, bitmap);
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * A later load of the same URL replaces the earlier entry. A null decode result is stored as
     * well.
     */
    public static Map<String, Bitmap> imagesCache=new HashMap<String, Bitmap>();
    public static Bitmap loadImageFromUrl(String url)
    {
        Bitmap bitmap=null;
        try
        {
            URL m = new URL(url);
            URLConnection conn = m.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            imagesCache.put(url,bitmap);
        } catch (Exception e)
        {
            // Exceptions are only printed, and the method then returns null.
            e.printStackTrace();
        }
        return bitmap;
    }
}
