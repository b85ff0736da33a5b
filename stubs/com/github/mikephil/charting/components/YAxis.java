/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which Maven Central does not
 * serve. Written from what the app calls (a radar chart with its legend); only those members.
 */
package com.github.mikephil.charting.components;

/** The value axis of the radar chart: how many rings the web has and where it starts. */
public class YAxis extends ComponentBase {

    private int labelCount = 5;
    private boolean startAtZero = true;

    public void setLabelCount(int count) {
        // At least 1 here; MPAndroidChart uses 2..25.
        labelCount = Math.max(1, count);
    }

    public int getLabelCount() {
        return labelCount;
    }

    /** True: the centre is 0; false: the centre is the smallest value. */
    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZero() {
        return startAtZero;
    }
}
