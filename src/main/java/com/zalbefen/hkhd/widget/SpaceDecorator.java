/*
 * Marks calendar days from a list of dates. The constructor turns each Date into a CalendarDay
 * held in a set, shouldDecorate tests membership, and decorate adds a dot in dotColor.
 */
package com.zalbefen.hkhd.widget;

import android.support.v4.content.ContextCompat;

import com.lorrazo.ba.ct.UserApp;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.zalbefen.hkhd.R;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * 舱位日历：有效仓位的日子下面加一个绿点。
 */
public class SpaceDecorator implements DayViewDecorator {

    private final HashSet<CalendarDay> dates = new HashSet<>();
    /**
     * A colour resource id, resolved against the app context in decorate. Subclasses such as
     * FullDecorator overwrite it in their constructor.
     */
    protected int dotColor = R.color.have_space;

    public SpaceDecorator(List<Date> dateList) {
        for (Date d : dateList) {
            dates.add(CalendarDay.from(d));
        }
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(6, ContextCompat.getColor(UserApp.curApp(), dotColor)));
    }
}
