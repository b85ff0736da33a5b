/*
 * Lets the user change the server address by choosing one from a list or typing one. The
 * chooseSvrAddr command fills the switch_ed field from a list dialog, and doSaveAddr checks that
 * field and saves its value.
 */
package com.lorrazo.hkhd_account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActivity;

public class SwitchServerAddrActivity extends CtActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout name is placed on the intent before super.onCreate runs, so it is already
		// there while the base class creates the screen.
		getIntent().putExtra("layout","act_switch_service");
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean doExecUrl(View view, String action) {
		if(action.startsWith("cmd://chooseSvrAddr/")) {
			//切换服务器地址
			switchServerAddr();
			return true;
		}
		if(action.startsWith("cmd://doSaveAddr/")) {
			//地址切换完成，保存
			String serverAddr = getViewValue("switch_ed");
			// An empty or blank entry only shows a prompt and leaves the activity open. The
			// command counts as handled either way.
			if(serverAddr==null || serverAddr.trim().length()==0)
				UserApp.showToast("请输入服务地址");
			else{
				UserApp.setServerAddr(serverAddr);
				UserApp.showToast("服务地址切换为："+serverAddr);
				finish();
			}
			return true;
		}
		return super.doExecUrl(view, action);
	}

	private void switchServerAddr() {
		// The list is each line of serverSwitchList plus a final "当前服务(url)" entry. Two configured
		// lines give three items.
		final String[] svs = (UserApp.serverSwitchList + "\n当前服务(" + UserApp.getBaServerUrl() + ")").split("\n");
		android.app.AlertDialog.Builder b=UserApp.createAlertDlgBuilder(this);
		b.setTitle("选择服务地址");
		// The item equal to the original server address is preselected. If none matches, the first
		// item is.
		int defIdx=0;
		for(int i=0;i<svs.length;i++)
			if(svs[i].equals(UserApp.getOriginalServerAddr())) {
				defIdx=i;
				break;
			}
		b.setSingleChoiceItems(svs, defIdx, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserApp.hideDialog(dialog);
				String t = svs[which];
				// Choosing the current-service entry puts the bare URL in the field rather than
				// its label. Choosing an item only fills the field, and saving waits for
				// doSaveAddr.
				if (t.startsWith("当前服务")) t = UserApp.getBaServerUrl();
				setViewValue("switch_ed", t);
			}
		});
		UserApp.showDialog(b.create());
	}
}
