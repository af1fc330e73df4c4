/*
 * Replacement for MPAndroidChart (com.github.mikephil.charting), written for this project: the
 * library is not served here. A small line chart that draws the entries it is given; only the
 * members the app calls.
 */
package com.github.mikephil.charting.components;

/** The chart's legend; the app only switches it off, and the stand-in draws none. */
public class Legend extends ComponentBase {
}
