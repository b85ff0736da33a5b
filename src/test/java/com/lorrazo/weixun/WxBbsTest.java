/*
 * Exercises the bulletin board against the backend that BackendRule sets up, logging in before
 * each test. One test walks from the board list into a post's detail screen and its replies. The
 * others open a post directly by URL, press its praise, favourite, reply and send commands through
 * clickTag, and poll until the saved change shows in the view. Opening, row lookup, clicking and
 * waiting come from WxTestSupport; text and openPost are local helpers.
 */
package com.lorrazo.weixun;

import static com.lorrazo.weixun.WxTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.weixun.msgview.bbs.NoScrollGridView;
import com.lorrazo.weixun.reply.msgs.WxReplyListFragment;
import com.lorrazo.weixun.wxbbs.msgs.WxBbsMsgListFragment;
import com.lorrazo.weixun.wxinfo.WxMsgInfoActivity;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bulletin board list and a post's detail: praise, favourite and replies. */
@RunWith(RobolectricTestRunner.class)
public class WxBbsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void setUp() {
        login();
    }

    /**
     * Reads the text of a TextView under a row or any other root view; the overload further down
     * does the same for an activity.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void boardListsPostsAndOpensOne() throws Exception {
        // The board is a generic fragment activity, and its layout parameter selects the board
        // list fragment.
        CtFragmentActivity board = open("act://com.lorrazo.fragment.CtFragmentActivity/?layout=frg_wxbbs_msgs");
        WxBbsMsgListFragment list = WxChatTest.frg(board, WxBbsMsgListFragment.class);
        // Rows load asynchronously, so the test waits for them first. The count stays at 3 only if
        // replies are kept out of the list.
        waitForRows(list, 3);
        assertEquals(3, list.theListAdapter.getCount());
        // newest first; the reply to post 1 is not a post of the board
        View r1 = row(list, 2);
        assertEquals("本周深圳-洛杉矶舱位充足", text(r1, R.id.wxmsg_title));
        assertTrue(text(r1, R.id.wxmsg_text).startsWith("本周深圳-洛杉矶舱位充足CZ327"));
        NoScrollGridView grid = (NoScrollGridView) r1.findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // The post in row 1 has no pictures and no shared link, so both of those blocks are
        // hidden.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.gridview).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.share_block).getVisibility());
        // a shared link opens in the web page screen
        Intent page = clickStarts(board, row(list, 0).findViewById(R.id.share_block));
        assertEquals("com.lorrazo.common.webview.ShowWebView", page.getComponent().getClassName());
        assertEquals("http://www.example.com/news/cargo.html", page.getStringExtra("url"));

        // Clicking the row itself starts the detail screen and passes the post's id as itemId.
        Intent it = clickStarts(board, r1);
        assertEquals("1", it.getStringExtra("itemId"));
        final WxMsgInfoActivity info = start(it);
        final WxReplyListFragment replies = (WxReplyListFragment) info.findCtListFragmentById(R.id.frg_wxreplylist);
        waitForRows(replies, 1);
        // The praise block becomes visible only once the detail has loaded, so this wait guards
        // the reads that follow.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return info.findViewById(R.id.zan_ly) != null && info.findViewById(R.id.zan_ly).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("本周深圳-洛杉矶舱位充足", text(info, R.id.inf_itemTitle));
        assertEquals("CZ327 本周仍有 1200kg 余舱，欢迎询价。", text(info, R.id.inf_itemContent));
        // This text tracks the number of replies. It is 1 here for the single reply, and in the
        // reply test it moves to 1 after a reply is sent.
        assertEquals("1", text(info, R.id.inf_item_message));
        assertEquals("李四", text(info, R.id.zan_gv).trim());
        assertEquals(2, ((NoScrollGridView) info.findViewById(R.id.infogridview)).getAdapter().getCount());
        View reply = row(replies, 0);
        assertEquals("请问 6 月 5 日还有舱位吗？", text(reply, R.id.wxmsg_text));
        // the user's own reply is not answered
        click(reply);
        assertEquals("自己不能回复自己评论！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, info.findViewById(R.id.banjiquan_shuru).getVisibility());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens a post straight by URL and returns once inf_item_message has non-empty text, which the
     * tests take as the post being loaded.
     */
    private WxMsgInfoActivity openPost(String id) throws Exception {
        final WxMsgInfoActivity info = open("act://com.lorrazo.weixun.wxinfo.WxMsgInfoActivity/?itemId=" + id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View m = info.findViewById(R.id.inf_item_message);
                return m != null && ((TextView) m).length() > 0;
            }
        });
        return info;
    }

    @Test
    public void praiseIsSavedAndShown() throws Exception {
        final WxMsgInfoActivity info = openPost("3");
        // Post 3 starts with no praise, so the praise block is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.zan_ly).getVisibility());
        // The favourite is pressed first so the check below can show that it adds no name to the
        // praise list.
        clickTag(info, "cmd://wx_hit_fav/");
        clickTag(info, "cmd://wx_hit_praise/");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return info.findViewById(R.id.zan_ly).getVisibility() == View.VISIBLE;
            }
        });
        // the favourite is no praise
        assertEquals("测试用户", text(info, R.id.zan_gv).trim());
    }

    @Test
    public void replyIsSavedAndShown() throws Exception {
        final WxMsgInfoActivity info = openPost("3");
        final WxReplyListFragment replies = (WxReplyListFragment) info.findCtListFragmentById(R.id.frg_wxreplylist);
        assertEquals(View.GONE, info.findViewById(R.id.banjiquan_shuru).getVisibility());
        // wx_reply shows the input bar with its hint, and sendmsg sends whatever text is in it.
        clickTag(info, "cmd://wx_reply/");
        assertEquals(View.VISIBLE, info.findViewById(R.id.banjiquan_shuru).getVisibility());
        EditText et = (EditText) info.findViewById(R.id.et_content);
        assertEquals("评论", et.getHint().toString());
        et.setText("收到，谢谢[good]");
        clickTag(info, "cmd://sendmsg/");
        // After sending, both the reply list and the count text reload, so each is polled
        // separately.
        waitForRows(replies, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(text(info, R.id.inf_item_message));
            }
        });
        assertEquals("收到，谢谢[good]", text(row(replies, 0), R.id.wxmsg_text));
        assertEquals(View.GONE, info.findViewById(R.id.banjiquan_shuru).getVisibility());
        // A sent reply hides the input bar and clears the field for the next reply.
        assertEquals("", et.getText().toString());

        // an empty reply is not sent
        clickTag(info, "cmd://wx_reply/");
        // Text made only of spaces is treated as empty and refused with a toast.
        et.setText("  ");
        clickTag(info, "cmd://sendmsg/");
        assertEquals("请输入内容", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
