package com.zalladex.grammarlib.lib.fabricview.DrawableObjects;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.Vector;

/**
 * Translates a drawable by the given direction vector.
 */
public class CTranslation extends CTransform {
    /**
     * The capacity of 2 holds no elements, so get(0) and get(1) need a direction to be set first.
     */
    private Vector<Integer> mDirection = new Vector<Integer>(2);

    /**
     * Construct a translation. You can use setDirection() to set the direction vector.
     * @param drawable You want to translate this.
     */
    public CTranslation(CDrawable drawable) {
        super();
        setDrawable(drawable);
    }

    /**
     * The same as in Translation, but let you set the direction vector.
     *
     * @param directionVector Set the direction vector initially.
     */
    public CTranslation(CDrawable drawable, Vector<Integer> directionVector) {
        super();
        setDrawable(drawable);
        // The given vector is stored as is, so later changes by the caller affect this
        // translation.
        mDirection = directionVector;
    }

    /**
     * Returns the direction vector by which you're translating the object.
     * The vector is in the format [<x>, <y>].
     */
    public Vector<Integer> getDirection() {
        return mDirection;
    }

    /**
     * Set the direction vector.
     * @param directionVector In the format of [<x>, <y>].
     */
    public void setDirection(Vector<Integer> directionVector) {
        mDirection = directionVector;
    }

    @Override
    public void draw(Canvas canvas) {
        throw new UnsupportedOperationException("Don't call draw() directly on this class.");
    }

    @Override
    public void applyTransform(Matrix canvasMatrix) {
        // postTranslate composes a translation with what is already in the matrix; index 0 is x
        // and index 1 is y.
        canvasMatrix.postTranslate(mDirection.get(0), mDirection.get(1));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CTranslation)) {
            return false;
        }
        CTranslation translation = (CTranslation) obj;
        if (translation.getDrawable() == null && getDrawable() == null) {
            return true;
        }
        if (!getDrawable().equals(translation.getDrawable())) {
            return false;
        }
        // Directions match only when both hold the same vector object, not just equal values.
        return translation.mDirection == this.mDirection;
    }
}
