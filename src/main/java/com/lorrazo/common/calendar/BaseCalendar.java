/*
 * Hosts a full-screen date picker built entirely in code. onCreate reads options from the
 * launching Intent and stacks a header, a month switch bar, a weekday row, the day grid and a
 * scrollable festival list, chained with RelativeLayout BELOW rules on fixed ids, then draws the
 * calendar. The month and year fields hold the displayed month; the arrow buttons change them, and
 * refreshCalendar rebuilds the label, the grid adapter and the festival list from them. Tapping a
 * day in the grid calls doSelect, which checks the optional bounds and then either returns the
 * date as yyyy-MM-dd or stores it in an app-wide parameter before closing the activity.
 */
package com.lorrazo.common.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.common.Festival;
import com.lorrazo.common.Lunar;
import com.lorrazo.common.R;
import com.lorrazo.common.ui.UIUtils;

import java.util.Calendar;
import java.util.Date;

public class BaseCalendar extends Activity {

	/**
	 * Fixed ids that the RelativeLayout BELOW rules in onCreate refer to, so each must be unique
	 * within rootLayout.
	 */
	private final static int festivalID = 22;
	private final static int brID1 = 44;
	private final static int brID2 = 33;
	private final static int calLayoutID = 55;
	private final static int caltitleLayoutID = 66;
	private final static int dateLayoutID = 77;
    private final static int mainLayoutID = 88;
    private final static int headerLayoutID = 99;
	
	protected Context mContext = this;
	private RelativeLayout rootLayout;
	private Bundle intentExtras;
	/**
	 * When non-null, doSelect stores the result under this name plus _DATE instead of returning it
	 * through setResult.
	 */
	private String resultParam = null;
	/**
	 * Optional bounds in the format TypeUtil.StrToDate reads; null means no bound on that side.
	 */
	private String minDate = null;
	private String maxDate = null;
	/**
	 * Default toast text shown when a tapped day falls outside the bounds; the showMag extra
	 * replaces it.
	 */
	private String showMessage ="当前日期不可选，请重新选择";
	private String title="日期";
	/**
	 * Day highlighted in the grid, read directly by the grid adapter; it stays at the current
	 * moment unless initDate sets it.
	 */
	public  Calendar calSelected = Calendar.getInstance();
	private TextView monthLabel = null;
	private GridView titleGrid;
	private LinearLayout festivalLayout;
	/**
	 * Starts as now, but refreshCalendar hands this same object to the grid adapter, which moves
	 * it forward while building cells, so after the first refresh it no longer holds the current
	 * date.
	 */
	private Calendar today = Calendar.getInstance();
	/**
	 * Displayed month, 0-based as in Calendar (0 to 11), together with its year.
	 */
	int month = 0;
	int year = 0;

	
	private CalendarGridView calendarGrid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			if (intentExtras.getString("title") != null) {
				title = intentExtras.getString("title");
			}
			// Each string extra is taken only when non-null and non-empty, so an empty extra keeps
			// the default value.
			if (intentExtras.getString("gResultParam") != null && intentExtras.getString("gResultParam").length() > 0)
				resultParam = intentExtras.getString("gResultParam");
			
			if (intentExtras.getString("minDate") != null && intentExtras.getString("minDate").length() > 0)
				minDate = intentExtras.getString("minDate");
			if (intentExtras.getString("maxDate") != null && intentExtras.getString("maxDate").length() > 0)
				maxDate = intentExtras.getString("maxDate");
			
			if (intentExtras.getString("showMag") != null && intentExtras.getString("showMag").length() > 0)
				showMessage = intentExtras.getString("showMag");
		}
		rootLayout = new RelativeLayout(this);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		rootLayout.setLayoutParams(lp);
		rootLayout.setId(mainLayoutID);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.setBackgroundResource(R.color.white_cg);
		
		//添加标题
		rootLayout.addView(createHeader(title));

        //添加月份切换栏
		LayoutParams dateLp = new LayoutParams(LayoutParams.FILL_PARENT,UIUtils.dip2px(this, 40));
		// Every row is chained under the previous one by id: header, month bar, weekday row, a
		// 2-pixel line, the day grid, another line, then the festival scroll area.
		dateLp.addRule(RelativeLayout.BELOW, headerLayoutID);
		rootLayout.addView(createDateLayout(),dateLp);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = 10;
		lp1.rightMargin = 10;

		GridView gv = new GridView(this);
		gv.setLayoutParams(lp1);
		gv.setNumColumns(7);
		gv.setGravity(Gravity.CENTER_VERTICAL);
		gv.setVerticalSpacing(1);
		gv.setHorizontalSpacing(1);
		gv.setBackgroundResource(R.color.calendar_title);

		Display display = getWindowManager().getDefaultDisplay();
		final int width = display.getWidth();
		int singleWidth = width / 7;
		gv.setPadding((width - singleWidth * 7) / 2, 0, 0, 0);
		titleGrid = gv;

		LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		titleGrid.setPadding(10,0,10,0);
		titleGrid.setLayoutParams(tlp);
		titleGrid.setVerticalSpacing(0);
		titleGrid.setHorizontalSpacing(0);

		// Weekday header starts at Sunday to match the grid adapter, which begins each week on
		// Sunday.
		TitleGridAdapter ta = new TitleGridAdapter(this);
		titleGrid.setAdapter(ta);
		titleGrid.setId(caltitleLayoutID);

		final RelativeLayout.LayoutParams verticalParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		verticalParam.bottomMargin = 20;
		verticalParam.addRule(RelativeLayout.BELOW, dateLayoutID);
		rootLayout.addView(titleGrid,verticalParam);

		LinearLayout rl = new LinearLayout(this);
		rl.setId(brID1);
		rl.setBackgroundResource(R.color.line);
		RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 2);
		rll.leftMargin = 10;
		rll.rightMargin = 10;
		rll.addRule(RelativeLayout.BELOW, caltitleLayoutID);
		rootLayout.addView(rl, rll);

		calendarGrid = new CalendarGridView(this);
		calendarGrid.setId(calLayoutID);
		RelativeLayout.LayoutParams gp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gp.leftMargin = 10;
		gp.rightMargin = 10;
		gp.addRule(RelativeLayout.BELOW, brID1);
		rootLayout.addView(calendarGrid, gp);

		LinearLayout br = new LinearLayout(this);
		br.setId(brID2);
		RelativeLayout.LayoutParams brll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 2);
		brll.leftMargin = 10;
		brll.rightMargin = 10;
		brll.addRule(RelativeLayout.BELOW, calLayoutID);
		br.setBackgroundResource(R.color.line);
		rootLayout.addView(br, brll);

		// Festival rows can outgrow the screen, so they go into a vertical LinearLayout inside
		// this ScrollView.
		ScrollView scrollview = new ScrollView(this);
		RelativeLayout.LayoutParams scrollParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		scrollParam.topMargin = 15;
		scrollParam.addRule(RelativeLayout.BELOW, brID2);
		rootLayout.addView(scrollview,scrollParam);

		festivalLayout = new LinearLayout(this);
		festivalLayout.setId(festivalID);
		festivalLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams festivalParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	
		scrollview.addView(festivalLayout, festivalParam);

		setContentView(rootLayout);
		// initDate must be yyyy-MM-dd with digits at positions 0-3, 5-6 and 8-9; a shorter string
		// throws StringIndexOutOfBoundsException and non-digits throw NumberFormatException, both
		// before the calendar is drawn.
		if (intentExtras != null && intentExtras.getString("initDate") != null && intentExtras.getString("initDate").length() > 0) {
			String initDate = intentExtras.getString("initDate");

			int y = Integer.parseInt(initDate.substring(0, 4));
			int m = Integer.parseInt(initDate.substring(5, 7));
			int d = Integer.parseInt(initDate.substring(8, 10));
			year = y;
			// Month text 03 gives index 2, the 0-based form that Calendar and the arrow buttons
			// use.
			month = m - 1;
			calSelected.set(Calendar.MONTH, month);
			calSelected.set(Calendar.YEAR, y);
			calSelected.set(Calendar.DAY_OF_MONTH,d);

		} else {
			// today still holds the current date here because no refresh has run yet; reading it
			// after refreshCalendar would give a date the adapter has moved.
			month = today.get(Calendar.MONTH);
			year = today.get(Calendar.YEAR);
		}
		//初始化界面
		refreshCalendar();


	}
	/**
	 * Cuts cal down to its day by formatting to yyyy-MM-dd and parsing back, so the time of day
	 * does not affect the bound checks. The checks use strict comparisons, so a day equal to
	 * minDate or maxDate passes; a day outside shows the toast and leaves the picker open.
	 */
	public void doSelect(Calendar cal) {
		String result=TypeUtil.formatDate(cal.getTime(), "yyyy-MM-dd");
		Date theDate = TypeUtil.StrToDate(result);
		if (minDate!=null){
			Date minD = TypeUtil.StrToDate(minDate);
			if (theDate.getTime()<minD.getTime()){
				UserApp.showToast(this, showMessage);
				return ;
			}
		}
		if (maxDate!=null){
			Date maxD = TypeUtil.StrToDate(maxDate);
			if (theDate.getTime()>maxD.getTime()){
				UserApp.showToast(this, showMessage);
				return ;
			}
		}
		// Without gResultParam the caller gets the string as the date extra with RESULT_OK; with
		// gResultParam start it is stored as start_DATE instead and no result is set.
		if (resultParam==null) {
			Intent resultsIntent = new Intent();
			resultsIntent.putExtra("date", result);
			setResult(Activity.RESULT_OK, resultsIntent);
		} else {
			UserApp.curApp().setGParamValue(resultParam+"_DATE",result);
		}
		finish();
	}
	
	//创建标题
	public RelativeLayout createHeader(String title){
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setId(headerLayoutID);
		relativeLayout.setBackgroundResource(R.drawable.comm_header_bg);
		
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, UIUtils.dip2px(this, 50));
		relativeLayout.setLayoutParams(rllp);
		
		//返回按钮
		ImageButton backLeftBtn = new ImageButton(this);
		backLeftBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Closes without calling setResult, so a caller waiting for a result receives
				// RESULT_CANCELED.
				finish();
			}
		});
		backLeftBtn.setBackgroundResource(R.drawable.comm_btn_bg_back);
		LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llp.addRule(RelativeLayout.CENTER_VERTICAL);
		llp.leftMargin = UIUtils.dip2px(this, 15); 
		backLeftBtn.setLayoutParams(llp);
		relativeLayout.addView(backLeftBtn);
		
		//标题
		TextView titleText = new TextView(this);
		titleText.setText(title);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(25);
		LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText.setLayoutParams(tlp);
		relativeLayout.addView(titleText);
		return relativeLayout;
	}

	//创建日期按钮
	public LinearLayout createDateLayout() {
		LinearLayout dateLayout = new LinearLayout(this);
		dateLayout.setId(dateLayoutID);
		dateLayout.setBackgroundResource(R.color.calendar_title);
		dateLayout.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		dateLayout.setOrientation(LinearLayout.HORIZONTAL);
		dateLayout.setGravity(Gravity.CENTER);


		//上月
		ImageView preButton = new ImageView(this);
		preButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// Stepping back from January: month 0 becomes -1, wraps to 11, and the year drops
				// by one.
				month--;
				if (month == -1) {
					month = 11;
					year--;
				}
				refreshCalendar();
			}
		});
		Drawable drawable = null;
		drawable=getResources().getDrawable(R.drawable.comm_icon_month_pre);
		preButton.setImageDrawable(drawable);
		preButton.setBackgroundResource(R.drawable.comm_btn_bg_calendar);

		int padding = UIUtils.dip2px(this,10);
		preButton.setPadding(padding, padding, padding, padding);

		LinearLayout.LayoutParams ml = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		ml.rightMargin = 30;
		preButton.setLayoutParams(ml);
		dateLayout.addView(preButton);

		//显示文字
		monthLabel = new TextView(this);
		// monthLabel is assigned in this method, so createDateLayout must run before the first
		// refreshCalendar, which writes to it.
		monthLabel.setTextColor(Color.BLACK);
		monthLabel.setTextSize(20);

		LinearLayout.LayoutParams labelLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		monthLabel.setLayoutParams(labelLP);
		dateLayout.addView(monthLabel);

		//下月
		ImageView nextButton = new ImageView(this);
		nextButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// Stepping forward from December: month 11 becomes 12, wraps to 0, and the year
				// rises by one.
				month++;
				if (month == 12) {
					month = 0;
					year++;
				}
				refreshCalendar();
			}
		});
		nextButton.setImageDrawable(getResources().getDrawable(R.drawable.comm_icon_month_next));
		nextButton.setBackgroundResource(R.drawable.comm_btn_bg_calendar);
		nextButton.setPadding(padding,padding,padding,padding);


		LinearLayout.LayoutParams nl = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		nl.leftMargin = 30;
		nextButton.setLayoutParams(nl);
		dateLayout.addView(nextButton);

		return dateLayout;
	}

	final void refreshCalendar() {
		//先设为1号，避免切换月份时日期溢出到下个月
		today.set(Calendar.DAY_OF_MONTH, 1);
		// Day 1 exists in every month, whereas a leftover day such as 31 combined with a 30-day
		// month would roll into the following month.
		today.set(Calendar.MONTH, month);
		today.set(Calendar.YEAR, year);
		String dateTitle =today.get(Calendar.YEAR)+"年"+(today.get(Calendar.MONTH) + 1)+"月";
		monthLabel.setText(dateTitle);

		// Clears the previous month's rows before addFestivals appends new ones; without it, rows
		// would pile up on each switch.
		festivalLayout.removeAllViews();
		// A new adapter is made on each refresh; it moves today forward 42 days while building its
		// cells, which is why day, month and year are set again above on every call.
		CalendarGridViewAdapter adapter = new CalendarGridViewAdapter(this, today);
		calendarGrid.setAdapter(adapter);
		addFestivals();
	}


	private void addFestivals() {


		// Uses its own Calendar so the walk through the month leaves today and calSelected
		// untouched.
		Calendar temCal = Calendar.getInstance();
		temCal.set(Calendar.MONTH, month);
		temCal.set(Calendar.YEAR, year);
		temCal.set(Calendar.DAY_OF_MONTH, 1);
		// Local count of days in the displayed month, e.g. 29 for February of a leap year; it
		// shadows the maxDate bound field.
		int maxDate = temCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// For each day a solar festival row is added before a lunar one; an empty string from
		// Festival means there is none.
		for (int i = 0; i < maxDate; i++) {
			Lunar lunar = new Lunar(temCal);


			String solarHoliday =Festival.showSFtv(temCal.get(Calendar.MONTH) + 1, temCal.get(Calendar.DAY_OF_MONTH));
			if(!"".equals(solarHoliday)){
				addFestival((temCal.get(Calendar.MONTH) + 1) + "月" + temCal.get(Calendar.DAY_OF_MONTH) + "日     " + solarHoliday);
			}

			// Passes the lunar month and day plus the length of that lunar month from
			// Lunar.monthDays to the lunar festival lookup.
			String lunarHoliday =Festival.showLFtv(lunar.getMonth(), lunar.getDay(), Lunar.monthDays(lunar.getYear(), lunar.getMonth()));
			if(!"".equals(lunarHoliday)){
				addFestival(lunar.toString()+ "    " + lunarHoliday);
			}
			// Advancing with add keeps temCal normalized across month ends, while the loop count
			// stops it at the last day of the month.
			temCal.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
	public void addFestival(String festival) {
		Button b = new Button(this);
		b.setText(festival);
		b.setTextColor(Color.BLACK);
		b.setTextSize(18);
		LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		pl.leftMargin = 10;
		b.setLayoutParams(pl);
		// No button background, so each festival reads as a plain text row led by a dot.
		b.setBackgroundDrawable(null);

		Drawable drawable = getResources().getDrawable(R.drawable.comm_dian);
		// setCompoundDrawables draws with the drawable's current bounds, so they are set to its
		// minimum size first; without bounds the dot would not appear.
		drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
		b.setPadding(10, 0, 10, 0);
		b.setCompoundDrawables(drawable, null, null, null);
		b.setCompoundDrawablePadding(20);

		festivalLayout.addView(b);
	}

	/**
	 * Supplies the seven weekday headers from string resources, Sunday first.
	 */
	public class TitleGridAdapter extends BaseAdapter {
		private Activity activity;
		private int[] weekdayNames = {R.string.Sun,R.string.Mon, R.string.Tue, R.string.Wed,R.string.Thu,R.string.Fri, R.string.Sat};
		public TitleGridAdapter(Activity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return weekdayNames.length;
		}
		@Override
		public Object getItem(int position) {
			return weekdayNames[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LinearLayout vll = new LinearLayout(activity);
			TextView localTextView = new TextView(activity);
			localTextView.setFocusable(false);
			localTextView.setBackgroundColor(0);
			vll.setOrientation(LinearLayout.VERTICAL);
			localTextView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			localTextView.setTextColor(Color.GRAY);
			// getItem returns a boxed resource id; the cast unboxes it so setText(int) resolves
			// the string resource instead of showing the number.
			localTextView.setText((Integer) getItem(position));
			vll.addView(localTextView, lp);
			return vll;
		}
	}
}
