package com.lorrazo.account;

/**
 * 找回密码界面：手机验证码重设密码（act_find_password）。
 */
public class FindPasswordActivity extends VerPwdActivity {
}
