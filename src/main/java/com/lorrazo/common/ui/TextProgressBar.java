/*
 * A ProgressBar, horizontal style by default, that draws a text string centered over the bar after
 * the bar itself. setText stores the string and invalidates the view, so the next draw shows it.
 */
package com.lorrazo.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with a line of text drawn in its middle (the percentage, or any text).
 */
public class TextProgressBar extends ProgressBar {
    private String text = "";
    private Paint paint;

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // The size is 14 sp: scaledDensity makes the user's font scale apply.
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Shows the progress as a percentage, e.g. 42 as "42%".
     */
    public synchronized void setText(int progress) {
        setText(progress + "%");
    }

    public synchronized void setText(String text) {
        // Null becomes "", so getTextBounds and drawText always get a string.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        // The text is centered by its bounds. In a 200x40 bar, bounds with centerX 16 and centerY
        // -7 give x 84 and a baseline y of 27.
        float x = getWidth() / 2f - rect.centerX();
        float y = getHeight() / 2f - rect.centerY();
        canvas.drawText(text, x, y, paint);
    }
}
