/*
 * Builds an alert dialog with a date picker stacked over a 24-hour time picker, both preset to the
 * moment the dialog is constructed. The positive button reads both pickers and passes the values
 * to the listener given to setOnDateTimeSetListener. With no listener set the choice is dropped,
 * and the negative button only closes the dialog.
 */
package com.lorrazo.hkhd_common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期时间选择对话框：日期和时间一起选，确定后以年、月(1-12)、日、时、分回调。
 */
public class DateTimePickerDialog extends AlertDialog {
    private DatePicker datePicker;
    private TimePicker timePicker;
    private OnDateTimeSetListener onDateTimeSetListener;

    public DateTimePickerDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        // Starts at the current date and time.
        Calendar c = Calendar.getInstance();
        // The null change listener means nothing reacts while the user scrolls the date; the
        // values are read only when the positive button is pressed.
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        setView(layout);
        setTitle("选择时间");
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DatePicker months run 0 to 11, so the listener gets month + 1: picking March
                // passes 3. The field is read at click time, so the listener may be set after
                // construction.
                if (onDateTimeSetListener != null)
                    onDateTimeSetListener.onDateSet(datePicker.getYear(), datePicker.getMonth() + 1,
                            datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener onDateTimeSetListener) {
        this.onDateTimeSetListener = onDateTimeSetListener;
    }

    public interface OnDateTimeSetListener {
        void onDateSet(int year, int month, int day, int hour, int minute);
    }
}
