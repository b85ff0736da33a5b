/*
 * Draws a circular progress ring: a full background circle, a theme-coloured arc for the current
 * progress and a percentage label in the middle. Unless the parent fixes the size, measurement
 * sizes the view from the ring radius, and the first draw builds the ring's bounding square from
 * the measured size. Each draw paints mProgress, copies mTargetProgress into it and requests
 * another draw, so a value set through setmTargetProgress appears on the following frame.
 */
package com.zalbefen.hkhd.ship;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalbefen.hkhd.R;

public class CirclePgBar extends View {

    /*线宽*/
    private float mStrokeWidth = 10;
    /**
     * Computed once by the field initialiser, so a stroke of 10 gives 5; changing mStrokeWidth
     * later does not update it.
     */
    private float mHalfStrokeWidth = mStrokeWidth / 2;
    /*当前进度*/
    private int mProgress = 0;
    /*目标进度*/
    private int mTargetProgress = 90;
    /*最大进度*/
    private int mMax = 100;
    private RectF mRect;
    private Paint mBackPaint;
    private Paint mFrontPaint;
    private Paint mTextPaint;
    private int mWidth;
    private int mHeight;
    /**
     * Ring radius in pixels, used both for the default size and for the arc bounds.
     */
    private float mRadius = 50;


    public CirclePgBar(Context context) {
        super(context, null);
        init();
    }

    public CirclePgBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
        // 0: 最大进度, 1: 目标进度
        mMax = ta.getInteger(0, 100);
        // Without the attribute the target is 0, unlike the field default of 90 that the
        // one-argument constructor keeps.
        mTargetProgress = ta.getInteger(1, 0);
        init();
    }

    public CirclePgBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
        mMax = ta.getInteger(0, 100);
        mTargetProgress = ta.getInteger(1, 0);
        init();
    }

    /**
     * 设置进度
     */
    public void setmTargetProgress(int mTargetProgress) {
        // Only the target changes here; mProgress catches up in the next onDraw.
        this.mTargetProgress = mTargetProgress;
        invalidate();
    }

    private void init() {
//初始化画笔
        mBackPaint = new Paint();
        mBackPaint.setColor(getResources().getColor(R.color.bg_gray));
        mBackPaint.setAntiAlias(true);
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(mStrokeWidth);

        mFrontPaint = new Paint();
        mFrontPaint.setColor(getResources().getColor(R.color.theme_color));
        mFrontPaint.setAntiAlias(true);
        mFrontPaint.setStyle(Paint.Style.STROKE);
        mFrontPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new Paint();
        mTextPaint.setColor(getResources().getColor(R.color.theme_color));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(30);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth = getRealSize(widthMeasureSpec);
        mHeight = getRealSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
//初始化外接圆
        initRect();

        // mProgress is cast before dividing so the ratio stays fractional: 45 of 100 gives 0.45 *
        // 360 = 162 degrees, drawn clockwise from the top (start angle -90).
        float angle = ((float) mProgress / mMax) * 360.0f;
        /**
         * 画背景
         */
        canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius, mBackPaint);
        /**
         * 画进度条弧形
         */
        canvas.drawArc(mRect, -90, angle, false, mFrontPaint);

        // With Align.CENTER the x is the text's centre and y is its baseline; in a 110 by 110 view
        // the label sits at (60, 60), shifted right and down by half the stroke width.
        canvas.drawText(mProgress + "%", mWidth / 2 + mHalfStrokeWidth, mHeight / 2 + mHalfStrokeWidth, mTextPaint);
        // Copying the target and invalidating makes the view draw again with the new value.
        mProgress = mTargetProgress;
        invalidate();
    }

    public int getRealSize(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // EXACTLY keeps the parent's size; AT_MOST and UNSPECIFIED both use the diameter plus one
        // stroke width, 50 * 2 + 10 = 110 with the defaults, without comparing it to the AT_MOST
        // limit.
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            result = (int) (mRadius * 2 + mStrokeWidth);
        }
        return result;
    }

    private void initRect() {
        // The square is built only once, from the width and height present at the first draw.
        if (mRect == null) {
            mRect = new RectF();
            // The square has side 2 * radius and is centred in the view: for 110 by 110 and r =
            // 100, left and top are (110 - 100) / 2 = 5, and right and bottom are 105.
            int r = (int) (mRadius * 2);
            int left = (mWidth - r) / 2;
            int top = (mHeight - r) / 2;
            mRect.set(left, top, left + r, top + r);
        }
    }
}
