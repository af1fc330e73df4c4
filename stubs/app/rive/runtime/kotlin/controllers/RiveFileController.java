/*
 * Stand-in for the Rive Android runtime, written for this project: the real runtime is a native
 * renderer whose served build runs on Android devices only. This stand-in reads no .riv file and
 * draws nothing but a placeholder; it has only the members the app calls.
 */
package app.rive.runtime.kotlin.controllers;

import app.rive.runtime.kotlin.core.Artboard;
import app.rive.runtime.kotlin.core.File;
import app.rive.runtime.kotlin.core.PlayableInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the file and active artboard of a RiveAnimationView and the listeners registered on it.
 * Nothing plays in the stand-in, so the listeners are never told of playback.
 */
public class RiveFileController {

    public interface Listener {
        void notifyPlay(PlayableInstance animation);

        void notifyPause(PlayableInstance animation);

        void notifyStop(PlayableInstance animation);

        void notifyLoop(PlayableInstance animation);

        void notifyStateChanged(String stateMachineName, String stateName);

        void notifyAdvance(float elapsed);
    }

    /**
     * Both fields stay null until the view sets a resource; nothing here loads or plays a file on
     * its own.
     */
    private File file;
    private Artboard activeArtboard;
    private final List<Listener> listeners = new ArrayList<>();

    public File getFile() {
        return file;
    }

    public Artboard getActiveArtboard() {
        return activeArtboard;
    }

    /** Called by the view when a resource is set. */
    public void setFile(File file, Artboard activeArtboard) {
        this.file = file;
        this.activeArtboard = activeArtboard;
    }

    public void registerListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }
}
