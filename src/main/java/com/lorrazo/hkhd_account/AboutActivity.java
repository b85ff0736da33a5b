package com.lorrazo.hkhd_account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;

public class AboutActivity extends Activity {
    /**
     * Adapter from the helper's callback to this activity's handler; the Activity argument is
     * dropped because doExecUrlEx acts on this activity.
     */
    CtActEnvHelper.OnCtViewUrlExecEvent urlExt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        public boolean doExecUrl(Activity theact, View theView, String theUrl) {
            return doExecUrlEx(theView, theUrl);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        CtActEnvHelper.createCtTagUI(this, null, urlExt);
    }

    @SuppressLint("NewApi")
    public boolean doExecUrlEx(View v, String url) {
        if (url.startsWith("cmd://introduce/")) {
            Intent intent = new Intent();
            intent.setClass(this,IntroduceActivity.class);
            startActivity(intent);
            return true;
        }else if (url.startsWith("cmd://big_qrcode/")){
            UserApp.showDialog(new QRCodeDialog(this, R.style.Comm_Dialog_Theme));
            return true;
        }
        return false;
    }
}
