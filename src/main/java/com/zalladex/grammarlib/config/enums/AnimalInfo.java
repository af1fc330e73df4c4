/*
 * Read-only description of one animal: image, animation, name and five fact resource ids, a main
 * and an initial sound with delay, loop and duration, plus per-index artboard and auto-bind
 * settings.
 */
package com.zalladex.grammarlib.config.enums;

public interface AnimalInfo {
    int getImageResId();
    int getAnimResId();
    String getRiveStateMachineName();
    int getNameResId();
    int getFactResId1();
    int getFactResId2();
    int getFactResId3();
    int getFactResId4();
    int getFactResId5();

    EnumSound getSound();
    boolean isSoundLoop();
    int getSoundDelay();
    int getSoundDuration();
    EnumSound getSoundInitial();
    int getSoundInitialDelay();
    boolean isSoundInitialLoop();
    int getSoundInitialDuration();

    String getArtboardName(int index);
    boolean getRiveAutoBind(int index);
}
