/*
 * Bottom-anchored dialog wrapping a MaterialCalendarView that opens on today's date. Tapping a day
 * builds a string in the format set through setOnCalendarDateSelListener, passes it to
 * OnCalendarDateSelListener and closes the dialog.
 */
package com.lorrazo.hkhd_common.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorrazo.hkhd_common.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.DecimalFormat;

public class CalendarDialog extends Dialog{
    private Context context;
    private MaterialCalendarView calendarView;
    private String dateFormat;
    private OnCalendarDateSelListener onCalendarDateSelListener;

    public CalendarDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * 初始化界面控件
     */
    private void init() {
        // The window feature is requested before setContentView, and the calendar view is looked
        // up only after the layout is set.
        initWindow();
        View view = View.inflate(context, R.layout.dialog_calendar,null);
        setCanceledOnTouchOutside(true);
        setContentView(view);
        initView();
    }

    //初始化弹窗窗口样式
    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics screenMetrics = context.getResources().getDisplayMetrics();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM ;
        dialogWindow.setAttributes(lp);

        dialogWindow.setWindowAnimations(R.style.dialog_menu_animstyle); //弹出窗口动画


    }


    private void initView() {
        calendarView = findViewById(R.id.calendarView);
        // The no-argument CalendarDay is the current day, so today starts out selected.
        calendarView.setSelectedDate(new CalendarDay());
        calendarView.state().edit().commit();
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {

            @Override
            public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView, @NonNull CalendarDay calendarDay, boolean b) {
                StringBuffer sb = new StringBuffer();
                // The "#00" pattern pads to at least two digits: 3 becomes "03", and 12 stays
                // "12".
                DecimalFormat df = new DecimalFormat("#00");

                // getMonth is zero-based, hence the +1. Example: month index 2 and day 5 give "03"
                // and "05". So "yyyyMM" yields the year followed by "03", "yyyyMMdd" the year
                // followed by "0305", and any other format the year followed by "-03-05".
                if("yyyyMM".equals(dateFormat)){
                    sb.append(calendarDay.getYear());
                    sb.append(df.format(calendarDay.getMonth()+1));
                }else if("yyyyMMdd".equals(dateFormat)){
                    sb.append(calendarDay.getYear());
                    sb.append(df.format(calendarDay.getMonth()+1));
                    sb.append(df.format(calendarDay.getDay()));
                }else{
                    sb.append(calendarDay.getYear());
                    sb.append("-");
                    sb.append(df.format(calendarDay.getMonth()+1));
                    sb.append("-");
                    sb.append(df.format(calendarDay.getDay()));
                }

                if(onCalendarDateSelListener != null){
                    onCalendarDateSelListener.onDateSelected(sb.toString().trim());
                }
                // The dialog closes after every selection, even when no listener is set.
                dismiss();

            }
        });
    }

    /**
     * 点击后显示   yyyy-MM-dd
     * @param onCalendarDateSelListener
     */
    public void setOnCalendarDateSelListener(OnCalendarDateSelListener onCalendarDateSelListener) {
        this.onCalendarDateSelListener = onCalendarDateSelListener;
    }

    /**
     * 点击后显示出选择的格式,dateformat: yyyyMMdd，yyyyMM
     * @param dateFormat
     * @param onCalendarDateSelListener
     */
    public void setOnCalendarDateSelListener(String dateFormat,OnCalendarDateSelListener onCalendarDateSelListener) {
        // dateFormat is compared exactly, and only "yyyyMM" or "yyyyMMdd" change the output.
        this.onCalendarDateSelListener = onCalendarDateSelListener;
        this.dateFormat = dateFormat;
    }

    /**
     * Receives the formatted date string once for each tapped day.
     */
    public interface OnCalendarDateSelListener{
        void onDateSelected(String date);
    }
}
