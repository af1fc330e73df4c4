/*
 * Wraps an Android Path as a CDrawable. Each moveTo, lineTo or quadTo call passes through to the
 * path and then recomputes the inherited x, y, width and height from the path's bounds. When
 * drawn, the list from getTransforms is folded into one Matrix in list order, and that matrix is
 * applied to a copy of the path. The stored path therefore always keeps its untransformed
 * coordinates.
 */
package com.zalladex.grammarlib.lib.fabricview.DrawableObjects;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Creates a drawable for general use.
 */
public class CPath extends CDrawable {
    private Path mPath;

    public CPath() {
        super();
        mPath = new Path();
    }

    /** Forward it to mPath. */
    public void lineTo(float x, float y) {
        mPath.lineTo(x, y);
        calculatePosition();
    }

    /** Forward it to mPath. */
    public void quadTo(float x1, float y1, float x2, float y2) {
        mPath.quadTo(x1, y1, x2, y2);
        calculatePosition();
    }

    /** Forward it to mPath. */
    public void moveTo(float x, float y) {
        mPath.moveTo(x, y);
        calculatePosition();
    }

    /** Get the mPath. */
    public Path getPath() {
        return mPath;
    }

    /**
     * Calculates the x, y, width, height of parent class based on mPath information.
     */
    private void calculatePosition() {
        RectF r = new RectF();
        mPath.computeBounds(r, true);

        // The casts truncate toward zero. Bounds from 10.7 to 20.2 on one axis give a position of
        // 10 and a size of (int)9.5 = 9.
        setXcoords((int)r.left);
        setYcoords((int)r.top);
        setHeight((int)(r.bottom - r.top));
        setWidth((int)(r.right - r.left));
        // A single point, a purely horizontal or vertical line, or an extent below 1 truncates to
        // 0 on that axis. Raising it to 1 keeps both sizes at least 1.
        if (getHeight() == 0) {
            setHeight(1);
        }
        if (getWidth() == 0) {
            setWidth(1);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // A new identity matrix is built on every draw, so transforms never carry over between
        // calls.
        Matrix canvasMatrix = new Matrix();
        for (CTransform transform : getTransforms()) {
            transform.applyTransform(canvasMatrix);
        }

        // Transforming a copy leaves mPath unchanged, so repeated draws do not stack the same
        // transforms.
        Path drawPath = new Path(mPath);
        drawPath.transform(canvasMatrix);
        canvas.drawPath(drawPath, getPaint());
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }        
        if (!(obj instanceof CPath)) {
            return false;
        }

        // Paths are compared by reference. Two CPaths with identical segments but separate Path
        // objects are therefore unequal.
        Path otherPath = ((CPath)obj).mPath;
        if (otherPath == null && mPath == null) return true;
        return otherPath == mPath;
    }
}
