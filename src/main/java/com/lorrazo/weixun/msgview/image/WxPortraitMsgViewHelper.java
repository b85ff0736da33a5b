/*
 * Fills the portrait in chat-list rows, but only when the host activity's class name ends with one
 * of three list names; in any other activity it does nothing. A row with a group number gets the
 * fixed group picture. Any other row loads the sender's portrait from the server by its portrait
 * id.
 */
package com.lorrazo.weixun.msgview.image;

import android.view.View;
import android.widget.ImageView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.weixun.msgview.R;
import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.util.Map;

public class WxPortraitMsgViewHelper extends WxMsgViewHelper {
	@Override
	public void loadItemView(Map<String, Object> baseData, View itemView) {
		if (baseData == null)
			return;
		if (theAct.getClass().getName().endsWith(".MyChatsActivity")
				|| theAct.getClass().getName().endsWith(".ShareChatsListActivity")
				|| theAct.getClass().getName().endsWith(".GjChatsActivity")) {
			ImageView pic = (ImageView) CtActEnvHelper.findSubviewOfCtName(itemView, "msg_item_portrait");
			if (pic != null) {
				String lx = TypeUtil.ObjectToString(baseData.get("群组编号"));
				// An empty group number or "0" both count as no group, so those rows fall through
				// to the per-user portrait.
				if(lx != null && lx.length() > 0 && !lx.equals("0")) {
					pic.setImageDrawable(theAct.getResources().getDrawable(R.drawable.group_headpic));
				} else {
					String portraitId = TypeUtil.ObjectToString(baseData.get("头像编号"));
					String wxUrl = UserApp.getBaServerUrl() + "ctuser.nx?action=getPortrait&portraitId=" + portraitId + "&sizeType=1&loadingImgRes=wx_portrait_default&cacheKey=" + portraitId;
					CtWebImageLoader.loadImageUrlToView(theAct, pic, wxUrl);
				}
			}
		}
	}
}
