package com.zalbefen.hkhd.query;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CvActivity;
import com.lorrazo.hkhd_common.ChooseCalendarActivity;
import com.lorrazo.hkhd_common.NoScrollListView;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.main.HKHDApp;
import com.zalbefen.hkhd.tool.HKHDCodeActivity;
import com.zalbefen.hkhd.widget.FormatDialog;

import java.util.HashMap;
import java.util.Map;

public class FreightQueryActivity extends CvActivity {
    public String attachSessionId;
    private TextView tvTime;
    private TextView etStartPort;
    private TextView etEndPort;
    private EditText etWeight;
    private EditText etVolume;
    private EditText etNumber;
    private RadioGroup rg_tray;
    private NoScrollListView lv_format;
    private TextView tvAddFormat;
    private TextView tvaddphoto;

    /**
     * The port fields hold the airport codes returned by the pickers, while the text views show
     * the names. An empty string means nothing has been chosen yet, which isCanSave checks.
     */
    private String strStartPort;
    private String strEndPort;
    private String strWeight;
    private String strVolume;
    private String strNumber;
    private String strTime;

    private FormatAdapter formatAdapter;
    private FormatDialog formatDialog;


    /**
     * Passes every URL action from a tagged view to doExecUrlEx and returns its result as the
     * handled flag.
     */
    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity theAct, View theView, String paramNV) {
            return doExecUrlEx(theView, paramNV);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hkhd_freight_query);
        CtActEnvHelper.createCtTagUI(this, null, this.urlEvt);
        initView();
    }

    private void initView() {
        tvTime = (TextView) findViewById(R.id.tv_time);
        etStartPort = (TextView) findViewById(R.id.et_startPort);
        etEndPort = (TextView) findViewById(R.id.et_endPort);
        etWeight = (EditText) findViewById(R.id.et_weight);
        etVolume = (EditText) findViewById(R.id.et_volume);
        etNumber = (EditText) findViewById(R.id.et_number);
        rg_tray = (RadioGroup) findViewById(R.id.rg_type);
        lv_format = (NoScrollListView) findViewById(R.id.lv_plateFormat);
        tvAddFormat = (TextView) findViewById(R.id.tv_addFormat);
        tvaddphoto = (TextView) findViewById(R.id.tv_addphoto);



        // The adapter works on HKHDApp.formatList itself. Entries added in the dialog and rows
        // deleted in the adapter both change that app-wide list, so earlier entries reappear when
        // this screen opens again.
        formatAdapter = new FormatAdapter(this, HKHDApp.formatList);
        lv_format.setAdapter(formatAdapter);

        // The raw date is captured before the next line replaces the view's text with the
        // formatted form; reading it afterwards would give the month/day text instead of the date
        // string.
        strTime = tvTime.getText().toString().trim();
        strStartPort = "";
        strEndPort = "";

        // showTimeStyle takes the month from characters 5–6 and the day from character 8 onward,
        // so input shaped "YYYY-MM-DD" becomes "MM月DD日". A string shorter than 8 characters throws
        // StringIndexOutOfBoundsException.
        tvTime.setText(showTimeStyle(tvTime.getText().toString().trim()));


        // Tray mode sets the shared flag to 1 and shows the dimension list, the add-dimension
        // control and the photo control. Non-tray mode sets the flag to 0 and hides all three.
        rg_tray.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_tray:
                        HKHDApp.isTray = 1;
                        lv_format.setVisibility(View.VISIBLE);
                        tvAddFormat.setVisibility(View.VISIBLE);
                        tvaddphoto.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_unTray:
                        HKHDApp.isTray = 0;
                        lv_format.setVisibility(View.GONE);
                        tvAddFormat.setVisibility(View.GONE);
                        tvaddphoto.setVisibility(View.GONE);
                        break;

                }

            }
        });
        // Restores tray mode from the static flag after the listener is attached, so checking
        // rb_tray also fires the listener and shows the pallet controls. When the flag is not 1,
        // the layout's default selection stays.
        checkRadioButton();
    }


    private void checkRadioButton() {
        if (HKHDApp.isTray == 1) {
            rg_tray.check(R.id.rb_tray);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is reread on each resume so the photo label shows the shared image list's
        // current size after returning from another screen; for example, three images add (3) to
        // the label.
        if(HKHDApp.img_list.size()>0){
            tvaddphoto.setText("上传图片（"+HKHDApp.img_list.size()+"）");
        }else{
            tvaddphoto.setText("上传图片");
        }
    }

    //    2应用url通用处理，包括按钮点击事件onclick, act启动、返回等
    private boolean doExecUrlEx(View theView, String url) {
//        2.1选择交货日期
        if (url.startsWith("cmd://choose_date/")) {
            // Request codes 1001, 1002 and 1003 must match the branches in onActivityResult. The
            // morePort and image screens are started without a code, so nothing is read back from
            // them.
            UserApp.callAppURL(this, "act://" + ChooseCalendarActivity.class.getName() + "/?actRequestCode=1001");
            return true;
        }
        //2.2 查询航班
        else if (url.startsWith("cmd://query/")) {
            // On validation failure isCanSave has already shown a toast, nothing is sent, and the
            // URL still counts as handled.
            if (isCanSave()) {
                query();
            }
            return true;
        }
        //2.3选择起飞城市
        else if (url.startsWith("cmd://startPort/")) {
            UserApp.callAppURL(this, "act://" + HKHDStartCodeActivity.class.getName() + "/?actRequestCode=1002&Type=FreightQuery");
            return true;
        }
        //2.4选择目的城市
        else if (url.startsWith("cmd://endPort/")) {
            UserApp.callAppURL(this, "act://" + HKHDCodeActivity.class.getName() + "/?actRequestCode=1003&Type=FreightQuery");
            return true;
        } else if (url.startsWith("cmd://morePort/")) {
            UserApp.callAppURL(this, "act://" + HKHDCodeActivity.class.getName() + "/?&Type=MorePort");
            return true;
        } else if (url.startsWith("cmd://imagechoose/")) {
            UserApp.callAppURL(this, "act://" + ImageUploadActivity.class.getName());
            return true;
        } else if (url.startsWith("cmd://addFormat/")) {
            showAddDialog();
            return true;
        }

        // Any URL without a known prefix is reported as not handled.
        return false;
    }


    //判断是否能够保存
    private Boolean isCanSave() {
        // The three typed fields are read here, at validation time, and query uses these stored
        // values.
        strNumber = etNumber.getText().toString().trim();
        strVolume = etVolume.getText().toString().trim();
        strWeight = etWeight.getText().toString().trim();
        // Checks run in a fixed order and only the first missing value is reported. Each compares
        // with the empty string after trim, so text of only spaces counts as missing.
        if (strStartPort.equals("")) {
            UserApp.showToast("请选择交货地");
            return false;
        } else if (strEndPort.equals("")) {
            UserApp.showToast("请选择目的港");
            return false;
        } else if (strNumber.equals("")) {
            UserApp.showToast("请输入件数");
            return false;
        } else if (strWeight.equals("")) {
            UserApp.showToast("请输入重量");
            return false;
        } else if (strVolume.equals("")) {
            UserApp.showToast("请输入体积");
            return false;
        } else if (strTime.equals("")) {
            UserApp.showToast("请选择日期");
            return false;
        }
        return true;
    }

    /*query*/
    private void query() {
        // Count, date, weight and volume go both into global app parameters and into the intent
        // along with the port codes. The remaining extras are empty strings, and dataType is json.
        UserApp.curApp().setGParamValue("件数", strNumber);
        UserApp.curApp().setGParamValue("交货日期", strTime);
        UserApp.curApp().setGParamValue("重量", strWeight);
        UserApp.curApp().setGParamValue("体积", strVolume);
        Intent intent = new Intent(FreightQueryActivity.this, QueryResultActivity.class);
        intent.putExtra("StartPort", strStartPort);
        intent.putExtra("EndPort", strEndPort);
        intent.putExtra("件数", strNumber);
        intent.putExtra("DATE", strTime);
        intent.putExtra("PortType", "");
        intent.putExtra("Weight", strWeight);
        intent.putExtra("Volume", strVolume);
        intent.putExtra("Type","");
        intent.putExtra("No","");
        intent.putExtra("OnlyBook","");
        intent.putExtra("dataType", "json");
        startActivity(intent);
    }

    //交货日期显示
    private String showTimeStyle(String time) {
        String deliverTime = time.substring(5, 7) + "月" + time.substring(8) + "日";
        return deliverTime;

    }


    //规格Dialog
    private void showAddDialog() {
        // A new dialog is built on each tap. The OK handler stores keys len, width, height, num
        // and unit, which are the same keys FormatAdapter reads back.
        formatDialog = new FormatDialog(this);
        formatDialog.setTitle("添加规格");
        formatDialog.setOkOnclickListener(new FormatDialog.onOkOnclickListener() {
            @Override
            public void onOkClick(String len, String width, String height, String num, String unit) {
                Map<String, Object> map = new HashMap<>();
                map.put("len", len);
                map.put("width", width);
                map.put("height", height);
                map.put("num", num);
                map.put("unit", unit);
                HKHDApp.formatList.add(map);
                // The list was changed outside the adapter, so the adapter must be notified before
                // the new row appears.
                formatAdapter.notifyDataSetChanged();
                formatDialog.dismiss();
            }
        });
        formatDialog.setCancelOnclickListener(new FormatDialog.onCancelOnclickListener() {
            @Override
            public void onCancelClick() {
                formatDialog.dismiss();
            }
        });
        formatDialog.show();
    }

    //    3客户端级的活动跳转返回处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so the earlier values stay.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 1001 && data != null) {
                // The date string is kept raw for validation and the query, and only the view
                // shows the reformatted text.
                strTime = data.getStringExtra("date");
                UserApp.showToast(strTime);
                tvTime.setText(showTimeStyle(strTime));
            }
            if (requestCode == 1002 && data != null) {
                // The three-letter code is stored for the query while the airport name is shown;
                // HKHDStartCodeActivity returns exactly this pair of extras.
                strStartPort = data.getStringExtra("三字代码");//交货机场代码
                etStartPort.setText(data.getStringExtra("机场名称"));//交货机场名称
            }
            if (requestCode == 1003 && data != null) {
                strEndPort = data.getStringExtra("三字代码");//目的机场代码
                etEndPort.setText(data.getStringExtra("机场名称"));//目的机场名称
            }
        }
    }
}
