/*
 * Shows a search list whose title is chosen by the "Type" intent extra: 目的港 for "Query", 更多目的港 for
 * "MorePort", and 三字代码 for anything else, including no extra. Only when Type contains "Query" does
 * it act as a picker. Tapping a row then returns that row's ID, 三字代码 and 机场名称 to the caller
 * through setResult and closes the screen. OrderActivity.onActivityResult reads the same 三字代码 key.
 */
package com.lorrazo.hkhd_account.bookInfo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.hkhd_account.R;
import com.lorrazo.wsoa_job.WsoaCommonSearchActivity;

import java.util.List;
import java.util.Map;

public class HKHDCodeActivity extends WsoaCommonSearchActivity {


    @Override
    public int getLayoutId() {
        return R.layout.act_hkhd_code1;
    }

    @Override
    public void initTitle() {
        if(getIntent().getStringExtra("Type") != null && getIntent().getStringExtra("Type").equals("Query")){
            CtActEnvHelper.setViewValue(this, "middle_title", "目的港");
        }else if(getIntent().getStringExtra("Type") != null && getIntent().getStringExtra("Type").equals("MorePort")){
            CtActEnvHelper.setViewValue(this, "middle_title", "更多目的港");
        }else {
            CtActEnvHelper.setViewValue(this, "middle_title", "三字代码");
        }

    }

    @Override
    public void initListener() {

        // This uses contains rather than the equals test in initTitle, so any Type with "Query"
        // inside it enables picking, while "MorePort" rows do nothing on tap.
        if(getIntent().getStringExtra("Type") != null && getIntent().getStringExtra("Type").contains("Query")) {
            frgWxList.xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The index comes from the row id l, not the view position i. It is
                    // range-checked against the loaded data list, so an id outside that list, or a
                    // null list, does nothing.
                    int pos = (int) l;
                    List<Map<String, Object>> data = frgWxList.theDataLoader.getWxDataList();
                    if (data != null && pos >= 0 && pos < data.size()) {
                        Map<String, Object> item = data.get(pos);
                        if (item != null) {
                            Intent i2 = new Intent();
                            // ObjToStrNotNull is applied to each value, so the result carries a
                            // string for every key even when the row lacks that field.
                            i2.putExtra("Id", TypeUtil.ObjToStrNotNull(item.get("ID")));
                            i2.putExtra("三字代码", TypeUtil.ObjToStrNotNull(item.get("三字代码")));
                            i2.putExtra("机场名称", TypeUtil.ObjToStrNotNull(item.get("机场名称")));
                            setResult(Activity.RESULT_OK, i2);
                            finish();

                        }
                    }

                }
            });
        }

    }
}
