/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which Maven Central does not
 * serve. Written from what the app calls (a radar chart with its legend); only those members.
 */
package com.github.mikephil.charting.components;

/** What the chart's axes have in common: the size of their text, in dp. */
public abstract class ComponentBase {

    private float textSize = 10f;

    /**
     * Any size is kept here; MPAndroidChart keeps text size within 6..24.
     */
    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
