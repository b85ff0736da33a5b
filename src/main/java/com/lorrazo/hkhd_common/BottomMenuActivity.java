package com.lorrazo.hkhd_common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import java.util.List;
import java.util.Map;

public class BottomMenuActivity extends Activity {

	private Map<String, Object> map;
	private ListView lv;
	private List<Map<String, Object>> list;
	private MenuItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bottom_menu);
		CtActEnvHelper.createCtTagUI(this, null, urlEvt);
		initIntent();
		initView();
		// getData reads map, so it must come after initIntent.
		getData();
	}

	private void initView() {
		lv = (ListView)findViewById(R.id.lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
				// Ignores taps before data arrives or at a position past the end of the list.
				if (list != null && position < list.size()) {
					// Overwrites the ResTypeID that getData sent as resid with the selected row's
					// ID.
					map.put("ResTypeID", list.get(position).get("ID"));
					map.put("ResCaption", list.get(position).get("名称"));
					Intent data = new Intent();
					data.putExtra("map", TypeUtil.mapToJsonStr(map));
					// -1 is the value of Activity.RESULT_OK.
					setResult(-1, data);
					finish();
				}
			}
		});
	}

	private void initIntent() {
		String json = getIntent().getStringExtra("map");
		map = TypeUtil.jsonStrToMap(json);
	}
	
	
	private void getData(){
		CtUrlDataLoader aDataLoader = new CtUrlDataLoader();
		aDataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {

			@Override
			public void afterFetchData() {
			}

			@Override
			public void onDataLoaded(CtDataLoader pLoader) {
				// Any other result code leaves the list as it was, without a message.
				if (pLoader.resultCode.equals("0")) {
					list = TypeUtil.convertMapWmListToList_SO(pLoader.dataMap,
							null, "itemList", "colNameList");
					if(list != null && list.size() > 0) {
						// The adapter is built and given the display key only on the first
						// non-empty load; later loads only notify it.
						if (adapter == null) {
							adapter = new MenuItemAdapter(BottomMenuActivity.this, list);
							adapter.setValue("名称");
							lv.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onDataError(String pErrMsg) {
				UserApp.showMessage(BottomMenuActivity.this, "访问出错", pErrMsg);
			}

			@Override
			public void onDataCanceled() {
			}
		});
		aDataLoader.showProgress = false;
		// pid and resRID are sent empty, and each map value is turned into a string by
		// ObjectToString before being appended.
		aDataLoader.custDataUrl = UserApp.getBaServerUrl()
				+ "/ct/res.nx?isWM=1&resid="
				+ TypeUtil.ObjectToString(map.get("ResTypeID")) + "&type=R"
				+ "&pid=" + "&RESSQLWHERE="
				+ TypeUtil.ObjectToString(map.get("sqlWhere")) + "&RESSQLPARAM="
				+ TypeUtil.ObjectToString(map.get("sqlParam")) + "&GROUPFILTER="
				+ TypeUtil.ObjectToString(map.get("globalID")) + "&resRID=";
		aDataLoader.init(this, 1);
		aDataLoader.loadData();
	}
	
	CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
		@Override
		public boolean doExecUrl(Activity pActivity, View pNowView, String pUrl) {
			if (pUrl.contains("cmd://close_act/")) {
				finish();
				return true;
			}
			return false;
		}
	};
}
