/*
 * Shows one member's details loaded from the server and wires the dial, text-message and
 * add-friend actions onto the loaded layout. onCreate keeps the "iffriend" and "id" extras and
 * writes the layout name and data URL into the intent before super.onCreate runs.
 * afterCtViewRefresh binds click handlers only once the views have been refreshed. The add-friend
 * handler posts a new-contact request and hides its button only when that request's data has
 * loaded.
 */
package com.lorrazo.weixun.msgview.group;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtDataLoader.OnCtDataEvent;
import com.lorrazo.ba.ctact.CtUrlDataActivity;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import java.util.HashMap;
import java.util.Map;

public class ContactInfoActivity extends CtUrlDataActivity {
	private String phone_number;
	private String resid;
	private String iffriend;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		iffriend = it.getStringExtra("iffriend");
		resid = it.getStringExtra("id");
		it.putExtra("layout", "act_contact_info");
		// The URL takes the intent's id and groupId extras through ${INTENT[...]} placeholders, so
		// both come from the caller's intent even though groupId is never read in this class.
		it.putExtra("dataUrl", "${WEBURL}/ctuser.nx?action=userInfo&userId=${USERID}&resId=${INTENT[id]}&groupId=${INTENT[groupId]}");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void afterCtViewRefresh() {
		super.afterCtViewRefresh();
		final TextView phonem_tv = (TextView) CtActEnvHelper.findViewOfCtName(this, "phonem_tv");
		
		ImageView tel = (ImageView) CtActEnvHelper.findViewOfCtName(this, "tel");
		// The phone number is read when the button is tapped, not when it is bound, then trimmed;
		// an empty number makes the tap do nothing.
		if(phonem_tv!=null){
    		tel.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				phone_number = phonem_tv.getText().toString();
    				phone_number = phone_number.trim();
    				if (phone_number != null && !phone_number.equals("")) {
    					Intent myIntentDial = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ phone_number));
    					myIntentDial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					startActivity(myIntentDial);
    				}
    			}
    		});
		}
		
		ImageView imdx = (ImageView) CtActEnvHelper.findViewOfCtName(this, "message");
		if(phonem_tv!=null){
			imdx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					phone_number = phonem_tv.getText().toString();
					phone_number = phone_number.trim();
					if (phone_number != null && !phone_number.equals("")) {
						Uri smsToUri = Uri.parse("smsto:" + phone_number);
						Intent intent = new Intent(Intent.ACTION_SENDTO,smsToUri);
						// An empty "sms_body" opens the message editor with no preset text.
						intent.putExtra("sms_body", "");
						startActivity(intent);
					}
				}
			});
		}
		
		// The add-friend button is made visible only when "iffriend" parses to 0; any other number
		// leaves the visibility the layout gave it, yet the click handler is attached in both
		// cases. A non-numeric value makes parseInt throw here.
		if(iffriend != null && iffriend.length() !=0 ) {
			final TextView addfriend = (TextView) CtActEnvHelper.findViewOfCtName(this, "addfriend");
			if(Integer.parseInt(iffriend) == 0) {
				addfriend.setVisibility(View.VISIBLE);
			} 
			addfriend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final CtUrlDataLoader loader = new CtUrlDataLoader();
					loader.setCtDataEvt(new OnCtDataEvent() {
						@Override
						public void onDataLoaded(CtDataLoader dataLoader) {
							addfriend.setVisibility(View.GONE);
							UserApp.showToast("添加成功");
						}
						@Override
						public void afterFetchData() {
						}
						@Override
						public void onDataCanceled() {
						}
						@Override
						public void onDataError(String errMsg) {
						}
					});
					// The post sends the current user id, the viewed member's id as resId and
					// resType "1", with contactId null; error, cancel and after-fetch callbacks
					// are empty, so only a successful load changes the screen.
					loader.custDataUrl = UserApp.getBaServerUrl() + "ctuser.nx?action=newContacts";
					Map<String, Object> postParams = new HashMap<String,Object>();
					postParams.put("userId", UserApp.curApp().getBaUserId());
					postParams.put("resId", resid);
					postParams.put("resType", "1");
					postParams.put("contactId", null);
					loader.postParams = postParams;
					loader.init(ContactInfoActivity.this, 1);
					loader.loadData();
				}
			});
		}
	}
	
	@Override
	public void onCtUrlResult(String acid, String acName, Object result, View theView)
	{
		super.onCtUrlResult(acid, acName, result, theView);
		if (ctDataLoader.dataMap.size() == 100) {
			return;
		}
	}
}
