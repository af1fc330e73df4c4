/*
 * Test plan states, each carrying a fixed integer that value() returns; for example, FINISHED
 * gives 2.
 */
package com.zalladex.grammarlib.config.enums;

public enum EnumTestPlanStatus {

    STOPPED(0), ACTIVE(1), FINISHED(2), EXPIRED(3);

    private final int index;

    EnumTestPlanStatus(int index) {
        this.index = index;
    }

    public int value() { return index; }
}
