/*
 * Reads a Serializable value out of a Bundle, picking the typed lookup on API 33 and later and the
 * untyped one on older devices, so one call site works on every API level.
 */
package com.zalladex.grammarlib.lib;

import android.os.Build;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Reads Serializable extras without the getSerializable(String) call deprecated in API 33.
 */
public class BundleHelper {

    /**
     * Returns the Serializable stored under key, or null when the bundle or the value is missing.
     * Callers cast the result to the type they stored.
     */
    public static Serializable getSerializableSafe(Bundle bundle, String key) {
        if (bundle == null) {
            return null;
        }
        // TIRAMISU is API 33, the first level that has the typed getSerializable overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return bundle.getSerializable(key, Serializable.class);
        }
        return bundle.getSerializable(key);
    }
}
