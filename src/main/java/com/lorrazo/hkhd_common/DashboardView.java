/*
 * Keeps one clamped value and draws it as a grey full track with a coloured partial arc on top,
 * plus the value as text centred by its ascent and descent; onDraw recomputes the square from the
 * current size on every pass.
 */
package com.lorrazo.hkhd_common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorrazo.ba.ct.TypeUtil;

/**
 * Dashboard gauge: a 270-degree dial, open at the bottom, with the arc of the current value out
 * of 100 over it and the value as a percent in the middle.
 */
public class DashboardView extends View {
    /**
     * Canvas angles run clockwise from three o'clock, so 135 starts at lower left and 135 + 270 =
     * 405 ends at lower right, leaving the gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private static final int MAX_VALUE = 100;

    private int mRealTimeValue = 0;
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(TypeUtil.dip2px(context, 4));
        mTextPaint.setColor(getResources().getColor(R.color.theme_color));
        mTextPaint.setTextSize(TypeUtil.dip2px(context, 14));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置当前值: 0 to 100; values outside are shown at the nearest end.
     */
    public void setRealTimeValue(int value) {
        mRealTimeValue = Math.max(0, Math.min(MAX_VALUE, value));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 80 dp is the wished size; resolveSize keeps an exact spec's size and caps it by an
        // at-most limit.
        int size = TypeUtil.dip2px(getContext(), 80);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The square is inset by half the stroke so the stroke, drawn centred on the arc, stays
        // inside the view; e.g. 200 x 100 px with an 8 px stroke gives side 92, left 54, top 4.
        float half = mArcPaint.getStrokeWidth() / 2;
        float side = Math.min(getWidth(), getHeight()) - 2 * half;
        float left = (getWidth() - side) / 2;
        float top = (getHeight() - side) / 2;
        mRect.set(left, top, left + side, top + side);
        mArcPaint.setColor(getResources().getColor(R.color.bg_gray));
        canvas.drawArc(mRect, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);
        mArcPaint.setColor(getResources().getColor(R.color.pgcolor));
        // e.g. value 40 sweeps 270 * 40 / 100 = 108 degrees.
        canvas.drawArc(mRect, START_ANGLE, SWEEP_ANGLE * mRealTimeValue / MAX_VALUE, false, mArcPaint);
        canvas.drawText(mRealTimeValue + "%", getWidth() / 2f, getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }
}
