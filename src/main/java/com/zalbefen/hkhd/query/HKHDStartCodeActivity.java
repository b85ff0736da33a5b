/*
 * Shows a searchable airport list for picking the origin port. When opened with a Type containing
 * "Query", as FreightQueryActivity does with FreightQuery, tapping a row returns that airport's
 * ID, three-letter code and name as an OK result and closes the screen.
 */
package com.zalbefen.hkhd.query;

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

public class HKHDStartCodeActivity extends WsoaCommonSearchActivity {

    @Override
    public int getLayoutId() {
        return R.layout.act_hkhd_code_start;
    }

    @Override
    public void initTitle() {
        CtActEnvHelper.setViewValue(this, "middle_title", "起始港");
    }

    @Override
    public void initListener() {
        // Without such a Type no item click listener is set here, so rows can be browsed but not
        // picked.
        if (this.getIntent().getStringExtra("Type") != null
                && this.getIntent().getStringExtra("Type").contains("Query")) {
            this.frgWxList.xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The row id, not the position argument, is used as the index into the loaded
                    // data list, and the bounds check ignores any click whose id falls outside
                    // that list.
                    int thePos = (int) l;
                    final List<Map<String, Object>> lst = frgWxList.theDataLoader.getWxDataList();
                    if (lst != null && thePos >= 0 && thePos < lst.size()) {
                        Map<String, Object> m = lst.get(thePos);
                        if (m != null) {
                            // The result carries the record's ID, three-letter code and airport
                            // name; missing map values are passed through ObjToStrNotNull before
                            // being put into the intent.
                            Intent intent = new Intent();
                            intent.putExtra("Id", TypeUtil.ObjToStrNotNull(m.get("ID")));
                            intent.putExtra("三字代码", TypeUtil.ObjToStrNotNull(m.get("三字代码")));
                            intent.putExtra("机场名称", TypeUtil.ObjToStrNotNull(m.get("机场名称")));
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            });
        }
    }
}
