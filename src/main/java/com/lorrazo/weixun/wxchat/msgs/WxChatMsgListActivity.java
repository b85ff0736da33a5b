package com.lorrazo.weixun.wxchat.msgs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.weixun.wxwrite.WxWriteFragment;

/**
 * One chat (frg_wxchat_msgs): its messages in WxChatMsgListFragment above the composer
 * WxWriteFragment, opened with the chat's "chatId" (and "groupId" for a group). A message the
 * composer sent clears its input and reloads the messages; the photos it asks for come back here
 * and go on to it.
 */
public class WxChatMsgListActivity extends CtFragmentActivity {
	protected WxChatMsgListFragment frgMsgList;
	protected WxWriteFragment frgWrite;

	CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
		@Override
		public boolean doExecUrl(Activity act, View v, String url) {
			return doExecUrlEx(v, url);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Put into the intent before super.onCreate, so the layout name is already there while the
		// base activity builds the screen.
		getIntent().putExtra("layout", "frg_wxchat_msgs");
		super.onCreate(savedInstanceState);
		// Both fragments come from the layout. frgWrite is used right below, so the layout must
		// hold a WxWriteFragment.
		for (Fragment frg : getSupportFragmentManager().getFragments()) {
			if (frg instanceof WxChatMsgListFragment)
				frgMsgList = (WxChatMsgListFragment) frg;
			else if (frg instanceof WxWriteFragment)
				frgWrite = (WxWriteFragment) frg;
		}
		// URLs the composer's publish helper runs are routed to doExecUrlEx here.
		frgWrite.wxMsgPubHelper.theUrlEvt = urlEvt;
	}

	public boolean doExecUrlEx(View v, String url) {
		// Only this command is handled, and true marks it as done. Every other URL returns false.
		if (url.startsWith("cmd://doChatMsgPubbed/")) {
			frgWrite.doClearInput();
			frgMsgList.loadFirstPage(true);
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded, whatever its request code, so the composer must ignore codes
		// it did not ask for.
		frgWrite.onActivityResult(requestCode, resultCode, data);
	}
}
