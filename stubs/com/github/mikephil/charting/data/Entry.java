/*
 * Replacement for MPAndroidChart (com.github.mikephil.charting), written for this project: the
 * library is not served here. A small line chart that draws the entries it is given; only the
 * members the app calls.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/** One point of a data set, with an optional icon drawn at it. */
public class Entry {

    private final float x;
    private final float y;
    private final Drawable icon;

    public Entry(float x, float y, Drawable icon) {
        this.x = x;
        this.y = y;
        this.icon = icon;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Drawable getIcon() {
        return icon;
    }
}
