/*
 * Stand-in for the Rive Android runtime, written for this project: the real runtime is a native
 * renderer whose served build runs on Android devices only. This stand-in reads no .riv file and
 * draws nothing but a placeholder; it has only the members the app calls.
 */
package app.rive.runtime.kotlin.core;

import app.rive.runtime.kotlin.core.errors.StateMachineException;

import java.util.ArrayList;
import java.util.List;

/**
 * An artboard of a loaded file. The stand-in's placeholder artboard has no animations and no
 * state machines; it carries a view model instance when the resource was set with autoBind.
 */
public class Artboard {

    private final String name;
    private final ViewModelInstance viewModelInstance;

    public Artboard(String name, ViewModelInstance viewModelInstance) {
        this.name = name;
        this.viewModelInstance = viewModelInstance;
    }

    public String getName() {
        return name;
    }

    public ViewModelInstance getViewModelInstance() {
        return viewModelInstance;
    }

    /**
     * Always an empty list, where the runtime lists the animations in the file.
     */
    public List<String> getAnimationNames() {
        return new ArrayList<>();
    }

    public List<String> getStateMachineNames() {
        return new ArrayList<>();
    }

    /**
     * Throws for every name, even one the runtime's artboard would find, since no state machines
     * exist here.
     */
    public StateMachineInstance stateMachine(String name) {
        throw new StateMachineException("No StateMachine found with name " + name + ".");
    }
}
