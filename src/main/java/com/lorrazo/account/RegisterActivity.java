/*
 * Registration screen that keeps the whole code-and-password flow of FindPasswordActivity, through
 * VerPwdActivity, and only changes the layout.
 */
package com.lorrazo.account;

/**
 * 注册界面的基类；registerActClass 是登录界面 app://register/ 打开的注册界面。
 */
public class RegisterActivity extends VerPwdActivity {
    public static Class<?> registerActClass = RegisterActivity.class;

    @Override
    protected void doSetContentView() {
        setContentView(R.layout.act_register);
    }
}
