/*
 * Loads one 32-pixel-wide picture from the test backend in two ways. ImageNetHelper fetches it in
 * the background, passes the bitmap to its callback and keeps it in a static cache keyed by URL.
 * ImageDecoder.decodeImageFile decodes a downloaded copy within a given width and height.
 */
package com.lorrazo.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.lorrazo.ba.ct.UserApp;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ImageDecoderTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Both tests use this one URL, and it is also the key checked in imagesCache.
     */
    private String picUrl() {
        return UserApp.getServerUrl() + "ctweixun.nx?action=getPic&picId=2&sizeType=2";
    }

    @Test
    public void aServerPictureIsLoadedInTheBackground() throws Exception {
        // A one-element array lets the anonymous callback hand its bitmap back to the test.
        final Bitmap[] got = new Bitmap[1];
        ImageNetHelper h = new ImageNetHelper();
        h.init(new ImageNetHelper.ImageLoadeEvent() {
            @Override
            public void imageLoaded(Bitmap bitmap) {
                got[0] = bitmap;
            }
        });
        h.startGetNetImage(picUrl());
        // Polls up to 200 × 20 ms, idling the main looper so a callback posted there can run.
        for (int i = 0; i < 200 && got[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(got[0]);
        assertEquals(32, got[0].getWidth());
        assertEquals(got[0], ImageNetHelper.imagesCache.get(picUrl()));
    }

    @Test
    public void aFileIsDecodedNoLargerThanAsked() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        // Copies the server's bytes into a cache-dir file. read returns -1 at the end, which ends
        // the loop.
        InputStream in = new URL(picUrl()).openStream();
        FileOutputStream out = new FileOutputStream(f);
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        out.close();
        in.close();

        // With limits of 20 wide and 10 high the result is 10 by 10, so the tighter limit decides
        // the size.
        Bitmap small = ImageDecoder.decodeImageFile(RuntimeEnvironment.getApplication(), f.getPath(), 20, 10);
        assertEquals(10, small.getHeight());
        assertEquals(10, small.getWidth());
        // Limits larger than the picture leave it at its own 32-pixel width; it is not enlarged.
        Bitmap same = ImageDecoder.decodeImageFile(RuntimeEnvironment.getApplication(), f.getPath(), 100, 100);
        assertEquals(32, same.getWidth());
        // A path with no file gives null rather than an exception.
        assertNull(ImageDecoder.decodeImageFile(RuntimeEnvironment.getApplication(), f.getPath() + ".none", 20, 20));
    }
}
