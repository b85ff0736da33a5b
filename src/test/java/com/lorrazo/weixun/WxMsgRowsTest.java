/*
 * Checks how each kind of chat message row is drawn and where clicking it leads, against
 * BackendRule's backend with a login before each test. openChat opens a chat by id and waits for a
 * given number of rows. Chat 1 holds text, location, image and voice messages; chat 2 holds a
 * shared post and a shared link. Each check picks a row, looks at which sub-views are visible, and
 * inspects the intent that clickStarts returns when a click opens another screen. One test only
 * checks the set of registered row helpers, without opening any screen.
 */
package com.lorrazo.weixun;

import static com.lorrazo.weixun.WxTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.lib_loader.MsgViewLibLoader;
import com.lorrazo.weixun.chatlist.MyChatsActivity;
import com.lorrazo.weixun.chatlist.WxChatListFragment;
import com.lorrazo.weixun.msgview.WxMsgViewMainHelper;
import com.lorrazo.weixun.msgview.image.WxImageMsgViewHelper;
import com.lorrazo.weixun.msgview.image.WxPortraitMsgViewHelper;
import com.lorrazo.weixun.msgview.link.WxLinkMsgViewHelper;
import com.lorrazo.weixun.msgview.link.WxShareMsgViewHelper;
import com.lorrazo.weixun.msgview.location.WxLocationMsgViewHelper;
import com.lorrazo.weixun.msgview.text.WxTextMsgViewHelper;
import com.lorrazo.weixun.msgview.voice.WxVoiceMsgViewHelper;
import com.lorrazo.weixun.wxchat.msgs.WxChatMsgListActivity;
import com.lorrazo.weixun.wxchat.msgs.WxChatMsgListFragment;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Each kind of chat message row, drawn by the helper that MsgViewLibLoader registers. */
@RunWith(RobolectricTestRunner.class)
public class WxMsgRowsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void setUp() {
        login();
    }

    private WxChatMsgListActivity chat;
    private WxChatMsgListFragment msgs;

    /**
     * Keeps the activity and its fragment in fields for the test body; rows is how many rows to
     * wait for.
     */
    private void openChat(String id, int rows) throws Exception {
        chat = open("act://com.lorrazo.weixun.wxchat.msgs.WxChatMsgListActivity/?chatId=" + id);
        msgs = WxChatTest.frg(chat, WxChatMsgListFragment.class);
        waitForRows(msgs, rows);
    }

    @Test
    public void theAppRegistersTheRowHelpersAtStart() {
        // containsAll is used rather than equality, so extra registered helpers do not fail the
        // check.
        assertTrue(WxMsgViewMainHelper.regHelpers.containsAll(new HashSet<Class<?>>(Arrays.asList(
                WxTextMsgViewHelper.class, WxImageMsgViewHelper.class, WxLocationMsgViewHelper.class,
                WxVoiceMsgViewHelper.class, WxLinkMsgViewHelper.class, WxPortraitMsgViewHelper.class,
                WxShareMsgViewHelper.class))));
        assertNotNull(MsgViewLibLoader.class);
    }

    @Test
    public void textLocationAndImageRows() throws Exception {
        openChat("1", 5);
        // A text row shows only its text part and has a non-empty publish time.
        View text = row(msgs, 0);
        assertEquals(View.VISIBLE, text.findViewById(R.id.wxmv_text).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.wxmv_image).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.wxmv_location).getVisibility());
        assertFalse(((TextView) text.findViewById(R.id.publish_time)).getText().toString().isEmpty());
        TextView mine = (TextView) row(msgs, 1).findViewById(R.id.wxmsg_text);
        // The user's own message in row 1 contains one emoji, drawn as an ImageSpan.
        assertEquals(1, ((Spanned) mine.getText()).getSpans(0, mine.length(), ImageSpan.class).length);

        View loc = row(msgs, 2);
        assertEquals(View.GONE, loc.findViewById(R.id.wxmv_text).getVisibility());
        TextView lt = (TextView) loc.findViewById(R.id.wxmsg_loc);
        assertEquals("[位置]首都机场货运站", lt.getText().toString());
        // One ImageSpan covers the first four characters "[位置]", replacing that tag with an icon.
        assertEquals(1, ((Spanned) lt.getText()).getSpans(0, 4, ImageSpan.class).length);
        Intent map = clickStarts(chat, loc.findViewById(R.id.wxmv_location));
        assertEquals("com.lorrazo.maps.objmap.PoiMapActivity", map.getComponent().getClassName());
        // The coordinates pass through as the same strings; the map screen converts them itself,
        // as its own test shows.
        assertEquals("116.608909", map.getStringExtra("POI_X"));
        assertEquals("40.080947", map.getStringExtra("POI_Y"));
        assertEquals("首都机场货运站", map.getStringExtra("title"));

        View img = row(msgs, 3);
        assertEquals(View.VISIBLE, img.findViewById(R.id.wxmv_image).getVisibility());
        Intent viewer = clickStarts(chat, img.findViewById(R.id.wxmsg_image));
        assertEquals("com.lorrazo.img.ImageActivity", viewer.getComponent().getClassName());
        // The viewer gets the picture list in images2 and starts at position 1. The first entry's
        // URL asks for picture 4 in size type 3.
        assertEquals(1, viewer.getIntExtra("pos", 0));
        assertTrue(viewer.getStringArrayListExtra("images2").get(0).contains("action=getPic&picId=4&sizeType=3"));
    }

    @Test
    public void voiceRowDownloadsAndPlays() throws Exception {
        // Every media source reports a 3000 ms duration. The row shows that as 3", and the idle
        // below uses it to reach the end of the clip.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        openChat("1", 5);
        final View voice = row(msgs, 4);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.voice_leftplay_ly).getVisibility());
        assertEquals(View.GONE, voice.findViewById(R.id.voice_rightplay_ly).getVisibility());
        assertEquals("3\"", ((TextView) voice.findViewById(R.id.voice_lefttime)).getText().toString());
        // dian is visible before the clip has been played and is hidden once playing starts.
        assertEquals(View.VISIBLE, voice.findViewById(R.id.dian).getVisibility());

        // performClick returns true only when a click listener is attached to the view.
        assertTrue(voice.findViewById(R.id.voice_leftplay_ly).performClick());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return voice.findViewById(R.id.voice_leftplay_pb).getVisibility() == View.VISIBLE;
            }
        });
        // While the clip plays, the play icon is hidden in favour of the progress bar.
        assertEquals(View.GONE, voice.findViewById(R.id.voice_lefticon_ib).getVisibility());
        assertEquals(View.GONE, voice.findViewById(R.id.dian).getVisibility());
        // the clip ends: the icon is back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(View.VISIBLE, voice.findViewById(R.id.voice_lefticon_ib).getVisibility());
        assertEquals(View.GONE, voice.findViewById(R.id.voice_leftplay_pb).getVisibility());
    }

    @Test
    public void sharedPostRowOpensThePost() throws Exception {
        openChat("2", 2);
        // Row 0 of chat 2 shares a board post, showing its title and the start of its text.
        View share = row(msgs, 0);
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_block).getVisibility());
        assertEquals("本周深圳-洛杉矶舱位充足", ((TextView) share.findViewById(R.id.shareText)).getText().toString());
        assertEquals("CZ327 本周仍有 1200kg 余舱", ((TextView) share.findViewById(R.id.shareContext)).getText().toString());
        Intent post = clickStarts(chat, share.findViewById(R.id.share_block));
        assertEquals("com.lorrazo.weixun.wxinfo.WxMsgInfoActivity", post.getComponent().getClassName());
        // This is post 1, the same post the board test opens from its list.
        assertEquals("1", post.getStringExtra("itemId"));
    }

    @Test
    public void sharedLinkRowOpensTheWebPage() throws Exception {
        openChat("2", 2);
        Intent page = clickStarts(chat, row(msgs, 1).findViewById(R.id.share_block));
        assertEquals("com.lorrazo.common.webview.ShowWebView", page.getComponent().getClassName());
        assertEquals("http://www.example.com/news/cargo.html", page.getStringExtra("url"));
    }

    @Test
    public void chatListRowsShowGroupPortrait() throws Exception {
        MyChatsActivity chats = open("act://com.lorrazo.weixun.chatlist.MyChatsActivity/");
        WxChatListFragment list = WxChatTest.frg(chats, WxChatListFragment.class);
        waitForRows(list, 2);
        ImageView group = (ImageView) row(list, 1).findViewById(R.id.msg_item_portrait);
        // The group row's portrait was created from the group_headpic drawable resource.
        assertEquals(R.drawable.group_headpic, shadowOf(group.getDrawable()).getCreatedFromResId());
        assertEquals("货代交流群", list.theListAdapter.getItemMap(1).get("会话名称"));
    }
}
