/*
 * Stand-in for the Rive Android runtime, written for this project: the real runtime is a native
 * renderer whose served build runs on Android devices only. This stand-in reads no .riv file and
 * draws nothing but a placeholder; it has only the members the app calls.
 */
package app.rive.runtime.kotlin.core;

import android.content.Context;

/**
 * Runtime start-up. The stand-in has no native library to load, so init always succeeds.
 */
public final class Rive {

    private Rive() {
    }

    public static void init(Context context) {
        // nothing to load
    }
}
