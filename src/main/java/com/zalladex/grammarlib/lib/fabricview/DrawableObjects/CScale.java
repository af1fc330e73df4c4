package com.zalladex.grammarlib.lib.fabricview.DrawableObjects;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Scales a drawable by the given factor.
 */
public class CScale extends CTransform {
    /**
     * Stays 0 until set, and a factor of 0 collapses the drawable to a point.
     */
    private float mFactor = 0;

    /**
     * Construct a scale. You can use setFactor() to set the factor.
     * @param drawable You want to scale this down/up.
     */
    public CScale(CDrawable drawable) {
        super();
        setDrawable(drawable);
    }

    /**
     * The same as in CScale(CDrawable), but let you set the factor.
     *
     * @param initFactor Set the scale factor initially.
     */
    public CScale(CDrawable drawable, float initFactor) {
        super();
        setDrawable(drawable);
        mFactor = initFactor;
    }

    /**
     * Returns the scaling factor.
     */
    public float getFactor() {
        return mFactor;
    }

    /**
     * Sets the scaling factor.
     * @param factor 1.0: unscaled, 0.5: half size, 2.0: double size.
     */
    public void setFactor(float factor) {
        mFactor = factor;
    }

    @Override
    public void draw(Canvas canvas) {
        // A scale only changes the matrix of the drawable it belongs to and has nothing of its own
        // to draw.
        throw new UnsupportedOperationException("Don't call draw() directly on this class.");
    }

    @Override
    public void applyTransform(Matrix canvasMatrix) {
        // postScale composes a scale about the origin with what is already in the matrix.
        canvasMatrix.postScale(mFactor, mFactor);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CScale)) {
            return false;
        }
        CScale scale = (CScale) obj;
        if (scale.getDrawable() == null && getDrawable() == null) {
            return true;
        }
        if (!getDrawable().equals(scale.getDrawable())) {
            return false;
        }
        // Float equality is exact, so 0.5f and a computed 0.49999f are different.
        return scale.mFactor == this.mFactor;
    }    
}
