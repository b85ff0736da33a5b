/*
 * Covers the chat list and one chat's messages against the backend that BackendRule sets up,
 * logging in before each test. Most tests open chat 1 through openChat, which keeps the activity
 * and its message fragment in fields. They then send something through the composer: text with an
 * emoji, a picked photo, the current location, or a held voice recording. waitForLast polls until
 * the reloaded list ends with a message of the expected content type, and the test checks that
 * message's data and row. frg is static so the other test classes can reuse it.
 */
package com.lorrazo.weixun;

import static com.lorrazo.weixun.WxTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.chatface.WxFaceFragment;
import com.lorrazo.weixun.wxwrite.WxWriteFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import com.lorrazo.weixun.chatlist.MyChatsActivity;
import com.lorrazo.weixun.chatlist.WxChatListFragment;
import com.lorrazo.weixun.wxchat.msgs.WxChatMsgListActivity;
import com.lorrazo.weixun.wxchat.msgs.WxChatMsgListFragment;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat list, one chat's messages and the composer. */
@RunWith(RobolectricTestRunner.class)
public class WxChatTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void setUp() {
        login();
    }

    /**
     * Holds the image file that the photo test hands back as the picker's result; JUnit deletes
     * the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the first attached fragment of the given class. It fails the test with the class
     * name when there is none, so callers never get null.
     */
    static <T extends Fragment> T frg(FragmentActivity a, Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (c.isInstance(f))
                return c.cast(f);
        throw new AssertionError(c.getName());
    }

    @Test
    public void chatListOpensAChatWithItsMessagesBySender() throws Exception {
        MyChatsActivity chats = open("act://com.lorrazo.weixun.chatlist.MyChatsActivity/");
        WxChatListFragment list = frg(chats, WxChatListFragment.class);
        // Row 0 sums up its chat's last message by kind, here a voice message shown as "[语音]".
        waitForRows(list, 2);
        View r = row(list, 0);
        assertEquals("[语音]", ((TextView) r.findViewById(R.id.wxmsg_text)).getText().toString());
        assertEquals("2", ((TextView) r.findViewById(R.id.jpush_msg)).getText().toString());

        Intent it = clickStarts(chats, r);
        assertEquals("1", it.getStringExtra("chatId"));
        WxChatMsgListActivity chat = start(it);
        WxChatMsgListFragment msgs = frg(chat, WxChatMsgListFragment.class);
        waitForRows(msgs, 5);
        // oldest first; the user's own message in the right bubble
        assertEquals("您好，RC2 报价已发。", ((TextView) row(msgs, 0).findViewById(R.id.wxmsg_text)).getText().toString());
        // View type 0 is the other party's bubble and type 1 the user's own, so rows 0 and 1 come
        // from different senders.
        assertEquals(0, msgs.theListAdapter.getItemViewType(0));
        assertEquals(1, msgs.theListAdapter.getItemViewType(1));
    }

    /**
     * Both fields are set by openChat and read by waitForLast and lastRow, so a test must call
     * openChat before using them.
     */
    private WxChatMsgListActivity chat;
    private WxChatMsgListFragment msgs;

    private void openChat() throws Exception {
        // Chat 1 is one-to-one (groupId 0), and its five existing messages are loaded before the
        // test acts.
        chat = open("act://com.lorrazo.weixun.wxchat.msgs.WxChatMsgListActivity/?chatId=1&groupId=0&title=张三");
        msgs = frg(chat, WxChatMsgListFragment.class);
        waitForRows(msgs, 5);
    }

    /** Waits for the reloaded chat to end with a message of the given kind, and returns it. */
    private Map<String, Object> waitForLast(final int n, final String contentType) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // n is the size the list must reach: 5 loaded messages plus the new one gives 6.
                // The content type codes used below are "1" for text, "2" for an image, "3" for a
                // location and "4" for voice.
                int c = msgs.theListAdapter.getCount();
                return c >= n && contentType.equals(msgs.theListAdapter.getItemMap(c - 1).get("内容类型"));
            }
        });
        return msgs.theListAdapter.getItemMap(msgs.theListAdapter.getCount() - 1);
    }

    private View lastRow() {
        return row(msgs, msgs.theListAdapter.getCount() - 1);
    }

    @Test
    public void textWithAnEmojiIsSentAndShownAsMine() throws Exception {
        openChat();
        EditText et = (EditText) chat.findViewById(R.id.et_content);
        et.setText("你好");
        // The cursor is placed after the two characters, so the face is inserted at the end.
        et.setSelection(2);
        // the emoji panel: its first face goes in as its code
        clickTag(chat, "cmd://showface/");
        WxFaceFragment face = frg(chat, WxFaceFragment.class);
        GridView page = firstFacePage(face);
        // Clicking position 0 of the first face page inserts that face's code "[呵呵]", which an
        // ImageSpan then draws as a picture.
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        assertEquals("你好[呵呵]", et.getText().toString());
        assertEquals(1, et.getText().getSpans(0, et.length(), ImageSpan.class).length);

        click(chat.findViewById(R.id.btn_send));
        Map<String, Object> m = waitForLast(6, "1");
        assertEquals("你好[呵呵]", m.get("内容"));
        // View type 1 shows the sent text in the user's own bubble.
        assertEquals(1, msgs.theListAdapter.getItemViewType(msgs.theListAdapter.getCount() - 1));
        TextView tv = (TextView) lastRow().findViewById(R.id.wxmsg_text);
        assertEquals(1, ((Spanned) tv.getText()).getSpans(0, tv.length(), ImageSpan.class).length);
        assertEquals("", et.getText().toString());
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        openChat();
        clickTag(chat, "cmd://sendmsg/");
        assertEquals("请输入内容", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedPhotoIsUploadedAndShown() throws Exception {
        openChat();
        clickTag(chat, "cmd://add_more/");
        clickTag(chat, "cmd://choose_pic/");
        // choose_pic starts a picker for a result, and the test answers that request directly with
        // receiveResult.
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull(req);
        File f = tmp.newFile("cargo.png");
        // A real 60 by 40 PNG is written so the upload has decodable image data.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", f);
        shadowOf(chat).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Map<String, Object> m = waitForLast(6, "2");
        assertEquals("[图片]", m.get("内容"));
        // 额外信息 starts with the uploaded attachment's numeric id as attId=digits, followed by more
        // fields after the ampersand.
        assertTrue(String.valueOf(m.get("额外信息")).matches("attId=\\d+&.*"));
        assertEquals(View.VISIBLE, lastRow().findViewById(R.id.wxmv_image).getVisibility());
    }

    @Test
    public void myPositionIsSentAsALocation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The permission is granted and the GPS provider enabled, then a fix is simulated before
        // the chat opens, so get_my_position has a position to send.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(116.6);
        l.setLatitude(40.08);
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        openChat();
        clickTag(chat, "cmd://add_more/");
        clickTag(chat, "cmd://get_my_position/");
        Map<String, Object> m = waitForLast(6, "3");
        assertTrue(String.valueOf(m.get("内容")).startsWith("[位置]"));
        // The extra info carries the simulated fix's longitude, 116.6.
        assertTrue(String.valueOf(m.get("额外信息")).contains("&lon=116.6"));
        assertEquals(View.VISIBLE, lastRow().findViewById(R.id.wxmv_location).getVisibility());
    }

    @Test
    public void heldTalkIsRecordedAndSentAsVoice() throws Exception {
        openChat();
        clickTag(chat, "cmd://say/");
        WxWriteFragment w = frg(chat, WxWriteFragment.class);
        View talk = chat.findViewById(R.id.press_talk_ly);
        // Both touch events share downTime t, and the event time of the release grows to model how
        // long the button is held.
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // the recorder of the JVM writes no sound: the recording is a file of our own
        File rec = new File(UserApp.getAppTempFilePath() + "/.record/" + w.vh.voiceName);
        FileOutputStream out = new FileOutputStream(rec);
        // "#!AMR\n" is the AMR file header, so the recording has the form of an AMR clip.
        out.write("#!AMR\n".getBytes("US-ASCII"));
        out.close();
        // The press is held for 2100 ms. 备注 then reads "2", the hold in whole seconds.
        Thread.sleep(2100);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 5, 5, 0));
        Map<String, Object> m = waitForLast(6, "4");
        assertEquals("[语音]", m.get("内容"));
        assertEquals("2", m.get("备注"));
        assertEquals(View.VISIBLE, lastRow().findViewById(R.id.voice_rightplay_ly).getVisibility());
    }

    @Test
    public void tooShortTalkIsDropped() throws Exception {
        openChat();
        clickTag(chat, "cmd://say/");
        WxWriteFragment w = frg(chat, WxWriteFragment.class);
        View talk = chat.findViewById(R.id.press_talk_ly);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The release comes 100 ms after the press. The fragment clears voiceName and sends
        // nothing, so the list is still 5 after idling.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("", w.vh.voiceName);
        idle();
        assertEquals(5, msgs.theListAdapter.getCount());
    }

    /**
     * Waits until the pager has settled on item 1 and has child views, then returns the first
     * child that is a GridView. It fails the test when there is none.
     */
    static GridView firstFacePage(WxFaceFragment face) throws Exception {
        final ViewPager pager = (ViewPager) face.getView().findViewById(R.id.pager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getCurrentItem() == 1 && pager.getChildCount() > 0;
            }
        });
        // the pages in the order the pager added them: the blank one, then the first faces
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i) instanceof GridView)
                return (GridView) pager.getChildAt(i);
        throw new AssertionError("no face page");
    }
}
