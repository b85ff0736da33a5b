/*
 * Search screen for airport three-letter codes, built on WsoaCommonSearchActivity; the "Type"
 * intent extra picks the title and decides whether the screen acts as a picker. When "Type"
 * contains "Query", tapping a row returns its id, code and airport name to the caller with
 * RESULT_OK and closes the screen; otherwise no click listener is installed here.
 */
package com.zalbefen.hkhd.tool;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.wsoa_job.WsoaCommonSearchActivity;
import com.zalbefen.hkhd.R;

import java.util.List;
import java.util.Map;

/**
 *三字代码查询
 */
public class HKHDCodeActivity extends WsoaCommonSearchActivity {
    @Override
    public void initTitle() {
        // Only an exact "Query" or "MorePort" changes the title; a missing or other Type gets the
        // default code-lookup title.
        if (getIntent().getStringExtra("Type") != null && getIntent().getStringExtra("Type").equals("Query")) {
            CtActEnvHelper.setViewValue(this, "middle_title", "目的港");
        }else if(getIntent().getStringExtra("Type") != null && getIntent().getStringExtra("Type").equals("MorePort")){
            CtActEnvHelper.setViewValue(this, "middle_title", "更多目的港");
        }else{
            CtActEnvHelper.setViewValue(this, "middle_title", "三字代码");
        }
    }

    @Override
    public void initListener() {
        // Uses contains, so any Type with "Query" in it enables picking, while the title check
        // above needs an exact match.
        if (getIntent().getStringExtra("Type") != null && getIntent().getStringExtra("Type").contains("Query")){
            frgWxList.xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int idx = (int) id;
                    List<Map<String, Object>> dataLst = frgWxList.theDataLoader.getWxDataList();
                    // The row id is used as an index into the loaded rows; a missing list or an
                    // out-of-range id returns without setting a result.
                    if (dataLst == null || idx < 0 || idx >= dataLst.size())
                        return;
                    Map<String, Object> item = dataLst.get(idx);
                    if (item != null) {
                        Intent intent = new Intent();
                        // Result keys: "Id" carries the row's "ID", and the code and airport name
                        // keep their own field names.
                        intent.putExtra("Id", TypeUtil.ObjToStrNotNull(item.get("ID")));
                        intent.putExtra("三字代码", TypeUtil.ObjToStrNotNull(item.get("三字代码")));
                        intent.putExtra("机场名称", TypeUtil.ObjToStrNotNull(item.get("机场名称")));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_hkhd_code1;
    }
}
