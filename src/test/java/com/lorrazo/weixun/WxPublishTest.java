/*
 * Tests posting to the board through the publish screen: a post with title, text and a photo, a
 * post refused for its missing text, and a draft kept across reopening. Each test starts logged in
 * and reaches the screen by clicking the tagged publish button on the board, as openFromBoard
 * does. pickPhoto drives the photo flow: slot tap, dialog item, gallery result with a real PNG,
 * then a wait for the upload toast. The ImageView shadow lets photos chosen by file Uri decode
 * into real bitmaps, which the draft test needs in order to see a restored picture.
 */
package com.lorrazo.weixun;

import static com.lorrazo.weixun.WxTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.weixun.msgview.bbs.NoScrollGridView;
import com.lorrazo.weixun.wxbbs.msgs.WxBbsMsgListFragment;
import com.lorrazo.weixun.wxpub.WxPublishActivity;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a post from the board: title, text and photos, the draft, an empty post. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WxPublishTest.ShadowFileImageView.class)
public class WxPublishTest {
    /**
     * Robolectric's JVM graphics have no decoder behind ImageView.setImageURI for file:// pictures
     * (ImageDecoder); here such a picture is decoded as BitmapFactory decodes it.
     */
    @Implements(ImageView.class)
    public static class ShadowFileImageView extends ShadowView {
        /**
         * The ImageView this shadow stands behind, so the decoded bitmap goes onto the real view.
         */
        @RealObject
        private ImageView real;

        @Implementation
        protected void setImageURI(Uri uri) {
            // A null Uri clears the picture; otherwise the file at the Uri's path is decoded and
            // set as a bitmap.
            real.setImageBitmap(uri == null ? null : BitmapFactory.decodeFile(uri.getPath()));
        }
    }

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Holds the generated photos; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Every test here runs as the logged-in test user.
        login();
    }

    private WxPublishActivity openFromBoard() {
        // The board must be open first, because the publish screen is reached only through its
        // tagged button.
        CtFragmentActivity board = open("act://com.lorrazo.fragment.CtFragmentActivity/?layout=frg_wxbbs_msgs");
        // The button's tag is the publish URL itself; clicking it starts the screen, and that
        // intent is then built and resumed.
        return start(clickStarts(board, findByTag(board.getWindow().getDecorView(),
                "act://com.lorrazo.weixun.wxpub.WxPublishActivity/?bbsType=WXBBS&resType=7&resId=1")));
    }

    /** Picks a photo from the gallery for the first free slot. */
    private void pickPhoto(WxPublishActivity pub, int slot) throws Exception {
        // The tag's number picks the photo slot; tapping it opens a chooser dialog.
        clickTag(pub, "cmd://click_photo/?no=" + slot);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's first item must lead to the gallery, which the next line checks through the
        // ACTION_PICK intent.
        shadowOf(dlg).clickOnItem(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(pub).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, req.intent.getAction());
        // A unique file per slot, so picking several photos in one test does not overwrite an
        // earlier one.
        File f = tmp.newFile("photo" + slot + ".png");
        // A real 80x60 PNG, so BitmapFactory in the shadow decodes an actual image instead of
        // returning null.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", f);
        // Hands the picked file back as if the gallery had returned it, answering the same request
        // intent.
        shadowOf(pub).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The upload finishes off the main thread, so the looper runs until the latest toast is
        // the upload-success text.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "上传文件成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void postWithTitleTextAndPhotoIsPublishedToTheBoard() throws Exception {
        // Final so the anonymous Callable below can read it.
        final WxPublishActivity pub = openFromBoard();
        ((EditText) pub.findViewById(R.id.txtTitle)).setText("周末包机");
        ((EditText) pub.findViewById(R.id.txtContent)).setText("周六 CZ 包机余 3 吨");
        pickPhoto(pub, 1);
        // With a photo in slot 1, the next slot's view is shown for another photo.
        assertEquals(View.VISIBLE, pub.findViewById(R.id.locate_pic2).getVisibility());
        clickTag(pub, "cmd://dopub/");
        // Publishing is asynchronous; the screen finishing marks that the post went through.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pub.isFinishing();
            }
        });
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        CtFragmentActivity board = open("act://com.lorrazo.fragment.CtFragmentActivity/?layout=frg_wxbbs_msgs");
        WxBbsMsgListFragment list = WxChatTest.frg(board, WxBbsMsgListFragment.class);
        // The reopened board must load at least four rows before row 0 can be read.
        waitForRows(list, 4);
        // The new post is expected as the first row.
        View r = row(list, 0);
        assertEquals("周末包机", ((TextView) r.findViewById(R.id.wxmsg_title)).getText().toString());
        // One photo was picked, so the row's photo grid holds exactly one picture.
        assertEquals(1, ((NoScrollGridView) r.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void emptyPostIsRefused() throws Exception {
        WxPublishActivity pub = openFromBoard();
        ((EditText) pub.findViewById(R.id.txtTitle)).setText("只有标题");
        clickTag(pub, "cmd://dopub/");
        // The refusal toast is already there after clickTag, because the click idles the main
        // looper and no wait is needed.
        assertEquals("内容不可以为空", ShadowToast.getTextOfLatestToast());
        // A refused post keeps the screen open with what was typed.
        assertFalse(pub.isFinishing());
    }

    @Test
    public void draftIsKeptUntilTheUserDropsIt() throws Exception {
        WxPublishActivity pub = openFromBoard();
        ((EditText) pub.findViewById(R.id.txtTitle)).setText("草稿标题");
        ((EditText) pub.findViewById(R.id.txtContent)).setText("草稿内容");
        pickPhoto(pub, 1);
        // Closing without publishing leaves the title, text and photo behind as a draft.
        pub.finish();

        WxPublishActivity again = openFromBoard();
        assertEquals("草稿标题", ((EditText) again.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("草稿内容", ((EditText) again.findViewById(R.id.txtContent)).getText().toString());
        // A drawable here shows the draft's photo was reloaded, which relies on the shadow
        // decoding it.
        assertNotNull(((ImageView) again.findViewById(R.id.locate_pic1)).getDrawable());
        // The counter reads 9 with no photos and 8 with one, so one photo taken leaves 9 - 1 = 8.
        assertEquals("8", ((TextView) again.findViewById(R.id.tupian_sum)).getText().toString());

        // closing with the draft asks first; yes drops it
        again.onBackPressed();
        // Going back with a draft shows this confirmation dialog before the screen closes.
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper; idling runs it before the
        // checks.
        idle();
        assertTrue(again.isFinishing());
        WxPublishActivity third = openFromBoard();
        assertEquals("", ((EditText) third.findViewById(R.id.txtTitle)).getText().toString());
        // The dropped draft leaves an empty title and the counter back at 9.
        assertEquals("9", ((TextView) third.findViewById(R.id.tupian_sum)).getText().toString());
    }
}
