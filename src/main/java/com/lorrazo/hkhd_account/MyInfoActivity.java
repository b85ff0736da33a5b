/*
 * Shows the signed-in user's profile (name, sex, ID number, phone) and lets the user edit and save
 * it. The fields stay read-only until ll_modify swaps ll_01 for ll_02 and makes them focusable;
 * ll_delete switches back and reloads the sex field from stored user properties. On each resume,
 * loadData fetches the profile from loader 113180, but only when the global MYINFO_UPDATE stamp
 * has changed since its last fetch; it copies the result into UserApp's user properties and saves
 * them. update() checks the ID number with isId, posts the edits to loader 113580 and, on the
 * success message, sets a new stamp, so the next resume fetches again.
 */
package com.lorrazo.hkhd_account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.account.more.CommonMoreActivity;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyInfoActivity extends  CommonMoreActivity {

    private EditText  et_sex,et_idnumber;
    private EditText et_name;
    private EditText  et_phone;
    private LinearLayout   ll_delete,ll_save,ll_modify;
    private LinearLayout  ll_01,ll_02;

    private TextView tv_jrlist;

    private CvDataLoader theHelper;
    /**
     * These ids are passed to CvDataLoader.init: the first for reading the profile, the second for
     * saving it.
     */
    private int loadCvId = 113180;
    private int updateCvId = 113580;
    /**
     * Holds the MYINFO_UPDATE value used by the last loadData, so an unchanged stamp can skip the
     * fetch.
     */
    private String update;
    private CvDataLoader updateHelper;

    private List<Map<String, Object>> jrLists = new ArrayList<Map<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		 setContentView(R.layout.act_myinfo);
        initControls();
        // Builds the tagged UI; links tapped in it reach doExecUrlEx through urlEvt.
        CtActEnvHelper.createCtTagUI(this, null, urlEvt);

        // only the property keys are logged, not the personal values
        Log.i("getUserProps()",UserApp.curApp().getUserProps().keySet().toString());


    }

    /**
     * Created only on the first portrait command; activity results are forwarded to it once it
     * exists.
     */
    private PortraitUpdateHelper portraitHelper=null;
	CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent()
	{
        public boolean doExecUrl(Activity controller, View theView, String theUrl)
        {
            return doExecUrlEx(theView, theUrl);
        }
    };
    @SuppressLint("NewApi")
	public boolean doExecUrlEx(View theView,String theUrl)
    {
    	// Returns true only for the two command prefixes below; any other URL returns false.
    	if (theUrl.startsWith("cmd://doChangePortrait/"))
    	{
			if (portraitHelper==null)
				portraitHelper = new PortraitUpdateHelper(this,ctDataLoader);
			portraitHelper.showSelectDialog();
    		return true;
    	} else if (theUrl.startsWith("cmd://show_jrlist/"))
		{
			getJrLists();
			return true;
		}
    	return false;
    }

    private void getJrLists()
	{
		CtUrlDataLoader loader = new CtUrlDataLoader();
		loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
			public void onDataLoaded(CtDataLoader loader) {
				// The list is replaced only when the response has colNameList and the conversion
				// yields a list; an empty map is then appended after the rows.
				if (loader.dataMap.containsKey("colNameList"))
				{
					List<Map<String, Object>> newList = TypeUtil.convertMapWmListToList_SO(loader.dataMap, null, "itemList", "colNameList");
					if (newList != null)
					{
						jrLists.clear();
						jrLists.addAll(newList);
						jrLists.add(new HashMap<String, Object>());
					}
				}
			}

			public void onDataError(String err) {
				UserApp.showMessage(MyInfoActivity.this, "错误", err);
			}

			public void onDataCanceled() {
				UserApp.showToast("获取数据操作中止");
			}

			public void afterFetchData() {
			}
		});
		loader.showProgress = true;
		loader.custDataUrl = UserApp.getBaServerUrl()+"ct/cvt.nx?isWM=1&cvtId=111690";
		loader.cacheExpireTm = 0;
		loader.init(this, 1);
		loader.loadData();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Passes jrId 0 and type 1, and only type 1 copies the loaded fields into user properties.
		loadData(0, 1);
	}

	protected void initControls()
    {
        et_sex = (EditText) this.findViewById(R.id.et_sex);
        et_idnumber = (EditText) this.findViewById(R.id.et_idnumber);
        et_name = (EditText)this. findViewById(R.id.et_name);
        et_phone = (EditText) this.findViewById(R.id.et_phone);
        // The fields start read-only and become editable only after ll_modify is tapped.
        et_idnumber.setFocusable(false);
        et_idnumber.setFocusableInTouchMode(false);
        et_name.setFocusable(false);
        et_name.setFocusableInTouchMode(false);
        et_phone.setFocusable(false);
        et_phone.setFocusableInTouchMode(false);
        et_idnumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        et_idnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isId(et_idnumber.getText().toString());
            }
        });

        ll_01 = (LinearLayout) this.findViewById(R.id.ll_01);
        ll_02 = (LinearLayout) this.findViewById(R.id.ll_02);

        ll_modify = (LinearLayout) this.findViewById(R.id.ll_modify);
        ll_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters edit mode: hides the view panel and the modify button, shows the
                // save/cancel panel and makes the fields focusable.
                ll_modify.setVisibility(View.GONE);
                ll_01.setVisibility(View.GONE);
                ll_02.setVisibility(View.VISIBLE);
                et_idnumber.setFocusable(true);
                et_idnumber.setFocusableInTouchMode(true);
                et_name.setFocusable(true);
                et_name.setFocusableInTouchMode(true);
                et_phone.setFocusable(true);
                et_phone.setFocusableInTouchMode(true);
            }
        });

        ll_save = (LinearLayout) this.findViewById(R.id.ll_save);
        ll_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();

            }
        });

        ll_delete = (LinearLayout) this.findViewById(R.id.ll_delete);
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns to view mode, rebuilds the tagged UI and resets the sex field
                // from the stored user properties.
                ll_modify.setVisibility(View.VISIBLE);
                ll_01.setVisibility(View.VISIBLE);
                ll_02.setVisibility(View.GONE);
                CtActEnvHelper.createCtTagUI(MyInfoActivity.this, null, urlEvt);
                loadUserSex();
                et_idnumber.setFocusable(false);
                et_idnumber.setFocusableInTouchMode(false);
                et_name.setFocusable(false);
                et_name.setFocusableInTouchMode(false);
                et_phone.setFocusable(false);
                et_phone.setFocusableInTouchMode(false);
            }
        });

		tv_jrlist = (TextView)findViewById(R.id.tv_jrlist);
        tv_jrlist.setText(UserApp.curApp().getUserRealName());
        loadUserSex();
    }

    /**
     * The first 17 entries weight the first 17 digits; the check character is idsjy[sum % 11].
     */
    private int[] ids = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1 };
    private String[] idsjy = { "1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2" };


    /**
     * Only 18-character IDs pass. For example, weighted sum 223 gives 223 % 11 = 3, so the last
     * character must be "9". A non-digit in the first 17 places makes it return false, and
     * a lowercase "x" does not match "X".
     */
    public boolean isId(String idcard){
        if(idcard == null||"".equals(idcard.trim())){//输入为null或者"",返回false
            return false;
        }

        if(idcard.length() == 18){
            int s = 0;
            // Index 17 holds the check character, so it is not added to the sum and is only
            // compared afterwards.
            for(int i = 0;i < idcard.length();i++){
                String idcard2 = idcard.substring(i, i+1);
                if(i!=17){
                    if(!Character.isDigit(idcard2.charAt(0))){
                        return false;
                    }
                    int q = Integer.parseInt(idcard2)*ids[i];
                    s = s + q;
                }
            }
            // p is always 0 to 10, which fits the 11 entries of idsjy.
            int p = s%11;
            String str2 = idcard.substring(17, 18);
            if(idsjy[p].equals(str2)){
                return true;
            }
            return false;
        }
        return false;
    }

    private void loadUserSex()
	{
		// "1" shows the female label; anything else, including a missing value read as "", shows
		// the male label.
		String us=TypeUtil.ObjToStrNotNull( UserApp.curApp().getUserProps().get("USERSEX"));
		et_sex.setText(us.equals("1")?"女":"男");
	}
    private void loadData(int id,int type)
	{
		// On the first call the stamp is set to the current time and the fetch runs. On later
		// calls the method returns early while the stamp still equals update, so resuming again
		// does not refetch until update() saves successfully.
		if (UserApp.curApp().getGParamValue("MYINFO_UPDATE") == null)
			UserApp.curApp().setGParamValue("MYINFO_UPDATE", System.currentTimeMillis());
		else
			if (update != null && update.equals(UserApp.curApp().getGParamValue("MYINFO_UPDATE")))
				return;
		update = UserApp.curApp().getGParamValue("MYINFO_UPDATE");
		if (theHelper == null)
		{
			theHelper = new CvDataLoader();
			theHelper.init(this, loadCvId);
			theHelper.showProgress = true;
		}

		// For example, stamp "1000" and id 0 give "addparam=update:1000&addparam_jrId=0".
		theHelper.extraParams = "addparam=update:"+update+"&addparam_jrId="+id;
		theHelper.cacheExpireTm = 0;//过期时间为0，没有缓存
		theHelper.showProgress = true;
		//加载数据时候提示请耐心等待
		theHelper.loadingMessage = "加载需要时间，请耐心等待";
		CtDataLoader.OnCtDataEvent ctDataEvt = new CtDataLoader.OnCtDataEvent()
		{
			public void onDataLoaded(CtDataLoader loader)
			{
				// Results are read from theHelper rather than from the loader argument; a null map
				// is ignored.
				if(theHelper.getCurrentDataMap() != null){
					Map<String,Object> map = theHelper.getCurrentDataMap();
					if(type == 1){
						Map<String, Object> userProps = UserApp.curApp().getUserProps();
						// JRID is stored as an int; update() later posts it back as a string.
						userProps.put("JRID",TypeUtil.ObjectToInt(map.get("JRID")));
						userProps.put("REALNAME",TypeUtil.ObjectToString(map.get("REALNAME")));
						userProps.put("USERIDCARDNO",TypeUtil.ObjToStrNotNull(map.get("USERIDCARDNO")));
						userProps.put("USERSEX",TypeUtil.ObjToStrNotNull(map.get("USERSEX")));
						userProps.put("USERPHONE",TypeUtil.ObjToStrNotNull(map.get("USERPHONE")));
						userProps.put("USERAGE",TypeUtil.ObjToStrNotNull(map.get("USERAGE")));
						userProps.put("HEAKTHINDEX",TypeUtil.ObjToStrNotNull(map.get("HEAKTHINDEX")));
						userProps.put("HEALTH",TypeUtil.ObjToStrNotNull(map.get("HEALTH")));
						UserApp.curApp().saveUserInfo();
						// Rebuilds the tagged UI after the properties change, then resets the sex
						// field from USERSEX.
						CtActEnvHelper.createCtTagUI(MyInfoActivity.this, null, urlEvt);
						loadUserSex();
					}
				}
			}

			public void onDataError(String err)
			{
				UserApp.showToast(MyInfoActivity.this,err);
			}

			public void onDataCanceled() {
				UserApp.showToast(MyInfoActivity.this,"操作中止");
			}

			public void afterFetchData() {
			}
		};
		theHelper.setCtDataEvt(ctDataEvt);
		theHelper.loadData(0);

	}

	private void update()
	{
		if (updateHelper == null)
		{
			updateHelper = new CvDataLoader();
			updateHelper.init(this, updateCvId);
			updateHelper.showProgress = true;
		}
		// Values are read by view name; age comes from "et_age", which initControls does not look
		// up.
		final String u_name = CtActEnvHelper.getCtViewValue(this, "et_name");
		final String sex = CtActEnvHelper.getCtViewValue(this,"et_sex");
		final String age = CtActEnvHelper.getCtViewValue(this,"et_age");
		final String id = CtActEnvHelper.getCtViewValue(this,"et_idnumber");
		final String phone = CtActEnvHelper.getCtViewValue(this,"et_phone");
		// If the ID number fails isId, nothing is posted and only a toast is shown.
		boolean idResult = isId(id);
		if(idResult == true){
			Map<String,Object> postparams = new HashMap<String,Object>();
			postparams.put("u_name", u_name);
			// The female label becomes "1" and anything else "0", the same mapping that
			// loadUserSex reverses.
			postparams.put("u_sex", sex.equals("女")?"1":"0");
			postparams.put("u_idcardno",id);
			postparams.put("u_age",age);
			postparams.put("u_phone",phone);
			postparams.put("u_jrId",TypeUtil.ObjectToString(UserApp.curApp().getUserProps().get("JRID")));
			updateHelper.postParams = postparams;
			updateHelper.loadingMessage = "正在保存...";
			updateHelper.cacheExpireTm = 0;
			CtDataLoader.OnCtDataEvent ctDataEvt = new CtDataLoader.OnCtDataEvent()
			{
				public void onDataLoaded(CtDataLoader loader)
				{
					if(updateHelper.getCurrentDataMap() != null){
						Map<String,Object> map = updateHelper.getCurrentDataMap();
						// Any non-empty result text is shown as a toast, but local state changes
						// only for the exact success text below; a missing or empty result shows
						// the failure toast.
						if (map.get("userupdate_res")!=null && !map.get("userupdate_res").equals("")){
							UserApp.showToast((String)map.get("userupdate_res"));
							if("信息修改成功！".equals(map.get("userupdate_res").toString()))
							{
								// The new stamp differs from update, so the next loadData fetches
								// again instead of returning early.
								UserApp.curApp().setGParamValue("MYINFO_UPDATE", System.currentTimeMillis());
								UserApp.curApp().incDataUpdateCount("USERINFO");//更新信息成功，清除缓存数据
								// Mirrors the saved values into the user properties at once, so
								// the screen and later reads agree without a reload.
								Map<String, Object> userProps = UserApp.curApp().getUserProps();
								userProps.put("REALNAME",u_name);
								userProps.put("USERAGE",age);
								userProps.put("USERSEX",sex.equals("女")?"1":"0");
								userProps.put("USERIDCARDNO",id);
								userProps.put("USERPHONE",phone);
								UserApp.curApp().saveUserInfo();

								// Returns to view mode, as the cancel button does.
								ll_01.setVisibility(View.VISIBLE);
								ll_02.setVisibility(View.GONE);
								ll_modify.setVisibility(View.VISIBLE);
								et_idnumber.setFocusable(false);
								et_idnumber.setFocusableInTouchMode(false);
								et_name.setFocusable(false);
								et_name.setFocusableInTouchMode(false);
								et_phone.setFocusable(false);
								et_phone.setFocusableInTouchMode(false);
							}
						}
						else{
							UserApp.showToast("更新失败");
						}
					}
				}

				public void onDataError(String err)
				{
					UserApp.showToast(MyInfoActivity.this,err);
				}

				public void onDataCanceled() {
					UserApp.showToast(MyInfoActivity.this,"操作中止");
				}

				public void afterFetchData() {
				}
			};
			updateHelper.setCtDataEvt(ctDataEvt);
			updateHelper.loadData(0);
		}else{
			UserApp.showToast("请输入正确的身份证号！");
		}
	}

	@Override
	public void onCtUrlResult(String theUrl, String postUrl, Object cargo,View theView)
	{
		super.onCtUrlResult(theUrl, postUrl, cargo, theView);
		// The logout URL closes the screen after the base class has handled the result.
		if (theUrl.startsWith("app://logout/"))
		{
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// For request 1001, once the user has a phone number it is put into et_phone and btn_bind
		// is hidden.
		if (requestCode == 1001){
			String phone = UserApp.curApp().getUserPhoneNum();
			if (phone != null && !phone.equals(""))
			{
				CtActEnvHelper.setViewValue(this, "et_phone", phone);
				CtActEnvHelper.ShowOrHideViewById(this, null, "btn_bind", View.GONE);
			}

		}
		// Results are also passed to portraitHelper, so the portrait flow sees its own request
		// codes.
		if (portraitHelper!=null)
			portraitHelper.onActivityResult(requestCode, resultCode, data);
	}
}
