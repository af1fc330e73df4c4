/*
 * Stand-in for the Rive Android runtime, written for this project: the real runtime is a native
 * renderer whose served build runs on Android devices only. This stand-in reads no .riv file and
 * draws nothing but a placeholder; it has only the members the app calls.
 */
package app.rive.runtime.kotlin.core;

import java.util.ArrayList;
import java.util.List;

/** A running state machine with its inputs. */
public class StateMachineInstance implements PlayableInstance {

    /**
     * Always empty, where the runtime lists the machine's inputs.
     */
    private final List<SMIInput> inputs = new ArrayList<>();

    public List<SMIInput> getInputs() {
        return inputs;
    }
}
