/*
 * Shows an order confirmation screen. It reads prices, chargeable weight and a domestic fee from
 * the launching intent, displays them and computes a total. Three switches enable optional
 * services: a list of transport items edited through ConfirmOrderAdapter, which shares
 * transportList with this activity, and two fixed contact forms. On the submit command, isCanSave
 * validates the enabled sections and then calls handleJsonStr to build strJson. postOrderInfo then
 * sends that JSON with a bitmask of the enabled services. The customs and DDU fields and strJson
 * are filled only by isCanSave, so postOrderInfo must run only after it returns true.
 */
package com.lorrazo.hkhd_account.bookInfo;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.hkhd_account.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class ConfirmOrderActivity extends BaseMapActivity {

    /**
     * Log tag, used by addNewTransport.
     */
    private static final String TAG = "ConfirmOrderActivity";
    /**
     * Id through internalCost come straight from intent extras; cost and calWeight must parse as
     * floats, or calTotalCost throws when initView runs.
     */
    private String Id;
    private String cost;
    private String systemCost;
    private String lineCost;
    private String calWeight;
    private String internalCost;
    private TextView tvTotalCost;
    private TextView tvTotalCostAdd;
    private ListView lvTransport;
    private TextView tvAddTransport;
    private Switch switchTransport;
    private Switch switchApply;
    private Switch switchDDU;
    private LinearLayout llApply;
    private LinearLayout llDDU;
    private EditText etCustomContact;
    private EditText etCustomPhone;
    private EditText etCustomRequire;
    private EditText etDDUContact;
    private EditText etDDUPhone;
    private EditText etDDURequire;

    /**
     * Filled only by isCanSave when the matching switch is on; otherwise they stay null and
     * handleJsonStr stores nulls in maps that are then left out of the JSON.
     */
    private String customContact;
    private String customPhone;
    private String customRequire;
    private String DDUContact;
    private String DDUPhone;
    private String DDURequire;
    /**
     * JSON payload built by handleJsonStr; it stays empty until a submit passes validation.
     */
    private String strJson = "";
    private String totalCost;
    /**
     * Transport items, shared by reference with the adapter, which writes user edits back into
     * these maps; new items are inserted at index 0.
     */
    private List<Map<String,Object>> transportList = new ArrayList<>();
    private ConfirmOrderAdapter confirmOrderAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_confirm_order;
    }

    @Override
    protected void initIntent() {
        Id = getIntent().getStringExtra("ID");
        cost = getIntent().getStringExtra("成交价格");
        systemCost = getIntent().getStringExtra("系统推荐");
        lineCost = getIntent().getStringExtra("航线报价");
        calWeight = getIntent().getStringExtra("计费重");
        internalCost = getIntent().getStringExtra("国内段费用");
    }

    @Override
    protected void initClass() {
        super.initClass();
    }

    @Override
    protected void initView() {
        CtActEnvHelper.setViewValue(this,"middle_title","确定下单");

        // The raw intent strings are concatenated, so a missing extra shows as "null" in the
        // label.
        String tvCost = "￥" + cost + "/KG";
        CtActEnvHelper.setViewValue(this,"tv_cost",tvCost);
        String tvSysCost = "￥" + systemCost + "/KG";
        CtActEnvHelper.setViewValue(this,"tv_systemCost", tvSysCost);
        String tvLineCost = "￥" + lineCost + "/KG";
        CtActEnvHelper.setViewValue(this,"tv_lineCost", tvLineCost);
        tvAddTransport = findViewById(R.id.tv_AddTransport);
        llApply = findViewById(R.id.ll_applyService);
        llDDU = findViewById(R.id.ll_DDUService);
        lvTransport = findViewById(R.id.lv_transportServer);
        switchTransport = findViewById(R.id.switch_transportServer);
        switchApply = findViewById(R.id.switch_applyService);
        switchDDU = findViewById(R.id.switch_DDUService);
        tvTotalCost = findViewById(R.id.tv_totalCost);
        tvTotalCostAdd = findViewById(R.id.tv_totalCost_add);
        etCustomContact = findViewById(R.id.et_applyContact);
        etCustomPhone = findViewById(R.id.et_applyPhone);
        etCustomRequire = findViewById(R.id.et_applyRemark);
        etDDUContact = findViewById(R.id.et_DDUContact);
        etDDUPhone = findViewById(R.id.et_DDUPhone);
        etDDURequire = findViewById(R.id.et_DDURemark);

        // Runs after the findViewById calls because it writes into tvTotalCost and tvTotalCostAdd.
        calTotalCost();
        // transportList is empty here, so the list shows no rows until the transport switch is
        // turned on.
        initListView();
    }

    private void initListView() {
        confirmOrderAdapter = new ConfirmOrderAdapter(ConfirmOrderActivity.this, transportList);
        lvTransport.setAdapter(confirmOrderAdapter);
    }

    @Override
    protected void initEvent() {
        // Turning on adds one blank item; turning off discards every entered item, so turning it
        // on again starts with a single blank row. The list is changed in place, so
        // notifyDataSetChanged is needed to refresh the rows.
        switchTransport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lvTransport.setVisibility(View.VISIBLE);
                    tvAddTransport.setVisibility(View.VISIBLE);
                    addNewTransport();
                } else {
                    lvTransport.setVisibility(View.GONE);
                    tvAddTransport.setVisibility(View.GONE);
                    transportList.clear();
                }
                confirmOrderAdapter.notifyDataSetChanged();
            }
        });
        // Only visibility changes; typed text survives hiding, but isCanSave and handleJsonStr use
        // it only while the switch is checked.
        switchApply.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llApply.setVisibility(View.VISIBLE);
                } else {
                    llApply.setVisibility(View.GONE);
                }
            }
        });
        switchDDU.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llDDU.setVisibility(View.VISIBLE);
                } else {
                    llDDU.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Total is cost times chargeable weight, formatted to two decimals with US symbols so the
     * result uses '.' and can be parsed again. Example: cost "12.5", weight "10" gives "125.00";
     * with internalCost "30" it becomes "155.00". The fee line is set even when internalCost is
     * empty.
     */
    private void calTotalCost() {
        float calWeightFloat = Float.parseFloat(calWeight);
        float finalCost = Float.parseFloat(cost);
        DecimalFormat df = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
        totalCost = String.valueOf(df.format(finalCost * calWeightFloat));
        if (!TextUtils.isEmpty(internalCost)) {
            totalCost = String.valueOf(df.format(Float.parseFloat(totalCost) + Float.parseFloat(internalCost)));
        }
        String Cost = "￥" + totalCost;
        tvTotalCost.setText(Cost);
        String costAdd = "含国内口岸中转费：" + internalCost +"元";
        tvTotalCostAdd.setText(costAdd);

    }

    /**
     * Bit flags: transport 1, customs 2, DDU 4. Transport plus DDU gives "5"; no service gives
     * "0".
     */
    private String getAddServer() {
        int addService = 0;
        if (switchTransport.isChecked()) {
            addService = addService + 1;
        }
        if (switchApply.isChecked()) {
            addService = addService + 2;
        }
        if (switchDDU.isChecked()) {
            addService = addService + 4;
        }
        return String.valueOf(addService);
    }

    /**
     * Checks transport items in list order, then customs, then DDU, and stops at the first gap
     * with a toast. The item number in the toast counts from the top (newest) item, while the
     * adapter's "No." label counts from the oldest.
     */
    private Boolean isCanSave() {
        if (switchTransport.isChecked()) {
            new WeakHashMap<String,Object>();
            for (int i=0;i < transportList.size(); i++) {
                Map<String,Object> ee = transportList.get(i);
                // Only destination, contact and phone are required; count, weight and volume may
                // be empty, and the adapter fills arriveTime with a default.
                if (TypeUtil.ObjToStrNotNull(ee.get("destination")).equals("")) {
                    UserApp.showToast("提货服务，第" + (i + 1) + "项的目的地为空");
                    return false;
                } else if (TypeUtil.ObjToStrNotNull(ee.get("contacts")).equals("")) {
                    UserApp.showToast("提货服务，第" + (i + 1) + "项的联系人为空");
                    return false;
                } else if (TypeUtil.ObjToStrNotNull(ee.get("phone")).equals("")) {
                    UserApp.showToast("提货服务，第" + (i + 1) + "项的电话为空");
                    return false;
                }
            }
        }
        if (switchApply.isChecked()) {
            // Values are trimmed and kept in fields for handleJsonStr; the remark is optional.
            customContact = etCustomContact.getText().toString().trim();
            customPhone = etCustomPhone.getText().toString().trim();
            customRequire = etCustomRequire.getText().toString().trim();
            if (customContact.equals("")) {
                UserApp.showToast("报关服务联系人为空");
                etCustomContact.requestFocus();
                return false;
            } else if (customPhone.equals("")) {
                UserApp.showToast("报关服务电话为空");
                etCustomPhone.requestFocus();
                return false;
            }
        }
        if (switchDDU.isChecked()) {
            DDUContact = etDDUContact.getText().toString().trim();
            DDUPhone = etDDUPhone.getText().toString().trim();
            DDURequire = etDDURequire.getText().toString().trim();
            if (DDUContact.equals("")) {
                UserApp.showToast("DDU服务联系人为空");
                etDDUContact.requestFocus();
                return false;
            } else if (DDUPhone.equals("")) {
                UserApp.showToast("DDU服务电话为空");
                etDDUPhone.requestFocus();
                return false;
            }
        }
        // The JSON is rebuilt only after every enabled section passes, so strJson always matches
        // the validated state.
        handleJsonStr();
        return true;
    }

    /**
     * Puts in only the keys of enabled sections. Customs and DDU each become a one-element list;
     * transportList goes in as is, including coordinates and radius. Example: only DDU on gives a
     * map holding just "dduList" with contacts, phone and require.
     */
    private void handleJsonStr() {
        List<Map<String, Object>> customList = new ArrayList<>();
        List<Map<String, Object>> dduList = new ArrayList<>();
        Map<String, Object> customMap = new HashMap<>();
        customList.add(customMap);
        customMap.put("contacts", customContact);
        customMap.put("phone", customPhone);
        customMap.put("require", customRequire);
        Map<String, Object> dduMap = new HashMap<>();
        dduList.add(dduMap);
        dduMap.put("contacts", DDUContact);
        dduMap.put("phone", DDUPhone);
        dduMap.put("require", DDURequire);
        Map<String,Object> mapJson = new HashMap<>();
        if (switchTransport.isChecked()) {
            mapJson.put("transportList",transportList);
        }
        if (switchApply.isChecked()) {
            mapJson.put("customsList",customList);
        }
        if (switchDDU.isChecked()) {
            mapJson.put("dduList",dduList);
        }
        strJson = TypeUtil.mapToJsonStr(mapJson);
    }

    /**
     * The success path runs only when resultCode is "0"; load errors show a dialog with the
     * message. Nothing here resets the screen on other result codes.
     */
    private void postOrderInfo() {
        CtUrlDataLoader tdl = new CtUrlDataLoader();
        CtDataLoader.OnCtDataEvent ctDataEvt = new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader loader) {
                if (TypeUtil.ObjToStrNotNull(loader.resultCode).equals("0")) {
                    onOrderDataLoadedEx(loader.dataMap);
                }
            }

            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataError(String errMsg) {
                UserApp.showMessage(ConfirmOrderActivity.this,"错误",errMsg);
            }

            @Override
            public void onDataCanceled() {

            }
        };

        tdl.setCtDataEvt(ctDataEvt);
        tdl.init(this, 1);
        // Id, price and the JSON are URL-encoded; the user id and service mask are put in as they
        // are, and shipper and consignee info are sent empty. The JSON goes in a separate
        // p_jsonStr parameter rather than through AddParam.
        String URL = UserApp.getBaServerUrl() + "ct/utf8cv.nx?ctAction=View&cvId=15823&itemId=1&dataType=json&" +
                "AddParam=p_methodType:1&AddParam=p_id:" + encodeParam(Id) + "&AddParam=p_salePrice:" + encodeParam(cost) +
                "&AddParam=p_userid:" + UserApp.curApp().getBaUserId() + "&AddParam=p_shipperInfo:&AddParam=p_consigneeInfo:" +
                "&AddParam=p_addService:" + getAddServer() + "&p_jsonStr=" + encodeParam(strJson) ;
        tdl.custDataUrl =URL;
        tdl.showProgress =true;
        tdl.cacheExpireTm = 0;
        tdl.loadData();
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch branch is a formality. A
     * null value is encoded as the text "null", because String.valueOf turns null into that
     * string.
     */
    private static String encodeParam(String value) {
        String str = String.valueOf(value);
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Every field starts as an empty string, so the adapter shows blanks and isCanSave catches
     * missing required fields. Inserting at index 0 puts the newest item at the top of the list.
     */
    private void addNewTransport() {
        Map<String,Object> newItem = new HashMap<>();
        newItem.put("destination","");
        newItem.put("longitude","");
        newItem.put("latitude","");
        newItem.put("radius","");
        newItem.put("contacts","");
        newItem.put("phone","");
        newItem.put("arriveTime","");
        newItem.put("num","");
        newItem.put("weight","");
        newItem.put("volume","");
        transportList.add(0,newItem);
        Log.e(TAG, "addNewTransport: " + transportList.size());
    }

    /**
     * Whenever errMsg is non-null, the message is shown, the calling thread sleeps one second, and
     * then the screen is closed.
     */
    private void onOrderDataLoadedEx(Map<String, Object> dataMap) {
        String errMsg = TypeUtil.ObjToStrNotNull(dataMap.get("errorMsg"));
        if (errMsg != null) {
            UserApp.showToast(errMsg);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    @Override
    protected boolean doExecUrlEx(View vwClick, String urlParam) {
        if (urlParam.startsWith("cmd://addNewItem/")) {
            addNewTransport();
            confirmOrderAdapter.notifyDataSetChanged();
            lvTransport.postInvalidate();
            UserApp.showToast("新增一条提货服务");
            return true;
        } else if (urlParam.startsWith("cmd://submitBook/")) {
            if (isCanSave()) {
                postOrderInfo();
            }
            return true;
        }
        return super.doExecUrlEx(vwClick, urlParam);
    }
}
