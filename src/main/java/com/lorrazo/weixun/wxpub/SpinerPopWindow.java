/*
 * Shows a list of strings in a grid inside a popup and reports a tapped item to a listener by its
 * position. refreshData passes the list and selected index to the adapter built in init.
 * onItemClick also recolours the tapped text against a comma-separated global parameter.
 */
package com.lorrazo.weixun.wxpub;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.weixun.R;

import java.util.List;

public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener{
	private Context mContext;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;
	private NormalSpinerAdapter  mAdapter;
	
	public SpinerPopWindow(Context context){
		super(context);
		mContext = context;
		init();
	}
	
	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener){
		mItemSelectListener =listener;
	}

	private void init(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.spiner_gridview_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup with a background set closes on an outside touch or the back key.
		setFocusable(true);
		// An all-zero ARGB value gives a fully transparent background.
		ColorDrawable dw = new ColorDrawable(0x00);
		setBackgroundDrawable(dw);
		GridView gridView = (GridView) view.findViewById(R.id.grid_member);
		mAdapter = new NormalSpinerAdapter(mContext);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
	}
	
	/*
	 * fill data or refresh
     * @param members
     * @param selItem
     */
	public void refreshData(List<String> members, int selItem){
		// A null list or a selection of -1 is ignored, so the grid keeps its previous items.
		if (members !=null && selItem != -1){
			mAdapter.refreshData(members, selItem);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		TextView textView = (TextView) itemView.findViewById(R.id.textView);
		// The global parameter "C" is split on commas; if any entry equals the tapped text, the
		// text turns grey (0xff939393), otherwise black.
		String curApp = UserApp.curApp().getGParamValue("C");
		String[] curCountTime =curApp.split(",");
		boolean isClicked = false;
		for(int i = 0;i<curCountTime.length;i++){
			if(curCountTime[i].equals(textView.getText().toString())){
				isClicked = true;
				break;
			}
		}
		if(isClicked){
			textView.setTextColor(0xff939393);
		}else{
			textView.setTextColor(0xff000000);
		}
		// The listener receives only the position; with no listener the tap only recolours the
		// text.
		if(mItemSelectListener!=null){
			mItemSelectListener.onItemClick(position);
		}
	}

}
