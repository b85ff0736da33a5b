package com.lorrazo.hkhd_common;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/**
 * Round coloured heads for list rows (a person's name, an item's mark); the colour goes round a
 * fixed set by row position, so neighbouring rows differ.
 */
public class HeadbgUtil {
    private static final int[] HEAD_COLORS = {
            0xff4a90e2, 0xfff5a623, 0xff7ed321, 0xffd0021b, 0xff9013fe, 0xff50e3c2
    };

    private static int getHeadColor(int position) {
        // abs keeps negative positions in range; position 7 gets colour index 7 % 6 = 1.
        return HEAD_COLORS[Math.abs(position) % HEAD_COLORS.length];
    }

    public static void setCircleBackground(TextView tv, int position) {
        // A new drawable on every call, so views never share a mutable background.
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(getHeadColor(position));
        tv.setBackground(bg);
        tv.setTextColor(Color.WHITE);
    }

    /**
     * Shows the row's mark in the round head.
     */
    public static void setHeaderBackground(TextView tv, String itemValue, int position) {
        setCircleBackground(tv, position);
        tv.setText(itemValue);
    }
}
