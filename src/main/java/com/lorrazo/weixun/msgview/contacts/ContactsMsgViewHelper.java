/*
 * Styles one contact row from its data map: the contact type decides whether the portrait or the
 * group view is visible, and the activation flag can grey the name. When the data map is null, the
 * row is left untouched.
 */
package com.lorrazo.weixun.msgview.contacts;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.util.Map;

@SuppressLint("ResourceAsColor")
public class ContactsMsgViewHelper extends WxMsgViewHelper {
	@SuppressLint("NewApi")
	@Override
	public void loadItemView(Map<String, Object> baseData, View itemView) {
		if (baseData == null)
			return;
		ImageView item_protrait = (ImageView) CtActEnvHelper.findSubviewOfCtName(itemView, "contacts_item_portrait");
		TextView item_name = (TextView) CtActEnvHelper.findSubviewOfCtName(itemView, "contacts_item_name");
		TextView item_qz = (TextView) CtActEnvHelper.findSubviewOfCtName(itemView, "contacts_item_quanzk");
		
		String lxrLx = TypeUtil.ObjectToString(baseData.get("联系人类型"));
		// The "是否激活" flag only matters for type "1" rows, where "1" gives a black name and any
		// other value a grey one; rows of every other type always get a black name.
		String ifjh = TypeUtil.ObjectToString(baseData.get("是否激活"));
		// A contact type of "1" shows the portrait and hides the group view; every other type
		// hides the portrait and shows the group view.
		if (lxrLx.equals("1")) {
			item_protrait.setVisibility(View.VISIBLE);
			item_qz.setVisibility(View.GONE);
			if (ifjh.equals("1")) {
				item_name.setTextColor(Color.BLACK);
			} else {
				item_name.setTextColor(0xFF8C8C8C);
			}
		} else {
			item_protrait.setVisibility(View.GONE);
			item_qz.setVisibility(View.VISIBLE);
			item_name.setTextColor(Color.BLACK);
		}
	}
}
