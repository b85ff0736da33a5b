/*
 * A plain dialog whose title bar is removed in the constructor, before any content view is set.
 */
package com.lorrazo.hkhd_common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 提交/删除前的确认对话框（无标题栏）。
 */
public class SubmitDialog extends Dialog {

    public SubmitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
