/*
 * Backs the day grid with six weeks of dates, 42 cells, starting on the Sunday on or before the
 * first of the given month. Each cell shows the day number over a lunar label and is coloured for
 * the selected day, read from BaseCalendar.calSelected, or for the real current date. Only cells
 * of the displayed month get a click listener, which passes the Date stored in the cell's tag to
 * BaseCalendar.doSelect, so the hosting Activity must be a BaseCalendar.
 */
package com.lorrazo.common.calendar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lorrazo.common.Festival;
import com.lorrazo.common.Lunar;
import com.lorrazo.common.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarGridViewAdapter extends BaseAdapter {

    private Calendar startDate = Calendar.getInstance();
    /**
     * Fresh instance at construction, so it keeps the real current date even though startDate is
     * moved.
     */
    private Calendar todayDate = Calendar.getInstance();
    /**
     * 0-based month being displayed, recorded before startDate is moved back to Sunday.
     */
    private int currentMonth = 0;
    private Resources resources;
    private ArrayList<Date> dates;
    Activity activity;

    @Override
	public long getItemId(int position) {
		return position;
	}
    
    public CalendarGridViewAdapter(Activity activity) {
        this.activity = activity;
        resources = this.activity.getResources();
    }

    public CalendarGridViewAdapter(Activity activity, Calendar date) {
        this.startDate = date;
        this.activity = activity;
        resources = this.activity.getResources();
        dates = buildDates();
    }

    public void setStartDate(Calendar calendar) {
        this.startDate = calendar;
    }

    private ArrayList<Date> buildDates() {
        // Mutates the Calendar passed in, leaving it 42 days past the grid start. Example: if the
        // 1st is a Wednesday, DAY_OF_WEEK is 4, diff is 3, and the grid starts on the Sunday
        // before it; a 1st on Sunday needs no shift.
        startDate.set(Calendar.DAY_OF_MONTH, 1);
        currentMonth = startDate.get(Calendar.MONTH);
        int day = startDate.get(Calendar.DAY_OF_WEEK);
        if (day != Calendar.SUNDAY) {
            int diff = day - Calendar.SUNDAY;
            startDate.add(Calendar.DAY_OF_WEEK, -diff);
        }
        ArrayList<Date> ret = new ArrayList<Date>();
        for(int i=1;i<=42;i++){
            // getTime returns a new Date each time, so the later add calls do not change stored
            // entries.
            ret.add(startDate.getTime());
            startDate.add(Calendar.DATE, 1);
        }
        return ret;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return  dates.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       LinearLayout dateLayout = new LinearLayout(activity);
        dateLayout.setId(position+5000);
		
		LinearLayout main = new LinearLayout(activity);
		main.setOrientation(LinearLayout.HORIZONTAL);
		
		dateLayout.setGravity(Gravity.CENTER);
		dateLayout.setOrientation(LinearLayout.VERTICAL);
		dateLayout.setBackgroundColor(resources.getColor(R.color.white_cg));
		
		//Date shown in this cell
		Date today = (Date) getItem(position);
		Calendar calToday = Calendar.getInstance();
		calToday.setTime(today);
		int month = calToday.get(Calendar.MONTH);
		
		dateLayout.setBackgroundResource(R.drawable.comm_btn_bg_calendar);
		
		
		//阴历节日显示
		TextView lunarLabel = new TextView(activity);
		lunarLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		lunarLabel.setTextSize(12);
		Lunar lunar = new Lunar(calToday);
		String chinaDay = Lunar.getChinaDayString(lunar.getDay());
		lunarLabel.setText(chinaDay);
		// On the first lunar day the lunar month name replaces the day name; a solar festival then
		// overrides either, and a lunar festival overrides everything.
		if (lunar.getDay() == 1) {
			String chinaMonth = lunar.monthToString();
			lunarLabel.setText(chinaMonth);
		}
		
		//阳历节日显示
		String solarHoliday =
			Festival.showSFtv((calToday.get(Calendar.MONTH) + 1), calToday.get(Calendar.DAY_OF_MONTH));
		if(!"".equals(solarHoliday)){
			lunarLabel.setText(solarHoliday);				
		}
		
		String lunarHoliday =
			Festival.showLFtv(lunar.getMonth(), lunar.getDay(), Lunar.monthDays(lunar.getYear(), lunar.getMonth()));
		if(!"".equals(lunarHoliday)){
			lunarLabel.setText(lunarHoliday);	
		}
		
		//选中项（背景）
		Date selectedDate=((BaseCalendar)activity).calSelected.getTime();
		if (equalsDate(selectedDate, today)) {
			dateLayout.setBackgroundColor(resources.getColor(R.color.selection)); 				
		}else if (equalsDate(todayDate.getTime(), today)){
			dateLayout.setBackgroundColor(resources.getColor(R.color.calendar_zhe_day));
		} 
		
		//日期显示
		TextView dayLabel = new TextView(activity);
		dayLabel.getPaint().setFakeBoldText(true);
		dayLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		dayLabel.setText(String.valueOf(today.getDate()));
		dayLabel.setTextSize(18);
		dayLabel.setId(position+500);
		
		
		LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		
		dateLayout.addView(dayLabel,dlp); 
		dateLayout.addView(lunarLabel,llp); 
	
		// Cells from neighbouring months are blanked, greyed and left without a listener, which
		// also replaces any selection colour, so only days of the displayed month can be picked.
		if (month == currentMonth) {
			lunarLabel.setTextColor(Color.GRAY);
			dayLabel.setTextColor(resources.getColor(R.color.cal_text));
			
			dateLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Calendar cl = Calendar.getInstance();
					Date time=(Date)v.getTag();
					cl.setTime(time);
					((BaseCalendar)activity).doSelect(cl);
				}});
			
		}else{
			dayLabel.setTextColor(resources.getColor(R.color.noMonth));
        	lunarLabel.setTextColor(resources.getColor(R.color.noMonth));
        	dayLabel.setText("");
        	lunarLabel.setText("");	
        	dateLayout.setBackgroundResource(R.color.calendar_title);

		}
 
		// The click listener reads the date from this tag, so it is set on every cell before the
		// view is returned.
		dateLayout.setTag(today);

        return dateLayout;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Compares local year, month and day only, ignoring the time of day.
     */
    private static Boolean equalsDate(Date date1, Date date2){
        if( date1.getYear()==date2.getYear() 
        		&& date1.getMonth()==date2.getMonth() 
        				&& date1.getDate() == date2.getDate())
            return true;
        else
            return false;
    }

}
