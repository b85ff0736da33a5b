/*
 * Bottom-anchored dialog that asks for the reason an order is cancelled. Three checkboxes act as a
 * single choice. The first two write fixed reasons into a hidden text field, and the third empties
 * the field and shows it for free text. OK sends the trimmed field text to onOkOnclickListener and
 * closes. If the field is empty, OK shows a toast and the dialog stays open. The cancel button
 * only closes.
 */
package com.lorrazo.hkhd_common.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.hkhd_common.R;

/**
 * 自定义取消订单原因
 */
public class CancelOrderDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {

    private String title;
    private String message;
    private String strReason = "";
    private onCancelOnclickListener cancelOnclickListener;
    private onOkOnclickListener okOnclickListener;
    private TextView tvTitle;
    private TextView tvMessage;
    private EditText etReason;
    private CheckBox cbOne;
    private CheckBox cbTwo;
    private CheckBox cbOther;

    public void setCancelOnclickListener(onCancelOnclickListener cancelOnclickListener) {
        this.cancelOnclickListener = cancelOnclickListener;
    }

    public void setOkOnclickListener(onOkOnclickListener okOnclickListener) {
        this.okOnclickListener = okOnclickListener;
    }

    private Context context;

    public CancelOrderDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * 初始化界面控件
     */
    private void init() {
        initWindow();
        View view = View.inflate(context, R.layout.dialog_cancel_order,null);
        setCanceledOnTouchOutside(true);
        setContentView(view);
        TextView btnCancel = view.findViewById(R.id.tv_cancel);
        TextView btnOK = view.findViewById(R.id.tv_ok);
        tvTitle = view.findViewById(R.id.title);
        tvMessage = view.findViewById(R.id.message);
        etReason = view.findViewById(R.id.et_inputReason);
        // The first reason is preloaded into the hidden field, so OK works even before any box is
        // tapped.
        strReason = "无舱位";
        etReason.setText(strReason);
        etReason.setVisibility(View.GONE);
        cbOne = findViewById(R.id.cb_reasonOne);
        cbTwo = findViewById(R.id.cb_reasonTwo);
        cbOther = findViewById(R.id.cb_reasonOther);
        cbOne.setOnCheckedChangeListener(this);
        cbTwo.setOnCheckedChangeListener(this);
        cbOther.setOnCheckedChangeListener(this);

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The reason is read back from the field, not from strReason, so typed text and
                // fixed reasons take the same path.
                strReason = etReason.getText().toString().trim();
                if (!strReason.equals("")) {
                    if (okOnclickListener != null) {
                        okOnclickListener.onOkClick(String.valueOf(strReason));
                    }
                    dismiss();
                }else {
                    UserApp.showToast("请选择取消原因");
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // initData runs inside the constructor and again whenever setTitle or setMessage is
        // called.
        initData();
    }

    private void initData(){
        if(title!=null){
            tvTitle.setText(title);
        }
        if(message!=null){
            tvMessage.setText(message);
        }
    }

    /**
     * This method takes a String, so calls with a String land here and not on
     * Dialog.setTitle(CharSequence). The text goes into the layout's own title view, because the
     * window was built with no title bar.
     */
    public void setTitle(String title){
        this.title = title;
        initData();
    }

    public void setMessage(String message){
        this.message = message;
        initData();
    }

    //初始化弹窗窗口样式
    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics screenMetrics = context.getResources().getDisplayMetrics();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM ;
        dialogWindow.setAttributes(lp);

        dialogWindow.setWindowAnimations(R.style.dialog_menu_animstyle); //弹出窗口动画


    }
    public interface onCancelOnclickListener{
        void onCancelClick();
    }
    public interface onOkOnclickListener{
        void onOkClick(String reason);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other boxes re-enters this method for a box that was checked before, and
        // that nested call writes that box's reason first. The writes below then replace it with
        // the tapped box's reason. Example: with Other checked, tapping the second box runs the
        // nested call for Other, which empties the field and shows it. The outer call then sets
        // "价格变动" and hides the field.
        cbTwo.setChecked(false);
        cbOther.setChecked(false);
        cbOne.setChecked(false);
        // Gives the tapped box its new state again after the three calls above cleared it, so at
        // most one box stays checked.
        buttonView.setChecked(isChecked);
        // These checks also run when isChecked is false, so unchecking a box still writes its
        // reason. For example, unchecking the first box leaves "无舱位" in the field.
        if(buttonView.getId() == R.id.cb_reasonOne){
            strReason = "无舱位";
            etReason.setVisibility(View.GONE);
        }
        if(buttonView.getId() == R.id.cb_reasonTwo){
            strReason = "价格变动";
            etReason.setVisibility(View.GONE);
        }
        if(buttonView.getId() == R.id.cb_reasonOther){
            strReason = "";
            etReason.setVisibility(View.VISIBLE);
        }
        etReason.setText(strReason);

    }
}
