/*
 * Turns touch strokes into paths. ACTION_DOWN starts a new path with a fresh paint and adds it to
 * the list, ACTION_MOVE extends it with a quadratic curve, and ACTION_UP ends it with a straight
 * line. onDraw repaints every drawable in list order. mCurrentPath links the events of one stroke,
 * and mLastX and mLastY carry the previous touch point from one event to the next.
 */
package com.zalladex.grammarlib.lib.fabricview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalladex.grammarlib.lib.fabricview.DrawableObjects.CDrawable;
import com.zalladex.grammarlib.lib.fabricview.DrawableObjects.CPath;

import java.util.ArrayList;

/**
 * A drawing pad: each finger stroke becomes a smoothed CPath drawn with the pen colour (the theme's
 * primary text colour) and the pen size.
 */
public class FabricView extends View {
    /**
     * Sets the draw order: later strokes paint over earlier ones.
     */
    private final ArrayList<CDrawable> mDrawableList = new ArrayList<CDrawable>();
    /**
     * Null between strokes, which makes a MOVE or UP that arrives without a DOWN get ignored.
     */
    private CPath mCurrentPath;
    private float mLastX, mLastY;
    private int mColor;
    /**
     * Read only when a stroke begins, so setSize changes later strokes only.
     */
    private float mSize = 5f;

    public FabricView(Context context) {
        this(context, null);
    }

    public FabricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        mColor = a.getColor(0, Color.BLACK);
        a.recycle();
    }

    /** Sets the pen width, in pixels, of the strokes drawn from now on. */
    public void setSize(int size) {
        mSize = size;
    }

    /** Removes everything drawn. */
    public void cleanPage() {
        mDrawableList.clear();
        mCurrentPath = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (CDrawable drawable : mDrawableList) {
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentPath = new CPath();
                mCurrentPath.setPaint(createPaint());
                mCurrentPath.moveTo(x, y);
                // Added at DOWN so the stroke shows while it is still being drawn.
                mDrawableList.add(mCurrentPath);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentPath == null) {
                    return false;
                }
                // A curve through the midpoints keeps the stroke smooth.
                mCurrentPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrentPath == null) {
                    return false;
                }
                // Closes the gap from the last midpoint to the point where the finger lifted.
                mCurrentPath.lineTo(x, y);
                mCurrentPath = null;
                break;
            default:
                // Other actions, including pointer and cancel events, are not consumed, and a
                // cancel leaves mCurrentPath set.
                return false;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        // Consuming ACTION_DOWN is what makes the view receive the MOVE and UP events that follow.
        return true;
    }

    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mSize);
        return paint;
    }
}
