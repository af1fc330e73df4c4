/*
 * Replacement for MPAndroidChart (com.github.mikephil.charting), written for this project: the
 * library is not served here. A small line chart that draws the entries it is given; only the
 * members the app calls.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** What an axis draws: labels, grid lines, the axis line; label size, count, step and format. */
public abstract class AxisBase extends ComponentBase {

    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private float textSize = 10f;
    private int labelCount = 6;
    private float granularity = 0f;
    private IAxisValueFormatter valueFormatter;

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    /** Label text size in dp. */
    public void setTextSize(float size) {
        // Stored unclamped; MPAndroidChart limits the size to 6–24 dp.
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    /** How many labels the axis aims for. */
    public void setLabelCount(int count) {
        // Stored unclamped; MPAndroidChart limits the count to 2–25.
        this.labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /** Smallest step between two labels (0: any). */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The label of a value: from the formatter, or the value itself. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        // With no formatter the label has at most one decimal, unlike MPAndroidChart, whose
        // default formatter takes its decimals from the label step.
        float rounded = Math.round(value * 10f) / 10f;
        if (rounded == Math.rint(rounded)) {
            return String.valueOf((long) rounded);
        }
        return String.valueOf(rounded);
    }
}
