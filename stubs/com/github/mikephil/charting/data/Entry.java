/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which Maven Central does not
 * serve. Written from what the app calls (a radar chart with its legend); only those members.
 */
package com.github.mikephil.charting.data;

/** A value at an x index (the index of its label, i.e. its spoke on a radar chart). */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
