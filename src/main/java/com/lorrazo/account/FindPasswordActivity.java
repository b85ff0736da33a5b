/*
 * Runs the phone-code-and-password screen: actions from the tag UI go through doExecUrlEx to
 * sendCode or doIt. sendCode asks the server to send a code to the entered phone, and an incoming
 * SMS can fill the code field through doSmsReceived. doIt checks agreement, code and password,
 * then posts them with actCvId. On a loaded response it hands the phone and password back as the
 * activity result. Both requests are built from the field values at call time and go through
 * callUrl, which uses a fresh loader each time.
 */
package com.lorrazo.account;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 找回密码，也是手机验证码+密码界面（VerPwdActivity、注册）的基础：cmd://sendCode/ 发送验证码(vercodeCvId)，
 * cmd://finishReg/ 提交手机号、验证码和密码(actCvId)，成功后把账号密码返回给调用者。
 */
public class FindPasswordActivity extends Activity {
    /**
     * Server form id for the send-code request; with the default 0 the request carries cvId=0.
     */
    protected int vercodeCvId = 0;
    /**
     * Server form id for the final submit built in getFinishReqUrl.
     */
    protected int actCvId = 0;
    /**
     * Kept so onDestroy can unregister the same receiver that onCreate registered.
     */
    private RegSmsReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from an overridable method, so RegisterActivity can use its own layout
        // and keep the rest of this setup.
        doSetContentView();
        // Every URL action of the tag UI lands in doExecUrlEx, and its return value tells the
        // helper whether the action was handled.
        CtActEnvHelper.createCtTagUI(this, null, new CtActEnvHelper.OnCtViewUrlExecEvent() {
            @Override
            public boolean doExecUrl(Activity curAct, View ctrl, String url) {
                return doExecUrlEx(curAct, ctrl, url);
            }
        });
        smsReceiver = new RegSmsReceiver(this);
        // Listens for the system SMS broadcast for as long as the activity lives; the receiver
        // holds this activity.
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; without it the receiver and the activity it holds
        // would stay registered.
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    protected void doSetContentView() {
        setContentView(R.layout.act_find_password);
    }

    public boolean doExecUrlEx(Activity ctx, View viewObj, String action) {
        // Prefix match, so anything after the command in the URL is ignored; unknown actions
        // return false so the caller can handle them.
        if (action.startsWith("cmd://sendCode/")) {
            sendCode();
            return true;
        } else if (action.startsWith("cmd://finishReg/")) {
            doIt();
            return true;
        }
        return false;
    }

    /** 短信里的验证码（4到6位数字）填入验证码输入框 */
    public void doSmsReceived(String smsContent) {
        // Takes the first run of 4 to 6 digits that touches no other digit: in "code 4821 sent" it
        // picks 4821, while a run of 8 digits yields nothing because every shorter window inside
        // it touches a digit. A null message is matched as empty text.
        Matcher m = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(smsContent == null ? "" : smsContent);
        // With no match the code field is left as it is.
        if (m.find())
            CtActEnvHelper.setViewValue(this, "yzm", m.group());
    }

    protected void showHint(String msg) {
        UserApp.showToast(this, msg);
    }

    /**
     * If the layout has no agree_bt, or it is not a CheckBox, agreement is taken as given.
     */
    protected boolean checkAccept() {
        View v = findViewById(R.id.agree_bt);
        if (v instanceof CheckBox && !((CheckBox) v).isChecked()) {
            showHint("请先阅读并同意用户协议");
            return false;
        }
        return true;
    }

    /**
     * Only requires a non-blank code, and unlike the other checks it shows no hint when it fails.
     */
    protected boolean checkVerifyCode() {
        String code = CtActEnvHelper.getCtViewValue(this, "yzm");
        return code != null && code.trim().length() > 0;
    }

    protected String getVerifyCodeReqUrl() {
        // Builds on the server base URL; the phone is URL-encoded so spaces or symbols in it stay
        // inside the parameter value.
        return UserApp.getBaServerCvUrl() + "&cvId=" + vercodeCvId + "&itemId=1&addparam=P_PHONENUM:"
                + NetUtil.urlEncode(CtActEnvHelper.getCtViewValue(this, "phone"));
    }

    protected String getFinishReqUrl() {
        // Sends phone, code and password as three addparam values in that order, each URL-encoded.
        return UserApp.getBaServerCvUrl() + "&cvId=" + actCvId + "&itemId=1&addparam=P_PHONENUM:"
                + NetUtil.urlEncode(CtActEnvHelper.getCtViewValue(this, "phone"))
                + "&addparam=P_VERCODE:" + NetUtil.urlEncode(CtActEnvHelper.getCtViewValue(this, "yzm"))
                + "&addparam=P_PASSWORD:" + NetUtil.urlEncode(CtActEnvHelper.getCtViewValue(this, "password"));
    }

    private void callUrl(String url, final CtDataLoader.OnCtDataEvent evt) {
        // A new loader for each request, so a send-code request and a submit share no loader
        // state.
        CtUrlDataLoader loader = new CtUrlDataLoader();
        loader.init(this, 1);
        loader.showProgress = true;
        loader.custDataUrl = url;
        loader.needVerifyCode = true;
        loader.cacheExpireTm = 0L;
        loader.setCtDataEvt(evt);
        // Starts the request; results come back through the evt callbacks, not as a return value.
        loader.loadData();
    }

    protected void sendCode() {
        String phone = CtActEnvHelper.getCtViewValue(this, "phone");
        // A blank phone stops here with a hint, before any request is made.
        if (phone == null || phone.trim().length() == 0) {
            showHint("请输入手机号");
            return;
        }
        callUrl(getVerifyCodeReqUrl(), new CtDataLoader.OnCtDataEvent() {
            public void onDataLoaded(CtDataLoader loader) {
                // A response without a data map is ignored.
                if (loader.getCurrentDataMap() != null)
                    doVerCodeResult(loader.getCurrentDataMap());
            }
            public void onDataError(String errorMsg) { showHint(errorMsg); }
            public void onDataCanceled() { showHint("操作中止"); }
            public void afterFetchData() {}
        });
    }

    protected void doVerCodeResult(Map<String, Object> result) {
        // The value must be a String or the cast throws; a missing or empty message shows nothing.
        String s = (String) result.get("CTMESSAGE_POPUP");
        if (s != null && s.length() > 0)
            showHint(s);
    }

    protected void doIt() {
        // Agreement is checked before the code, so its hint is the one shown when both are
        // missing.
        if (!checkAccept() || !checkVerifyCode())
            return;
        // Phone and password are read now and captured, so later edits to the fields do not change
        // what is returned.
        final String phone = CtActEnvHelper.getCtViewValue(this, "phone");
        final String pwd = CtActEnvHelper.getCtViewValue(this, "password");
        // An empty password is refused, but one made only of spaces passes, unlike the trimmed
        // phone and code checks.
        if (pwd == null || pwd.length() == 0) {
            showHint("请输入密码");
            return;
        }
        callUrl(getFinishReqUrl(), new CtDataLoader.OnCtDataEvent() {
            // Any loaded response counts as success here; its content is not read.
            public void onDataLoaded(CtDataLoader loader) { returnToLogin(phone, pwd); }
            public void onDataError(String errorMsg) { showHint(errorMsg); }
            public void onDataCanceled() { showHint("操作中止"); }
            public void afterFetchData() {}
        });
    }

    protected void returnToLogin(String username, String password) {
        Intent intent = new Intent();
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        // The caller gets RESULT_OK with the entered phone under "username" and the new password
        // under "password".
        setResult(RESULT_OK, intent);
        finish();
    }
}
