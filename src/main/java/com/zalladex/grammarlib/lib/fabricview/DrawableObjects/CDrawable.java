/*
 * Abstract shape for the drawing pad. Subclasses implement draw, while the base keeps the paint,
 * the integer position and size, and a transform list that callers edit in place.
 */
package com.zalladex.grammarlib.lib.fabricview.DrawableObjects;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of everything drawn on a FabricView: position, size, paint and the transforms applied to it.
 */
public abstract class CDrawable {
    private Paint mPaint;
    private int mX, mY, mWidth, mHeight;
    /**
     * Final and handed out as is by getTransforms, so transforms are added or removed through that
     * returned list.
     */
    private final List<CTransform> mTransforms = new ArrayList<CTransform>();

    /**
     * Called for each drawable in the view's list on every redraw.
     */
    public abstract void draw(Canvas canvas);

    public Paint getPaint() {
        return mPaint;
    }

    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    public void setXcoords(int x) {
        mX = x;
    }

    public void setYcoords(int y) {
        mY = y;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    /** The transforms, applied in list order when the drawable is drawn. */
    public List<CTransform> getTransforms() {
        return mTransforms;
    }
}
