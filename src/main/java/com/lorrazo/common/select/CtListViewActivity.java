package com.lorrazo.common.select;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CtListViewActivity extends Activity {

	CtTreeViewAdapter adapter; //定义一个CtTreeViewAdapter
	private ExpandableListView listView;
	private String expandAll;
	String resultName;
	public static String groupfield;				// 分组字段名
	public static String textfield;				//显示字段名
	public static String valuefield;			// 值字段名
	public static int group_h = 60;
	public static int group_height = 41;
	public static int group_width = 41;
	public static boolean[] isOpen; 			//分组状态标记数组
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_comm_ct_treeview);
		
		Bundle extras = getIntent().getExtras();
		groupfield = extras.getString("groupfield");
		textfield = extras.getString("textfield");
		valuefield = extras.getString("valuefield");
		expandAll = extras.getString("expandall");
		resultName = extras.getString("gResultName");
		if (resultName!=null) resultName = resultName.trim();
		
		String lsn = extras.getString("listname");
		String ntm = extras.getString("needtrim");
		boolean needTrim = false;
		if (ntm!=null && ntm.equals("1"))
			needTrim = true;
		List<Map<String,String>> list = (List<Map<String,String>>)UserApp.curApp().getGParamMap().get(lsn);
		
		//------------标题----------------
		String title = extras.getString("title");
		TextView ttl = (TextView) findViewById(R.id.middle_title);
		if(ttl!=null) {
			if(title!=null &&!title.equals("")) {
				ttl.setText(title);
			}else {
				ttl.setText(UserApp.getResString("ba_ctact_selector_title", "请选择"));
			}
		}
		View leftBtn = findViewById(R.id.left_layout);
		if(leftBtn!=null) {
			leftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		adapter = new CtTreeViewAdapter(CtListViewActivity.this);
		listView = (ExpandableListView) findViewById(R.id.expandableListView);
		
		adapter.RemoveAll();
		adapter.notifyDataSetChanged(); //更新TreeViewAdapter
		
		List<CtTreeViewAdapter.TreeNode>  treeNodes = adapter.GetTreeNode(); //获取树节点集合
		
		List<String> ObjNames = new ArrayList<String>();		//分组列表
		
		int itemCount = list.size();
		boolean isEmpty = false;
		for(int i=0;i<itemCount;i++){
			Map<String,String> data = (Map<String,String>)(Object) list.get(i);
			
			String task_t_process_name = data.get(groupfield);
			if (task_t_process_name!=null && needTrim)
				task_t_process_name = task_t_process_name.trim();
			if(task_t_process_name == null || task_t_process_name.equals("")){
				isEmpty = true;
			}else{
				if(ObjNames.size()==0){
					ObjNames.add(task_t_process_name);
				}else if(!ObjNames.contains(task_t_process_name)){
					ObjNames.add(task_t_process_name);
				}
			}
			
		}
		if (isEmpty)
			ObjNames.add(" ");
		
		int parentCount = ObjNames.size();
		
		isOpen = new boolean[parentCount];
		for(int i=0;i<parentCount;i++){
			CtTreeViewAdapter.TreeNode parent = new CtTreeViewAdapter.TreeNode();
			parent.parent = ObjNames.get(i);
			for(int j=0;j<itemCount;j++){
				String objName = list.get(j).get(groupfield);
				if (objName!=null && needTrim)
					objName = objName.trim();
				if (objName==null || objName.equals(""))
					objName = " ";
				if(objName.equals(ObjNames.get(i))){
					parent.childs.add(list.get(j));
				}
			}
			treeNodes.add(parent); //往树节点里面添加值
		}
			
		adapter.UpdateTreeNode(treeNodes); //更新树节点
		
		listView.setAdapter(adapter);
		
		//该监听为分组关闭监听
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int arg0) {
				//将分组状态设置为 关闭
				CtListViewActivity.isOpen[arg0] = false;
			}
		});
		
		//该监听为分组展开监听
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int arg0) {
				//将分组状态设置为 展开 
				CtListViewActivity.isOpen[arg0] = true;
			}
		});
		
		//去除ExpandableListView再加载时的分组指示图标 
		listView.setGroupIndicator(null);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@SuppressWarnings("unchecked")
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				Map<String,String> data = (Map<String,String>) adapter.getChild(groupPosition, childPosition); //获取对应的孩子的值
				if (resultName!=null && !resultName.equals("")) {
					UserApp.curApp().setGParamValue(resultName, data.get(valuefield));
					UserApp.curApp().setGParamValue(resultName+"_TEXT", data.get(textfield));
				}
				finish();
				return false;
			}
		});
		if(expandAll.equals("1")){
			for(int i=0; i<parentCount; i++){
				 listView.expandGroup(i);//展开分组
			 }
			
		}
	}
		
}
