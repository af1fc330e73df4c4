/*
 * A single check that the device runs API level 24 or newer, for gating newer platform calls.
 */
package com.zalladex.grammarlib.lib;

import android.os.Build;

/**
 * Android version checks.
 */
public class VersionUtils {

    /**
     * True on Android 7.0 (API 24, N) and later.
     */
    public static boolean isAfter24() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
