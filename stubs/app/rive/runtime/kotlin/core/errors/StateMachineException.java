/*
 * Stand-in for the Rive Android runtime, written for this project: the real runtime is a native
 * renderer whose served build runs on Android devices only. This stand-in reads no .riv file and
 * draws nothing but a placeholder; it has only the members the app calls.
 */
package app.rive.runtime.kotlin.core.errors;

/** Raised when a named state machine is not in the artboard. */
public class StateMachineException extends RiveException {

    public StateMachineException(String message) {
        super(message);
    }
}
