/*
 * Matches dates the same way as SpaceDecorator; only the dot colour, set after the parent
 * constructor, differs.
 */
package com.zalbefen.hkhd.widget;

import com.zalbefen.hkhd.R;

import java.util.Date;
import java.util.List;

/**
 * 舱位日历：已满仓的日子下面加一个红点。
 */
public class FullDecorator extends SpaceDecorator {

    public FullDecorator(List<Date> dateList) {
        super(dateList);
        dotColor = R.color.color_red;
    }
}
