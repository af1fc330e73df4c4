/*
 * Replacement for CircleProgressView (com.eralp.circleprogressview), written for this project:
 * the library is not served here. Only the members the app calls.
 */
package com.eralp.circleprogressview;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows a progress of 0-100 as an arc from the top, clockwise, with the value as
 * "NN%" in the middle when the text is enabled.
 */
public class CircleProgressView extends View {

    private static final int TRACK_COLOR = Color.rgb(224, 224, 224);
    private static final int PROGRESS_COLOR = Color.rgb(76, 175, 80);
    private static final int TEXT_COLOR = Color.DKGRAY;

    private float progress = 0f;
    private boolean textEnabled = true;
    private TimeInterpolator interpolator;
    private ValueAnimator animator;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    /**
     * No custom XML attributes are read, so colours, stroke width, starting progress and text stay
     * fixed here. The library's view takes these from its styleable attributes.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextEnabled(boolean enabled) {
        this.textEnabled = enabled;
        invalidate();
    }

    /** Used by the next setProgressWithAnimation. */
    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    /** Moves the shown value from where it is to the given one (0-100) over the duration. */
    public void setProgressWithAnimation(float progress, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(this.progress, progress);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(animation -> {
            this.progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = (size - stroke) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(TRACK_COLOR);
        canvas.drawOval(oval, ringPaint);
        ringPaint.setColor(PROGRESS_COLOR);
        float shown = Math.max(0f, Math.min(progress, 100f));
        canvas.drawArc(oval, -90f, shown * 3.6f, false, ringPaint);

        if (textEnabled) {
            textPaint.setTextSize(size / 4f);
            float textCenter = (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(Math.round(shown) + "%", cx, cy - textCenter, textPaint);
        }
    }
}
