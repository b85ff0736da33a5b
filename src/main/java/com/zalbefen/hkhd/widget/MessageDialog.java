/*
 * Shows one message with a single button in a dialog without a title. setMessage fills the text,
 * and setNoOnclickListener sets the button's label and callback.
 */
package com.zalbefen.hkhd.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalbefen.hkhd.R;

/**
 * 提示消息对话框：一条消息和一个按钮，按钮关闭对话框后交给监听。
 */
public class MessageDialog extends Dialog {

    private TextView tvMessage;
    private TextView btnNo;
    private onNoOnclickListener noOnclickListener;

    public MessageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_message, null);
        setContentView(view);
        tvMessage = view.findViewById(R.id.message);
        btnNo = view.findViewById(R.id.tv_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses first, so the dialog closes even with no listener set, and the
                // listener runs after it has closed.
                dismiss();
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    /**
     * 设置按钮的文字和点击监听
     */
    public void setNoOnclickListener(String str, onNoOnclickListener onNoOnclickListener) {
        // A null label keeps the layout's button text. The listener is replaced either way, and
        // passing null removes it.
        if (str != null) {
            btnNo.setText(str);
        }
        this.noOnclickListener = onNoOnclickListener;
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
