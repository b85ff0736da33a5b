/*
 * Runs a booking quote screen. It builds a quote request from route and freight values in the
 * launching Intent and from cargo figures kept as app-wide params, then fills the labels and a
 * horizontal list of flight dates from the reply. The user may pick another date, a customer, a
 * tray type with size specs, and extra services. Submit posts the inquiry; when tray images exist,
 * they are attached to the returned inquiry ID and the local files are deleted. The static fields
 * isTray, formatList, img_list and attachSessionId on HKHDApp are shared with other screens and
 * keep their values between visits.
 */
package com.zalbefen.hkhd.query;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.hkhd_common.BaseFontActivity;
import com.lorrazo.hkhd_common.ChooseCalendarActivity;
import com.lorrazo.hkhd_common.DialogBottomMenu;
import com.lorrazo.hkhd_common.NoScrollListView;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.main.HKHDApp;
import com.zalbefen.hkhd.widget.FormatDialog;
import com.zalbefen.hkhd.widget.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every request uses the same loader setup: progress shown, cache expiry 0, callbacks on this
 * activity. A resultCode other than "0" is silently ignored, and errors go to a message dialog.
 */
public class BookActivity extends BaseFontActivity {
    private static final String TAG = "BookActivity";

    /**
     * Reuses the caller's intent when one is given, so its extras reach initIntent. A null intent
     * starts the screen with no extras at all.
     */
    public static void actionStart(Context c, Intent intent) {
        if (intent != null)
            intent.setClass(c, BookActivity.class);
        else
            intent = new Intent(c, BookActivity.class);
        c.startActivity(intent);
    }

    private TextView tvNum;
    private TextView tvWeight;
    private TextView tvVolume;
    private TextView tvCost;
    private TextView tvWeightRatio;
    private TextView tvPrice;
    private TextView tvCargoKind;
    private TextView tvMoneyKind;
    private TextView tvLineInfo;
    private TextView tvaddphoto;
    private RecyclerView lv_date;
    private TextView tvLineTime;
    /**
     * Compared with "2" and "3" in initView to choose the submit button's text and colour. The
     * server's "类别" value replaces it on each quote reply.
     */
    private String type;
    /**
     * These route-group fields start from the Intent, are replaced by each quote reply, and are
     * sent back in both the quote URL and the submit URL.
     */
    private String freightId;//头程运价编号
    private String headEndPort;//头程目的港
    private String portStartPort;//口岸起始港
    private String priceGroup;//运价组合
    private String priceDetailGroup;//运价明细组合
    private String route;//路线
    private String transportModeGroup;//运输方式组合
    private String routeExplain;//路线说明
    private String groupCategory;//组合类别


    /**
     * Set from the Intent, then replaced by the quote reply, by a tap on a date item, or by the
     * calendar result. It is also used to mark the selected date in the list.
     */
    private String flightDate;
    /**
     * Holds the chosen customer's "ID", not its "客户编码". It stays unset until a customer is picked,
     * and isCanSave refuses to submit until then.
     */
    private String customNo;
    /**
     * The fields from here through inlandSalesExpense are filled only by onBookDataLoadedEx and
     * are forwarded as-is by postBookInfo.
     */
    private String cost;
    private String price;
    private String cargoKind;
    private String moneyKind;
    private String weightRatio;
    private String startTime;
    private String endTime;
    private String airNo;
    private String id;
    private String caleWeight;
    private String airCost;
    private String projectId;
    private String lineNo;
    private String startPort;
    private String endPort;
    private String inlandCostExpense;//国内口岸成本费
    private String inlandSalesExpense;//国内口岸中转费
    /**
     * These four come from the app's global params, not the Intent, so every screen that reads
     * them sees the same values.
     */
    private String deliveryDate;
    private String weight;
    private String volume;
    private String num;

    /**
     * Flight-date rows from the first quote reply that carries an itemList. Later replies never
     * refill it.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    /**
     * Customer rows from the latest customer query. A position picked in the dialog indexes into
     * this list.
     */
    private List<Map<String, Object>> customList = new ArrayList<>();

    private NoScrollListView lv_format;

    private EditText etRemart;
    private Switch switchGetCargo;
    private Switch switchApply;
    private Switch switchDDU;

    /**
     * When it is 1, the target-price input and its label are shown. Other values leave them as the
     * layout set them.
     */
    private int isNegotiate;
    private EditText etGoalPrice;

    /**
     * Created lazily on the first reply with dates, then reused and refreshed on later replies.
     */
    private ReBookDateAdapter reBookAdapter;
    private RadioGroup rg_tray;
    private TextView tvAddFormat;
    private FormatAdapter formatAdapter;
    private FormatDialog formatDialog;
    private TextView tvCustomName;
    private Map<String, Object> dataMap;

    @Override
    protected int getLayoutId() {
        return R.layout.act_hkhd_book;
    }

    @Override
    public void initIntent() {
        id = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("ID"));
        flightDate = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("航班日期"));
        startPort = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("起始港"));
        endPort = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("目的港"));
        airNo = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("航司编号"));
        lineNo = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("航线编号"));
        type = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("类别"));
        // The extras read above are all passed through TypeUtil.ObjToStrNotNull, but these four
        // global params are stored as returned.
        deliveryDate = UserApp.curApp().getGParamValue("交货日期");
        weight = UserApp.curApp().getGParamValue("重量");
        volume = UserApp.curApp().getGParamValue("体积");
        num = UserApp.curApp().getGParamValue("件数");

        freightId = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("头程运价编号"));
        headEndPort = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("头程目的港"));
        portStartPort = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("口岸起始港"));
        priceGroup = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("运价组合"));
        priceDetailGroup = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("运价明细组合"));
        route = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("路线"));
        transportModeGroup = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("运输方式组合"));
        routeExplain = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("路线说明"));
        groupCategory = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("组合类别"));

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initView() {
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvWeight = (TextView) findViewById(R.id.tv_weight);
        tvVolume = (TextView) findViewById(R.id.tv_volume);
        tvCost = (TextView) findViewById(R.id.tv_cost);
        tvWeightRatio = (TextView) findViewById(R.id.tv_weightRatio);
        tvCustomName = (TextView) findViewById(R.id.tv_customName);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        lv_date = (RecyclerView) findViewById(R.id.lv_date);
        // The date strip scrolls sideways. Nested scrolling is off and the layout manager
        // prefetches five items.
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setInitialPrefetchItemCount(5);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        lv_date.setLayoutManager(lm);
        lv_date.setNestedScrollingEnabled(false);
        lv_date.setItemViewCacheSize(200);
        lv_date.setHasFixedSize(true);
        lv_format = (NoScrollListView) findViewById(R.id.lv_plateFormat);
        tvLineTime = (TextView) findViewById(R.id.tv_lineTime);
        tvCargoKind = (TextView) findViewById(R.id.tv_cargoKind);
        tvLineInfo = (TextView) findViewById(R.id.tv_line_info);
        tvMoneyKind = (TextView) findViewById(R.id.tv_kind);
        rg_tray = (RadioGroup) findViewById(R.id.rg_type);
        tvAddFormat = (TextView) findViewById(R.id.tv_addFormat);
        tvaddphoto = (TextView) findViewById(R.id.tv_addphoto);

        etGoalPrice = (EditText) findViewById(R.id.et_goalPrice);
        etRemart = (EditText) findViewById(R.id.et_remark);
        tvCustomName.clearFocus();
        switchGetCargo = (Switch) findViewById(R.id.switch_getServer);
        switchApply = (Switch) findViewById(R.id.switch_applyServer);
        switchDDU = (Switch) findViewById(R.id.switch_ddu);

        // The ratio label shows the weight until a quote reply overwrites it with "货物比重".
        tvNum.setText(UserApp.curApp().getGParamValue("件数"));
        tvWeight.setText(UserApp.curApp().getGParamValue("重量"));
        tvVolume.setText(UserApp.curApp().getGParamValue("体积"));
        tvWeightRatio.setText(UserApp.curApp().getGParamValue("重量"));


        // The adapter is given HKHDApp.formatList itself, so specs added in showAddDialog appear
        // after notifyDataSetChanged. Specs left from an earlier visit show again.
        formatAdapter = new FormatAdapter(this, HKHDApp.formatList);
        lv_format.setAdapter(formatAdapter);


        // 日期列表不响应拖动
        lv_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swallowing only ACTION_MOVE stops finger dragging of the date strip while taps
                // still reach the items.
                if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The choice is written to the global isTray. getBookInfo sends it as p_tray, postBookInfo
        // sends it as p_isTray, and isCanSave checks it. The tray-only views are shown or hidden
        // to match.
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
                    default:
                        break;
                }
            }
        });
        // Restores a tray choice from an earlier visit before the first quote request, so p_tray
        // already carries it.
        checkRadioButton();
        Button btnSubmit = (Button) findViewById(R.id.btn_submit);
        // Both branches set the same title; only the button text and background differ.
        if (type.equals("2") || type.equals("3")) {
            CtActEnvHelper.setViewValue(this, "middle_title", "查询结果");
            btnSubmit.setText("确定单议");
            btnSubmit.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_bg_red_circle));
        } else {
            CtActEnvHelper.setViewValue(this, "middle_title", "查询结果");
            btnSubmit.setText("查询运价");
            btnSubmit.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_bg_orange_circle));
        }
        // Runs last, so the views it fills are already bound.
        getBookInfo();


    }

    /**
     * Only the tray case is restored. With isTray at 0 the group keeps its layout default. The
     * check() call fires the listener above, which shows the spec views.
     */
    private void checkRadioButton() {
        if (HKHDApp.isTray == 1) {
            rg_tray.check(R.id.rb_tray);
        }
    }

    // 附加服务按位组合：提货=1，报关=2，DDU=4
    private String getAddServer() {
        // Worked example: with pickup and DDU on, num is 1 + 4 = 5. With all three on it is 7, and
        // with none it is "0".
        int num = 0;
        if (switchGetCargo.isChecked()) {
            num += 1;
        }
        if (switchApply.isChecked()) {
            num += 2;
        }
        if (switchDDU.isChecked()) {
            num += 4;
        }
        return String.valueOf(num);
    }

    /**
     * Returns "" when no specs exist. Otherwise it returns the JSON of a map whose "list" entry
     * holds every spec map, each with len, width, height, num and unit.
     */
    private String getJsonStr() {
        Map<String, Object> map = new HashMap<>();
        String jsonStr = "";
        if (HKHDApp.formatList.size() > 0) {
            map.put("list", HKHDApp.formatList);
            jsonStr = TypeUtil.mapToJsonStr(map);
        }
        return jsonStr;
    }

    //获取客户信息
    private void getCustomInfo() {
        // Fetches the customer list for the current user. On success it hands the reply to
        // Custom_DataLoaded, which opens the picker.
        CtUrlDataLoader cul = new CtUrlDataLoader();
        cul.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataLoaded(CtDataLoader ctDataLoader) {
                if (ctDataLoader.resultCode.equals("0")) {
                    Custom_DataLoaded(ctDataLoader.dataMap);
                }
            }

            @Override
            public void onDataCanceled() {

            }

            @Override
            public void onDataError(String s) {
                UserApp.showMessage(BookActivity.this, "错误", s);
            }
        });
        cul.init(this, 1);
        // Only the user ID is passed, as p_userid.
        cul.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId=15783&itemId=1&addParam=p_userid:" + UserApp.curApp().getBaUserId();
        cul.showProgress = true;
        cul.cacheExpireTm = 0;
        cul.loadData();
    }

    //进入报价页面加载数据
    private void getBookInfo() {
        // Requests the quote for the current field values. Because the URL is rebuilt on each
        // call, calling again after flightDate changes asks for that date's quote.
        CtUrlDataLoader cul = new CtUrlDataLoader();
        cul.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataLoaded(CtDataLoader ctDataLoader) {
                if (ctDataLoader.resultCode.equals("0")) {
                    onBookDataLoadedEx(ctDataLoader.dataMap);
                }
            }

            @Override
            public void onDataCanceled() {

            }

            @Override
            public void onDataError(String s) {
                UserApp.showMessage(BookActivity.this, "错误", s);
            }
        });
        cul.init(this, 1);
        // Sends the route-group fields, the ports, the cargo figures, the current tray flag, the
        // flight date and the type as AddParam pairs, and asks for JSON.
        cul.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?ctAction=New&cvId=16323" +
                "&itemId=-1&AddParam=p_id:" + freightId + "&AddParam=p_headEndPort:" + headEndPort + "&AddParam=p_portStartPort:" + portStartPort +
                "&AddParam=p_priceGroup:" + priceGroup + "&AddParam=p_priceDetailGroup:" + priceDetailGroup + "&AddParam=p_route:" + route +
                "&AddParam=p_transportModeGroup:" + transportModeGroup + "&AddParam=p_routeExplain:" + routeExplain + "&AddParam=p_groupCategory:" + groupCategory +
                "&AddParam=p_startPort:" + startPort + "&AddParam=p_endPort:" + endPort + "&AddParam=p_deliveryDate:" + deliveryDate + "" +
                "&AddParam=p_weight:" + weight + "&AddParam=p_volume:" + volume + "&AddParam=p_tray:" + HKHDApp.isTray + "&AddParam=p_flightDate:" + flightDate + "&AddParam=p_type:" + type
                + "&dataType=json";
        cul.showProgress = true;
        cul.cacheExpireTm = 0;
        cul.loadData();

    }

    /*查询运价*/
    private void postBookInfo() {
        // Submits the inquiry. On success it shows the closing dialog. It then uploads images
        // under the returned "询价单ID" when images exist and tray is chosen; otherwise it clears the
        // specs at once. On the upload path, postImage clears the specs only after its own
        // success.
        final CtUrlDataLoader cul = new CtUrlDataLoader();
        cul.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataLoaded(CtDataLoader ctDataLoader) {
                if (ctDataLoader.resultCode.equals("0")) {
                    onSaveBookDataLoadedEx(ctDataLoader.dataMap);
                    if (HKHDApp.img_list.size() > 0 && HKHDApp.isTray == 1) {
                        postImage(ctDataLoader.dataMap.get("询价单ID"));
                    } else {
                        HKHDApp.formatList.clear();
                    }
                }
            }

            @Override
            public void onDataCanceled() {

            }

            @Override
            public void onDataError(String s) {
                UserApp.showMessage(BookActivity.this, "错误", s);
            }
        });
        cul.init(this, 1);
        // Takes screen input at submit time: cargo kind from its label, remark and target price
        // from the edit boxes, the service bit sum, and the spec JSON in p_jsonStr. The other
        // values come from the last quote reply.
        cul.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1/viewCtcontent.nx?ctAction=View&cvId=15763&itemId=1&" +
                "AddParam=p_isTray:" + HKHDApp.isTray +
                "&AddParam=p_userid:" + UserApp.curApp().getBaUserId() +
                "&AddParam=p_weight:" + weight +
                "&AddParam=p_volume:" + volume +
                "&AddParam=p_pName:" + tvCargoKind.getText().toString().trim() +
                "&AddParam=p_deliveryDate:" + deliveryDate +
                "&AddParam=p_hs:" + airNo +
                "&AddParam=p_hx:" + lineNo +
                "&AddParam=p_flightDate:" + flightDate +
                "&AddParam=p_startPort:" + startPort +
                "&AddParam=p_endPort:" + endPort +
                "&AddParam=p_hsCost:" + airCost +
                "&AddParam=p_num:" + num +
                "&AddParam=p_proportion:" + weightRatio +
                "&AddParam=p_currency:" + moneyKind +
                "&AddParam=p_price:" + price +
                "&AddParam=p_referencePrice:" + cost +
                "&AddParam=p_projectId:" + projectId +
                "&AddParam=p_chargedWeight:" + caleWeight +
                "&AddParam=p_clientNum:" + customNo +
                "&AddParam=p_remark:" + etRemart.getText().toString().trim() +
                "&AddParam=p_addService:" + getAddServer() +
                "&AddParam=p_soakRate:" + "" +
                "&AddParam=p_goalPrice:" + etGoalPrice.getText().toString().trim() +
                "&p_jsonStr=" + getJsonStr() +
                "&AddParam=p_type:" + type +
                "&AddParam=p_id:" + freightId +//头程运价编号
                "&AddParam=p_headEndPort:" + headEndPort +//头程目的港
                "&AddParam=p_portStartPort:" + portStartPort +//口岸起始港
                "&AddParam=p_priceGroup:" + priceGroup +//运价组合
                "&AddParam=p_priceDetailGroup:" + priceDetailGroup +//运价明细组合
                "&AddParam=p_route:" + route +//路线
                "&AddParam=p_transportModeGroup:" + transportModeGroup +//运输方式组合
                "&AddParam=p_routeExplain:" + routeExplain +//路线说明
                "&AddParam=p_groupCategory:" + groupCategory +//组合类别
                "&AddParam=p_inlandSalesExpense:" + inlandSalesExpense +//国内口岸中转费
                "&AddParam=p_inlandCostExpense:" + inlandCostExpense +//国内口岸成本费
                "&dataType=json";
        cul.showProgress = true;
        cul.cacheExpireTm = 0;
        cul.loadData();
    }


    /*上传托盘图片*/
    private void postImage(final Object id) {
        final CtUrlDataLoader cul = new CtUrlDataLoader();
        cul.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataLoaded(CtDataLoader ctDataLoader) {
                if (ctDataLoader.resultCode.equals("0")) {

                    deleteImage();
                    HKHDApp.formatList.clear();
                }
            }

            @Override
            public void onDataCanceled() {

            }

            @Override
            public void onDataError(String s) {
                UserApp.showMessage(BookActivity.this, "错误", s);
            }
        });

        cul.init(this, 1);
        cul.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?ctAction=ModifyAndSave&cvId=16263&itemId=" + id + "&" +
                "AddParam=p_attachSessionId:" + HKHDApp.attachSessionId +
                "&dataType=json";
        cul.showProgress = true;
        cul.cacheExpireTm = 0;
        cul.loadData();
    }

    /*上传图片后删除手机里面保存的图片*/
    private void deleteImage() {
        if (HKHDApp.img_list.size() > 0) {
            for (int i = 0; i < HKHDApp.img_list.size(); i++) {
                File file = new File(HKHDApp.img_list.get(i));
                if (file.exists()) {
                    file.delete();
                }
            }
            HKHDApp.img_list.clear();
        }
    }

    /**
     * A null map does nothing. An empty or missing "itemList" shows a toast and opens no dialog.
     */
    private void Custom_DataLoaded(Map<String, Object> dataMap) {
        if (dataMap != null) {
            List<Map<String, Object>> list = TypeUtil.CastToList_SO(dataMap.get("itemList"));
            if (list != null && list.size() > 0) {
                customList.clear();
                customList.addAll(list);
                showCustomDialog();
            } else {
                UserApp.showToast("客户信息为空");
            }
        }
    }


    /**
     * Each tap writes Id, CustomName and CustomNo into this activity's own intent, shows the name,
     * and keeps the row's "ID" as customNo for submit.
     */
    private void showCustomDialog() {
        DialogBottomMenu dbm = new DialogBottomMenu(this, customList, "客户名称");
        dbm.setmItemOnCliskListener(new DialogBottomMenu.MenuItemOnClickListener() {
            @Override
            public void onClickMenuItem(final int position) {
                Intent intent = BookActivity.this.getIntent();
                intent.putExtra("Id", TypeUtil.ObjectToString(customList.get(position).get("ID")));
                intent.putExtra("CustomName", TypeUtil.ObjectToString(customList.get(position).get("客户名称")));
                intent.putExtra("CustomNo", TypeUtil.ObjectToString(customList.get(position).get("客户编码")));
                tvCustomName.setText(TypeUtil.ObjectToString(customList.get(position).get("客户名称")));
                customNo = TypeUtil.ObjectToString(customList.get(position).get("ID"));
            }
        });

        UserApp.showDialog(dbm);

    }

    /**
     * The button closes the screen at once. Otherwise a Timer closes it after 4000 ms if the
     * dialog is still showing, then cancels itself so its thread ends.
     */
    private void showMessageDialog() {
        final MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage("已提交到航线后台等待航线操作人员进行核价处理，请耐心等待");
        messageDialog.setNoOnclickListener("知道了", new MessageDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                BookActivity.this.finish();
            }
        });
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                if (messageDialog.isShowing()) {
                    messageDialog.dismiss();
                    BookActivity.this.finish();

                }

                t.cancel();

            }
        }, 4000);
        messageDialog.show();

    }

    /**
     * Copies the reply into the fields, including those first read from the Intent, then updates
     * the labels.
     */
    private void onBookDataLoadedEx(Map<String, Object> dataMap) {
        if (dataMap != null) {
            cargoKind = TypeUtil.ObjToStrNotNull(dataMap.get("品名"));
            cost = TypeUtil.ObjToStrNotNull(dataMap.get("参考费用"));
            price = TypeUtil.ObjToStrNotNull(dataMap.get("单价"));
            moneyKind = TypeUtil.ObjToStrNotNull(dataMap.get("币种"));
            startPort = TypeUtil.ObjToStrNotNull(dataMap.get("起始港"));
            endPort = TypeUtil.ObjToStrNotNull(dataMap.get("目的港"));
            moneyKind = TypeUtil.ObjToStrNotNull(dataMap.get("币种"));
            caleWeight = TypeUtil.ObjToStrNotNull(dataMap.get("计费重"));
            airCost = TypeUtil.ObjToStrNotNull(dataMap.get("航司成本"));
            projectId = TypeUtil.ObjToStrNotNull(dataMap.get("方案ID"));
            weightRatio = TypeUtil.ObjToStrNotNull(dataMap.get("货物比重"));
            flightDate = TypeUtil.ObjToStrNotNull(dataMap.get("航班日期"));
            isNegotiate = TypeUtil.ObjectToInt(dataMap.get("是否议价"));
            type = TypeUtil.ObjToStrNotNull(dataMap.get("类别"));
            freightId = TypeUtil.ObjToStrNotNull(dataMap.get("头程运价编号"));
            headEndPort = TypeUtil.ObjToStrNotNull(dataMap.get("头程目的港"));
            portStartPort = TypeUtil.ObjToStrNotNull(dataMap.get("口岸起始港"));
            priceGroup = TypeUtil.ObjToStrNotNull(dataMap.get("运价组合"));
            priceDetailGroup = TypeUtil.ObjToStrNotNull(dataMap.get("运价明细组合"));
            route = TypeUtil.ObjToStrNotNull(dataMap.get("路线"));
            transportModeGroup = TypeUtil.ObjToStrNotNull(dataMap.get("运输方式组合"));
            routeExplain = TypeUtil.ObjToStrNotNull(dataMap.get("路线说明"));
            groupCategory = TypeUtil.ObjToStrNotNull(dataMap.get("组合类别"));
            inlandSalesExpense = TypeUtil.ObjToStrNotNull(dataMap.get("国内口岸中转费"));
            inlandCostExpense = TypeUtil.ObjToStrNotNull(dataMap.get("国内口岸成本费"));

            tvLineTime.setText(flightDate);
            tvLineInfo.setText(startPort + "->" + endPort);
            tvCargoKind.setText(cargoKind);
            tvCost.setText("￥" + cost);
            tvPrice.setText("￥" + price);
            tvMoneyKind.setText(moneyKind);
            tvWeightRatio.setText(weightRatio);

            // Only ever shows the target-price row; a later reply with another value does not hide
            // it again.
            if (isNegotiate == 1) {
                etGoalPrice.setVisibility(View.VISIBLE);
                findViewById(R.id.text_goalPrice).setVisibility(View.VISIBLE);
                findViewById(R.id.line_four).setVisibility(View.VISIBLE);
            }

            // The date rows are copied only while dataList is empty. A reply after a date tap
            // keeps the first list and just refreshes the adapter.
            List<Map<String, Object>> lists = TypeUtil.CastToList_SO(dataMap.get("itemList"));
            if (lists != null && lists.size() > 0) {
                if (this.dataList.size() < 1) {
                    for (int i = 0; i < lists.size(); i++) {
                        dataList.add(lists.get(i));
                    }
                }
                if (reBookAdapter == null) {
                    reBookAdapter = new ReBookDateAdapter(this, this.dataList);
                    lv_date.setAdapter(reBookAdapter);
                } else {
                    reBookAdapter.setList(dataList);
                    reBookAdapter.notifyDataSetChanged();
                }
                // Starts at position 0, then moves to each row whose "航班日期" equals flightDate, so
                // the last match wins. Example: with dates A, B, C and flightDate B, the position
                // becomes 1; with no match it stays 0.
                reBookAdapter.setSelectedPosition(0);
                for (int i = 0; i < dataList.size(); i++) {
                    if (flightDate.equals(dataList.get(i).get("航班日期"))) {
                        reBookAdapter.setSelectedPosition(i);
                    }
                }

            }

        }

    }


    /**
     * Maps the tapped view to its adapter position, takes that row's date as flightDate, and
     * requests its quote. The selection is marked right away, before the reply arrives.
     */
    public void ItemClick(View view) {
        int pos = lv_date.getChildAdapterPosition(view);
        String time = TypeUtil.ObjectToString(dataList.get(pos).get("航班日期"));
        flightDate = time;
        getBookInfo();
        reBookAdapter.setSelectedPosition(pos);

    }

    /**
     * Shows the closing dialog and toasts the server's "errorMsg". A null map shows neither.
     */
    private void onSaveBookDataLoadedEx(Map<String, Object> dataMap) {
        if (dataMap != null) {
            showMessageDialog();
            UserApp.showToast(TypeUtil.ObjToStrNotNull(dataMap.get("errorMsg")));
        }
    }

    /**
     * Forwards view URL commands to doExecUrlEx, ignoring the activity argument.
     */
    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity oa, View v, String url) {
            return doExecUrlEx(v, url);
        }
    };

    /**
     * Dispatches by prefix. true means the command was handled, and any other URL returns false.
     * choose_date opens the calendar with request code 1001, which onActivityResult matches.
     */
    @Override
    public boolean doExecUrlEx(View view, String url) {
        if (url.startsWith("cmd://choose_date/")) {
            UserApp.callAppURL(this, "act://" + ChooseCalendarActivity.class.getName() + "/" + "?actRequestCode=1001");
            return true;
        } else if (url.startsWith("cmd://submit/")) {
            // The post goes out only when isCanSave passes; the command counts as handled either
            // way.
            if (isCanSave()) {
                postBookInfo();
            }
            return true;
        } else if (url.startsWith("cmd://choose_custom/")) {
            getCustomInfo();
            return true;
        } else if (url.startsWith("cmd://addFormat/")) {
            showAddDialog();
            return true;
        } else if (url.startsWith("cmd://imagechoose/")) {
            UserApp.callAppURL(this, "act://" + ImageUploadActivity.class.getName());
            return true;
        }
        return false;
    }

    /**
     * Runs again on return from the image screen. With 3 stored images, for example, the label
     * reads "上传图片（3）".
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (HKHDApp.img_list.size() > 0) {
            tvaddphoto.setText("上传图片（" + HKHDApp.img_list.size() + "）");
        } else {
            tvaddphoto.setText("上传图片");
        }
    }

    /**
     * A new dialog is built each time. OK stores the five strings as entered into the shared spec
     * list, and cancel only closes the dialog.
     */
    private void showAddDialog() {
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

    /**
     * Checks the customer first, then the tray specs, and stops at the first failure with its own
     * message.
     */
    private Boolean isCanSave() {
        if (customNo == null || customNo.equals("")) {
            UserApp.showToast("请选择客户");
            return false;
        }

        if (HKHDApp.isTray == 1 && HKHDApp.formatList.size() < 1) {
            UserApp.showMessage(this, "提示", "当前为托盘类型，请填写规格");
            return false;
        }
        return true;

    }

    /**
     * Only a successful 1001 result with data is used. The date is toasted, stored as the "DATE"
     * extra and as flightDate, and shown on the label. It reaches the server as p_flightDate on
     * the next submit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1001) {
            if (data != null) {
                String date = data.getStringExtra("date");
                UserApp.showToast(date);
                getIntent().putExtra("DATE", date);
                this.flightDate = date;
                tvLineTime.setText(flightDate);
            }
        }
    }
}
