/*
 * Lets any thread hand work to the UI thread through a Handler bound to the main looper, and runs
 * the work inline when the caller is already on that thread.
 */
package com.zalladex.grammarlib.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread from any thread.
 */
public class ThreadHelper {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the runnable at once when called on the UI thread, otherwise posts it to the UI thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Running inline keeps calls made on the UI thread synchronous.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
