/*
 * Bottom-anchored dialog for picking an airline company and then one of its routes. Tapping the
 * company row loads the company list from the server once and shows it in a DialogBottomMenu.
 * Picking a company stores its name and ID and clears any route chosen before. Tapping the route
 * row needs a company, and it fetches that company's routes on every tap, posting the company ID.
 * Submit hands the four picked values to OnOkListener and closes, while onStart and onStop dim and
 * then restore the host activity's window.
 */
package com.lorrazo.hkhd_common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.hkhd_common.DialogBottomMenu;
import com.lorrazo.hkhd_common.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirLineDialog extends Dialog{
    /**
     * This must be an Activity, because onStart and onStop cast it to reach the host window.
     */
    private Context context;
    private MaterialCalendarView calendarView;
    private String dateFormat;
    private OnOkListener onOkListener;

    private Button btnSubmit;
    EditText et_airline;
    EditText et_company;
    RelativeLayout rl_company;
    RelativeLayout rl_airline;
    List<Map<String,Object>> locationList = new ArrayList<>();
    List<Map<String,Object>> companyList = new ArrayList<>();
    List<Map<String,Object>> airlineList = new ArrayList<>();
    Map<String, Object> selCompanyMap;
    Map<String, Object> selAirlineMap;
    Map<String, Object> selPosMap;
    Map<String, Object> selTimeMap;

    /**
     * These values go to OnOkListener. The first pair is the company name and ID, read from the
     * '名称' and 'ID' keys of the picked company row. The second pair is the same for the picked
     * route. Each stays null until that pick is made.
     */
    private String air;
    private String airId;
    private String airline;
    private String airlineId;

    public AirLineDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // initWindow comes first because requestWindowFeature must run before setContentView.
        // initView must follow setContentView so that findViewById finds the inflated views.
        initWindow();
        View view = View.inflate(context, R.layout.dialog_airline,null);
        setCanceledOnTouchOutside(true);
        setContentView(view);
        initView();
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


    private void initView() {
        et_company = findViewById(R.id.et_company);
        et_airline = findViewById(R.id.et_airline);
        rl_company = findViewById(R.id.rl_company);
        rl_airline = findViewById(R.id.rl_airline);
        btnSubmit = findViewById(R.id.submit);

        rl_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Companies are fetched only while the cached list is empty. Once loaded, later
                // taps reuse companyList without a request.
                if(companyList != null && companyList.size()>0){
                    showCompanyDialog();
                }else{
                    getCompanies();
                }
            }
        });

        rl_airline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selCompanyMap becomes non-null only after a company is picked, and getAirlines
                // relies on this when it reads the ID.
                if(selCompanyMap != null){
                    getAirlines();
                }else{
                    UserApp.showToast(context, "请选择航司");
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values may still be null if the user submits before picking. The dialog
                // closes whether or not a listener is set.
                if(onOkListener != null){
                    onOkListener.onSubmit(air,airId,airline,airlineId);
                }
                dismiss();
            }
        });
    }

    /**
     * 获取航空公司
     */
    private void getCompanies(){
        CtUrlDataLoader aLoader = new CtUrlDataLoader();
        aLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataError(String errorInfo) {
                UserApp.showMessage(context,"错误",errorInfo);
            }

            @Override
            public void onDataLoaded(CtDataLoader aInst) {
                // Only resultCode "0" passes data on, and any other code is dropped without a
                // message. Errors reported through onDataError show a message dialog.
                if (aInst.resultCode.equals("0"))
                    Company_DataLoaded(aInst.dataMap);
            }

            @Override
            public void onDataCanceled() {

            }
        });
        aLoader.init(context, 1);
        // Both fetches use the same endpoint with different cvId values, and only the route
        // request posts parameters.
        aLoader.custDataUrl = UserApp.getBaServerUrl()+"ct/utf8cv.nx?isWM=1&cvId=13923&itemId=1";
        aLoader.showProgress = true;
        aLoader.cacheExpireTm = 0;
        aLoader.loadData();
    }

    /**
     * 获取航线
     */
    private void getAirlines(){
        CtUrlDataLoader aLoader = new CtUrlDataLoader();
        aLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataError(String errorInfo) {
                UserApp.showMessage(context,"错误",errorInfo);
            }

            @Override
            public void onDataLoaded(CtDataLoader aInst) {
                if (aInst.resultCode.equals("0"))
                    Airline_DataLoaded(aInst.dataMap);
            }

            @Override
            public void onDataCanceled() {

            }
        });
        aLoader.init(context, 1);
        aLoader.custDataUrl = UserApp.getBaServerUrl()+"ct/utf8cv.nx?isWM=1&cvId=13883&itemId=1";
        Map<String,Object> postMap = new HashMap<>();
        // The picked company's ID is posted as addparam_A, which selects the routes to load.
        postMap.put("addparam_A", TypeUtil.ObjToStrNotNull(selCompanyMap.get("ID")));
        aLoader.postParams = postMap;
        aLoader.showProgress = true;
        aLoader.cacheExpireTm = 0;
        aLoader.loadData();
    }


    private void Company_DataLoaded(Map<String,Object> AResult) {
        if(AResult!=null) {
            // A null result or an empty itemList leaves companyList unchanged and shows no menu,
            // so the next tap on the company row fetches again.
            List<Map<String,Object>> list = TypeUtil.CastToList_SO(AResult.get("itemList"));
            if(list != null && list.size() > 0){
                companyList.clear();
                companyList.addAll(list);
                showCompanyDialog();
            }
        }
    }


    private void showCompanyDialog() {
        DialogBottomMenu menu = new DialogBottomMenu(context, companyList,"名称");
        menu.setmItemOnCliskListener(new DialogBottomMenu.MenuItemOnClickListener() {
            @Override
            public void onClickMenuItem(int position) {
                selCompanyMap = companyList.get(position);
                air = TypeUtil.ObjToStrNotNull(selCompanyMap.get("名称"));
                airId = TypeUtil.ObjToStrNotNull(selCompanyMap.get("ID"));
                et_company.setText(air);
                // Clearing the route here keeps a route of the previous company from being
                // submitted together with the new company.
                et_airline.setText("");
                selAirlineMap = null;
                airline = null;
                airlineId = null;
            }
        });
        UserApp.showDialog(menu);
    }

    private void Airline_DataLoaded(Map<String,Object> AResult) {
        if(AResult!=null) {
            List<Map<String,Object>> list = TypeUtil.CastToList_SO(AResult.get("itemList"));
            if(list != null && list.size() > 0){
                // airlineList is replaced on each load that returns items, so the menu shows only
                // the current company's routes. An empty result keeps the old list but shows no
                // menu.
                airlineList.clear();
                airlineList.addAll(list);
                showAirlineDialog();
            }
        }
    }


    private void showAirlineDialog() {
        DialogBottomMenu menu = new DialogBottomMenu(context, airlineList,"名称");
        menu.setmItemOnCliskListener(new DialogBottomMenu.MenuItemOnClickListener() {
            @Override
            public void onClickMenuItem(int position) {
                selAirlineMap = airlineList.get(position);
                airline = TypeUtil.ObjToStrNotNull(selAirlineMap.get("名称"));
                airlineId = TypeUtil.ObjToStrNotNull(selAirlineMap.get("ID"));
                et_airline.setText(airline);
            }
        });
        UserApp.showDialog(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        // Lowers the host activity's window alpha to half while this dialog is shown; onStop sets
        // it back to 1.
        params.alpha = 0.5f;// 设置屏幕透明度
        ((Activity) context).getWindow().setAttributes(params);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = 1f;// 设置屏幕透明度
        ((Activity) context).getWindow().setAttributes(params);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    public void setOnOkListener(OnOkListener onOkListener) {
        this.onOkListener = onOkListener;
    }

    public void setOnOkListener(String dateFormat,OnOkListener onOkListener) {
        this.onOkListener = onOkListener;
        this.dateFormat = dateFormat;
    }

    /**
     * Receives the company name, company ID, route name and route ID, in the order the submit
     * handler passes them.
     */
    public interface OnOkListener{
        void onSubmit(String company, String companyId, String airline, String airlineId);
    }
}
