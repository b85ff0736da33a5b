/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which Maven Central does not
 * serve. Written from what the app calls (a radar chart with its legend); only those members.
 */
package com.github.mikephil.charting.components;

/** The spokes of the radar chart; its text is the spoke labels. */
public class XAxis extends ComponentBase {
}
