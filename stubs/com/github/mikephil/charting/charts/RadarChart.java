/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which Maven Central does not
 * serve. Written from what the app calls (a radar chart with its legend); only those members.
 * RadarChart draws, in one onDraw: the web (one spoke per x label, labelCount rings from the
 * start value to the largest value), each data set as a polygon in its colour (filled see-through
 * when asked), the x labels at the spoke ends, the ring values, the legend at the right and the
 * description (if not empty) at the bottom right.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

import java.util.List;

/**
 * Unlike the library's RadarChart, which by default turns the web when it is dragged, this stub
 * has no touch handling, so the chart never rotates.
 */
public class RadarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private RadarData data;
    private String description = "";
    private float webLineWidth = 2.5f;
    private float webLineWidthInner = 1.5f;
    private int webAlpha = 150;

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String desc) {
        description = desc == null ? "" : desc;
    }

    /** The spokes' width, in dp. */
    public void setWebLineWidth(float width) {
        webLineWidth = width;
    }

    /** The rings' width, in dp. */
    public void setWebLineWidthInner(float width) {
        webLineWidthInner = width;
    }

    /** 0..255. */
    public void setWebAlpha(int alpha) {
        webAlpha = alpha;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(RadarData data) {
        this.data = data;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data set, this stub draws nothing at all, whereas the library draws its no-data
        // message in the middle of the view.
        if (data == null) {
            return;
        }
        List<RadarDataSet> sets = data.getDataSets();
        int spokes = data.getXVals().size();
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (RadarDataSet set : sets) {
            for (Entry e : set.getEntries()) {
                spokes = Math.max(spokes, e.getXIndex() + 1);
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            min = 0;
            max = 0;
        }
        if (yAxis.isStartAtZero()) {
            min = Math.min(0, min);
        }
        if (max <= min) {
            max = min + 1;
        }

        // legend at the right: colour square and label per data set, stacked
        textPaint.setTextSize(dp(10));
        float form = dp(8);
        float legendWidth = 0;
        for (RadarDataSet set : sets) {
            legendWidth = Math.max(legendWidth, form + dp(legend.getXEntrySpace()) + textPaint.measureText(label(set.getLabel())));
        }
        float lineHeight = Math.max(form, textPaint.getFontSpacing());
        float legendHeight = sets.size() * lineHeight + Math.max(0, sets.size() - 1) * dp(legend.getYEntrySpace());
        float legendLeft = getWidth() - getPaddingRight() - legendWidth;
        float y = (getHeight() - legendHeight) / 2;
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);
        for (RadarDataSet set : sets) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            canvas.drawRect(legendLeft, y + (lineHeight - form) / 2, legendLeft + form, y + (lineHeight + form) / 2, paint);
            canvas.drawText(label(set.getLabel()), legendLeft + form + dp(legend.getXEntrySpace()),
                    y + lineHeight / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            y += lineHeight + dp(legend.getYEntrySpace());
        }

        // the web, centred in what the legend leaves
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        float labelRoom = textPaint.getFontSpacing() * 1.5f;
        float chartRight = sets.isEmpty() ? getWidth() - getPaddingRight() : legendLeft - dp(legend.getXEntrySpace());
        float cx = (getPaddingLeft() + chartRight) / 2;
        float cy = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        float radius = Math.min((chartRight - getPaddingLeft()) / 2, (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f) - labelRoom;
        if (spokes == 0 || radius <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(122, 122, 122));
        paint.setAlpha(webAlpha);
        paint.setStrokeWidth(dp(webLineWidth));
        for (int i = 0; i < spokes; i++) {
            canvas.drawLine(cx, cy, x(cx, radius, i, spokes), y(cy, radius, i, spokes), paint);
        }
        paint.setStrokeWidth(dp(webLineWidthInner));
        // Here the rings split min..max into labelCount even steps taken straight from the data,
        // so ring values can be odd decimals, while the library rounds the step to a round
        // interval before it places the rings.
        int rings = yAxis.getLabelCount();
        for (int r = 1; r <= rings; r++) {
            float rr = radius * r / rings;
            path.reset();
            for (int i = 0; i < spokes; i++) {
                if (i == 0) {
                    path.moveTo(x(cx, rr, i, spokes), y(cy, rr, i, spokes));
                } else {
                    path.lineTo(x(cx, rr, i, spokes), y(cy, rr, i, spokes));
                }
            }
            path.close();
            canvas.drawPath(path, paint);
        }

        // x labels at the spoke ends
        textPaint.setColor(Color.BLACK);
        List<String> xVals = data.getXVals();
        for (int i = 0; i < xVals.size(); i++) {
            double a = angle(i, spokes);
            float cos = (float) Math.cos(a);
            textPaint.setTextAlign(cos > 0.1f ? Paint.Align.LEFT : cos < -0.1f ? Paint.Align.RIGHT : Paint.Align.CENTER);
            float lr = radius + labelRoom / 3;
            canvas.drawText(label(xVals.get(i)), x(cx, lr, i, spokes),
                    y(cy, lr, i, spokes) - (textPaint.ascent() + textPaint.descent()) / 2 * (1 + (float) Math.sin(a)), textPaint);
        }

        // ring values along the first spoke, below each ring
        textPaint.setTextSize(dp(yAxis.getTextSize()));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.GRAY);
        for (int r = 0; r <= rings; r++) {
            canvas.drawText(format(min + (max - min) * r / rings), cx + dp(2), cy - radius * r / rings - textPaint.ascent(), textPaint);
        }

        // the data sets
        textPaint.setTextSize(dp(data.getValueTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (RadarDataSet set : sets) {
            path.reset();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                float rr = radius * (e.getVal() - min) / (max - min);
                float px = x(cx, rr, e.getXIndex(), spokes);
                float py = y(cy, rr, e.getXIndex(), spokes);
                if (first) {
                    path.moveTo(px, py);
                    first = false;
                } else {
                    path.lineTo(px, py);
                }
            }
            path.close();
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(85);
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, paint);
            if (data.isDrawValuesEnabled()) {
                textPaint.setColor(set.getColor());
                for (Entry e : set.getEntries()) {
                    float rr = radius * (e.getVal() - min) / (max - min);
                    canvas.drawText(format(e.getVal()), x(cx, rr, e.getXIndex(), spokes), y(cy, rr, e.getXIndex(), spokes) - dp(4), textPaint);
                }
            }
        }

        if (description.length() > 0) {
            textPaint.setTextSize(dp(9));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(Color.BLACK);
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(5), getHeight() - getPaddingBottom() - dp(5), textPaint);
        }
    }

    /** Spoke i of n: the first points up, the others follow clockwise. */
    private static double angle(int i, int n) {
        return Math.toRadians(-90 + 360.0 * i / n);
    }

    private static float x(float cx, float r, int i, int n) {
        return cx + r * (float) Math.cos(angle(i, n));
    }

    private static float y(float cy, float r, int i, int n) {
        return cy + r * (float) Math.sin(angle(i, n));
    }

    private static String label(String s) {
        return s == null ? "" : s;
    }

    private static String format(float v) {
        return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format("%.1f", v);
    }
}
