/*
 * Lets the user pick one date and returns it. The calendar starts with a new CalendarDay, the
 * current day, selected; the first date-selected callback formats the date as year-month-day, puts
 * it in the "date" extra with RESULT_OK and finishes. URL events from the tag UI go to
 * doExecUrlEx, which handles none and returns false.
 */
package com.lorrazo.hkhd_common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.DecimalFormat;

public class ChooseCalendarActivity extends Activity {
	private static final String TAG = "ChooseCalendarActivity";
	private MaterialCalendarView calendarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_calender);
		CtActEnvHelper.createCtTagUI(this, null, urlEvt);
		// Sets the shared header's title view to the screen caption.
		CtActEnvHelper.setViewValue(this, "middle_title", "选择日期");
		initView();
	}

	private void initView() {
		calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
		calendarView.setSelectedDate(new CalendarDay());
		calendarView.state().edit().commit();
		calendarView
				.setOnDateChangedListener(new OnDateSelectedListener() {

					@Override
					public void onDateSelected(
                            @NonNull MaterialCalendarView widget,
                            @NonNull CalendarDay date, boolean selected) {
						// The selected flag is not checked, so any date-selected callback returns
						// a date and closes the screen.
						StringBuffer dateSb = new StringBuffer();
						// "#00" pads to at least two digits, so a day of 5 becomes "05".
						DecimalFormat df = new DecimalFormat("#00");
						dateSb.append(date.getYear()).append("-")
								.append(df.format(date.getMonth() + 1))
								.append("-").append(df.format(date.getDay()));
						Intent data = new Intent();
						data.putExtra("date", dateSb.toString());
						setResult(RESULT_OK, data);
						finish();
					}
				});
	}

	CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
		@Override
		public boolean doExecUrl(Activity pActivity, View pNowView, String pUrl) {
			return doExecUrlEx(pNowView, pUrl);
		}
	};

	private boolean doExecUrlEx(View pNowView, String pUrl) {
		return false;

	}
}
