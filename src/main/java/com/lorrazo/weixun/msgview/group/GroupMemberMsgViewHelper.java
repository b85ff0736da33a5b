/*
 * Styles a group member row and makes tapping it open ContactInfoActivity for that member. The
 * activation flag sets both the name and memo colours. The click handler works only from final
 * copies of the row's values, taken when the row is bound.
 */
package com.lorrazo.weixun.msgview.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.util.Map;

@SuppressLint("ResourceAsColor")
public class GroupMemberMsgViewHelper extends WxMsgViewHelper {

	@SuppressLint("NewApi")
	@Override
	public void loadItemView(final Map<String, Object> baseData, View itemView) {
		if (baseData == null)
			return;
		ImageView item_photo = (ImageView) CtActEnvHelper
				.findSubviewOfCtName(itemView, "item_photo");
		TextView item_name = (TextView) CtActEnvHelper.findSubviewOfCtName(
				itemView, "item_name");
		TextView item_memo = (TextView) CtActEnvHelper.findSubviewOfCtName(
				itemView, "item_memo");

		
		String isJh = TypeUtil.ObjectToString(baseData.get("是否激活"));
		if(isJh.equals("1")) {
			item_name.setTextColor(Color.BLACK);
			item_memo.setTextColor(Color.BLACK);
		} else {
			item_name.setTextColor(0xFF8C8C8C);
			item_memo.setTextColor(0xFF8C8C8C);
		}

		final String iffriend = TypeUtil.ObjectToString(baseData.get("是否存在"));
		
		final String jiazhang = TypeUtil.ObjectToString(baseData.get("教师家长"));
		
		final String bbsPublishEnabled = UserApp.curApp().getGParamValue("BBS_PUBLISH_ENABLED");
		
		final String memberId = TypeUtil.ObjectToString(baseData.get("成员编号"));
		
		final String groupId = TypeUtil.ObjectToString(baseData.get("群编号"));
		
		
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping your own row does nothing; the check compares strings, so memberId must
				// match the text form of the user id exactly.
				if(memberId.equals(""+UserApp.curApp().getBaUserId())){
					return;
				}
				// With BBS_PUBLISH_ENABLED equal to "1", any member opens and "是否存在" is passed as
				// iffriend, which lets the add-friend button appear. Otherwise only rows whose
				// "教师家长" is "教职工" open. Those rows open without iffriend, so the detail screen
				// skips its add-friend block.
				if("1".equals(bbsPublishEnabled)) {
					Intent intent = new Intent(theAct,ContactInfoActivity.class);
					intent.putExtra("iffriend", iffriend);
					intent.putExtra("id", memberId);
					intent.putExtra("groupId", groupId);
					theAct.startActivity(intent);
				} else {
					if(!jiazhang.equals("教职工")){
						return;
					} else {
						Intent intent = new Intent(theAct,ContactInfoActivity.class);
						intent.putExtra("id", memberId);
						intent.putExtra("groupId", groupId);
						theAct.startActivity(intent);
					}
				}
			}
		});
	}
}
