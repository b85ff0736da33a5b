/*
 * Shows a query-history list in an activity and loads those records from the app cache, filtered
 * by a history type. init binds the history container and list view and keeps the recall callback;
 * refreshHistoryList then either hands records to the inherited showTextLink or fills the list
 * with a two-column adapter, resized to show every row. A tap recalls a record by position, and a
 * long press opens dialogs that delete one record or all of them from the cache and then call
 * refreshQueryUI. getHistoryQueries rebuilds the inherited histQueries from a cache URL built from
 * the current city, maxCount and histType.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.QueryHistoryHelper;
import com.lorrazo.ba.util.helpers.QueryHistoryInfo;
import com.lorrazo.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomHistoryHelper extends QueryHistoryHelper {
	private ListView historyListView;

	@Override
	public void init(Activity theAct, final QueryHistoryHelper.OnHistoryRecallEvent recallEvt) {
		// history_query_content is not looked up here, so refreshHistoryList falls to the list
		// view unless that field is set elsewhere.
		this.theAct = theAct;
		history_layout = (RelativeLayout) this.theAct.findViewById(R.id.history_layout);
		historyListView = (ListView) this.theAct.findViewById(R.id.history_content);
		this.recallEvt = recallEvt;
	}

	@Override
	public void refreshHistoryList(final List<QueryHistoryInfo> list) {
		// An empty list or a missing container takes the else branch, which hides the container.
		if (list.size() > 0 && history_layout != null) {
			history_layout.setVisibility(View.VISIBLE);
			if (history_query_content != null) {
				showTextLink(history_query_content,list);
			} else if(historyListView != null){
				List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> it = new HashMap<String, Object>();
					QueryHistoryInfo queryInfo = list
							.get(i);
					//param9区分查询类别,决定列表中显示的内容
					if("SERVES_TRAIN_NUMBER".equals(queryInfo.getParam9())){
						// For a train-number record with param2 A and param3 B, the memo is the
						// record name and the name column reads A-B.
						it.put("memo", queryInfo.getName() );
						it.put("name", queryInfo.getParam2() + "-" + queryInfo.getParam3() );
					} else if("SERVES_VIOLATION".equals(queryInfo.getParam9())) {
						it.put("memo", queryInfo.getParam4() );
						it.put("name", queryInfo.getName() );
					}else{
						it.put("memo",UserApp.curApp().getCurCityName());  //显示当前城市名
						it.put("name",  queryInfo.getName() );  //显示关键词
					}
					data.add(it);
				}
				SimpleAdapter adapter = new SimpleAdapter(
						historyListView.getContext(),
						data,
						R.layout.comm_history_list_item,
						new String[] { "memo", "name" },
						new int[] { R.id.textView_HistoryItemMemo,
								R.id.textView_HistoryItemName });
				historyListView.setAdapter(adapter);
				// Sized to its full content height so every row shows without the list scrolling
				// itself.
				BaseActivityHelper.setListViewHeightBasedOnChildren(historyListView);
				historyListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The position indexes the record list directly, since rows were
								// added in list order.
								recallEvt.onRecallHistory(position);
							}
						});
				
				historyListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// The shared static flag stays true until a dialog item or the cancel
						// button is chosen.
						QueryHistoryHelper.isLongClick = true;
						AlertDialog.Builder dialogBuilder = UserApp
								.createAlertDlgBuilder(theAct);
						dialogBuilder.setTitle("历史记录删除");
						// Item 0 of this dialog is handled as delete-all, so the record at list
						// position k is chosen through index k + 1.
						dialogBuilder.setItems(ListToString(list),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int index) {
										UserApp.hideDialog(dialog);
										QueryHistoryHelper.isLongClick = false;
										if (index == 0) {
											AlertDialog.Builder dialogBuilder = UserApp
													.createAlertDlgBuilder(theAct);
											dialogBuilder.setTitle("提示");
											dialogBuilder.setMessage("您确定要删除所有历史记录吗？");
											dialogBuilder.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {// 删除

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Each record is removed from the cache one by one
															// before a single UI refresh.
															for (int i = 0; i < list
																	.size(); i++) {
																QueryHistoryInfo query = list
																		.get(i);
																query.removeFromCache();
															}
															refreshQueryUI();
															UserApp.hideDialog(dialog);
														}
													});
											dialogBuilder.setNegativeButton("取消",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															UserApp.hideDialog(dialog);
														}
													});
											UserApp.showDialog(dialogBuilder
													.create());
										} else {
											// Subtracting one undoes the delete-all entry at index
											// 0.
											QueryHistoryInfo query = list
													.get(index - 1);
											query.removeFromCache();
											refreshQueryUI();
										}
									}
								});
						dialogBuilder.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										UserApp.hideDialog(dialog);
										QueryHistoryHelper.isLongClick = false;
									}
								});
						UserApp.showDialog(dialogBuilder.create());
						// Returning false reports the long press as not consumed.
						return false;
					}
				});
			}
		} else {
			if (history_layout != null) {
				history_layout.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * 按histType(对应param9)从缓存读取查询历史,车次查询不区分城市
	 */
	@Override
	public void getHistoryQueries() {
		histQueries.clear();
		List<Map<String, Object>> viewList;
		// Records default to the current city's code; only the train-number type below drops it.
		String cityCode = UserApp.curApp().getCurCityCode();
		if("SERVES_TRAIN_NUMBER".equals(histType)){
			cityCode = null;
		}
		String url = QueryHistoryInfo.getLoadCacheUrl("common_query_history", cityCode, maxCount);
		// histType is URL-encoded and sent as param9, the same field refreshHistoryList uses to
		// choose what each row shows.
		url += "&param9=" + NetUtil.urlEncode(histType);
		Object val = UserApp.curApp().executeCacheUrl(url);
		// Any non-List result leaves histQueries empty after the clear above.
		if (val instanceof List) {
			viewList = TypeUtil.CastToList_SO((List<?>) val);
			for (Map<String, Object> mapObj : viewList) {
				QueryHistoryInfo theQuery = new QueryHistoryInfo();
				// Each cached map becomes a new QueryHistoryInfo, kept in the order the cache
				// returned.
				theQuery.loadFromMap(mapObj);
				histQueries.add(theQuery);
			}
		}
	}
}
