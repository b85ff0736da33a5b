/*
 * Custom view that draws a ring progress gauge: a grey background ring or arc, a foreground arc
 * proportional to progress over max, and the percentage text in the middle. Max, start angle,
 * sweep and target come from styled attributes, and init then builds three paints scaled to screen
 * density. Each onDraw advances the shown progress by one and invalidates until it reaches the
 * target, giving a step-by-step animation. An optional shared map stores the animated value under
 * "animpro", so a view redrawn with the same map resumes where it stopped instead of restarting at
 * zero.
 */
package com.zalbefen.hkhd.tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lorrazo.ba.ct.TypeUtil;
import com.zalbefen.hkhd.R;

import java.util.Map;

public class DashbroadCirclePgBar extends View {
    private Paint mBackPaint;
    private Paint mFrontPaint;
    private Paint mTextPaint;

    private RectF mRect;

    private float mStrokeWidth = 10;
    /**
     * Computed at field initialisation from the default of 10, before init rescales mStrokeWidth,
     * so it stays 5 px; it only shifts the text position.
     */
    private float mHalfStrokeWidth = mStrokeWidth/2;
    private float mRadius = 90;

    private int mWidth, mHeight;
    private int mProgress = 0;
    private int mTargetProgress = 90;
    private int mMax = 100;
    /**
     * Degrees as Canvas uses them: 0 is at three o'clock and positive runs clockwise, so -90
     * starts at the top.
     */
    private float startArcangle = -90;
    private float sweepArcangle;

    private Context context;
    /**
     * Shared progress store; when set, its "animpro" value overrides mProgress on each draw.
     */
    private Map<String, Object> map;


    public DashbroadCirclePgBar(Context context) {
        // This constructor leaves sweepArcangle at 0, so onDraw draws a full background circle and
        // a zero-length foreground arc.
        super(context, null);
        this.context = context;
        init();
    }

    public DashbroadCirclePgBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        final TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.ProgressBar);
        // Values are read by index into R.styleable.ProgressBar: 0 max, 1 target progress, 2 start
        // angle, 3 sweep. This constructor defaults max to 200, the three-argument one to 100.
        mMax = attributes.getInteger(0, 200);
        startArcangle = attributes.getFloat(2,-90);
        sweepArcangle = attributes.getFloat(3,360);
        mTargetProgress = attributes.getInteger(1, 0);
        this.context = context;
        init();
    }

    public DashbroadCirclePgBar(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.ProgressBar);
        mMax = attributes.getInteger(0, 100);
        startArcangle = attributes.getFloat(2,-90);
        sweepArcangle = attributes.getFloat(3,360);
        mTargetProgress = attributes.getInteger(1, 0);
        this.context = context;
        init();
    }
    public void setmTargetProgress(int mTargetProgress) {
        this.mTargetProgress = mTargetProgress;
        // The redraw restarts the one-step animation from the current progress toward the new
        // target; a target at or below the current progress stops it where it is.
        invalidate();
    }

    private void init() {

        // Radius and stroke are scaled to density here, overriding the field defaults.
        mRadius = TypeUtil.dip2px(context,40);
        mStrokeWidth = TypeUtil.dip2px(context,4);
        mBackPaint = new Paint();
        mBackPaint.setColor(getResources().getColor(R.color.bg_gray));
        mBackPaint.setAntiAlias(true);
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(mStrokeWidth);

        mFrontPaint = new Paint();
        mFrontPaint.setColor(getResources().getColor(R.color.pgcolor));
        mFrontPaint.setAntiAlias(true);
        mFrontPaint.setStyle(Paint.Style.STROKE);
        mFrontPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new Paint();
        mTextPaint.setColor(getResources().getColor(R.color.theme_color));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(TypeUtil.dip2px(context,16));
        mTextPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each dimension falls back to diameter plus stroke unless the parent fixes it.
        mWidth = getRealSize(widthMeasureSpec);
        mHeight = getRealSize(heightMeasureSpec);

        Log.i("net_mWidth: ",mWidth+"");
        Log.i("net_mHeight: ",mHeight+"");
        setMeasuredDimension(mWidth, mHeight);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // initRect builds the rectangle only on the first draw, from the size measured then; later
        // size changes do not move it.
        initRect();
        if (map != null){
            // The map value takes precedence over mProgress, so an earlier animation state is
            // restored before drawing.
            Integer aiPro = (Integer)map.get("animpro");
            if (aiPro != null){
                mProgress = aiPro;
            }
        }
        // Example: progress 25, max 100 and sweep 360 give 90 degrees; the clamp stops progress
        // above max from overrunning the background.
        float sweepAngle = (float) mProgress / mMax * sweepArcangle;
        if (sweepAngle > sweepArcangle){
            sweepAngle = sweepArcangle;
        }
        // A full or zero sweep draws the background as a complete circle centred in the view and
        // shifted down by the top padding, matching the rectangle's centre.
        if (sweepArcangle == 360 || sweepArcangle == 0){
            canvas.drawCircle(mWidth/2,mHeight/2+getPaddingTop(),mRadius,mBackPaint);
        }else {
            canvas.drawArc(mRect, startArcangle, sweepArcangle, false, mBackPaint);
        }
        canvas.drawArc(mRect, startArcangle, sweepAngle, false, mFrontPaint);
        // Text is centred horizontally on the ring, with its baseline half a stroke below the
        // centre.
        canvas.drawText(mProgress+"%", mWidth/2+mHalfStrokeWidth ,
                mHeight/2+mHalfStrokeWidth+getPaddingTop(), mTextPaint);
        // One step per frame: each draw increments progress and schedules another draw until the
        // target is reached, so 0 to 90 takes 90 redraws.
        if (mProgress < mTargetProgress) {
            mProgress++;
            if (map != null){
                map.put("animpro",mProgress);
            }
            invalidate();
        }

    }

    public int getRealSize(int mSize){
        // Example: a radius of 80 px and a stroke of 8 px give 168 px, the ring's diameter plus
        // half a stroke on each side.
        int result = (int)(mRadius*2+mStrokeWidth);
        int mode = MeasureSpec.getMode(mSize);
        int realSize = MeasureSpec.getSize(mSize);

        switch (mode) {
            // EXACTLY takes the parent's size; AT_MOST and UNSPECIFIED keep the ring's own size,
            // even when AT_MOST offers less.
            case MeasureSpec.EXACTLY:
                result = realSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                break;
        }
        return result;
    }

    private void initRect(){
        if(mRect == null) {
            mRect = new RectF();

            // The square side is twice the radius, and it is centred
            // horizontally and offset by the top padding.
            int l = (int)(mRadius * 2);  //标准正方形的边长

            // Example: width 200 and radius 80 give a left edge of 20 and a right edge of 180.
            int w =   (int)(mWidth / 2 -mRadius) ;  //标准正方形左边的起点

            Log.i("13dp",""+TypeUtil.dip2px(context,30));
            Log.i("paddingtop",""+getPaddingTop());

            int h =  (int)(mHeight / 2 -mRadius +getPaddingTop());       //标准正方形上边的起点

            mRect.set(w, h, w + l, h + l);   //用上面的点来定义标准正方形最终位置
            Log.i("rect中心点","x="+mRect.centerX()+"/ny="+mRect.centerY());
            Log.i("rect的top","top="+mRect.top);
            Log.i("view中心点","x="+(getLeft()+getRight())/2+"/ny="+(getTop()+getBottom())/2);
            Log.i("view的top","top="+getTop());
        }
    }

    public int getmProgress() {
        return mProgress;
    }

    public void setmProgress(int mProgress) {
        // Sets the value without redrawing; when a map is set, the next onDraw replaces it with
        // the stored "animpro".
        this.mProgress = mProgress;
    }

    public int getmTargetProgress() {
        return mTargetProgress;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        // The map is kept by reference and written on every animation step.
        this.map = map;
    }
}
