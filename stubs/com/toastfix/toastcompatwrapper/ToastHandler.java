/*
 * Replacement for the ToastCompat wrapper (com.toastfix.toastcompatwrapper), written for this
 * project: the library is not served here. Only the member the app calls.
 */
package com.toastfix.toastcompatwrapper;

import android.content.Context;
import android.widget.Toast;

/** Shows toasts. */
public final class ToastHandler {

    private ToastHandler() {
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
