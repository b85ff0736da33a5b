package com.lorrazo.weixun;

import static com.lorrazo.weixun.WxTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.weixun.contacts.WxContactsListFragment;
import com.lorrazo.weixun.groupMember.WxGroupMemberListFragment;
import com.lorrazo.weixun.msgview.group.ContactInfoActivity;
import com.lorrazo.weixun.wxchat.msgs.WxChatMsgListActivity;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Contacts, a group's members and the contact card. */
@RunWith(RobolectricTestRunner.class)
public class WxContactsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void setUp() {
        login();
    }

    private static ContactInfoActivity card(Intent it) throws Exception {
        final ContactInfoActivity card = start(it);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) card.findViewById(R.id.phonem_tv)).getText().toString().matches("\\d+");
            }
        });
        return card;
    }

    private static CtFragmentActivity members(View membersButton) throws Exception {
        return start(clickStarts((android.app.Activity) membersButton.getContext(), membersButton));
    }

    @Test
    public void contactOpensItsCardToCall() throws Exception {
        CtFragmentActivity contacts = open("act://com.lorrazo.fragment.CtFragmentActivity/?layout=frg_wxlist_contacts");
        WxContactsListFragment list = WxChatTest.frg(contacts, WxContactsListFragment.class);
        waitForRows(list, 1);
        View r = row(list, 0);
        assertEquals("张三", ((TextView) r.findViewById(R.id.contacts_item_name)).getText().toString());
        assertEquals(View.VISIBLE, r.findViewById(R.id.contacts_item_portrait).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.contacts_item_quanzk).getVisibility());

        ContactInfoActivity card = card(clickStarts(contacts, r));
        assertEquals("13800000002", ((TextView) card.findViewById(R.id.phonem_tv)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.addfriend).getVisibility());
        Intent dial = clickStarts(card, card.findViewById(R.id.tel));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
    }

    @Test
    public void groupMemberWhoIsNoFriendIsAdded() throws Exception {
        UserApp.curApp().setGParamValue("BBS_PUBLISH_ENABLED", "1");
        WxChatMsgListActivity chat = open("act://com.lorrazo.weixun.wxchat.msgs.WxChatMsgListActivity/?chatId=2&groupId=1&title=货代交流群");
        View button = findByTag(chat.getWindow().getDecorView(),
                "visible_when=$[[${INTENT[groupId]}>0]]\nact://com.lorrazo.fragment.CtFragmentActivity/?layout=frg_wxlist_members&groupId=${INTENT[groupId]}");
        assertEquals(View.VISIBLE, button.getVisibility());
        CtFragmentActivity group = members(button);
        WxGroupMemberListFragment list = WxChatTest.frg(group, WxGroupMemberListFragment.class);
        waitForRows(list, 3);
        // an inactive member is grey; the user's own row opens nothing
        View lisi = row(list, 2);
        assertEquals(0xFF8C8C8C, ((TextView) lisi.findViewById(R.id.item_name)).getCurrentTextColor());
        assertNull(clickStarts(group, row(list, 0)));

        Intent it = clickStarts(group, lisi);
        assertEquals("0", it.getStringExtra("iffriend"));
        final ContactInfoActivity card = card(it);
        final View add = card.findViewById(R.id.addfriend);
        assertEquals(View.VISIBLE, add.getVisibility());
        click(add);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return add.getVisibility() == View.GONE;
            }
        });
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        CtFragmentActivity contacts = open("act://com.lorrazo.fragment.CtFragmentActivity/?layout=frg_wxlist_contacts");
        WxContactsListFragment cl = WxChatTest.frg(contacts, WxContactsListFragment.class);
        waitForRows(cl, 2);
        assertEquals("李四", cl.theListAdapter.getItemMap(1).get("联系人名称"));
    }

    @Test
    public void withoutBoardPublishingOnlyStaffOpenAndNoneIsAdded() throws Exception {
        CtFragmentActivity group = open("act://com.lorrazo.fragment.CtFragmentActivity/?layout=frg_wxlist_members&groupId=1");
        WxGroupMemberListFragment list = WxChatTest.frg(group, WxGroupMemberListFragment.class);
        waitForRows(list, 3);
        assertNull(clickStarts(group, row(list, 2)));
        Intent it = clickStarts(group, row(list, 1));
        assertEquals("20002", it.getStringExtra("id"));
        assertNull(it.getStringExtra("iffriend"));
        assertEquals(View.GONE, card(it).findViewById(R.id.addfriend).getVisibility());
    }

    @Test
    public void oneToOneChatHasNoMembersButton() throws Exception {
        WxChatMsgListActivity chat = open("act://com.lorrazo.weixun.wxchat.msgs.WxChatMsgListActivity/?chatId=1&groupId=0");
        View button = findByTag(chat.getWindow().getDecorView(),
                "visible_when=$[[${INTENT[groupId]}>0]]\nact://com.lorrazo.fragment.CtFragmentActivity/?layout=frg_wxlist_members&groupId=${INTENT[groupId]}");
        assertEquals(View.GONE, button.getVisibility());
    }
}
