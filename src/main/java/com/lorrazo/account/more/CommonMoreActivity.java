package com.lorrazo.account.more;

import com.lorrazo.ba.ctact.CtActivity;

/**
 * “我的/更多”一类界面的基类：与 CtActivity 一样，按 intent 的 layout 参数建立界面，
 * 子类在 super.onCreate 之前放入 layout，或在之后 setContentView 自己的布局。
 */
public class CommonMoreActivity extends CtActivity {
}
