/*
 * Robolectric tests of the media picker activity, run against a fake media store registered before
 * each test. addMedia writes a real JPEG file and puts its row into that store. Each test then
 * builds the activity and drives its grid, folder popup and done button. The first test opens the
 * picker from a web page's native bridge call and hands the picked paths back to that page. The
 * second checks the pick limit, taking a pick back out, and the video mode. AsyncTasks run inline,
 * so loading started by the activity is finished by the time setup() returns.
 */
package com.lorrazo.app_common.selectlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrazo.app_common.R;
import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.hkhd_common.activity.CommonWebViewActivity;
import com.lorrazo.hkhd_common.activity.CommonWebViewFragment;
import com.lorrazo.hkhd_common.activity.CommonWebViewFragmentTest;
import com.zalbefen.hkhd.backend.BackendRule;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectMediaActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** The device's media store: rows put in per table, read back newest first by date_modified. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows are kept per content Uri, and each insert only appends to its list. Nothing is ever
         * replaced or removed, which is why delete and update both report 0 rows.
         */
        final Map<Uri, List<ContentValues>> tables = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            tables.computeIfAbsent(uri, u -> new ArrayList<>()).add(values);
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The stored list is copied so that sorting does not reorder it, and a table with no
            // inserts gives an empty cursor. Selection, args and sortOrder are ignored.
            List<ContentValues> rows = new ArrayList<>(tables.getOrDefault(uri, new ArrayList<>()));
            // Rows always come back newest first. With a=100, b=300 and c=200 the order is b, c,
            // a. A row without DATE_MODIFIED would fail on unboxing null; every row from addMedia
            // has one.
            rows.sort((a, b) -> Long.compare(b.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED),
                    a.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED)));
            MatrixCursor c = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                // A column the row lacks comes back as null. The projection must be non-null,
                // since its length sizes each row.
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                c.addRow(values);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Every file that addMedia writes goes under this directory. It is read once per test
     * instance.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void mediaStore() throws Exception {
        // Any AsyncTask runs at once on the calling thread, so the tests need no background waits.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the app keeps its temp folder for the life of the process; each test has its own storage
        UserApp.cacheFilePath = storage.getAbsolutePath() + "/bafiles";
        // The cached temp path is cleared by reflection so that it is worked out again from the
        // cacheFilePath set above, rather than kept from an earlier test.
        Field temp = UserApp.class.getDeclaredField("cachedAppTempFilePath");
        temp.setAccessible(true);
        temp.set(null, null);
        MediaProvider provider = new MediaProvider();
        provider.onCreate();
        // Registered under MediaStore.AUTHORITY, so resolver queries for the image and video
        // tables reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
    }

    /** A media file on the device and its media store row. */
    private String addMedia(Uri table, String path, long modified) throws Exception {
        // The path is relative to storage, and its parent folder (such as Camera or Shots) is what
        // the picker groups by.
        File f = new File(storage, path);
        f.getParentFile().mkdirs();
        // A real 64×48 JPEG is written, so the file exists on disk and decodes.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        // The id equals the modified time, so ids stay unique only while a test gives each row in
        // a table its own time.
        row.put(MediaStore.MediaColumns._ID, modified);
        row.put(MediaStore.MediaColumns.TITLE, f.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // The insert goes through the resolver, so it lands in the registered provider under the
        // table's Uri.
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
        return f.getAbsolutePath();
    }

    /**
     * A fresh view for position i comes from the adapter with no convert view, so any cell can be
     * reached without the grid laying out its children.
     */
    private static View cell(GridView grid, int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    /** The folder popup's rows, after a tap on the folder button. */
    private static ListView openFolders(SelectMediaActivity act) {
        // The folder button opens the popup. The newest popup the shadow application knows of is
        // taken, and it must be showing.
        act.findViewById(R.id.btn_select).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView().findViewById(R.id.lv_dir);
    }

    /** A web page's "local picture": two pictures of one folder are picked and go up to the page's session. */
    @Test
    public void picturesPickedForTheWebPage() throws Exception {
        // The order by time is b (300), c (200), a (100). Camera holds a and b, and Shots holds c.
        String a = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/a.jpg", 100);
        String b = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/b.jpg", 300);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Shots/c.jpg", 200);

        CommonWebViewFragmentTest.login("test", "test123");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // The web page is opened from a plain host activity, and the intent that gotoURL started
        // is used to build the web activity.
        UserApp.gotoURL(list, "app://ba_web/?_URL=" + NetUtil.urlEncode("ct/viewCtcontent.nx?ctAction=View&cvId=10000522&itemId=1"));
        CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The main looper is idled so the page and its fragment finish loading before the bridge
        // is fetched.
        ShadowLooper.idleMainLooper();
        CommonWebViewFragment frg = (CommonWebViewFragment) web.findCtFragmentByTag("frg_webview");
        CommonWebViewFragment.IsqJavascriptInterface bridge = (CommonWebViewFragment.IsqJavascriptInterface)
                shadowOf(frg.webView).getJavascriptInterface("BaNative");
        // The upload call shows a choice dialog; its second item starts the picker for a result,
        // and that request is captured.
        bridge.ct_call_native("image_upload", "o", "S1");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(web).getNextStartedActivityForResult();

        // The picker is built from the captured intent, so it gets the same extras the web page
        // sent.
        SelectMediaActivity act = Robolectric.buildActivity(SelectMediaActivity.class, gallery.intent).setup().get();
        GridView grid = act.findViewById(R.id.gridview);
        // Before any folder is chosen, the grid shows all three pictures.
        assertEquals(3, grid.getAdapter().getCount());
        ListView folders = openFolders(act);
        assertEquals(3, folders.getAdapter().getCount());     // all pictures, Camera, Shots
        View camera = folders.getAdapter().getView(1, null, folders);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.tv_dir_name)).getText().toString());
        // The Camera folder's count label reflects its two pictures.
        assertEquals("2张", ((TextView) camera.findViewById(R.id.tv_dir_count)).getText().toString());
        // Picking the Camera row renames the folder button and narrows the grid to that folder's
        // two pictures.
        folders.performItemClick(camera, 1, 1);
        assertEquals("Camera", ((Button) act.findViewById(R.id.btn_select)).getText().toString());
        assertEquals(2, grid.getAdapter().getCount());

        cell(grid, 0).findViewById(R.id.check).performClick();   // b, the newer one
        cell(grid, 1).findViewById(R.id.check).performClick();
        Button ok = act.findViewById(R.id.btn_ok);
        // The counter shows the number picked over the limit of 9.
        assertEquals("完成( 2/9)", ok.getText().toString());
        ok.performClick();
        assertTrue(act.isFinishing());
        Intent result = shadowOf(act).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The paths come back in the order they were tapped, b then a.
        assertEquals(List.of(b, a), result.getSerializableExtra(SelectMediaActivity.INTENT_SELECTED_PICTURE));

        // The result is fed back under the original request intent, after which the bridge reports
        // two images for the page.
        shadowOf(web).receiveResult(gallery.intent, Activity.RESULT_OK, result);
        assertEquals("2", bridge.ct_call_native("image_count", "o"));
    }

    /** At most the allowed count is picked; a second tap takes a picture out; videos list as videos. */
    @Test
    public void pickLimitAndVideos() throws Exception {
        // Ten pictures are added with times 1 to 10, so grid position 0 is p10 and position 9 is
        // p1.
        for (int i = 1; i <= 10; i++)
            addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/p" + i + ".jpg", i);
        SelectMediaActivity act = Robolectric.buildActivity(SelectMediaActivity.class,
                new Intent().putExtra(SelectMediaActivity.INTENT_MEDIA_TYPE, 1)).setup().get();
        GridView grid = act.findViewById(R.id.gridview);
        for (int i = 0; i < 10; i++) cell(grid, i).findViewById(R.id.check).performClick();
        // Nine taps are taken; the tenth is refused with the limit toast and leaves p1 unchecked.
        assertEquals("最多只能选9张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(cell(grid, 9).findViewById(R.id.check).isSelected());
        View first = cell(grid, 0).findViewById(R.id.check);
        assertTrue(first.isSelected());
        // A second tap on a picked cell takes it out, bringing the counter from 9 to 8.
        first.performClick();
        assertFalse(first.isSelected());
        assertEquals("完成( 8/9)", ((Button) act.findViewById(R.id.btn_ok)).getText().toString());

        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/v1.mp4", 1);
        // Media type 2 lists the video table, which holds just the one row added here.
        SelectMediaActivity videos = Robolectric.buildActivity(SelectMediaActivity.class,
                new Intent().putExtra(SelectMediaActivity.INTENT_MEDIA_TYPE, 2)).setup().get();
        assertEquals("视频", ((TextView) videos.findViewById(R.id.middle_title)).getText().toString());
        GridView vgrid = videos.findViewById(R.id.gridview);
        assertEquals(1, vgrid.getAdapter().getCount());
        // Video cells show the video sign.
        assertEquals(View.VISIBLE, cell(vgrid, 0).findViewById(R.id.iv_video_sign).getVisibility());
        ListView folders = openFolders(videos);
        // The first folder row is the "all videos" entry rather than the pictures one.
        assertEquals("所有视频", ((TextView) folders.getAdapter().getView(0, null, folders)
                .findViewById(R.id.tv_dir_name)).getText().toString());
        // The window is dimmed to 0.3 while the popup shows, and a second tap on the folder button
        // restores it to 1.
        assertEquals(0.3f, videos.getWindow().getAttributes().alpha, 0.001f);
        videos.findViewById(R.id.btn_select).performClick();
        assertEquals(1f, videos.getWindow().getAttributes().alpha, 0.001f);
    }
}
