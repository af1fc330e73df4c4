/*
 * Two strategies, each with the integer stored for it.
 */
package com.zalladex.grammarlib.config.enums;

/**
 * How a study plan puts its topics on the study days. value() is stored in the database and is
 * the index into R.array.spinnerStudyStrategy, so it equals the ordinal (TestPlanDAO reads the
 * stored number back through values()).
 */
public enum EnumStudyStrategy {

    SEQUENTIAL(0), MIXED(1);

    private final int index;

    EnumStudyStrategy(int index) {
        this.index = index;
    }

    /**
     * Because this equals the ordinal, a new constant must take the next number.
     */
    public int value() { return index; }
}
