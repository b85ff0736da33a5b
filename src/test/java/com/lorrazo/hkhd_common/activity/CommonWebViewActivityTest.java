package com.lorrazo.hkhd_common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.chatvoice.SoundRecorderUtils;
import com.lorrazo.hkhd_common.R;
import com.zalbefen.hkhd.backend.BackendRule;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();
    static final String PAGE = "ct/viewCtcontent.nx?ctAction=View&cvId=10000522&itemId=1";
    private CommonWebViewActivity act;
    private CommonWebViewFragment frg;
    private CommonWebViewFragment.IsqJavascriptInterface bridge;

    /** Opened as the office lists open a row: app://ba_web/?_URL=<the page, encoded>. */
    @Before
    public void open() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the app keeps its temp folder for the life of the process; each test has its own storage
        UserApp.cacheFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bafiles";
        Field temp = UserApp.class.getDeclaredField("cachedAppTempFilePath");
        temp.setAccessible(true);
        temp.set(null, null);
        CommonWebViewFragmentTest.login("test", "test123");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        UserApp.gotoURL(list, "app://ba_web/?_URL=" + NetUtil.urlEncode(PAGE));
        Intent in = shadowOf(list).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), in.getComponent().getClassName());
        act = Robolectric.buildActivity(CommonWebViewActivity.class, in).setup().get();
        ShadowLooper.idleMainLooper();
        frg = (CommonWebViewFragment) act.findCtFragmentByTag("frg_webview");
        bridge = (CommonWebViewFragment.IsqJavascriptInterface) shadowOf(frg.webView).getJavascriptInterface("BaNative");
    }

    private String lastJs() {
        ShadowLooper.idleMainLooper();
        return shadowOf(frg.webView).getLastLoadedUrl();
    }

    private static void writeFile(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {1, 2, 3, 4, 5, 6});
        }
    }

    /** A picture, as the camera or the gallery gives it. */
    private static void writePicture(File f) throws Exception {
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", f);
    }

    /** The page comes from the server with the login token; the page's menu buttons call back into it. */
    @Test
    public void pageWithTokenAndItsMenu() {
        String url = lastJs();
        assertTrue(url, url.startsWith(backend.getBaseUrl() + PAGE));
        assertEquals(NetUtil.getBaLoginToken(), NetUtil.getUrlParamValue(url, "_MX"));

        bridge.ct_call_native("custom_menu", "m1", "{\"name\":\"保存\",\"key\":\"save\",\"type\":\"click\"}");
        TextView menu = act.findViewById(R.id.menu);
        assertEquals("保存", menu.getText().toString());
        menu.performClick();
        assertEquals("javascript:try{ct_on_native_callback('custom_menu_clicked','m1','save','保存','click','','');}catch(ex){}", lastJs());

        bridge.ct_call_native("custom_menu2", "m2", "{\"name\":\"更多\",\"sub_button\":[{\"name\":\"转发\",\"key\":\"fwd\"},{\"name\":\"删除\",\"key\":\"del\"}]}");
        act.findViewById(R.id.menu2).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = pop.getContentView().findViewById(R.id.listview);
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        assertFalse(pop.isShowing());
        assertEquals("javascript:try{ct_on_native_callback('custom_menu_clicked','m2','del','删除','','','');}catch(ex){}", lastJs());

        bridge.ct_call_native("operation", "1");
        assertTrue(act.isFinishing());
        assertEquals(1, UserApp.curApp().getDataUpdateCount("JOURNAL_REFRESH"));
    }

    /** A photo and a gallery picture go up to the page's attachment session; one is deleted again. */
    @Test
    public void picturesUploadedAndDeleted() throws Exception {
        bridge.ct_call_native("image_upload", "o", "S1");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        writePicture(new File(act.tempFileName));
        shadowOf(act).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(lastJs(), lastJs().contains("ct_on_native_callback('image_uploaded','o','S1'"));

        bridge.ct_call_native("image_upload", "o", "S1");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(1, gallery.intent.getIntExtra("intent_media_type", 0));
        File picked = new File(UserApp.getAppTempFilePath(), "gallery/p1.jpg");
        writePicture(picked);
        ArrayList<String> sel = new ArrayList<>();
        sel.add(picked.getAbsolutePath());
        shadowOf(act).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("intent_selected_picture", sel));
        assertEquals("2", bridge.ct_call_native("image_count", "o"));
        assertTrue(lastJs().contains("image_uploaded"));
        String name = new File(act.tempFileName).getName();
        assertTrue(bridge.ct_call_native("image_list", "o").contains(name));
        bridge.ct_call_native("image_delete", "o", "S1", "", name);
        assertTrue(lastJs(), lastJs().contains("ct_on_native_callback('image_deleted','o','S1'"));
        assertEquals("1", bridge.ct_call_native("image_count", "o"));
    }

    /** A recording goes up to the page's session, is played back from the server, and deleted. */
    @Test
    public void voiceRecordedPlayedAndDeleted() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        bridge.ct_call_native("voice_record_start", "v", "S2");
        assertTrue(lastJs(), lastJs().contains("'voice_record_start','2'"));
        Field rec = SoundRecorderUtils.class.getDeclaredField("mediaRecorder");
        rec.setAccessible(true);
        File recorded = new File(shadowOf((MediaRecorder) rec.get(null)).getOutputPath());
        writeFile(recorded);             // what the microphone would have written
        Thread.sleep(2000);              // shorter recordings are dropped
        bridge.ct_call_native("voice_record_stop", "v", "S2");
        assertTrue(lastJs(), lastJs().contains("'voice_record_stop','0',2,'" + recorded.getName() + "'"));

        bridge.ct_call_native("voice_play_start", "v", "S2", recorded.getName(), "played.amr", "");
        File played = new File(UserApp.getAppTempFilePath() + "/.record/played.amr");
        for (int i = 0; i < 200 && !played.exists(); i++) Thread.sleep(20);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(recorded.length(), played.length());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        bridge.ct_call_native("voice_delete", "v", "S2");
        assertTrue(lastJs(), lastJs().contains("'voice_delete','-1'"));
    }

    /** The page's resource picker answer goes back to the page with the call's own parameters. */
    @Test
    public void resourcePickGoesBackToThePage() {
        bridge.ct_call_native("res_select", "{}", "1", "区域", "", "single", "", "", "g1", "区域ID");
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ChooseResourceActivity.class.getName(), pick.intent.getComponent().getClassName());
        Map<String, Object> map = TypeUtil.jsonStrToMap(pick.intent.getStringExtra("map"));
        assertEquals("1", map.get("ResTypeID"));
        assertEquals("single", map.get("mode"));
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra("RESIDS", "3").putExtra("RESNAMES", "广州").putExtra("RESULT_LIST", new ArrayList<Map<String, Object>>()));
        assertEquals("javascript:try{ct_on_native_callback('res_selected','1','3','广州','','single','','','g1','区域ID');}catch(ex){}", lastJs());
    }

    /** Calls a page may make with wrong or hostile arguments do no harm and break no callback. */
    @Test
    public void bridgeCallsWithBadArguments() {
        String before = lastJs();
        bridge.ct_call_native("custom_menu", "m1", "not json");
        TextView menu = act.findViewById(R.id.menu);
        assertEquals("", menu.getText().toString());
        assertFalse(menu.hasOnClickListeners());
        bridge.ct_call_native("image_delete", "o", "S1", "", "nothing.jpg");
        bridge.ct_call_native("no_such_command", "o");
        assertEquals(before, lastJs());

        bridge.ct_call_native("custom_menu", "m1'", "{\"name\":\"x');alert(1);//\",\"key\":\"<k>\"}");
        menu.performClick();
        assertEquals("javascript:try{ct_on_native_callback('custom_menu_clicked','m1\\u0027','\\u003ck\\u003e',"
                + "'x\\u0027);alert(1);//','','','');}catch(ex){}", lastJs());
        assertFalse(act.isFinishing());
    }
}
