/*
 * A search-list screen whose title and row-tap behaviour depend on the "Type" intent extra.
 * initTitle picks one of three titles. initListener attaches a tap handler only when Type is
 * "FreightQuery". That handler returns the tapped row's ID, three-letter code and airport name to
 * the caller and closes the screen.
 */
package com.lorrazo.hkhd_account;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.wsoa_job.WsoaCommonSearchActivity;

import java.util.List;
import java.util.Map;

public class PortCodeActivity extends WsoaCommonSearchActivity
{
	@Override
	public int  getLayoutId()
	{
		return R.layout.act_hkhd_code1;
	}

	@Override
	public void initTitle() {
		// Any Type containing "Query", "FreightQuery" included, gets the first title because this
		// test runs before the "MorePort" check; a missing Type gets the last title.
		if(getIntent().getStringExtra("Type") != null && getIntent().getStringExtra("Type").contains("Query")) {
			CtActEnvHelper.setViewValue(this, "middle_title", "目的港");
		}else if(getIntent().getStringExtra("Type") != null && getIntent().getStringExtra("Type").equals("MorePort")) {
			CtActEnvHelper.setViewValue(this, "middle_title", "更多目的港");
		}else {
			CtActEnvHelper.setViewValue(this, "middle_title", "三字代码");
		}
	}

	@Override
	public void initListener() {
		// For any other Type, no item listener is set here.
		if (getIntent().getStringExtra("Type")!=null && getIntent().getStringExtra("Type").equals("FreightQuery"))
		frgWxList.xListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is used as an index into the loader's current data list, so a null
				// list or an index out of range is ignored.
				int idx = (int) id;
				List<Map<String, Object>> datas = frgWxList.theDataLoader.getWxDataList();
				if (datas == null || idx < 0 || idx >= datas.size())
					return;
				Map<String, Object> dat = datas.get(idx);
				if (dat != null) {
					Intent intent = new Intent();
					intent.putExtra("Id", TypeUtil.ObjToStrNotNull(dat.get("ID")));
					intent.putExtra("三字代码", TypeUtil.ObjToStrNotNull(dat.get("三字代码")));
					intent.putExtra("机场名称", TypeUtil.ObjToStrNotNull(dat.get("机场名称")));
					// -1 is the value of Activity.RESULT_OK.
					setResult(-1, intent);
					finish();
				}
			}
		});
	}
}
