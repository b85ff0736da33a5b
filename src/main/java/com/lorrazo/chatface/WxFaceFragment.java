/*
 * Shows emoji pages in a swipeable pager with a row of page-indicator dots, and edits a text field
 * in the hosting activity when an emoji is tapped. onCreate loads the emoji pages and the "name"
 * argument, and onCreateView then builds the pager, the dots and the page listener in that order.
 * A tap either inserts the emoji as a span at the cursor or, for the delete icon, removes the
 * bracketed tag or single character before the cursor. The pager has a blank page at each end, so
 * pager position p shows emoji page p - 1.
 */
package com.lorrazo.chatface;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.CtFragment;

import java.util.ArrayList;
import java.util.List;

public class WxFaceFragment extends CtFragment implements AdapterView.OnItemClickListener{

	private ViewPager vp_face;
	private ArrayList<ImageView> pointViews;
	private ArrayList<View> pageViews;
	private List<List<ChatEmoji>> emojis;
	private LinearLayout layout_point;
	private List<FaceAdapter> faceAdapters;
	/**
	 * Index into faceAdapters of the page on screen, which is the pager position minus one because
	 * of the leading blank page; 0 matches the initial pager position 1.
	 */
	private int current = 0;
	public int selection;
	public EditText et_content;
	private OnCorpusSelectedListener mListener;
	private View rootView;
	/**
	 * Read from the "name" argument and passed to CtActEnvHelper to find the EditText that emoji
	 * clicks edit.
	 */
	private String ctName = null;

	public void setOnCorpusSelectedListener(OnCorpusSelectedListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded here because Init_viewPager builds one grid page per inner list; getArguments()
		// must not be null at this point.
		emojis = new FaceConversionUtil().getFileText();
		ctName = this.getArguments().getString("name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_wxface, null, false);
		// Order matters: layout_point must be found before Init_Point adds dots to it, Init_Point
		// makes one dot per entry in pageViews from Init_viewPager, and the listener set in
		// Init_Data reads both lists.
		findView(rootView);
		Init_viewPager(rootView);
		Init_Point(rootView);
		Init_Data();
		return rootView;
	}

	private void findView(View view) {
		layout_point = (LinearLayout) view.findViewById(R.id.iv_image);
		vp_face = (ViewPager) view.findViewById(R.id.pager);
		// The text field is not part of this fragment's layout; it is looked up in the activity by
		// ctName.
		et_content = (EditText) CtActEnvHelper.findViewOfCtName(getActivity(), ctName);
	}

	/**
	 * 初始化显示表情的viewPager
	 */
	private void Init_viewPager(View rootView) {
		pageViews = new ArrayList<>();
		// 左侧添加空页
		View nullView1 = new View(rootView.getContext());
		// 设置透明背景
		nullView1.setBackgroundColor(0x00000000);
		// The blank first page gives an edge to swipe onto, and onPageSelected bounces back from
		// it.
		pageViews.add(nullView1);

		// 中间添加表情页

		faceAdapters = new ArrayList<>();
		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(rootView.getContext());
			FaceAdapter adapter = new FaceAdapter(rootView.getContext(), emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(this);
			// Each grid shows one inner list from emojis, and its adapter sits in faceAdapters at
			// index page position minus one.
			view.setNumColumns(7);
			view.setBackgroundColor(0x00000000);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(0x00000000));
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

		// 右侧添加空页面
		View nullView2 = new View(rootView.getContext());
		// 设置透明背景
		nullView2.setBackgroundColor(0x00000000);
		pageViews.add(nullView2);
	}

	/**
	 * 初始化游标
	 */
	private void Init_Point(View rootView) {
		pointViews = new ArrayList<>();
		ImageView pointView;
		for (int i = 0; i < pageViews.size(); i++) {
			pointView = new ImageView(rootView.getContext());
			pointView.setBackgroundResource(R.drawable.bg_dian);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			params.leftMargin = 10;
			params.rightMargin = 10;
			params.width = dip2px(rootView.getContext(), 8);
			params.height = dip2px(rootView.getContext(), 8);
			layout_point.addView(pointView, params);
			// The dots for the two blank pages are hidden, leaving one visible dot per emoji page;
			// dot 1 starts selected to match setCurrentItem(1).
			if (i == 0 || i == pageViews.size() - 1) {
				pointView.setVisibility(View.GONE);
			}
			if (i == 1) {
				pointView.setBackgroundResource(R.drawable.bg_dian_select);
			}
			pointViews.add(pointView);
		}
	}

	/**
	 * dp 转换为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 8dp at density 1.5 gives 12.5, truncated to 12, and at
		// density 2 gives 16.5, truncated to 16.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 填充数据
	 */
	private void Init_Data() {

		vp_face.setAdapter(new ViewPagerAdapter(pageViews));
		// Opens on the first emoji page rather than the blank one.
		vp_face.setCurrentItem(1);

		current = 0;

		vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// For example, position 3 shows emoji page 2, so a click there reads
				// faceAdapters.get(2).
				current = arg0 - 1;
				// 描绘分页点
				draw_Point(arg0);
				// 如果是第一屏或者是最后一屏禁止滑动，其实这里实现的是如果滑动的是第一屏则跳转至第二屏，如果是最后一屏则跳转到倒数第二屏.
				if (arg0 == pointViews.size() - 1 || arg0 == 0) {
					if (arg0 == 0) {
						vp_face.setCurrentItem(arg0 + 1);// 第二屏

						pointViews.get(1).setBackgroundResource(R.drawable.bg_dian_select);
					} else {
						vp_face.setCurrentItem(arg0 - 1);// 倒数第二屏

						pointViews.get(arg0 - 1).setBackgroundResource(R.drawable.bg_dian_select);
					}
				}
			}

		});
	}

	/**
	 * 绘制游标背景
	 */
	public void draw_Point(int index) {
		// Starts at 1 because dot 0 belongs to the hidden blank page.
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.bg_dian_select);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.bg_dian);
			}
		}
	}

	/**
	 * 表情单击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {

		// arg2 is the position within the visible grid, looked up in the adapter of the current
		// page.
		ChatEmoji faceName = (ChatEmoji) faceAdapters.get(current).getItem(arg2);

		// The delete icon is recognised by its drawable id.
		if (faceName.getId() == R.drawable.face_del_icon) {
			int selection = et_content.getSelectionStart();
			String text = et_content.getText().toString();
			if (selection > 0) {
				String text2 = text.substring(selection - 1, selection);
				// A closing bracket before the cursor means the whole tag is removed back to the
				// last opening bracket; in "hi[ab]" with the cursor at 6, start is 2 and the text
				// becomes "hi".
				if ("]".equals(text2)) {
					int start = text.substring(0, selection).lastIndexOf("[");// 返回 指定字符串最后一次出现的位置。
					int end = selection;
					if (start >= 0) {
						et_content.getText().delete(start, end);
						return;
					}
				}
				// Used when the previous character is not a closing bracket or no opening bracket
				// precedes it; one character before the cursor is removed, and nothing happens at
				// position 0.
				et_content.getText().delete(selection - 1, selection);
			}
		}
		// Runs for any item with a non-empty character unless the delete branch returned; the
		// listener is told before the span is inserted.
		if (!TextUtils.isEmpty(faceName.getCharacter())) {
			if (mListener != null)
				mListener.onCorpusSelected(faceName);
			SpannableString spannableString = FaceConversionUtil.addFace(arg1.getContext(), faceName.getId(), faceName.getCharacter());
			int selection = et_content.getSelectionStart();// 获取光标所在位置
			et_content.getText().insert(selection, spannableString);
		}
	}

	/**
	 * Lets a host learn which emoji was chosen; only onCorpusSelected is called in this class.
	 */
	public interface OnCorpusSelectedListener {
		void onCorpusSelected(ChatEmoji emoji);

		void onCorpusDeleted();
	}
}
