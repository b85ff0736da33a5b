/*
 * Shows the details of one booking, identified by the "ID" intent extra. The initClass hook starts
 * a POST request to the content server with that id and the current user id. When the server
 * answers with result code "0", the returned fields are written into labelled views and the three
 * price values get a currency prefix.
 */
package com.lorrazo.hkhd_account.bookInfo;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.hkhd_account.R;
import com.lorrazo.hkhd_common.BaseFontActivity;

import java.util.HashMap;
import java.util.Map;

public class BookDetailActivity extends BaseFontActivity {
    private String Id;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_detail;
    }

    @Override
    protected void initIntent() {
        // Stays null when the extra is missing, and is then posted as a null itemId.
        Id = getIntent().getStringExtra("ID");
    }

    @Override
    protected void initClass() {
        super.initClass();
        // Starts the request from the initClass hook, after the fonts from super.initClass are
        // loaded.
        getBookDetail();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * 获取图书单详情
     */
    private void getBookDetail() {
        CtUrlDataLoader ctDataLoader = new CtUrlDataLoader();
        // Server errors show a dialog; a loaded response with any result code other than "0"
        // leaves the screen unchanged.
        ctDataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataError(String s) {
                UserApp.showMessage(BookDetailActivity.this, "错误", s);
            }

            @Override
            public void onDataLoaded(CtDataLoader ctDataLoader) {
                if (ctDataLoader.resultCode.equals("0")) {
                    onDataLoadedEx(ctDataLoader.dataMap);
                }
            }

            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataCanceled() {

            }
        });
        // Binds the loader to this activity so it can show its progress indicator.
        ctDataLoader.init(this, 1);
        ctDataLoader.custDataUrl = UserApp.getBaServerUrl() + "ct/viewCtcontent.nx?ctAction=View&cvId=15345&dataType=json";
        Map<String, Object> postMap = new HashMap<>();

        // itemId selects the booking; the two AddParam entries pass the user id and a system value
        // of "2".
        postMap.put("itemId", Id);
        postMap.put("AddParam_p_userid", UserApp.curApp().getBaUserId());
        postMap.put("AddParam_p_system", "2");

        ctDataLoader.postParams = postMap;
        ctDataLoader.showProgress = true;
        // Together with showProgress, a cache expiry of 0 makes each screen load show the progress
        // indicator while the data is fetched.
        ctDataLoader.cacheExpireTm = 0;
        ctDataLoader.loadData();
    }

    private void onDataLoadedEx(Map<String, Object> dataMap) {
        // A null map leaves every view as laid out; each present field is converted with
        // TypeUtil.ObjToStrNotNull before display.
        if (dataMap != null) {
            //中间标题
            CtActEnvHelper.setViewValue(this, "middle_title", TypeUtil.ObjToStrNotNull(dataMap.get("航线")));
            //入仓号
            CtActEnvHelper.setViewValue(this, "tv_inputNo", TypeUtil.ObjToStrNotNull(dataMap.get("入仓号")));
            //客户
            CtActEnvHelper.setViewValue(this, "tv_custom", TypeUtil.ObjToStrNotNull(dataMap.get("客户")));
            //航线信息
            CtActEnvHelper.setViewValue(this, "tv_line_info", TypeUtil.ObjToStrNotNull(dataMap.get("航线")));
            //航班信息
            CtActEnvHelper.setViewValue(this, "tv_air_info", TypeUtil.ObjToStrNotNull(dataMap.get("航班日期")));
            //航班时间
            CtActEnvHelper.setViewValue(this, "tv_line_time", TypeUtil.ObjToStrNotNull(dataMap.get("航班日期")));
            //件数
            CtActEnvHelper.setViewValue(this, "tv_num", TypeUtil.ObjToStrNotNull(dataMap.get("件数")));
            //重量
            CtActEnvHelper.setViewValue(this, "tv_weight", TypeUtil.ObjToStrNotNull(dataMap.get("重量")));
            //体积
            CtActEnvHelper.setViewValue(this, "tv_volume", TypeUtil.ObjToStrNotNull(dataMap.get("体积")));
            //计费重
            CtActEnvHelper.setViewValue(this, "tv_count_weight", TypeUtil.ObjToStrNotNull(dataMap.get("计费重")));
            //核价备注
            CtActEnvHelper.setViewValue(this, "tv_remark", TypeUtil.ObjToStrNotNull(dataMap.get("核价备注")));

            String inqPrice = TypeUtil.ObjToStrNotNull(dataMap.get("系统推荐"));
            String procPrice = TypeUtil.ObjToStrNotNull(dataMap.get("航线报价"));
            String price = TypeUtil.ObjToStrNotNull(dataMap.get("运费"));

            // Only non-empty values get the full-width currency sign, so "120" becomes "￥120"
            // while an empty value stays empty.
            inqPrice = inqPrice.equals("") ? inqPrice : "\uffe5" + inqPrice;
            procPrice = procPrice.equals("") ? procPrice : "\uffe5" + procPrice;
            price = price.equals("") ? price : "\uffe5" + price;

            //系统推荐
            CtActEnvHelper.setViewValue(this, "tv_system_cost", inqPrice);
            //航报价
            CtActEnvHelper.setViewValue(this, "tv_line_cost", procPrice);
            //实际运费
            CtActEnvHelper.setViewValue(this, "tv_cost", price);

        }
    }
}
