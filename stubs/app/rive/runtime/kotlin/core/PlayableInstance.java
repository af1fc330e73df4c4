/*
 * Stand-in for the Rive Android runtime, written for this project: the real runtime is a native
 * renderer whose served build runs on Android devices only. This stand-in reads no .riv file and
 * draws nothing but a placeholder; it has only the members the app calls.
 */
package app.rive.runtime.kotlin.core;

/** Something that plays: an animation or a state machine instance. */
public interface PlayableInstance {
}
