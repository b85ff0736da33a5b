package com.lorrazo.hkhd_account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.account.LoginActivity;
import com.lorrazo.account.RegisterActivity;
import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.AppUrlParserIntf;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.ba.login.CtLoginHelper;
import com.lorrazo.ba.login.CtLogoutHelper;
import com.lorrazo.ba.util.EncryptUtil;
import com.lorrazo.common.helpers.FavoriteHelper;

import java.util.Map;

/**
 * onCreate calls initView before initEvent because every listener is attached to a view that
 * initView looks up; initControls runs last.
 */
public class HKHDLoginActivity extends LoginActivity {
    /**
     * Checked and cleared in onResume; only while true does onResume look up the stored
     * APP_DATA.WX_LOGIN_CODE value.
     */
    private boolean wxLoginCheck = false;
    /**
     * Extra credential for CtLoginHelper.callLogin; while non-empty, doLogin accepts an empty
     * password. It is set to "ctwx_" plus an openid for request 2534 and set back to "" after each
     * login attempt.
     */
    private String token;
    private ImageView showpass;
    /**
     * Public and static so that LoginUrlParser.gotoUrl launches whichever class is stored here; it
     * defaults to this activity.
     */
    public static Class<?> loginActClass=HKHDLoginActivity.class;
    private EditText account_name;
    private EditText account_password;
    private ImageView iv_name_clear,iv_pass_clear;
    private TextView tv_tip;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_login);
        initView();
        initEvent();
        initControls();
    }
    /**
     * Must run after initView, because each listener here dereferences a field that initView
     * fills.
     */
    private void initEvent() {
        showpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle's selected state records whether the password is shown in plain text:
                // selected means plain, unselected means masked.
                if (v.isSelected()) {
                    v.setSelected(false);
                    account_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {

                    v.setSelected(true);
                    account_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }
                account_password.invalidate();
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the current text.
                account_password.setSelection(account_password
                        .getText().length());
            }
        });
        account_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field holds text, e.g. typing "a" shows
                // it and deleting that "a" hides it again.
                if (!TextUtils.isEmpty(account_name.getText().toString())){
                    iv_name_clear.setVisibility(View.VISIBLE);
                }else {
                    iv_name_clear.setVisibility(View.GONE);
                }
            }
        });
        account_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the name field: the password clear icon tracks whether the field is
                // empty.
                if (!TextUtils.isEmpty(account_password.getText().toString())){
                    iv_pass_clear.setVisibility(View.VISIBLE);
                }else {
                    iv_pass_clear.setVisibility(View.GONE);
                }
            }
        });

        iv_name_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text also fires afterTextChanged, which hides the icon as well; the
                // explicit GONE gives the same end state.
                account_name.setText("");
                iv_name_clear.setVisibility(View.GONE);
            }
        });
        iv_pass_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account_password.setText("");
                iv_pass_clear.setVisibility(View.GONE);
            }
        });
    }
    private void initView( ) {
        account_name=(EditText) findViewById(R.id.account_name);
        account_password=(EditText) findViewById(R.id.account_password);
        showpass=(ImageView)findViewById(R.id.showpass);
        iv_name_clear=(ImageView)findViewById(R.id.iv_name_clear);
        iv_pass_clear=(ImageView)findViewById(R.id.iv_pass_clear);
    }
    @Override
    public boolean doExecUrlEx(Activity curAct, View ctrl, String url) {
        if(url.startsWith("cmd://doLogin/")){
            doLogin();
            return true;
        }else if(url.startsWith("cmd://to_wxlogin/")){
            return true;
        }else if(url.startsWith("app://register/")){
            Intent i = new Intent();
            Map<String, Object> p=NetUtil.getUrlParamMap(url);
            Bundle args=new Bundle();
            for (Map.Entry<String, Object> entry : p.entrySet()) {
                args.putString(entry.getKey(),entry.getValue()==null?"":entry.getValue().toString());
            }
            i.putExtras(args);
            i.setClass(this, RegisterActivity.registerActClass);
            // Request code 10001 is matched in onActivityResult, which fills in the credentials
            // that the registration screen returns.
            startActivityForResult(i, 10001);
            return true;
        }else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Inherited flag, reset to false each time this screen comes back to the front.
        skipAppInFrontCheck = false;
        if(this.wxLoginCheck){
            this.wxLoginCheck = false;
            String wxCode = UserApp.curApp().getGParamValue("APP_DATA.WX_LOGIN_CODE");
            // A missing or empty stored code ends the check without any network call.
            if(wxCode==null || wxCode.length()==0)return;
            checkWxBindInfo(wxCode);
        }
    }
    private void checkWxBindInfo(String code){
        // A one-off loader; a cache expiry of 0 keeps a cached reply from standing in for a fresh
        // token exchange. The code is URL-encoded before it is put into the query string.
        CtUrlDataLoader dl = new CtUrlDataLoader();
        dl.init(this, 1);
        dl.custDataUrl = "/ctwx_access.nx?action=access_token&code="+NetUtil.urlEncode(code);
        dl.needVerifyCode = true;
        dl.cacheExpireTm = 0L;
        dl.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader cdl) {
            }

            @Override
            public void onDataError(String errorMsg) {
                // Errors and cancellation only show a toast; the login fields are left unchanged.
                UserApp.showToast("出现错误："+errorMsg);
            }

            @Override
            public void onDataCanceled() {
                UserApp.showToast("操作中止");
            }

            @Override
            public void afterFetchData(){
                return;
            }
        });
        dl.loadingMessage = "正在检查登录信息...";
        dl.loadData();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so both branches below only run with a
        // successful result.
        if(resultCode!=RESULT_OK)return;
        if(requestCode==2534){
            // The bind result map yields openid and account, both turned into non-null strings,
            // e.g. a missing account gives "".
            Map<String,Object> m = TypeUtil.CastToMap_SO(data.getSerializableExtra("bindResult"));
            String openid = TypeUtil.ObjToStrNotNull(m.get("openid"));
            String uname=TypeUtil.ObjToStrNotNull(m.get("account"));
            account_name.setText(uname);
            account_password.setText("");
            // The token lets doLogin pass its password check with the emptied password field.
            token ="ctwx_"+openid;
            doLogin();
            // doLogin can return before clearing the token (for example when the name is empty),
            // so the token is also cleared here.
            token = "";
        }
        if(requestCode==10001) {
            String userName = data.getStringExtra("username");
            String password = data.getStringExtra("password");
            // The returned credentials go into the tagged views and are also written to the intent
            // under both the plain and the view-named keys.
            CtActEnvHelper.setViewValue(this, "account_name", userName);
            CtActEnvHelper.setViewValue(this, "account_password", password);
            getIntent().putExtra("username", userName);
            getIntent().putExtra("password", password);
            getIntent().putExtra("account_name", userName);
            getIntent().putExtra( "account_password",password);
        }
    }
    @Override
    protected void initControls() {
        // The user name comes from the "username" extra or, when that is empty, from the saved
        // lastUserName preference. If someone is logged in, the current user's name replaces both.
        String userName = getIntent().getStringExtra("username");
        if(userName==null || userName.length()==0){
            userName = UserApp.curApp().getSharePrefParamValue("lastUserName","");
        }
        String pswd = getIntent().getStringExtra("password");
        if(UserApp.curApp().isLoggedIn()) {
            userName = UserApp.curApp().getUserName();
            // An explicit "password" extra wins; only when it is empty does a logged-in session
            // supply the stored PASSWORD property, decoded through EncryptUtil.
            if(pswd==null || pswd.length()==0) {
                try {
                    pswd = UserApp.curApp().getUserPropValue("PASSWORD");
                    pswd = EncryptUtil.getUserPassword(pswd);
                } catch(Exception e) {
                    // On a decoding failure the stack trace is printed and pswd keeps whatever
                    // value it held when the exception was thrown.
                    e.printStackTrace();
                }
            }
        }
        // Written before createCtTagUI runs, under the same names that doLogin later reads with
        // getCtViewValue.
        getIntent().putExtra("account_name", userName);
        getIntent().putExtra("account_password", pswd);
        CtActEnvHelper.createCtTagUI(this, null, new CtActEnvHelper.OnCtViewUrlExecEvent(){
            @Override
            public boolean doExecUrl(Activity curAct,View ctrl,String url){
                // URL actions from tagged views are routed to this activity's doExecUrlEx.
                return doExecUrlEx(curAct,ctrl,url);
            }});
    }
    @Override
    protected void tryHideKeyb(int editCtrlId) {
        View edit = findViewById(editCtrlId);
        // An id with no matching view in this layout is ignored, so no input-method call is made.
        if(edit==null)return;
        ((InputMethodManager)getSystemService(
                INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }
    @Override
    protected void doLogin(){
        // Values are read by tag name through CtActEnvHelper, not through the EditText fields held
        // by this class.
        String userName = CtActEnvHelper.getCtViewValue(this, "account_name");
        String passwd = CtActEnvHelper.getCtViewValue(this, "account_password");
        if(userName==null || userName.length()==0){
            UserApp.showToast(this,"请输入用户名或手机号");
            return;
        }
        // The password is required only when no token is set, e.g. after request 2534 sets
        // "ctwx_abc", an empty password still gets through.
        if((passwd==null || passwd.length()==0) && (this.token==null||this.token.length()==0)){
            UserApp.showToast(this,"请输入密码");
            return;
        }
        AppUrlManager.gotoURL(this,null,"cmd://hidekb/");
        CtDataLoader.OnCtDataEvent loginEvt = new CtDataLoader.OnCtDataEvent() {

            @Override
            public void onDataLoaded(CtDataLoader cdl) {
                finishLogin();
            }

            @Override
            public void onDataError(String errorMsg) {
                doLoginError(errorMsg);
            }

            @Override
            public void onDataCanceled() {
                doLoginCancel();
            }

            @Override
            public void afterFetchData() {
            }
        };
        // callLogin always receives a non-null token, "" when none was set.
        if(this.token==null)this.token = "";
        CtLoginHelper.callLogin(this,userName,passwd,this.token,true,loginEvt);
        // Cleared at once so that a later manual login never reuses the token.
        this.token = "";
    }
    @Override
    protected void doLoginCancel(){
        UserApp.showToast("操作被中止");
    }
    @Override
    protected void doLoginError(String errorMsg){
        UserApp.showMessage(this,"登录失败",errorMsg);
    }
    @Override
    protected void finishLogin(){
        // Runs only from the loader's success callback; it updates state shared by the app before
        // showing the toast and leaving.
        FavoriteHelper.updateUnknownFavToCurUser(this);
        UserApp.curApp().setGParamValue("lastLoginStatMayChanged","1");
        String webLoginRealName = UserApp.curApp().getUserRealName();
        // Only the last two characters of the real name are saved, e.g. a four-character name
        // keeps characters 3 and 4. Names of two characters or fewer are saved whole, and null
        // leaves the preference unchanged.
        if (webLoginRealName != null) {
            if (webLoginRealName.length() > 2) {
                UserApp.curApp().setSharePrefParamValue("LoginRealName", webLoginRealName.substring(webLoginRealName.length() - 2));
            } else
                UserApp.curApp().setSharePrefParamValue("LoginRealName", webLoginRealName);
        }
        UserApp.showToast(this,"登录成功");

        // A non-empty returnurl extra, as in the sample URL of LoginUrlParser, is opened before
        // this screen finishes.
        String returnUrl = getIntent().getStringExtra("returnurl");
        if(returnUrl!=null && returnUrl.length()>0){
            AppUrlManager.gotoURL(this,null,returnUrl);
        }
        finish();
    }
    public static class LoginUrlParser implements AppUrlParserIntf
    {

        @Override
        public String getUrlProtocol() {
            return "app://login/";
        }

        @Override
        public String getParserName() {
            return "LoginUrlParser";
        }

        @Override
        public String getDescribe() {
            return "登录URL，可传returnurl用于登录后跳转";
        }

        @Override
        public boolean isMyUrl(String urlStr) {
            return urlStr.startsWith("app://login/")||urlStr.startsWith("app://logout/");
        }

        @Override
        public String getSampleUrl() {
            return "app://login/?returnurl=[[act://cv/?cvId=1234]]";
        }

        @Override
        public boolean gotoUrl(Context context, String urlStr) {
            // Returns true for both kinds of URL it accepts. For logout the context is cast to
            // Activity, so the caller must pass an Activity.
            if (!isMyUrl(urlStr)) return false;
            if (urlStr.startsWith("app://login/")) {
                Intent i = new Intent(context, loginActClass);
                AppUrlManager.putUrlParamToIntent(urlStr,i);
                context.startActivity(i);
            } else if (urlStr.startsWith("app://logout/")) {
                promptLogout((Activity) context, urlStr);
            }
            return true;
        }

        public void promptLogout(final Activity act, final String urlStr) {
            // When no one is logged in, a message is shown and no logout request is sent.
            if (!UserApp.curApp().isLoggedIn()) {
                UserApp.showMessage(act, "退出登录", "您已经退出登录！");
                return;
            }
            String prompt = NetUtil.getUrlParamValue(urlStr, "prompt");
            // A prompt of "NO" or "NONE" skips the dialog; any other value, or the default when it
            // is missing, becomes the dialog message.
            if (!"NO".equals(prompt) && !"NONE".equals(prompt)) {
                if (prompt == null || prompt.length() == 0)
                    prompt = "您确定要注销登录吗?";
                String title = NetUtil.getUrlParamValue(urlStr, "title");
                if (title == null || title.length() == 0)
                    title = "温馨提示";
                android.app.AlertDialog.Builder dlg = UserApp.createAlertDlgBuilder(act);
                dlg.setTitle(title);
                dlg.setMessage(prompt);
                dlg.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                UserApp.hideDialog(dialog);
                                // Logout starts only from the confirm button; the cancel button
                                // just closes the dialog.
                                callLogout(act, urlStr);
                            }
                        });
                dlg.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                UserApp.hideDialog(dialog);
                            }
                        });
                UserApp.showDialog(dlg.create());
            } else {
                // No-confirmation path for prompt=NO or prompt=NONE.
                callLogout(act, urlStr);
            }
        }

        private void callLogout(final Activity act, final String urlStr) {
            CtLogoutHelper.AfterLogoutEvent evt = new CtLogoutHelper.AfterLogoutEvent() {
                @Override
                public void afterLogout() {
                    UserApp.curApp().setGParamValue("MYINFO_UPDATE", System.currentTimeMillis());
                    UserApp.curApp().initDefUserProps();
                    UserApp.curApp().saveUserInfo();
                    UserApp.showToast("注销成功!");
                    AppUrlManager.returnURLResultData(act,null, urlStr,"app://logout/","1");
                }
            };
            CtLogoutHelper.callLogout(act,false,evt);
        }


    }
}
