/*
 * Replacement for MPAndroidChart (com.github.mikephil.charting), written for this project: the
 * library is not served here. A small line chart that draws the entries it is given; only the
 * members the app calls.
 */
package com.github.mikephil.charting.components;

/** A vertical axis, left or right of the chart. */
public class YAxis extends AxisBase {
}
