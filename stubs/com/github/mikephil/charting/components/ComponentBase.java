/*
 * Replacement for MPAndroidChart (com.github.mikephil.charting), written for this project: the
 * library is not served here. A small line chart that draws the entries it is given; only the
 * members the app calls.
 */
package com.github.mikephil.charting.components;

/** A part of a chart that can be switched off. */
public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
