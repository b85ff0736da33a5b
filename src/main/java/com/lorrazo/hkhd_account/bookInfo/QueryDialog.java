/*
 * A full-width dialog anchored to the bottom of the screen for entering a freight query: origin
 * port, destination, delivery date, weight, volume and piece count. Callers pre-fill it through
 * the setters, and each setter stores its field and re-applies every non-null field to the views.
 * Text watchers keep the weight, volume and count fields in step with typing. Tapping date, origin
 * or destination saves the current values into the hosting Activity's intent, opens a picker
 * screen with a request code, and dismisses the dialog. OK validates the inputs and hands the
 * trimmed values to the registered listener.
 */
package com.lorrazo.hkhd_account.bookInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.hkhd_account.R;
import com.lorrazo.hkhd_common.ChooseCalendarActivity;

import java.util.HashMap;
import java.util.Map;

public class QueryDialog extends Dialog {
    private static final String TAG = "QueryDialog";
    private String id;
    private String date;
    private String port;
    private String address;
    private String weight;
    private String volume;
    private String num;
    private TextView tvDate;
    private TextView tvPort;
    private TextView tvArriveAddress;
    private EditText etVolume;
    private EditText etWeight;
    private EditText etNum;
    private onCancelOnclickListener onCancelOnclickListener;
    private onOkOnclickListener onOkOnclickListener;
    private Map<String, Object> dataMap = new HashMap<>();
    private Map<String, Object> tempMap = new HashMap<>();
    /**
     * Must be an Activity: the date and port picker handlers cast it to Activity to write intent
     * extras, and any other Context throws ClassCastException there.
     */
    private Context context;

    public QueryDialog(Context context) {
        super(context);
        this.context = context;
        // init runs inside the constructor, so the views exist before any setter calls initData
        // and dereferences them.
        init();
    }

    public QueryDialog(Context context, Map<String, Object> datas) {
        super(context);
        this.context = context;
        this.dataMap = datas;
        init();
    }

    public void setCancelOnclickListener(onCancelOnclickListener onCancelOnclickListener) {
        this.onCancelOnclickListener = onCancelOnclickListener;
    }

    public void setOkOnclickListener(onOkOnclickListener onOkOnclickListener) {
        this.onOkOnclickListener = onOkOnclickListener;
    }

    private void init() {
        // Runs before setContentView because Android requires requestWindowFeature to be called
        // before content is added.
        initWindow();
        View view = View.inflate(context, R.layout.dialog_query, null);
        // A tap outside the dialog closes it without calling any listener.
        setCanceledOnTouchOutside(true);
        setContentView(view);

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        tvDate = (TextView) view.findViewById(R.id.tv_time);
        tvPort = (TextView) view.findViewById(R.id.tv_port);
        tvArriveAddress = (TextView) view.findViewById(R.id.tv_arriveAddress);
        etVolume = (EditText) view.findViewById(R.id.et_volume);
        etWeight = (EditText) view.findViewById(R.id.et_weight);
        etNum = (EditText) view.findViewById(R.id.et_num);

        // Keeps weight current while the user types, so a picker opened before OK still saves the
        // typed value. initData's setText also fires this watcher.
        etWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                weight = editable.toString().trim();
            }
        });

        etVolume.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                volume = editable.toString().trim();
            }
        });

        etNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                num = editable.toString().trim();
            }
        });

        // Because address is now non-null, the next initData call writes "" into the destination
        // view unless setAddress has supplied a value.
        address = "";

        // Copies the current values into the hosting Activity's intent extras, then opens the
        // calendar with request code 1001 and closes the dialog. After that, the values are kept
        // only in those extras.
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).getIntent().putExtra("Weight", weight);
                ((Activity) context).getIntent().putExtra("Volume", volume);
                ((Activity) context).getIntent().putExtra("Num", num);
                ((Activity) context).getIntent().putExtra("Port", port);
                ((Activity) context).getIntent().putExtra("EndPort", address);
                ((Activity) context).getIntent().putExtra("Date", date);
                UserApp.callAppURL(context, "act://" + ChooseCalendarActivity.class.getName() + "/?actRequestCode=1001");
                dismiss();
            }
        });

        tvArriveAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1002 opens the code picker for the destination; 1003 below is used
                // for the origin port.
                gotoActCode(1002);
            }
        });

        tvPort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActCode(1003);
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: destination, weight, volume,
                // then origin equal to destination. For example, origin "HKG" with destination
                // "HKG" only shows the toast. If no listener is set, the dialog stays open.
                if (tvArriveAddress.getText().toString().trim().equals(""))
                    UserApp.showToast("请选择目的港！");
                else if (etWeight.getText().toString().trim().equals(""))
                    UserApp.showToast("请输入重量！");
                else if (etVolume.getText().toString().trim().equals(""))
                    UserApp.showToast("请输入体积！");
                else if (tvArriveAddress.getText().toString().trim().equals(tvPort.getText().toString().trim()))
                    UserApp.showToast("口岸与目的港不能相同！");
                else if (onOkOnclickListener != null) {
                    // Origin, destination and date are shown only in TextViews with no watchers,
                    // so all six values are read back from the views at the moment OK is tapped.
                    port = tvPort.getText().toString().trim();
                    address = tvArriveAddress.getText().toString().trim();
                    date = tvDate.getText().toString().trim();
                    weight = etWeight.getText().toString().trim();
                    volume = etVolume.getText().toString().trim();
                    num = etNum.getText().toString().trim();
                    onOkOnclickListener.onOkClick(port.trim(), address, date, weight, volume, num);
                    // The dialog closes only after the listener has returned.
                    dismiss();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Saves the current values to the hosting Activity's intent and to the app-wide params, opens
     * the code picker with the given request code and Type=Query, then dismisses the dialog.
     */
    private void gotoActCode(int actCode) {
        ((Activity) context).getIntent().putExtra("Weight", weight);
        ((Activity) context).getIntent().putExtra("Volume", volume);
        ((Activity) context).getIntent().putExtra("Num", num);
        ((Activity) context).getIntent().putExtra("Port", port);
        ((Activity) context).getIntent().putExtra("EndPort", address);
        ((Activity) context).getIntent().putExtra("Date", date);
        UserApp.curApp().setGParamValue("重量", weight);
        UserApp.curApp().setGParamValue("体积", volume);
        UserApp.curApp().setGParamValue("件数", num);
        UserApp.curApp().setGParamValue("目的港", port);
        UserApp.callAppURL(context, "act://" + HKHDCodeActivity.class.getName() + "/?actRequestCode=" + actCode + "&Type=Query");
        dismiss();
    }

    /**
     * A null field leaves its view untouched, while an empty string clears it. Setting text on an
     * EditText fires its watcher, which writes the trimmed text back into the same field.
     */
    private void initData() {
        if (date != null)
            tvDate.setText(date);
        if (port != null)
            tvPort.setText(port);
        if (address != null)
            tvArriveAddress.setText(address);
        if (weight != null)
            etWeight.setText(weight);
        if (volume != null)
            etVolume.setText(volume);
        if (num != null)
            etNum.setText(num);
    }

    /**
     * Each setter re-applies every non-null field, so with six setters called in a row the earlier
     * values are written again each time.
     */
    public void setDate(String packingTime) {
        this.date = packingTime;
        initData();
    }

    public void setPort(String sourcePort) {
        this.port = sourcePort;
        initData();
    }

    /**
     * Unlike the other setters, this stores the value without refreshing the views.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setAddress(String arriveAddress) {
        this.address = arriveAddress;
        initData();
    }

    public void setWeight(String weight) {
        this.weight = weight;
        initData();
    }

    public void setVolume(String volume) {
        this.volume = volume;
        initData();
    }

    public void setNum(String num) {
        this.num = num;
        initData();
    }

    private void initWindow() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);    //去除标题
        Window mWindow = this.getWindow();
        mWindow.getDecorView().setPadding(0, 0, 0, 0);
        // The window is fullscreen, has a transparent background and no decor padding; the
        // keyboard starts hidden and the window pans when it appears.
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        WindowManager.LayoutParams attr = mWindow.getAttributes();
        context.getResources().getDisplayMetrics();
        // Full width, content height and bottom gravity make the dialog a sheet at the foot of the
        // screen.
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attr.gravity = Gravity.BOTTOM;

        mWindow.setAttributes(attr);
        mWindow.setWindowAnimations(R.style.dialog_menu_animstyle);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    public interface onCancelOnclickListener {
        void onCancelClick();
    }

    public interface onOkOnclickListener {
        /**
         * Arguments arrive in this positional order; OrderDetailHelper's handler depends on it to
         * map each value to the right field.
         */
        void onOkClick(String sourcePort, String arriveAddress, String packingTime, String weight, String volume, String num);
    }

}
