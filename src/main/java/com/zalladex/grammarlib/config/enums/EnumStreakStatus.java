/*
 * Streak states with stable integer values for storage; fromValue maps an unknown value, such as
 * 9, back to INACTIVE rather than null.
 */
package com.zalladex.grammarlib.config.enums;

public enum EnumStreakStatus {

    INACTIVE(0), ACTIVE(1), EXPIRED(2), SUSPENDED(3), CANCELLED(4), FREEZED(5);

    private final int value;

    EnumStreakStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static EnumStreakStatus fromValue(int value) {
        for (EnumStreakStatus t : values()) {
            if (t.value == value) return t;
        }
        return INACTIVE;
    }
}
