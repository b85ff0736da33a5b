package com.zalbefen.hkhd.query;

import static com.zalbefen.hkhd.backend.BackendRule.waitFor;
import static com.zalbefen.hkhd.query.QueryTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.GridView;
import android.widget.RadioButton;

import com.lorrazo.ba.ct.UserApp;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;
import com.zalbefen.hkhd.main.HKHDApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Cargo photos from the query form: taken or picked, one deleted, the rest uploaded under one attach session. */
@RunWith(RobolectricTestRunner.class)
public class ImageUploadActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private ImageUploadActivity act;

    @Before
    public void setUp() {
        QueryTests.freshQueryState();
        // the app's file folder and the FileProvider's roots are kept in statics from their first
        // use in this JVM, while Robolectric gives each test its own external storage
        UserApp.cacheFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bafiles";
        // Clearing the cached path makes the next use rebuild it under this test's storage.
        ReflectionHelpers.setStaticField(UserApp.class, "cachedAppTempFilePath", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Leaves no root of this test's storage to the tests after it. */
    @After
    public void tearDown() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private static void writePhoto(OutputStream out, int color) throws Exception {
        // A small but real JPEG, so the screen can decode it. Each photo gets its own colour.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Taps the add tile and the way to get a picture; returns what that starts. */
    private IntentForResult addTile(int way) {
        GridView grid = (GridView) act.findViewById(R.id.gridview);
        // The add tile is always last, so the count includes it: one tile with no photos.
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, last, last);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Menu item 0 is the camera, 1 the gallery.
        shadowOf(menu).clickOnItem(way);
        return shadowOf(act).getNextStartedActivityForResult();
    }

    private static byte[] download(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    @Test
    public void takeAndPickPhotosDeleteOneUploadTheRest() throws Exception {
        FreightQueryActivity form = Robolectric.buildActivity(FreightQueryActivity.class).setup().get();
        ((RadioButton) form.findViewById(R.id.rb_tray)).performClick();
        tap(form, "cmd://imagechoose/");
        Intent i = shadowOf(form).getNextStartedActivity();
        assertEquals(ImageUploadActivity.class.getName(), i.getComponent().getClassName());
        act = Robolectric.buildActivity(ImageUploadActivity.class, i).setup().get();
        GridView grid = (GridView) act.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());

        // the camera writes the photo where the screen asked it to
        IntentForResult cam = addTile(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(act.getPackageName() + ".fileProvider", out.getAuthority());
        // the app's provider serves external storage under "external" (res/xml/file_paths.xml)
        writePhoto(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length()))), Color.RED);
        // The camera result carries no data, since the photo is already at EXTRA_OUTPUT.
        shadowOf(act).receiveResult(cam.intent, Activity.RESULT_OK, null);

        // two from the gallery
        for (int color : new int[] {Color.GREEN, Color.BLUE}) {
            IntentForResult pick = addTile(1);
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            File f = File.createTempFile("gallery", ".jpg");
            writePhoto(new FileOutputStream(f), color);
            shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        }
        // Three photos plus the add tile.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(3, HKHDApp.img_list.size());

        // the camera photo is deleted, tile and file
        File first = new File(HKHDApp.img_list.get(0));
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_delete).performClick();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(2, HKHDApp.img_list.size());
        assertFalse(first.exists());

        // Kept before submitting, so the download below names the session the photos went to.
        String session = HKHDApp.attachSessionId;
        // After the delete, index 1 is the last of the two photos left.
        File last = new File(HKHDApp.img_list.get(1));
        tap(act, "cmd://query/");
        waitFor(() -> act.isFinishing());
        // Only the two remaining photos are uploaded.
        assertEquals(2, act.uploadCount);
        // the latest file of the attach session is the last photo
        assertEquals(last.length(), download(backend.getBaseUrl() + "attachManager.nx?sessionId=" + session).length);
        assertTrue(session.length() > 0);
    }
}
