/*
 * Stand-in for the Rive Android runtime, written for this project: the real runtime is a native
 * renderer whose served build runs on Android devices only. This stand-in reads no .riv file and
 * draws nothing but a placeholder; it has only the members the app calls.
 */
package app.rive.runtime.kotlin.core;

import app.rive.runtime.kotlin.core.errors.RiveException;

import java.util.ArrayList;
import java.util.List;

/**
 * A loaded Rive file. In the stand-in it holds the one placeholder artboard made for the view.
 */
public class File {

    private final Artboard artboard;

    public File(Artboard artboard) {
        this.artboard = artboard;
    }

    /**
     * Gives only the placeholder's name, where the runtime lists every artboard in the file.
     */
    public List<String> getArtboardNames() {
        List<String> names = new ArrayList<>();
        names.add(artboard.getName());
        return names;
    }

    public Artboard artboard(String name) {
        if (!artboard.getName().equals(name)) {
            throw new RiveException("No Artboard found with name " + name + ".");
        }
        return artboard;
    }
}
