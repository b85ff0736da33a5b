/*
 * Shows the picture in image-message rows and opens ImageActivity when one is tapped. Two parallel
 * lists, one of sizeType=1 URLs and one of sizeType=3 URLs, grow as rows are bound. They are
 * cleared when the activity's "chatId" extra differs from the last one seen. Each tap hands both
 * lists and the tapped picture's position to the viewer.
 */
package com.lorrazo.weixun.msgview.image;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.img.ImageActivity;
import com.lorrazo.weixun.msgview.R;
import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WxImageMsgViewHelper extends WxMsgViewHelper {

	/**
	 * list and list2 stay index-aligned: the sizeType=3 URL at each index in list2 belongs to the
	 * same attachment as the sizeType=1 URL at that index in list.
	 */
	private List<String> list = new ArrayList<String>();
	private List<String> list2 = new ArrayList<String>();
	private String chatId = "";
	
	@Override
	public void loadItemView(Map<String, Object> baseData, View itemView) {
		if (baseData == null)
			return;
		View imgv = CtActEnvHelper.findSubviewOfCtName(itemView, "wxmv_image");
		if (imgv == null)
			return;
		int tp = TypeUtil.ObjectToInt(baseData.get("内容类型"));
		// Only content type 2 rows show the image block; every other type hides it and stops.
		if (tp != 2) {
			imgv.setVisibility(View.GONE);
			return;
		}
		imgv.setVisibility(View.VISIBLE);
		ImageView pic = (ImageView) CtActEnvHelper.findSubviewOfCtName(itemView, "wxmsg_image");
		if (pic == null)
			return;
		String eventInfo = TypeUtil.ObjectToString(baseData.get("额外信息"));
		String attId = TypeUtil.getStrParValue(eventInfo, "attId");
		if(attId == null || attId.length() <= 0){
			pic.setImageResource(R.drawable.pic_ico);
			return;
		}
		String wxUrl = UserApp.getBaServerUrl() + "ctweixun.nx?action=getPic&picId=" + attId + "&sizeType=1&loadingImgRes=pic_ico";
		String bigUrl = UserApp.getBaServerUrl() + "ctweixun.nx?action=getPic&picId=" + attId + "&sizeType=3&loadingImgRes=pic_ico";
		CtWebImageLoader.loadImageUrlToView(theAct, pic, wxUrl);
		// A URL already in list is not added again, so rebinding a recycled row keeps one entry
		// per picture; entries follow the order rows were first bound.
		String isTrue = "true";
		for(int i=0;i<list.size();i++) {
			if(wxUrl.equals(list.get(i))) {
				isTrue = "flase";
			}
		}
		if(!theAct.getIntent().getStringExtra("chatId").equals(chatId)) {
			list.clear();
			list2.clear();
		}
		if(isTrue.equals("true")) {
			list.add(wxUrl);
			list2.add(bigUrl);
		}
		chatId = theAct.getIntent().getStringExtra("chatId");
		
		final String finalurl = wxUrl;
		//点击图片事件
		pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(theAct, ImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("images",(ArrayList<String>) list);
				bundle.putStringArrayList("images2",(ArrayList<String>) list2);
				bundle.putString("type", "net");
				for(int i = 0;i<list.size();i++) {
					if(finalurl.equals(list.get(i))){
						// pos is 1-based, so the first URL in list gives pos 1.
						bundle.putInt("pos", i+1);
					}
				}
				intent.putExtras(bundle);
				theAct.startActivity(intent);
			}
		});
	}
}
