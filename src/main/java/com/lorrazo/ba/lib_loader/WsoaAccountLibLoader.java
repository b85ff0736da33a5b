/*
 * At app init, registers the server-address switch activity route and the login URL parser. The
 * activity is named through getName(), so a class rename stays in step.
 */
package com.lorrazo.ba.lib_loader;

import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.hkhd_account.HKHDLoginActivity;
import com.lorrazo.hkhd_account.SwitchServerAddrActivity;

public class WsoaAccountLibLoader extends AppLibLoader {
    @Override
    public void onAppInit() {
        AppUrlManager.registerActParser("switchServerAddr", SwitchServerAddrActivity.class.getName());
        AppUrlManager.registerParser(new HKHDLoginActivity.LoginUrlParser());
    }
}
