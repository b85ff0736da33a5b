/*
 * Shows a full-width dialog anchored to the bottom of the screen, with one price field prefilled
 * by setValue and OK and cancel buttons. OK trims the entered text and refuses an empty value with
 * a toast, keeping the dialog open. Otherwise it hands the text to the listener, if one is set,
 * and dismisses. Cancel or a touch outside only dismisses.
 */
package com.lorrazo.hkhd_common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.hkhd_common.R;

/**
 * 确认预订：以航线报价作为成交价格（可修改），确定后把价格交给调用方。
 */
public class SubmitBookDialog extends Dialog {

    private Context context;
    private EditText etPrice;
    private onOkOnclickListener okOnclickListener;

    public SubmitBookDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // requestWindowFeature must run before setContentView, because Android throws if a window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_submit_book, null);
        setCanceledOnTouchOutside(true);
        setContentView(view);
        Window dialogWindow = getWindow();
        // The window attributes are changed after the content is set, so the dialog spans the
        // screen width, wraps its content in height and sits at the bottom.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_menu_animstyle); //弹出窗口动画

        etPrice = view.findViewById(R.id.et_price);
        TextView btnCancel = view.findViewById(R.id.tv_cancel);
        TextView btnOK = view.findViewById(R.id.tv_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Whitespace-only input counts as empty after trim. The price is passed on as text
                // and never parsed, so any non-blank string is accepted.
                String price = etPrice.getText().toString().trim();
                if (price.equals("")) {
                    UserApp.showToast("请输入成交价格");
                    return;
                }
                if (okOnclickListener != null) {
                    okOnclickListener.onOkClick(price);
                }
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 成交价格的初始值（航线报价）
     */
    public void setValue(String value) {
        etPrice.setText(value);
    }

    public void setOkOnclickListener(onOkOnclickListener okOnclickListener) {
        this.okOnclickListener = okOnclickListener;
    }

    public interface onOkOnclickListener {
        void onOkClick(String value);
    }
}
