/*
 * Stand-in for the Rive Android runtime, written for this project: the real runtime is a native
 * renderer whose served build runs on Android devices only. This stand-in reads no .riv file and
 * draws nothing but a placeholder; it has only the members the app calls.
 */
package app.rive.runtime.kotlin.core;

/**
 * A number property of a view model instance. Nothing animates it in the stand-in, so it keeps
 * its start value 0.
 */
public class ViewModelNumberProperty {

    private float value = 0f;

    public float getValue() {
        return value;
    }
}
