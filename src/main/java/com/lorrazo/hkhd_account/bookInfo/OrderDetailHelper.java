/*
 * Binds one order record, a map keyed by Chinese field names, onto an order list item, and picks
 * which buttons and icons show and what they do from the record's status name. Tapping the item
 * opens BookDetailActivity for the record's ID. The copy button puts a labelled summary on the
 * clipboard. The cancel button asks for a reason and posts it to the server. "再下一单" pre-fills
 * QueryDialog from the record; on confirm it stores the search values as global params and starts
 * the query result screen by class name. The context field is refreshed on every bind, and every
 * handler below uses it.
 */
package com.lorrazo.hkhd_account.bookInfo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.hkhd_account.R;
import com.lorrazo.hkhd_common.widget.CancelOrderDialog;
import com.lorrazo.hkhd_common.widget.SubmitBookDialog;
import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the base helper's item binding first, then adds the order-specific control state and click
 * handlers on top of it.
 */
public class OrderDetailHelper extends WxMsgViewHelper {
    private static final String TAG = "OrderDetailHelper";
    /**
     * Set from the bound view on every loadItemView call and read by every helper method below, so
     * none of them can run before the first bind.
     */
    private Context context;

    @Override
    public void loadItemView(final Map<String, Object> dMap, View view) {
        // The base binding runs before the null check, so a null record still gets whatever the
        // superclass does before this method returns.
        super.loadItemView(dMap, view);
        context = view.getContext();
        // With no record, the method returns before any listener or visibility is touched, so the
        // view keeps the state from its previous bind.
        if (dMap == null) {
            return;
        }

        TypeUtil.ObjToStrNotNull(dMap.get("TYPE"));
        // Captured as a final local so the click listeners, which run later, use the ID from this
        // bind.
        final String ID = TypeUtil.ObjToStrNotNull(dMap.get("ID"));
        // This status name drives the switch below; any value that matches none of the five cases
        // takes the default branch.
        String status = TypeUtil.ObjToStrNotNull(dMap.get("状态名称"));

        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnCopy = (Button) view.findViewById(R.id.btn_copy);
        Button btnInfo = (Button) view.findViewById(R.id.btn_info);
        Button btnEnsure = (Button) view.findViewById(R.id.btn_ensure);
        ImageView ivType = (ImageView) view.findViewById(R.id.iv_type);
        ImageView ivDelOrder = (ImageView) view.findViewById(R.id.iv_del_order);
        TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToText(dMap);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(ID);
            }
        });

        // A tap anywhere on the item opens the detail screen, with the ID passed as a URL query
        // parameter.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserApp.callAppURL(v.getContext(), "act://" + BookDetailActivity.class.getName() + "/?&ID=" + ID);
            }
        });
        // Each branch covers one status. Finished and cancelled orders offer "再下一单". A quoted
        // order gets an active orange booking button. A rejected route hides both action buttons.
        // "报价中" and unknown statuses show a grey booking button with no handler.
        switch (status) {
            case "已完成":
                ivDelOrder.setVisibility(View.VISIBLE);
                ivType.setVisibility(View.VISIBLE);
                btnInfo.setVisibility(View.GONE);
                btnEnsure.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                btnEnsure.setText("再下一单");
                btnEnsure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(dMap);
                    }
                });
                break;
            case "已报价":
                ivDelOrder.setVisibility(View.GONE);
                ivType.setVisibility(View.GONE);
                btnInfo.setVisibility(View.GONE);
                btnEnsure.setVisibility(View.VISIBLE);
                // Only in this branch is the booking button orange and wired to a handler; the
                // other branches that show "确定预订" make it grey.
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.color_complete_red));
                btnEnsure.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_bg_orange_circle));
                btnEnsure.setText("确定预订");
                btnEnsure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog starts with the record's route quote. The value the user
                        // confirms becomes 成交价格 in the confirm-order URL.
                        SubmitBookDialog dialog = new SubmitBookDialog(context);
                        dialog.setValue(TypeUtil.ObjToStrNotNull(dMap.get("航线报价")));
                        dialog.setOkOnclickListener(new SubmitBookDialog.onOkOnclickListener() {
                            @Override
                            public void onOkClick(String value) {
                                // Values are joined into the URL as they are. For example, ID 42
                                // with a confirmed value of 1500 gives
                                // ".../?成交价格=1500&系统推荐=...&ID=42&计费重=...", with the remaining
                                // fields copied from the record.
                                UserApp.callAppURL(context, "act://" + ConfirmOrderActivity.class.getName() + "/?"
                                        + "成交价格=" + value
                                        + "&系统推荐=" + TypeUtil.ObjToStrNotNull(dMap.get("系统推荐"))
                                        + "&ID=" + ID
                                        + "&计费重=" + TypeUtil.ObjToStrNotNull(dMap.get("计费重"))
                                        + "&国内段费用=" + TypeUtil.ObjToStrNotNull(dMap.get("国内段费用"))
                                        + "&航线报价=" + TypeUtil.ObjToStrNotNull(dMap.get("航线报价")));
                            }
                        });
                        dialog.show();
                    }
                });
                btnCancel.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
                break;
            case "已取消":
                ivDelOrder.setVisibility(View.VISIBLE);
                ivType.setVisibility(View.GONE);
                btnInfo.setVisibility(View.GONE);
                btnEnsure.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.gray_hint));
                btnEnsure.setText("再下一单");
                btnEnsure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(dMap);
                    }
                });
                break;
            case "航线拒绝":
                ivDelOrder.setVisibility(View.VISIBLE);
                ivType.setVisibility(View.GONE);
                btnInfo.setVisibility(View.GONE);
                btnEnsure.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);

                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.gray_hint));
                break;
            case "报价中":
                ivDelOrder.setVisibility(View.GONE);
                ivType.setVisibility(View.GONE);
                btnInfo.setVisibility(View.GONE);
                btnEnsure.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.color_complete_red));
                btnEnsure.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_bg_gray_circle));
                btnEnsure.setText("确定预订");
                // Clearing the listener removes any handler left from an earlier bind of this
                // recycled view, such as the booking handler set in the "已报价" branch.
                btnEnsure.setOnClickListener(null);
                btnCancel.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
                break;
            default:
                ivDelOrder.setVisibility(View.GONE);
                ivType.setVisibility(View.GONE);
                btnInfo.setVisibility(View.GONE);
                btnEnsure.setVisibility(View.VISIBLE);
                btnEnsure.setText("确定预订");
                // Only the default branch forces white text on the booking button; the other
                // branches leave its text colour as it was.
                btnEnsure.setTextColor(ContextCompat.getColor(context, R.color.white));
                btnEnsure.setOnClickListener(null);
                btnEnsure.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_bg_gray_circle));
                btnCancel.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.color_complete_red));
                break;
        }
    }

    /**
     * 查询框
     */
    private void showDialog(final Map<String, Object> map) {
        // Each field is cast to String, so these record values must be Strings or null; any other
        // type throws ClassCastException when the dialog opens.
        final QueryDialog queryDialog = new QueryDialog(context);
        queryDialog.setDate((String) map.get("交货时间"));
        queryDialog.setPort((String) map.get("起始港"));
        queryDialog.setAddress((String) map.get("目的港"));
        queryDialog.setWeight((String) map.get("重量"));
        queryDialog.setVolume((String) map.get("体积"));
        queryDialog.setNum((String) map.get("件数"));
        queryDialog.setOkOnclickListener(new QueryDialog.onOkOnclickListener() {
            @Override
            public void onOkClick(String port, String address, String date, String weight, String volume, String num) {
                // Builds a fresh map from the values confirmed in the dialog, which the user may
                // have edited, instead of reusing the original record.
                Map<String, Object> tempMap = new HashMap<>();
                tempMap.put("件数", num);
                tempMap.put("交货时间", date);
                tempMap.put("重量", weight);
                tempMap.put("体积", volume);
                tempMap.put("起始港", port);
                tempMap.put("目的港", address);
                gotoQueryResult(tempMap);
                queryDialog.dismiss();
            }
        });
        UserApp.showDialog(queryDialog);
    }


    /**
     * Looks up the result activity by its fully qualified name at runtime, so there is no
     * compile-time reference to that class.
     */
    private void gotoQueryResult(Map<String, Object> dataMap) {
        Class clazz = null;
        try {
            clazz = Class.forName("com.zalbefen.hkhd.query.QueryResultActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The delivery time goes into the global params under 交货日期 but into the intent as DATE.
        // Keys on both paths must match what the result screen reads.
        UserApp.curApp().setGParamValue("件数", dataMap.get("件数"));
        UserApp.curApp().setGParamValue("交货日期", dataMap.get("交货时间"));
        UserApp.curApp().setGParamValue("重量", dataMap.get("重量"));
        UserApp.curApp().setGParamValue("体积", dataMap.get("体积"));
        Intent intent = new Intent(context, clazz);
        intent.putExtra("StartPort", (String) dataMap.get("起始港"));
        intent.putExtra("EndPort", (String) dataMap.get("目的港"));
        intent.putExtra("件数", (String) dataMap.get("件数"));
        intent.putExtra("DATE", (String) dataMap.get("交货时间"));
        // Filters this flow does not use are sent as empty strings, and dataType is fixed to
        // "json".
        intent.putExtra("PortType", "");
        intent.putExtra("Weight", (String) dataMap.get("重量"));
        intent.putExtra("Volume", (String) dataMap.get("体积"));
        intent.putExtra("Type", "");
        intent.putExtra("No", "");
        intent.putExtra("OnlyBook", "");
        intent.putExtra("dataType", "json");
        context.startActivity(intent);
    }

    /**
     * Nothing is posted until the user confirms the dialog with a reason; dismissing it sends
     * nothing.
     */
    private void cancelOrder(final String Id) {
        CancelOrderDialog dialog = new CancelOrderDialog(context);
        dialog.setOkOnclickListener(new CancelOrderDialog.onOkOnclickListener() {
            @Override
            public void onOkClick(String reason) {
                postCancelReason(Id, reason);
            }
        });
        UserApp.showDialog(dialog);
    }

    /**
     * 请求取消原因
     */
    private void postCancelReason(String id, String reason) {
        // Sends the cancel request asynchronously as method type 2, with the order ID, the reason
        // and the current user ID. A progress indicator shows while it runs.
        CtUrlDataLoader loader = new CtUrlDataLoader();
        loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataLoaded(CtDataLoader dataLoader) {
                // Only resultCode "0" leads to a toast. Any other code, as well as the
                // fetch-finished and cancelled callbacks, gives the user no feedback.
                if (dataLoader.resultCode.equals("0"))
                    onCancelDataLoadedEx(dataLoader.dataMap);
            }

            @Override
            public void onDataError(String msg) {
                UserApp.showMessage(context, "错误", msg);
            }

            @Override
            public void onDataCanceled() {

            }
        });
        // The loader is initialised first, then given its URL, parameters and options. loadData is
        // called last, once all of them are set.
        loader.init(context, 1);
        loader.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId=15823&itemId=1&dataType=json";
        Map<String, Object> map = new HashMap<>();
        map.put("AddParam_p_methodType", "2");
        map.put("AddParam_p_id", id);
        map.put("AddParam_p_reason", reason);
        map.put("AddParam_p_userid", UserApp.curApp().getBaUserId());
        loader.postParams = map;
        loader.showProgress = true;
        loader.cacheExpireTm = 0;
        loader.loadData();
    }

    /**
     * 取消预定回调
     */
    private void onCancelDataLoadedEx(Map<String, Object> dataMap) {
        // Shows the server's errorMsg field as the success message. The list item is not refreshed
        // here.
        String msg = TypeUtil.ObjToStrNotNull(dataMap.get("errorMsg"));
        UserApp.showToast(msg);
    }


    /**
     * Builds five labelled lines: route, warehouse number, customer, flight time and sale price
     * with "元" appended.
     */
    private void copyToText(Map<String, Object> map) {
        String duyvName = TypeUtil.ObjToStrNotNull(map.get("航线"));
        String warehouseNo = TypeUtil.ObjToStrNotNull(map.get("入仓号"));
        String homeownerCarrier = TypeUtil.ObjToStrNotNull(map.get("客户"));
        String shiftTime = TypeUtil.ObjToStrNotNull(map.get("航班时间"));
        String dutyPrice = TypeUtil.ObjToStrNotNull(map.get("销售价"));

        // trim drops the final newline. For example, a sale price of 100 ends the text with
        // "销售价：100元" and no trailing line break.
        String targetText = TextUtils.concat("航线：", duyvName, "\n",
                "入仓号：", warehouseNo, "\n",
                "客户：", homeownerCarrier, "\n",
                "航班时间：", shiftTime, "\n",
                "销售价：", dutyPrice, "元", "\n"
        ).toString().trim();
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is given a null label; only the text matters.
        ClipData clipData = ClipData.newPlainText(null, targetText);
        clipboardManager.setPrimaryClip(clipData);
        UserApp.showToast("复制成功");
    }


}
