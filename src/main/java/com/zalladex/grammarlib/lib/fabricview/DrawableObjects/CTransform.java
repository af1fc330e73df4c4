/*
 * Abstract transform tied back to its owning CDrawable; subclasses write their effect into a
 * matrix through applyTransform and may also draw on a canvas.
 */
package com.zalladex.grammarlib.lib.fabricview.DrawableObjects;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Base of a transform (scale, translation...) belonging to a CDrawable.
 */
public abstract class CTransform {
    /**
     * Null until setDrawable is called.
     */
    private CDrawable mDrawable;

    public CDrawable getDrawable() {
        return mDrawable;
    }

    public void setDrawable(CDrawable drawable) {
        mDrawable = drawable;
    }

    /** Writes this transform into the matrix the drawable is mapped through. */
    public abstract void applyTransform(Matrix canvasMatrix);

    public abstract void draw(Canvas canvas);
}
