/*
 * Shows a paged, expandable tree of server resources, lets the user pick one or several, and
 * returns the picks to the caller. Its setup comes from the "map" intent extra, a JSON string
 * holding mode, resource type, SQL filter, caption and an "options" object with preselected IDs.
 * onCreate builds the list and loader, then reads that setup, then wires search, then loads page
 * one. initData must run after initView because it writes to theAdapter and tv_selected. urlParams
 * is one shared map sent with every page and child request, so search text and group-filter values
 * written into it apply to all later loads.
 */
package com.lorrazo.hkhd_common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrazo.app_common.utils.SoftKeyboardUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.common.ui.XListView;
import com.lorrazo.fragment.pglist.CtPgDataListLoader;
import com.lorrazo.hkhd_common.R;
import com.lorrazo.hkhd_common.treelist.ChooseResourceAdapter;
import com.lorrazo.hkhd_common.treelist.CommResourceNode;
import com.lorrazo.hkhd_common.treelist.OnTreeNodeClickListener;
import com.lorrazo.hkhd_common.treelist.ResourceUtil;
import com.lorrazo.hkhd_common.treelist.TreeNode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChooseResourceActivity extends Activity implements ChooseResourceAdapter.ButtonStateListener {

	ChooseResourceAdapter theAdapter;
	XListView xListView;
	/**
	 * Flat list of every node loaded so far: page rows first, with expanded children appended
	 * after them. It is cleared only when page one arrives.
	 */
	List<CommResourceNode> theList = new ArrayList<CommResourceNode>();
	CtPgDataListLoader theDataLoader;
	/**
	 * This same map object becomes postParams of both the page loader and every child loader, so
	 * later puts change later requests without reassigning it.
	 */
	Map<String, Object> urlParams = new HashMap<>();
	EditText et_search;
	ImageButton btn_search;
	/**
	 * Preselected IDs split from options.ID, for example "12,15" becomes ["12","15"]. It stays
	 * null when none are given, and it is re-matched against every batch of loaded nodes.
	 */
	private String [] ids;
	private TextView tv_selected;
	TextWatcher textWatcher;
	MyHandler mHandler = new MyHandler(this);
	/**
	 * Request code for the group-filter screen; onActivityResult checks it.
	 */
	public static final int ZIYUAN_SHAIXUAN = 10002;

	/**
	 * Holds the activity weakly so a queued search message does not keep a finished activity
	 * alive. It reacts the same way to every message and ignores msg.what.
	 */
	static class MyHandler extends Handler {
		WeakReference<ChooseResourceActivity> mActivity;

		MyHandler(ChooseResourceActivity activity){
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChooseResourceActivity theActivity = mActivity.get();
			if (theActivity == null || theActivity.isFinishing() || theActivity.et_search == null) {
				return;
			}

			// The current search text replaces queryValue in the shared params before page one is
			// reloaded.
			theActivity.urlParams.put("queryValue",theActivity.et_search.getText().toString());
			theActivity.loadFirstPageEx(true);
		}
	}

	CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
		@Override
		public boolean doExecUrl(Activity act, View view, String url) {
			return doExecUrlEx(view,url);
		}};

	@Override
	public void btnStateListener(List<CommResourceNode> selectList) {
		// The adapter calls this when the selection changes. The label is rebuilt from the
		// adapter's joined names, and the passed list is not used.
		String ResNames = theAdapter.getResNames();
		if (TextUtils.isEmpty(ResNames)){
			tv_selected.setVisibility(View.GONE);
			tv_selected.setText("");
		}else {
			tv_selected.setVisibility(View.VISIBLE);
			tv_selected.setText(ResNames);
		}
	}

	private boolean doExecUrlEx(View view, String url) {
		// Confirm returns the caller's original map string unchanged, plus the raw row map of each
		// selected node and the adapter's joined IDs and names.
		if (url.startsWith("cmd://confirm/")) {
			Intent intent = new Intent();
			intent.putExtra("map", getIntent().getStringExtra("map"));
			List<CommResourceNode> selectList = theAdapter.getSelectList();
			ArrayList<Map<String, Object>> beenList = new ArrayList<>();
			for (CommResourceNode bean : selectList){
				beenList.add(bean.bean);
			}
			intent.putExtra("RESULT_LIST",beenList);
			intent.putExtra("RESIDS",theAdapter.getResIds());
			intent.putExtra("RESNAMES",theAdapter.getResNames());
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}else if (url.startsWith("cmd://filter")){
			Intent intent = new Intent(this,ChooseGroupActivity.class);
			// The map is parsed and reserialized before it is handed on to ChooseGroupActivity.
			Map<String, Object> theMap = TypeUtil.jsonStrToMap(getIntent().getStringExtra("map"));
			intent.putExtra("map",TypeUtil.mapToJsonStr(theMap));
			startActivityForResult(intent, ZIYUAN_SHAIXUAN);
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_res);

		CtActEnvHelper.createCtTagUI(this, null, urlEvt);

		initView();
		initData();
		initSearch();
		theDataLoader.loadFirstPage(true);
	}

	private void initSearch() {
		et_search = findViewById(R.id.et_search);
		btn_search = findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Searching goes through the handler, so the query is read from et_search when the
				// message runs.
				mHandler.sendEmptyMessage(0);
				SoftKeyboardUtil.hideSoftKeyboard(ChooseResourceActivity.this);
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					mHandler.sendEmptyMessage(0);
					SoftKeyboardUtil.hideSoftKeyboard(ChooseResourceActivity.this);
					return true;
				}
				return false;
			}
		});
	}

	private void initData() {
		// Without a map extra, choice mode and the resid/RESSQL params are never set.
		if(getIntent().getStringExtra("map") == null){
			return;
		}

		Map<String, Object> theMap = TypeUtil.jsonStrToMap(getIntent().getStringExtra("map"));
		if (theMap.containsKey("options")){
			String options = TypeUtil.ObjectToString( theMap.get("options"));
			if (!"".equals(options)){
				Map<String, Object> stringObjectMap = TypeUtil.jsonStrToMap(options);
				if (stringObjectMap != null && stringObjectMap.size() > 0) {
					// GROUPFILTER 1 hides the filter button, so the caller can block group
					// filtering.
					int GROUPFILTER = TypeUtil.ObjectToIntDef(stringObjectMap.get("GROUPFILTER"), 0);
					if (GROUPFILTER == 1) {
						findViewById(R.id.btn_filter).setVisibility(View.GONE);
					}

					String resName = TypeUtil.ObjToStrNotNull(stringObjectMap.get("NAME"));
					String resId = TypeUtil.ObjToStrNotNull(stringObjectMap.get("ID"));
					// NAME and ID must both be non-empty to preselect. The adapter gets the raw
					// comma-joined ID string, and ids gets its split form.
					if (!"".equals(resName) && !"".equals(resId)) {
						tv_selected.setVisibility(View.VISIBLE);
						tv_selected.setText(TypeUtil.ObjectToString(stringObjectMap.get("NAME")));

						ids = TypeUtil.ObjectToString(stringObjectMap.get("ID")).split(",");
						theAdapter.setInitRes(TypeUtil.ObjectToString(stringObjectMap.get("ID")), TypeUtil.ObjectToString(stringObjectMap.get("NAME")));
					}
				}
			}
		}

		String mode = TypeUtil.ObjToStrNotNull(theMap.get("mode"));
		// Only the exact string "single" gives mode 1; any other value gives mode 2.
		if (mode.equals("single")){
			theAdapter.setChoiceMode(1);
		}else {
			theAdapter.setChoiceMode(2);
		}

		urlParams.put("resid",TypeUtil.ObjToStrNotNull(theMap.get("ResTypeID")));
		urlParams.put("RESSQLWHERE",TypeUtil.ObjToStrNotNull(theMap.get("sqlWhere")));
		urlParams.put("RESSQLPARAM",TypeUtil.ObjToStrNotNull(theMap.get("sqlParam")));
		// This runs after initView, so a non-empty ResCaption shows up in place of the "title"
		// extra.
		CtActEnvHelper.setViewValue(this, "middle_title", TypeUtil.ObjToStrNotNull(theMap.get("ResCaption")));

	}

	private void initView() {
		if(getIntent().getStringExtra("title") != null){
			CtActEnvHelper.setViewValue(this, "middle_title", getIntent().getStringExtra("title"));
		}

		tv_selected = findViewById(R.id.tv_selected);
		xListView = findViewById(R.id.xlistview);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadFirstPage();
			}
			@Override
			public void onLoadMore() {
				loadNextPage();
			}
		});
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setNoMoreData(true);
		xListView.setNoMoreDataHint("暂无数据");

		theAdapter = new ChooseResourceAdapter(xListView, this, theList
				, -1, R.drawable.icon_tree_expanded, R.drawable.icon_tree_unexpanded);
		theAdapter.setListener(this);
		// Builds each page URL from the base URL, urlHeader and page number; pgsize is added only
		// when pageSize exceeds 1. For example page 2 with pageSize 20 ends
		// "...type=R&page=2&pgsize=20".
		theDataLoader =  new CtPgDataListLoader(){
			@Override
			public void genPgListDataUrl() {
				String theUrl = UserApp.getBaServerUrl_ne() + this.urlHeader + "&page=" + this.pageNo;
				if (this.pageSize > 1)
					theUrl += "&pgsize=" + this.pageSize;
				theUrl = CtActEnvHelper.checkSpecValueEx(this.theCtx, theUrl, this, this.dataMap, true);
				if (this.theUrlObtainEvt != null)
					this.custDataUrl = theUrlObtainEvt.doObtainPgListDataUrl(this, theUrl);
				else
					this.custDataUrl = theUrl;
			}

			@Override
			protected void afterParseJsonData() {
				super.afterParseJsonData();
				// More pages exist only while the server's pageIndex is below pageCount. For
				// example index 3 of 3 gives hasMore false, which stops load-more.
				int pageCount = TypeUtil.ObjectToInt(this.dataMap.get("pageCount"));
				int pageIndex = TypeUtil.ObjectToInt(this.dataMap.get("pageIndex"));
				if (pageIndex < pageCount)
					this.hasMore = true;
				else
					this.hasMore = false;
			}
		};
		theDataLoader.init(this);
		theDataLoader.urlHeader = "/ct/res.nx?isWM=1&type=R";
		theDataLoader.postParams = urlParams;
		theDataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
			@Override
			public void afterFetchData() {
			}
			@Override
			public void onDataLoaded(CtDataLoader aDataLoader) {
				doDataLoaded();
			}
			@Override
			public void onDataError(String error) {
				UserApp.showToast(error);
				xListView.onRefreshComplete(false);
			}
			@Override
			public void onDataCanceled() {
				UserApp.showToast("操作取消");
				xListView.onRefreshComplete(false);
			}});
		xListView.setAdapter(theAdapter);

		theAdapter.setOnTreeNodeClickListener(new OnTreeNodeClickListener() {
			@Override
			public void onClick(TreeNode node, int position) {
				// Children load only when the node reports children, has just been expanded, and
				// none are loaded yet. A second expand after loading does not fetch again.
				if (node.getChildrenCount() > 0 && node.isExpand() && node.getChildren() != null && node.getChildren().size() == 0){ // 展开时
					loadChildNode(node);
				}
			}
		});
	}

	private void doDataLoaded() {
		// On a pull-to-refresh of page one, the app cache is switched off for 2000 ms.
		if (theDataLoader.pageNo == 1 && theDataLoader.isRefreshMode())
			UserApp.curApp().disableCache(2000L);
		xListView.setNoMoreData(!theDataLoader.isHasMore());
		xListView.setPullLoadEnable(true);
		// Page one starts a new list. When there is no further page, pull-load is also turned off.
		if (theDataLoader.pageNo == 1) {
			theList.clear();
			if (theDataLoader.getCurPageList().size() == 0)
				xListView.setNoMoreDataHint("暂无数据");
			else{
				if(theDataLoader.isHasMore()){
					xListView.setNoMoreDataHint("没有更多内容了");
				}else{
					xListView.setPullLoadEnable(false);
					xListView.setNoMoreDataHint("没有更多内容了");
				}

			}
		}

		List<CommResourceNode> loadList = convertResNodeList(theDataLoader.getCurPageList());
		theList.addAll(loadList);
		// Selection is matched only against the rows just loaded, not the whole list.
		if (ids != null && ids.length>0){
			theAdapter.setSelectList(selectedNodeList(loadList));
		}
		theAdapter.setNodeList(theList);
		xListView.setPullRefreshEnable(theDataLoader.isMayRefresh());
		xListView.onRefreshComplete(true);
	}

	/**
	 * Collects each loaded node whose ID equals any preselected ID. A duplicate entry in ids adds
	 * the same node twice.
	 */
	private ArrayList<CommResourceNode> selectedNodeList(List<CommResourceNode> loadList) {
		ArrayList<CommResourceNode> selectList = new ArrayList<>();
		for (int i = 0; i < loadList.size(); i++) {
			for (int j = 0; j <ids.length ; j++) {
				if (loadList.get(i).getId().equals(ids[j])){
					selectList.add(loadList.get(i));
				}
			}
		}
		return selectList;
	}

	/**
	 * Field roles come from the key order of the first row: the first non-system key becomes
	 * nodeName, and the rest are joined into nodeDesc. For example, keys NAME and CODE with values
	 * "Pump" and "A01" give nodeName "Pump" and nodeDesc "A01 ". The input maps are changed in
	 * place.
	 */
	private List<CommResourceNode> convertResNodeList(List<Map<String, Object>> listData){
		List<CommResourceNode>  treeList = new ArrayList<>();
		String nameField = null;
		List<String> descField = new ArrayList<>();
		// An empty page leaves nameField null, so no rows get nodeName or nodeDesc.
		if (listData.size() > 0) {
			Map<String, Object> theMap = listData.get(0);
			Set<String> keyset =  theMap.keySet();
			for (String key : keyset) {
				if (ResourceUtil.isCtSysField(key))
					continue;
				if( nameField == null){
					nameField = key;
				}else {
					descField.add(key);
				}
			}
		}

		for (Map<String, Object> dataMap : listData ){
			if (nameField != null)
				dataMap.put("nodeName", dataMap.get(nameField));
			if (descField.size() > 0){
				StringBuffer desInfo = new StringBuffer("");
				for (String desc : descField){
					// Each value is followed by a space, so nodeDesc has a trailing space, and a
					// missing value appears as "null".
					desInfo.append(dataMap.get(desc) + " ");
				}
				dataMap.put("nodeDesc",desInfo.toString());
			}
			CommResourceNode bean = new CommResourceNode(dataMap);
			treeList.add(bean);
		}
		return treeList;
	}

	private void loadFirstPage() {
		loadFirstPageEx(true);
	}

	/**
	 * showProgress is set on the shared loader before reloading, so it stays set for later loads.
	 */
	private void loadFirstPageEx(boolean showProgress) {
		theDataLoader.showProgress = showProgress;
		theDataLoader.loadFirstPage(true);
	}

	private void loadNextPage() {
		theDataLoader.loadNextPage();
	}

	/**
	 * Each expand uses its own loader, which fetches up to 2000 children of the node by its ID as
	 * pid, with the same shared params.
	 */
	private void loadChildNode(TreeNode node) {
		CtUrlDataLoader theLoader = new CtUrlDataLoader();
		theLoader.init(this);
		theLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
			@Override
			public void afterFetchData() {
			}
			@Override
			public void onDataLoaded(CtDataLoader aDataLoader) {
				// Only resultCode "0" adds children. Errors and cancellations leave the list as it
				// is.
				if ("0".equals(aDataLoader.resultCode)) {
					List<Map<String, Object>> logList = TypeUtil.convertMapWmListToList_SO(
							aDataLoader.dataMap, "", "itemList", "colNameList");
					List<CommResourceNode> childList = convertResNodeList(logList);
					// Children go onto the end of theList, and the whole list is then given back
					// to the adapter.
					theList.addAll(childList);
					if (ids != null && ids.length>0){
						theAdapter.setSelectList(selectedNodeList(childList));
					}
					theAdapter.setNodeList(theList);
				}
			}
			@Override
			public void onDataError(String error) {
			}
			@Override
			public void onDataCanceled() {

			}});
		theLoader.custDataUrl = UserApp.getServerUrl() + "/ct/res.nx?isWM=1&type=R&pageSize=2000&pid=" + node.getId();
		theLoader.postParams = urlParams;
		theLoader.loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A confirmed group becomes resRID (its ID) and GROUPFILTER (its nodeDesc), and page one
		// reloads with them. Parse failures are printed and the list is left unchanged.
		if (resultCode == RESULT_OK && requestCode == ZIYUAN_SHAIXUAN && data != null){
			try {
				Map<String, Object> map = TypeUtil.jsonStrToMap(data.getStringExtra("map"));
				if (map != null){
					urlParams.put("resRID",TypeUtil.ObjectToString(map.get("ID")));
					urlParams.put("GROUPFILTER",TypeUtil.ObjectToString(map.get("nodeDesc")));
					loadFirstPageEx(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
