/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which Maven Central does not
 * serve. Written from what the app calls (a radar chart with its legend); only those members.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The x labels (one per spoke) and the data sets of a radar chart. */
public class RadarData {

    private final List<String> xVals;
    private final List<RadarDataSet> dataSets;
    private float valueTextSize = 10f;
    private boolean drawValues = true;

    public RadarData(List<String> xVals, List<RadarDataSet> dataSets) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        this.dataSets = dataSets != null ? dataSets : new ArrayList<RadarDataSet>();
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<RadarDataSet> getDataSets() {
        return dataSets;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    /** Whether each value is written at its point. */
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
