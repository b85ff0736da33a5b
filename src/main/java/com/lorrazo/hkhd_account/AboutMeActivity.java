/*
 * Gives the about-me screen the same two URL commands as AboutActivity, but supplies its layout
 * through the getLayoutId hook of BaseFontActivity and handles URLs by overriding the base class's
 * doExecUrlEx.
 */
package com.lorrazo.hkhd_account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.hkhd_common.BaseFontActivity;

public class AboutMeActivity extends BaseFontActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_me;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean doExecUrlEx(View v, String url) {
        if (url.startsWith("cmd://introduce/")) {
            Intent intent = new Intent();
            intent.setClass(this, IntroduceActivity.class);
            startActivity(intent);
            return true;
        }else if (url.startsWith("cmd://big_qrcode/")){
            UserApp.showDialog(new QRCodeDialog(this, R.style.Comm_Dialog_Theme));
            return true;
        }
        return false;
    }
}
