/*
 * Draws a single line of text centred on a filled background rectangle. The text, its colour, the
 * background colour and the text size come from the MyView styled attributes, with black, yellow
 * and 16sp as defaults. Text bounds measured with the paint set the wrap-content size, and onDraw
 * uses the same bounds to centre the text.
 */
package com.zalbefen.hkhd.ship;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zalbefen.hkhd.R;

public class MyView extends View {
    // 字体内容
    private String text;
    // 字体颜色
    private int textColor;
    // 字体背景颜色
    private int textbgColor;
    // 字体大小
    private int textSize;
    /**
     * One paint serves both the background fill and the text; its colour is switched before each
     * drawing step.
     */
    private Paint mPaint;
    // 存放文本的边界
    private Rect mBound;


    public MyView(Context context) {
        this(context, null);
    }

    public MyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, passing null attributes or a zero default style.
     */
    public MyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 获得我们所定义的自定义样式属性
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.MyView, defStyleAttr, 0);

        // The text attribute has no default; if it is missing the text falls back to an empty
        // string.
        text = a.getString(0);
        if (text == null) {
            text = "";
        }
        // 默认设置为黑色
        textColor = a.getColor(2, Color.BLACK);
        // 默认设置为黄色
        textbgColor = a.getColor(1, Color.YELLOW);
        // 默认设置为16sp，TypeValue也可以把sp转化为px
        textSize = a.getDimensionPixelSize(
                3,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 16,
                        getResources().getDisplayMetrics()));

        // The typed array is released once all four values have been copied into fields.
        a.recycle();


        /**
         * 获得绘制文本的宽和高
         */
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setTextSize(textSize);

        mBound = new Rect();
        // The text is measured up front so mBound is filled even when both dimensions are EXACTLY
        // and onMeasure never measures it.
        mPaint.getTextBounds(text, 0, text.length(), mBound);

    }


    /**
     * Non-exact modes ignore the parent's size: text bounds 80 wide with 10 px padding on each
     * side give a width of 100, even if AT_MOST allows less.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthVal = MeasureSpec.getSize(widthMeasureSpec);
        int heightVal = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        /**
         * 设置宽度
         */
        if (widthMode == MeasureSpec.EXACTLY) {
            // 精确模式
            // 如果在布局中使用的是精确的数值或者是match_parent 那么直接取，
            // 因为精确的情况，父控件需要的空间可以计算出（精确值）或者等于父控件的大小
            width = widthVal;
        } else {
            // 只测量显示的内容区域的大小，无需考虑父控件给与的建议
            mPaint.setTextSize(textSize);
            // 获得绘制文本的宽和高
            mPaint.getTextBounds(text, 0, text.length(), mBound);
            // 宽度是文本的宽度 + padding
            width = getPaddingLeft() + mBound.width() + getPaddingRight();
        }


        /**
         * 设置高度
         */
        if (heightMode == MeasureSpec.EXACTLY) {
            // 精确模式
            height = heightVal;
        } else {
            mPaint.setTextSize(textSize);
            // 获得绘制文本的宽和高
            mPaint.getTextBounds(text, 0, text.length(), mBound);
            // Uses the tight text bounds plus vertical padding: 20 px of bounds with 8 px top and
            // bottom gives 36.
            height = getPaddingTop() + mBound.height() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);

    }

    /**
     * 绘制背景和居中的文本
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //设置画笔颜色的值
        //用指定的颜色填充背景
        mPaint.setColor(textbgColor);
        // The measured area is filled with the background colour first, so the text is painted
        // over it.
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mPaint);

        // For a 200 by 100 view and 80 by 20 bounds, the text starts at x = 100 - 40 = 60 with its
        // baseline at y = 50 + 10 = 60; integer division drops any half pixel.
        mPaint.setColor(textColor);
        // 设置x,y的坐标
        // 控件宽度的一半减去文本宽度的一半，水平居中
        // 控件高度的一半加上文本高度的一半，垂直居中
        canvas.drawText(text, getWidth() / 2 - mBound.width() / 2,
                getHeight() / 2 + mBound.height() / 2, mPaint);

    }
}
