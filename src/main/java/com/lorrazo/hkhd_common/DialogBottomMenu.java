/*
 * Full-width dialog anchored to the bottom of the screen, listing items through MenuItemAdapter
 * with a cancel button. Each constructor stores context, items and, in one case, a display key,
 * then calls init, which sets up the window, inflates the layout and wires the clicks. A row tap
 * passes its position to the MenuItemOnClickListener if one is set, and dismisses either way;
 * cancel and outside taps only dismiss. The listener is read at click time, so it can be set after
 * construction.
 */
package com.lorrazo.hkhd_common;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

public class DialogBottomMenu extends Dialog {

	private ListView mListview;
	private Context context;
	private List<Map<String, Object>> items;
	private MenuItemOnClickListener mItemOnCliskListener;
	private String values;

	/**
	 * @param mItemOnCliskListener
	 *            the mItemOnCliskListener to set
	 */
	public void setmItemOnCliskListener(
			MenuItemOnClickListener mItemOnCliskListener) {
		// Read only when a row is tapped, so setting it any time before the tap is enough.
		this.mItemOnCliskListener = mItemOnCliskListener;
	}

	/**
	 * The only constructor that sets values; the others leave it null, so init skips setValue.
	 */
	public DialogBottomMenu(Context context, List<Map<String, Object>> items, String values) {
		super(context);
		this.context = context;
		this.items = items;
		this.values = values;
		// init reads values, so the fields must be assigned before this call.
		init();
	}

	public DialogBottomMenu(Context context, List<Map<String, Object>> items) {
		super(context);
		this.context = context;
		this.items = items;
		init();
	}

	public DialogBottomMenu(Context context, List<Map<String, Object>> items,
			int theme) {
		super(context, theme);
		this.context = context;
		this.items = items;
		init();
	}

	// DialogBottomMenu类的初始化
	private void init() {
		// Runs first because requestWindowFeature must come before setContentView.
		this.initWindow();
		View view = View.inflate(context, R.layout.layout_dialog_bottom_menu, null);
		setCanceledOnTouchOutside(true);// 设置点击屏幕Dialog消失
		this.setContentView(view);
		mListview = (ListView) view.findViewById(R.id.lv);
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		MenuItemAdapter adapter = new MenuItemAdapter(context, items);
		if (values != null) {
			adapter.setValue(values);
		}
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
				if (mItemOnCliskListener != null) {
					mItemOnCliskListener.onClickMenuItem(position);
				}
				dismiss();
			}
		});
		

		
	}

	// 初始化Window参数
	private void initWindow() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉自带的Title
		Window window = this.getWindow();

		// Clears the decor padding so the MATCH_PARENT width reaches the screen edges.
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// Keeps the keyboard hidden on open and pans instead of resizing if it appears.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		WindowManager.LayoutParams lp = window.getAttributes();

		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// With WRAP_CONTENT height, bottom gravity keeps the dialog anchored at the screen bottom.
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);

		// The enter and exit animations come from the dialog_menu_animstyle style resource.
		window.setWindowAnimations(R.style.dialog_menu_animstyle);
	}

	/**
	 * Callback that receives the tapped row's list position, which the caller maps back into its
	 * items.
	 */
	public interface MenuItemOnClickListener {
		/*
		 * Called when a menu option has been selected by the user.
		 */

		void onClickMenuItem(int position);
	}
}
