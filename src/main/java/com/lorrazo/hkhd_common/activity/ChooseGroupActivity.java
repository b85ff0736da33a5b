/*
 * Loads the group tree of one resource type in a single request through CtUrlDataLoader and shows
 * it as a collapsible single-choice tree. The loader callback turns each returned row into a
 * CommResourceNode and refills theList, the same list object the adapter was built with, then
 * hands it to setNodeList.
 */
package com.lorrazo.hkhd_common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.hkhd_common.R;
import com.lorrazo.hkhd_common.treelist.ChooseGroupAdapter;
import com.lorrazo.hkhd_common.treelist.CommResourceNode;
import com.lorrazo.hkhd_common.treelist.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资源分组筛选：列出资源类型(map 中的 ResTypeID)的分组树，选中一个末级分组后把它的数据以 json
 * 放在 "map" 中返回(ChooseGroupAdapter 完成选择和返回)。
 */
public class ChooseGroupActivity extends Activity {

	ChooseGroupAdapter theAdapter;
	ListView listView;
	/**
	 * Shared with theAdapter from onCreate on; only cleared and refilled, never replaced.
	 */
	List<CommResourceNode> theList = new ArrayList<CommResourceNode>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_group);
		CtActEnvHelper.createCtTagUI(this, null, null);
		CtActEnvHelper.setViewValue(this, "middle_title", "选择分组");
		listView = findViewById(R.id.lv);
		// Starts from the empty theList; rows appear once the load below calls setNodeList.
		theAdapter = new ChooseGroupAdapter(listView, this, theList
				, -1, R.drawable.icon_tree_expanded, R.drawable.icon_tree_unexpanded);
		theAdapter.setChoiceMode(CommResourceNode.CHOICE_SINGLE);
		listView.setAdapter(theAdapter);
		loadGroups();
	}

	private void loadGroups() {
		Map<String, Object> theMap = TypeUtil.jsonStrToMap(getIntent().getStringExtra("map"));
		// When the map extra gives no map, an empty one stands in and ResTypeID is read as null.
		if (theMap == null)
			theMap = new HashMap<>();
		CtUrlDataLoader theLoader = new CtUrlDataLoader();
		theLoader.init(this);
		theLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
			@Override
			public void afterFetchData() {
			}
			@Override
			public void onDataLoaded(CtDataLoader aDataLoader) {
				// Any other result code leaves the tree as it was, with no message.
				if ("0".equals(aDataLoader.resultCode)) {
					List<Map<String, Object>> groupList = TypeUtil.convertMapWmListToList_SO(
							aDataLoader.dataMap, "", "itemList", "colNameList");
					// Cleared in place so the adapter's reference stays valid.
					theList.clear();
					theList.addAll(convertGroupNodeList(groupList));
					theAdapter.setNodeList(theList);
				}
			}
			@Override
			public void onDataError(String error) {
				UserApp.showToast(error);
			}
			@Override
			public void onDataCanceled() {
			}});
		// The whole group tree of the resource type in one request.
		theLoader.custDataUrl = UserApp.getBaServerUrl() + "ct/res.nx?isWM=1&type=G&pageSize=2000";
		Map<String, Object> postParams = new HashMap<>();
		postParams.put("resid", TypeUtil.ObjToStrNotNull(theMap.get("ResTypeID")));
		theLoader.postParams = postParams;
		theLoader.showProgress = true;
		theLoader.loadData();
	}

	/**
	 * As ChooseResourceActivity: the first data field names the node, the others make its
	 * nodeDesc.
	 */
	private List<CommResourceNode> convertGroupNodeList(List<Map<String, Object>> listData) {
		List<CommResourceNode> treeList = new ArrayList<>();
		String nameField = null;
		List<String> descField = new ArrayList<>();
		// Name and description fields come from the first row's keys in that map's iteration
		// order, skipping system fields; later rows are read with the same keys.
		if (listData.size() > 0) {
			for (String key : listData.get(0).keySet()) {
				if (ResourceUtil.isCtSysField(key))
					continue;
				if (nameField == null)
					nameField = key;
				else
					descField.add(key);
			}
		}
		for (Map<String, Object> dataMap : listData) {
			if (nameField != null)
				dataMap.put("nodeName", dataMap.get(nameField));
			if (descField.size() > 0) {
				StringBuffer desInfo = new StringBuffer("");
				for (String desc : descField)
					desInfo.append(dataMap.get(desc) + " ");
				dataMap.put("nodeDesc", desInfo.toString());
			}
			treeList.add(new CommResourceNode(dataMap));
		}
		return treeList;
	}
}
