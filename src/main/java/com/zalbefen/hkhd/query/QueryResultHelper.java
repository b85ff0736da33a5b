/*
 * Binds one query-result row. After the base WxMsgViewHelper binding, it copies the row's map
 * values into an Intent and makes the whole row open ResultDetailActivity with that Intent. It
 * also styles the route text, the inland fee and the booking button from the same values. The one
 * Intent is shared by both click listeners, so the detail screen and BookActivity get the same
 * extras.
 */
package com.zalbefen.hkhd.query;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.weixun.msgview.WxMsgViewHelper;
import com.zalbefen.hkhd.R;

import java.util.Map;

public class QueryResultHelper extends WxMsgViewHelper {

    /**
     * setBackground on the button needs API level 16, which this annotation declares for the whole
     * method.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void loadItemView(Map<String, Object> itemData, View itemView) {
        super.loadItemView(itemData, itemView);
        // The base binding still runs for a null map; only the row-specific work below is skipped.
        if (itemData == null) return;

        // Views are looked up by their ct name and any of them may be absent from the row layout,
        // so each use below is null-checked.
        TextView tv_line_name = (TextView) CtActEnvHelper.findSubviewOfCtName(itemView, "tv_line_name");
        TextView tv_inland_truck_cost = (TextView) CtActEnvHelper.findSubviewOfCtName(itemView, "tv_inland_truck_cost");
        Button btn_item_book = (Button) CtActEnvHelper.findSubviewOfCtName(itemView, "btn_item_book");


        // 类别 and 国内口岸中转费 are later the receivers of equals calls, so they are relied on to come
        // back from ObjToStrNotNull as non-null strings.
        String ID = TypeUtil.ObjToStrNotNull(itemData.get("ID"));
        String 开始日期 = TypeUtil.ObjToStrNotNull(itemData.get("开始日期"));
        String 结束日期 = TypeUtil.ObjToStrNotNull(itemData.get("结束日期"));
        String 航班日期 = TypeUtil.ObjToStrNotNull(itemData.get("航班日期"));
        String 起始港 = TypeUtil.ObjToStrNotNull(itemData.get("起始港"));
        String 目的港 = TypeUtil.ObjToStrNotNull(itemData.get("目的港"));
        String 航司编号 = TypeUtil.ObjToStrNotNull(itemData.get("航司编号"));
        String 航线编号 = TypeUtil.ObjToStrNotNull(itemData.get("航线编号"));
        String 预计时效 = TypeUtil.ObjToStrNotNull(itemData.get("预计时效"));
        String 剩余重量 = TypeUtil.ObjToStrNotNull(itemData.get("剩余重量"));
        String 单位价格 = TypeUtil.ObjToStrNotNull(itemData.get("单位价格"));
        String 重量 = TypeUtil.ObjToStrNotNull(itemData.get("重量"));
        String 体积 = TypeUtil.ObjToStrNotNull(itemData.get("体积"));
        String 头程目的港 = TypeUtil.ObjToStrNotNull(itemData.get("头程目的港"));
        String 类别 = TypeUtil.ObjToStrNotNull(itemData.get("类别"));
        String 国内口岸中转费 = TypeUtil.ObjToStrNotNull(itemData.get("国内口岸中转费"));
        String 口岸运价备注 = TypeUtil.ObjToStrNotNull(itemData.get("口岸运价备注"));
        String 头程运价编号 = TypeUtil.ObjToStrNotNull(itemData.get("头程运价编号"));
        // Reads the same key as 头程目的港, so both variables hold the same string, and the second put
        // of that key replaces the first with an equal value.
        String 头程目的港2 = TypeUtil.ObjToStrNotNull(itemData.get("头程目的港"));
        String 口岸起始港 = TypeUtil.ObjToStrNotNull(itemData.get("口岸起始港"));
        String 运价组合 = TypeUtil.ObjToStrNotNull(itemData.get("运价组合"));
        String 运价明细组合 = TypeUtil.ObjToStrNotNull(itemData.get("运价明细组合"));
        String 路线 = TypeUtil.ObjToStrNotNull(itemData.get("路线"));
        String 运输方式组合 = TypeUtil.ObjToStrNotNull(itemData.get("运输方式组合"));
        String 路线说明 = TypeUtil.ObjToStrNotNull(itemData.get("路线说明"));
        String 组合类别 = TypeUtil.ObjToStrNotNull(itemData.get("组合类别"));

        Intent intent = new Intent();
        intent.putExtra("ID", ID);
        intent.putExtra("航班日期", 航班日期);
        intent.putExtra("开始日期", 开始日期);
        intent.putExtra("结束日期", 结束日期);
        intent.putExtra("起始港", 起始港);
        intent.putExtra("目的港", 目的港);
        intent.putExtra("航司编号", 航司编号);
        intent.putExtra("航线编号", 航线编号);
        intent.putExtra("预计时效", 预计时效);
        intent.putExtra("剩余重量", 剩余重量);
        intent.putExtra("单位价格", 单位价格);
        intent.putExtra("重量", 重量);
        intent.putExtra("体积", 体积);
        intent.putExtra("头程目的港", 头程目的港);
        intent.putExtra("类别", 类别);
        intent.putExtra("国内口岸中转费", 国内口岸中转费);
        intent.putExtra("口岸运价备注", 口岸运价备注);
        intent.putExtra("头程运价编号", 头程运价编号);
        intent.putExtra("头程目的港", 头程目的港2);
        intent.putExtra("口岸起始港", 口岸起始港);
        intent.putExtra("运价组合", 运价组合);
        intent.putExtra("运价明细组合", 运价明细组合);
        intent.putExtra("路线", 路线);
        intent.putExtra("运输方式组合", 运输方式组合);
        intent.putExtra("路线说明", 路线说明);
        intent.putExtra("组合类别", 组合类别);

        // A tap anywhere on the row opens the detail screen whatever the 类别 value is; the
        // anonymous class can use intent and 类别 because they are effectively final.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultDetailActivity.actionStart(v.getContext(), intent);
            }
        });

        if (tv_line_name != null) {
            // Comma-separated route parts are joined with hyphens for display, so a 路线 of "A,B,C"
            // shows as "A-B-C".
            tv_line_name.setText(TypeUtil.ObjToStrNotNull(itemData.get("路线")).replace(",", "-"));
        }
        // Only the literal "-" takes the grey branch; any other value is shown in red as a
        // per-kilogram price, so "1.5" becomes "￥1.5/kg".
        if (tv_inland_truck_cost != null && !国内口岸中转费.equals("-")) {
            tv_inland_truck_cost.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_red));
            tv_inland_truck_cost.setText("￥" + 国内口岸中转费 + "/kg");
        } else if (tv_inland_truck_cost != null) {
            // Only the colour is set here; the view keeps whatever text it already had.
            tv_inland_truck_cost.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.font_blackD2));
        }
        if (btn_item_book != null) {
            // 类别 "2" or "3" gives a red 单议 button, "1" an orange 询价 button, and any other value,
            // including empty, a grey 询价 button.
            if (类别.equals("2") || 类别.equals("3")) {//红色
                btn_item_book.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.btn_bg_red_circle));
                btn_item_book.setText("单议");
            } else if (类别.equals("1")) {//橙色
                btn_item_book.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.btn_bg_orange_circle));
                btn_item_book.setText("询价");
            } else {//灰色
                btn_item_book.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.btn_bg_gray_circle));
                btn_item_book.setText("询价");
            }
            btn_item_book.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only categories "1" to "3" open BookActivity, so the grey button ignores
                    // taps.
                    if (类别.equals("1") || 类别.equals("2") || 类别.equals("3"))
                        BookActivity.actionStart(v.getContext(), intent);
                }
            });
        }
    }
}
