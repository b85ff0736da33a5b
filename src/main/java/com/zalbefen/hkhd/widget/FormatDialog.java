/*
 * Builds a full-width input dialog anchored to the bottom for a pallet size. init sets the window
 * style, inflates the layout and wires both buttons. OK reads the four trimmed text fields and the
 * label of the checked unit button, and passes them as strings to the OK listener. It never
 * dismisses, so the caller closes the dialog. Cancel calls the cancel listener if one is set, and
 * otherwise dismisses the dialog itself.
 */
package com.zalbefen.hkhd.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.zalbefen.hkhd.R;

/**
 * 添加托盘规格：长、宽、高、件数和单位。确定时把填好的规格交给监听，由调用方关闭对话框。
 */
public class FormatDialog extends Dialog {

    private onCancelOnclickListener cancelOnclickListener;
    private onOkOnclickListener okOnclickListener;
    private TextView tvTitle;
    private EditText etLength;
    private EditText etWidth;
    private EditText etHeight;
    private EditText etNum;
    private RadioGroup rgUnit;

    private Context context;

    public FormatDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public void setCancelOnclickListener(onCancelOnclickListener cancelOnclickListener) {
        this.cancelOnclickListener = cancelOnclickListener;
    }

    public void setOkOnclickListener(onOkOnclickListener okOnclickListener) {
        this.okOnclickListener = okOnclickListener;
    }

    /**
     * Overloads Dialog.setTitle(CharSequence) and writes to the layout's own title view, since the
     * window has no title bar.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * 初始化界面控件
     */
    private void init() {
        // initWindow must run before setContentView, because requestWindowFeature is only accepted
        // before content is added.
        initWindow();
        View view = View.inflate(context, R.layout.dialog_format, null);
        setCanceledOnTouchOutside(true);
        setContentView(view);
        tvTitle = view.findViewById(R.id.title);
        etLength = view.findViewById(R.id.et_length);
        etWidth = view.findViewById(R.id.et_width);
        etHeight = view.findViewById(R.id.et_height);
        etNum = view.findViewById(R.id.et_num);
        rgUnit = view.findViewById(R.id.rg_unit);
        TextView btnCancel = view.findViewById(R.id.tv_cancel);
        TextView btnOK = view.findViewById(R.id.tv_ok);

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only emptiness is checked here; the values reach the listener as text.
                String len = etLength.getText().toString().trim();
                String width = etWidth.getText().toString().trim();
                String height = etHeight.getText().toString().trim();
                String num = etNum.getText().toString().trim();
                // 规格不全时对话框保持打开
                if (len.equals("") || width.equals("") || height.equals("") || num.equals("")) {
                    UserApp.showToast("请填写完整的规格");
                    return;
                }
                // Finds the checked button by its id in the dialog's view and passes its label as
                // the unit. This needs one radio button to be checked.
                String unit = ((TextView) view.findViewById(rgUnit.getCheckedRadioButtonId())).getText().toString();
                if (okOnclickListener != null) {
                    okOnclickListener.onOkClick(len, width, height, num, unit);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A cancel listener replaces the default dismiss, so it must close the dialog
                // itself if it wants it gone.
                if (cancelOnclickListener != null) {
                    cancelOnclickListener.onCancelClick();
                } else {
                    dismiss();
                }
            }
        });
    }

    //初始化弹窗窗口样式
    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        // ADJUST_PAN shifts the window to keep the focused field above the keyboard. STATE_HIDDEN
        // keeps the keyboard down when the dialog opens.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_menu_animstyle); //弹出窗口动画
    }

    public interface onCancelOnclickListener {
        void onCancelClick();
    }

    public interface onOkOnclickListener {
        void onOkClick(String len, String width, String height, String num, String unit);
    }
}
