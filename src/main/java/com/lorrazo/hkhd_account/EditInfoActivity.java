package com.lorrazo.hkhd_account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.lorrazo.account.more.CommonMoreActivity;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改个人信息
 */
public class EditInfoActivity extends CommonMoreActivity {
    EditText et_username;
    EditText et_no;
    EditText et_company;
    EditText et_section;
    EditText et_phone;
    EditText et_email;
    /**
     * Set only when getUserData gets resultCode "0"; it stays null until then.
     */
    CtDataLoader ctDataLoader;
    /**
     * Created on the first portrait command and reused afterwards; while null, onActivityResult
     * forwards nothing.
     */
    PortraitUpdateHelper portraitHelper;

    CtActEnvHelper.OnCtViewUrlExecEvent urlExt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        public boolean doExecUrl(Activity theact, View theView, String theUrl) {
            return doExecUrlEx(theView, theUrl);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        CtActEnvHelper.createCtTagUI(this, null, urlExt);
        initView();
        getUserData();
    }

    private void initView() {
        et_username = (EditText) findViewById(R.id.et_name);
        et_no = (EditText) findViewById(R.id.et_gonghao);
        et_company = (EditText) findViewById(R.id.et_company);
        et_section = (EditText) findViewById(R.id.et_section);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_email = (EditText) findViewById(R.id.et_email);
    }

    @SuppressLint("NewApi")
    public boolean doExecUrlEx(View v, String cmd) {
        if (cmd.startsWith("cmd://saveInfo/")) {
            if (canSave()) {
                update();
            }
            // Returns true even when validation fails, so the command counts as handled either
            // way.
            return true;
        } else if (cmd.startsWith("cmd://doChangePortrait/")) {
            // The helper is built once and captures whatever ctDataLoader holds at that moment,
            // possibly null; a later successful load does not reach an existing helper.
            if (portraitHelper == null)
                portraitHelper = new PortraitUpdateHelper(this, ctDataLoader);
            portraitHelper.showSelectDialog();
            return true;
        }
        return false;
    }

    private boolean canSave() {
        // Only an exact empty string fails; a name of spaces passes here, although update trims it
        // to an empty string before posting.
        if (et_username.getText().toString().equals("")) {
            UserApp.showToast("名字不能为空!");
            return false;
        } else
            return true;
    }

    private void getUserData() {
        CtUrlDataLoader dataLoader = new CtUrlDataLoader();
        dataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataError(String errMsg) {
                UserApp.showToast(errMsg);
                Log.e("onDataError", errMsg);
            }

            @Override
            public void onDataLoaded(CtDataLoader theLoader) {
                // Only resultCode "0" fills the form; any other code leaves the fields as laid out
                // and ctDataLoader unchanged.
                if (theLoader.resultCode.equals("0")) {
                    ctDataLoader = theLoader;
                    et_username.setText(TypeUtil.ObjToStrNotNull(theLoader.dataMap.get("userName")));
                    et_no.setText(TypeUtil.ObjToStrNotNull(theLoader.dataMap.get("loginname")));
                    et_section.setText(TypeUtil.ObjToStrNotNull(theLoader.dataMap.get("dept")));
                    et_phone.setText(TypeUtil.ObjToStrNotNull(theLoader.dataMap.get("phone")));
                    et_email.setText(TypeUtil.ObjToStrNotNull(theLoader.dataMap.get("userEmail")));
                }
            }

            @Override
            public void onDataCanceled() {
            }

            @Override
            public void afterFetchData() {
            }
        });
        // The request goes to the server base URL with fixed query parameters, and the context is
        // assigned directly rather than through init.
        dataLoader.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId=" + 13965 + "&itemId=1";
        dataLoader.cacheExpireTm = 0;
        dataLoader.showProgress = true;
        dataLoader.theCtx = this;
        dataLoader.loadData();
        Log.e("getUserData: ", dataLoader.custDataUrl);
    }

    private void update() {
        CtUrlDataLoader dataLoader = new CtUrlDataLoader();
        dataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataError(String errMsg) {
                UserApp.showToast(errMsg);
                Log.e("onDataError", errMsg);
            }

            @Override
            public void onDataLoaded(CtDataLoader theLoader) {
                // On success MYINFO_UPDATE is stamped with the current time in milliseconds and
                // REALNAME takes the untrimmed field text before the user info is saved.
                if (theLoader.resultCode.equals("0")) {
                    UserApp.showToast("修改信息成功");
                    UserApp.curApp().setGParamValue("MYINFO_UPDATE", System.currentTimeMillis());
                    UserApp.curApp().getUserProps().put("REALNAME", et_username.getText().toString());
                    UserApp.curApp().saveUserInfo();
                    finish();
                }
            }

            @Override
            public void onDataCanceled() {

            }

            @Override
            public void afterFetchData() {

            }
        });
        dataLoader.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId=" + 13964 + "&itemId=1";

        // Values are trimmed, so " a b " is posted as "a b"; company and section are not sent.
        Map<String, Object> postParams = new HashMap<String, Object>();
        postParams.put("username", et_username.getText().toString().trim());
        postParams.put("phone", et_phone.getText().toString().trim());
        postParams.put("email", et_email.getText().toString().trim());
        Log.i("net_username", et_username.getText().toString().trim());
        Log.i("net_phone", et_phone.getText().toString().trim());
        Log.i("net_email", et_email.getText().toString().trim());
        dataLoader.postParams = postParams;
        dataLoader.cacheExpireTm = 0;
        dataLoader.showProgress = true;
        dataLoader.theCtx = this;
        dataLoader.loadData();
        Log.e("update: ", dataLoader.custDataUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first; the helper then receives every request code,
        // since no filtering happens here.
        super.onActivityResult(requestCode, resultCode, data);
        if (portraitHelper != null)
            portraitHelper.onActivityResult(requestCode, resultCode, data);
    }
}
