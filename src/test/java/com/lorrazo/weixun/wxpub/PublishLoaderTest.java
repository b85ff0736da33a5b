/*
 * Tests PublishLoader together with its helpers, and tests the spinner popup on its own. Every
 * post test registers a text helper and then a file helper on a loader that runs without an async
 * task, so each doPost has finished by the time it returns. The text helper records its callbacks
 * in steps, so a test can check whether the post went out or failed and in what order. One test
 * posts, then reads the message back by the returned ID to check its text and single attachment;
 * another lets a file upload fail and checks that the error reaches both the data event and the
 * helper. The spinner test checks the text colours and the index reported on a tap.
 */
package com.lorrazo.weixun.wxpub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.ba.login.CtLoginHelperTest;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The publish helpers (PublishLoader with AttachmentDataManagerImpl) and the spinner popup. */
@RunWith(RobolectricTestRunner.class)
public class PublishLoaderTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The text part of a post, as a publish screen would add it. */
    static class TextPart extends AttachmentDataManagerImpl {
        /**
         * Null until a test sets it; while it is null or empty, checkData refuses and nothing is
         * posted.
         */
        String content;
        /**
         * Records afterPosted and onPostError calls in the order they happen.
         */
        final List<String> steps = new ArrayList<String>();

        @Override
        public void getPostData(Map<String, Object> d) {
            d.put("title", "周报");
            d.put("content", content);
            d.put("bbsType", "WXBBS");
            // The inherited session id goes into the post; the read-back test expects the uploaded
            // file attached to the message.
            d.put("attachSessionId", pubSessionGuid);
        }

        @Override
        public boolean checkData() {
            return content != null && content.length() > 0;
        }

        @Override
        public void afterPosted(Map<String, Object> d) {
            // Keeps the ID that the server returned for the new message, so the test can compare
            // it with the loader's dataMap.
            steps.add("posted " + d.get("ID"));
        }

        @Override
        public void onPostError(String errMsg) {
            steps.add("error " + errMsg);
        }
    }

    /**
     * The text helper is added before the file helper; both must be given for every post.
     */
    private PublishLoader loader(Activity act, TextPart text, AttachmentDataManagerImpl files) {
        PublishLoader pl = new PublishLoader();
        pl.init(act);
        // Runs the request on the calling thread, so results and callbacks exist as soon as doPost
        // returns.
        pl.dontUseAsyncTask = true;
        pl.custDataUrl = UserApp.getBaServerUrl() + "ctweixun.nx?action=newBbsMsg";
        pl.addPubHelper(text);
        pl.addPubHelper(files);
        return pl;
    }

    @Test
    public void postGoesOutWithItsUploadedFiles() throws Exception {
        assertEquals("OK", CtLoginHelperTest.login("test", "test123"));
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        TextPart text = new TextPart();
        AttachmentDataManagerImpl files = new AttachmentDataManagerImpl();
        File f = tmp.newFile("a.png");
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", f);
        files.filePathList.add(f.getPath());
        PublishLoader pl = loader(act, text, files);

        // nothing goes out while a part refuses its data
        pl.doPost();
        assertTrue(text.steps.isEmpty());

        text.content = "本周货量上升";
        pl.doPost();
        // The first recorded step carries the same ID the loader keeps in its dataMap.
        assertEquals("posted " + pl.dataMap.get("ID"), text.steps.get(0));

        // Reads the new message back by its ID through a separate data loader, run synchronously.
        CtUrlDataLoader view = new CtUrlDataLoader();
        view.init(act, 1);
        view.dontUseAsyncTask = true;
        view.cacheExpireTm = 0;
        view.custDataUrl = UserApp.getBaServerUrl() + "ctweixun.nx?action=msgView&itemId=" + pl.dataMap.get("ID");
        view.loadData();
        assertEquals("本周货量上升", view.dataMap.get("内容"));
        // The list under the attachment key has one entry: the single PNG added to filePathList.
        assertEquals(1, TypeUtil.convertMapWmListToList_SO(view.dataMap, null, "附件信息", "附件信息").size());
    }

    @Test
    public void aFileThatCannotBeUploadedStopsThePost() throws Exception {
        assertEquals("OK", CtLoginHelperTest.login("test", "test123"));
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        TextPart text = new TextPart();
        text.content = "有附件";
        AttachmentDataManagerImpl files = new AttachmentDataManagerImpl();
        // A path in the temp folder that was never created, so its upload fails.
        files.filePathList.add(new File(tmp.getRoot(), "missing.png").getPath());
        // A one-element array lets the anonymous event below store the error message.
        final String[] err = {null};
        PublishLoader pl = loader(act, text, files);
        pl.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            public void onDataLoaded(CtDataLoader l) { }
            public void onDataError(String msg) { err[0] = msg; }
            public void onDataCanceled() { }
            public void afterFetchData() { }
        });
        pl.doPost();
        assertEquals("上传图片操作出错", err[0]);
        // The failed upload stops the post: the text helper gets only the error, and no posted
        // step follows.
        assertEquals(Arrays.asList("error 上传图片操作出错"), text.steps);
    }

    @Test
    public void spinnerShowsItsItemsAndReportsTheTappedOne() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets the global parameter "C" before the popup is built; the colour checks below run
        // with this value in place.
        UserApp.curApp().setGParamValue("C", "国内,全选");
        SpinerPopWindow pop = new SpinerPopWindow(act);
        final int[] picked = {-1};
        pop.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
            public void onItemClick(int selIndex) {
                picked[0] = selIndex;
            }
        });
        // Four items with index 0 given as the selected one.
        pop.refreshData(Arrays.asList("国内", "国际", "全选", "确定"), 0);
        pop.showAsDropDown(act.getWindow().getDecorView());
        // Idles the main looper so the shown popup lays out its grid.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) pop.getContentView().findViewById(R.id.grid_member);
        assertEquals(4, grid.getAdapter().getCount());
        TextView in = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.textView);
        TextView out = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.textView);
        TextView ok = (TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.textView);
        // Before the tap, item 0 reads black, item 1 grey (0xff939393) and the last item red.
        assertEquals(Color.BLACK, in.getCurrentTextColor());
        assertEquals(0xff939393, out.getCurrentTextColor());
        assertEquals(Color.RED, ok.getCurrentTextColor());

        View item = grid.getAdapter().getView(1, null, grid);
        // Taps position 1 with id 1; the listener must receive index 1.
        grid.performItemClick(item, 1, 1);
        assertEquals(1, picked[0]);
        // The same row view obtained before the tap now reads black.
        assertEquals(Color.BLACK, ((TextView) item.findViewById(R.id.textView)).getCurrentTextColor());
    }
}
