/*
 * Shows the open cities in an indexable list. The list comes from OpenCityHelper's cache when that
 * loads; otherwise it appears after an asynchronous load, whose callbacks fill the adapter or
 * toast the error. CityAdapter holds the rows and an IndexableSectionHelper that supplies the
 * letter sections for the side index and each row's header. A tap hands the row's map to
 * UserApp.switchToCity and closes the screen only if that succeeds.
 */
package com.lorrazo.common.switchcity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.common.R;
import com.lorrazo.common.helpers.OpenCityHelper;
import com.lorrazo.common.ui.indexlv.IndexableListView;
import com.lorrazo.common.ui.indexlv.IndexableSectionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 切换城市（act://switchcity/）：开通城市列表（OpenCityHelper）按拼音首字母分组，右侧字母索引；
 * 点一个城市即切换为当前城市（UserApp.switchToCity），返回 RESULT_OK，附 CITY_CODE、NAME。
 */
public class SwitchCityActivity extends Activity {
	protected IndexableListView cityListView;
	protected CityAdapter adapter;
	protected OpenCityHelper cityHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_comm_switch_city);
		TextView title = (TextView) findViewById(R.id.middle_title);
		if (title != null) {
			String s = getIntent().getStringExtra("title");
			// The intent extra "title" replaces the default title only when it is non-empty.
			title.setText(s != null && s.length() > 0 ? s : "切换城市");
		}
		View back = findViewById(R.id.left_layout);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back closes without setResult, so the caller gets RESULT_CANCELED.
					finish();
				}
			});
		}
		adapter = new CityAdapter();
		cityListView = (IndexableListView) findViewById(R.id.list_view);
		cityListView.setAdapter(adapter);
		cityListView.setIndexable(true);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCity(adapter.getItem(position));
			}
		});

		cityHelper = new OpenCityHelper();
		cityHelper.doInit(this);
		// On a cache hit the list is filled at once and no load is started; otherwise the callback
		// shows the list when the data arrives.
		if (cityHelper.tryLoadFromCache()) {
			showCities();
		} else {
			cityHelper.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
				@Override public void onDataCanceled() {}
				@Override public void onDataError(String error) { UserApp.showToast(error); }
				@Override public void onDataLoaded(CtDataLoader dataLoader) { showCities(); }
				@Override public void afterFetchData() {}
			});
			cityHelper.loadData();
		}
	}

	protected void showCities() {
		// The adapter gets its own ArrayList copy, so any reordering done there leaves the list
		// held by cityHelper untouched.
		adapter.setCities(new ArrayList<Map<String, String>>(cityHelper.getCurrentDataListSS()));
		cityListView.setIndexable(true);
	}

	protected void selectCity(Map<String, String> city) {
		// When switching fails, the screen stays open and no result is set.
		if (!UserApp.curApp().switchToCity(city))
			return;
		Intent data = new Intent();
		data.putExtra("CITY_CODE", city.get("CITY_CODE"));
		data.putExtra("NAME", city.get("NAME"));
		setResult(RESULT_OK, data);
		finish();
	}

	protected class CityAdapter extends BaseAdapter implements SectionIndexer {
		private List<Map<String, String>> cities = new ArrayList<Map<String, String>>();
		private final IndexableSectionHelper sectionHelper = new IndexableSectionHelper(SwitchCityActivity.this);

		public void setCities(List<Map<String, String>> list) {
			// This is set before setItemList, and it is the same NAME key that getView displays.
			sectionHelper.nameField = "NAME";
			// 按首字母排序后分组
			sectionHelper.setItemList(list);
			// The same list object goes to the helper and to cities. Positions from
			// getPositionForSection therefore index the rows that getView draws.
			cities = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.act_comm_switch_city_item, parent, false);
			((TextView) convertView.findViewById(R.id.city_name)).setText(getItem(position).get("NAME"));
			// This runs for every row, recycled ones included, so each view's letter header
			// matches its own position.
			sectionHelper.setItemViewHeader(convertView, position);
			return convertView;
		}

		@Override
		public Object[] getSections() {
			return sectionHelper.getSections();
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			return sectionHelper.getPositionForSection(sectionIndex);
		}

		@Override
		public int getSectionForPosition(int position) {
			return sectionHelper.getSectionForPosition(position);
		}
	}
}
