package com.lorrazo.account;

/**
 * 手机验证码+密码的界面（注册、重设密码）的基类。
 */
public class VerPwdActivity extends FindPasswordActivity {
}
