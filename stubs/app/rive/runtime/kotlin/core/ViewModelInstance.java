/*
 * Stand-in for the Rive Android runtime, written for this project: the real runtime is a native
 * renderer whose served build runs on Android devices only. This stand-in reads no .riv file and
 * draws nothing but a placeholder; it has only the members the app calls.
 */
package app.rive.runtime.kotlin.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The view model instance bound to an artboard. Having no file to read the view model from, the
 * stand-in hands out each named property on first request and the same one afterwards.
 */
public class ViewModelInstance {

    private final Map<String, ViewModelNumberProperty> numberProperties = new HashMap<>();
    private final Map<String, ViewModelTriggerProperty> triggerProperties = new HashMap<>();

    public ViewModelNumberProperty getNumberProperty(String path) {
        ViewModelNumberProperty property = numberProperties.get(path);
        if (property == null) {
            property = new ViewModelNumberProperty();
            numberProperties.put(path, property);
        }
        return property;
    }

    public ViewModelTriggerProperty getTriggerProperty(String path) {
        ViewModelTriggerProperty property = triggerProperties.get(path);
        if (property == null) {
            property = new ViewModelTriggerProperty();
            triggerProperties.put(path, property);
        }
        return property;
    }
}
