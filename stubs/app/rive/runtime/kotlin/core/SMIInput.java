/*
 * Stand-in for the Rive Android runtime, written for this project: the real runtime is a native
 * renderer whose served build runs on Android devices only. This stand-in reads no .riv file and
 * draws nothing but a placeholder; it has only the members the app calls.
 */
package app.rive.runtime.kotlin.core;

/** One input of a state machine instance. */
public class SMIInput {

    private final String name;

    public SMIInput(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
