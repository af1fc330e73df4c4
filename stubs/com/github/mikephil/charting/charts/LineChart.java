/*
 * Replacement for MPAndroidChart (com.github.mikephil.charting), written for this project: the
 * library is not served here. A small line chart that draws the entries it is given; only the
 * members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the data sets of its LineData as lines (straight or smoothed), optionally filled below,
 * with a circle, icon and value at each entry, and the x labels below from the axis formatter.
 * The y range gets 10% room above and below the entries. Sizes set on the chart, its axes and
 * data sets are in dp. The chart takes no touch gestures.
 */
public class LineChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";
    private static final int GRID_BACKGROUND_COLOR = Color.rgb(240, 240, 240);
    private static final int GRID_COLOR = Color.rgb(190, 190, 190);
    private static final int AXIS_COLOR = Color.GRAY;
    private static final int LABEL_COLOR = Color.BLACK;
    private static final float Y_SPACE = 0.1f;
    /** Smoothed lines: control points this share of a segment away from its ends. */
    private static final float CUBIC_INTENSITY = 0.4f;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    private LineData data;
    private int borderColor = Color.BLACK;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;
    /**
     * On by default here; MPAndroidChart leaves the grid background off until
     * setDrawGridBackground(true) is called.
     */
    private boolean drawGridBackground = true;
    private float extraLeftOffset = 0f;
    private float extraTopOffset = 0f;
    private float extraRightOffset = 0f;
    private float phaseY = 1f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Colour of the border around the chart area (the stand-in draws no border). */
    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    /**
     * Only stored: this chart reacts to no touch, unlike MPAndroidChart, where touch is on by
     * default and drives dragging, scaling and highlighting. The drag, scale and pinch-zoom
     * setters below are likewise only stored.
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    public void setExtraLeftOffset(float offset) {
        this.extraLeftOffset = offset;
        invalidate();
    }

    public void setExtraTopOffset(float offset) {
        this.extraTopOffset = offset;
        invalidate();
    }

    public void setExtraRightOffset(float offset) {
        this.extraRightOffset = offset;
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** Grows the values from the bottom of the chart to their place over the given time. */
    public void animateY(int durationMillis) {
        // The animator keeps Android's default accelerate-decelerate interpolator, while
        // MPAndroidChart's animateY without an easing argument runs linearly.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        phaseY = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        List<Entry> all = new ArrayList<>();
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                all.addAll(set.getEntries());
            }
        }
        if (all.isEmpty()) {
            textPaint.setColor(LABEL_COLOR);
            textPaint.setTextSize(dp(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        // ranges
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (Entry e : all) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
        if (xMin == xMax) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        if (yMin == yMax) {
            yMin -= 1f;
            yMax += 1f;
        }
        float ySpace = (yMax - yMin) * Y_SPACE;
        final float axisYMin = yMin - ySpace;
        final float axisYMax = yMax + ySpace;

        // The step is only the range split into labelCount - 1 parts, rounded up to the
        // granularity; MPAndroidChart rounds the step to a nice number, so labels here can land on
        // uneven values.
        List<Float> xValues = axisValues(xAxis, xMin, xMax);
        // The right axis reuses these left-axis values and this range; its own label count and
        // granularity are never read.
        List<Float> yValues = axisValues(axisLeft, axisYMin, axisYMax);

        // room for the labels
        float bottomSpace = 0f;
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            float textHeight = textPaint.descent() - textPaint.ascent();
            float maxWidth = 0f;
            for (float v : xValues) {
                maxWidth = Math.max(maxWidth, textPaint.measureText(xAxis.getFormattedLabel(v)));
            }
            double angle = Math.toRadians(xAxis.getLabelRotationAngle());
            bottomSpace = (float) (maxWidth * Math.abs(Math.sin(angle)) + textHeight * Math.abs(Math.cos(angle)))
                    + dp(4);
        }
        float leftSpace = yLabelsWidth(axisLeft, yValues);
        float rightSpace = yLabelsWidth(axisRight, yValues);
        content.set(getPaddingLeft() + dp(extraLeftOffset) + leftSpace,
                getPaddingTop() + dp(extraTopOffset),
                getWidth() - getPaddingRight() - dp(extraRightOffset) - rightSpace,
                getHeight() - getPaddingBottom() - bottomSpace);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        final float fxMin = xMin, fxMax = xMax;

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(content, paint);
        }

        // grid lines and axis lines
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(GRID_COLOR);
            for (float v : xValues) {
                float x = toPx(v, fxMin, fxMax);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            paint.setColor(GRID_COLOR);
            for (float v : yValues) {
                float y = toPy(v, axisYMin, axisYMax);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        paint.setColor(AXIS_COLOR);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }

        // labels
        textPaint.setColor(LABEL_COLOR);
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            float angle = xAxis.getLabelRotationAngle();
            for (float v : xValues) {
                String label = xAxis.getFormattedLabel(v);
                float x = toPx(v, fxMin, fxMax);
                // Labels always go below the content, whatever the axis position is set to.
                float y = content.bottom + dp(4);
                if (angle == 0f) {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, x, y - textPaint.ascent(), textPaint);
                } else {
                    // the label's end sits under its point, the text running away from the axis
                    float textCenter = (textPaint.descent() + textPaint.ascent()) / 2f;
                    canvas.save();
                    canvas.rotate(angle, x, y);
                    textPaint.setTextAlign(angle < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    canvas.drawText(label, x, y - textCenter, textPaint);
                    canvas.restore();
                }
            }
        }
        drawYLabels(canvas, axisLeft, yValues, axisYMin, axisYMax, content.left - dp(4), Paint.Align.RIGHT);
        drawYLabels(canvas, axisRight, yValues, axisYMin, axisYMax, content.right + dp(4), Paint.Align.LEFT);

        // data sets
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        for (LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set, fxMin, fxMax, axisYMin, axisYMax);
        }
        canvas.restore();
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float xMin, float xMax, float yMin, float yMax) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        int n = entries.size();
        float[] px = new float[n];
        float[] py = new float[n];
        for (int i = 0; i < n; i++) {
            Entry e = entries.get(i);
            px[i] = toPx(e.getX(), xMin, xMax);
            py[i] = toPy(yMin + (e.getY() - yMin) * phaseY, yMin, yMax);
        }

        Path line = new Path();
        line.moveTo(px[0], py[0]);
        for (int i = 1; i < n; i++) {
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                // Both control points keep their entry's height, so the curve is flat at each
                // entry; MPAndroidChart's cubic mode aims them along the slope to the neighbouring
                // entries, with a default intensity of 0.2.
                float dx = (px[i] - px[i - 1]) * CUBIC_INTENSITY;
                line.cubicTo(px[i - 1] + dx, py[i - 1], px[i] - dx, py[i], px[i], py[i]);
            } else {
                line.lineTo(px[i], py[i]);
            }
        }

        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(px[n - 1], content.bottom);
            fill.lineTo(px[0], content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);

        paint.setStyle(Paint.Style.FILL);
        // Plain filled dots: MPAndroidChart draws circles with a white hole by default.
        paint.setColor(set.getCircleColor());
        for (int i = 0; i < n; i++) {
            canvas.drawCircle(px[i], py[i], dp(set.getCircleRadius()), paint);
        }

        if (set.isDrawIconsEnabled()) {
            float offX = dp(set.getIconsOffset().x);
            float offY = dp(set.getIconsOffset().y);
            for (int i = 0; i < n; i++) {
                Drawable icon = entries.get(i).getIcon();
                if (icon == null) {
                    continue;
                }
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : Math.round(dp(24));
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : Math.round(dp(24));
                int cx = Math.round(px[i] + offX);
                int cy = Math.round(py[i] + offY);
                icon.setBounds(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
                icon.draw(canvas);
            }
        }

        if (set.isDrawValuesEnabled()) {
            textPaint.setTextSize(dp(set.getValueTextSize()));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(LABEL_COLOR);
            for (int i = 0; i < n; i++) {
                // Values take the left axis's label format, not a value formatter of the data set
                // as in MPAndroidChart.
                String value = axisLeft.getFormattedLabel(entries.get(i).getY());
                canvas.drawText(value, px[i], py[i] - dp(set.getCircleRadius()) - dp(2), textPaint);
            }
        }
    }

    /**
     * Label values from min to max: about getLabelCount() of them, a step no smaller than the
     * granularity (and a multiple of it).
     */
    private static List<Float> axisValues(AxisBase axis, float min, float max) {
        List<Float> values = new ArrayList<>();
        int count = Math.max(axis.getLabelCount(), 2);
        float step = (max - min) / (count - 1);
        float granularity = axis.getGranularity();
        if (granularity > 0f) {
            step = Math.max(granularity, (float) Math.ceil(step / granularity) * granularity);
        }
        if (step <= 0f) {
            return values;
        }
        float first = (float) Math.ceil(min / step) * step;
        for (float v = first; v <= max + step * 0.001f; v += step) {
            values.add(v);
        }
        return values;
    }

    private float yLabelsWidth(YAxis axis, List<Float> values) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        textPaint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (float v : values) {
            width = Math.max(width, textPaint.measureText(axis.getFormattedLabel(v)));
        }
        return width + dp(4);
    }

    private void drawYLabels(Canvas canvas, YAxis axis, List<Float> values, float min, float max,
                             float x, Paint.Align align) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return;
        }
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setTextAlign(align);
        float textCenter = (textPaint.descent() + textPaint.ascent()) / 2f;
        for (float v : values) {
            canvas.drawText(axis.getFormattedLabel(v), x, toPy(v, min, max) - textCenter, textPaint);
        }
    }

    private float toPx(float x, float min, float max) {
        return content.left + (x - min) / (max - min) * content.width();
    }

    private float toPy(float y, float min, float max) {
        return content.bottom - (y - min) / (max - min) * content.height();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
