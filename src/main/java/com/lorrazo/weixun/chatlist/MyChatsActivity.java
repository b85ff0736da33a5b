package com.lorrazo.weixun.chatlist;

import android.os.Bundle;

import com.lorrazo.fragment.CtFragmentActivity;

/**
 * The user's chats (frg_wxlist_chats with WxChatListFragment); a row opens that chat. Rows on
 * this screen carry the chat's portrait (WxPortraitMsgViewHelper).
 */
public class MyChatsActivity extends CtFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the extra is already on the intent while it runs.
		getIntent().putExtra("layout", "frg_wxlist_chats");
		super.onCreate(savedInstanceState);
	}
}
