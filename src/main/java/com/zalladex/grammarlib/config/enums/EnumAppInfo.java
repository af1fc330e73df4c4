/*
 * Groups app features into named sets, returning for each app kind the list of EnumAppFeature
 * values it offers, selected by the private numeric type.
 */
package com.zalladex.grammarlib.config.enums;

import java.util.List;

public enum EnumAppInfo {

    ZOO(0),
    FRW(1),
    FRW_PC(2),
    FRW_NO_THEORY(3),
    ADVENTURE(4);

    private int type;

    EnumAppInfo(int type) {
        this.type = type;
    }

    public int getNumericType() {
        return type;
    }

    /**
     * Returns an unmodifiable List.of list, so callers that add or remove items get
     * UnsupportedOperationException. FRW_NO_THEORY (3) is the FRW (1) list with THEORY left out,
     * and a type with no case returns null.
     */
    public List<EnumAppFeature> getFeatures() {
        switch (type) {
            case 0:
                return List.of(EnumAppFeature.ZOO,EnumAppFeature.ANSWER_TIMER, EnumAppFeature.GRADING_METHODS);
            case 1:
                return List.of(EnumAppFeature.DAILY_QUEST, EnumAppFeature.TESTS, EnumAppFeature.THEORY, EnumAppFeature.STUDY_PLAN, EnumAppFeature.STATS, EnumAppFeature.RESULTS, EnumAppFeature.ZOO, EnumAppFeature.ADVENTURE, EnumAppFeature.CHAMPIONSHIP);
            case 2:
                return List.of(EnumAppFeature.PC_PROFILE, EnumAppFeature.PC_STATS, EnumAppFeature.PC_RESULTS);
            case 3:
                return List.of(EnumAppFeature.DAILY_QUEST, EnumAppFeature.TESTS, EnumAppFeature.STUDY_PLAN, EnumAppFeature.STATS, EnumAppFeature.RESULTS, EnumAppFeature.ZOO, EnumAppFeature.ADVENTURE, EnumAppFeature.CHAMPIONSHIP);
            case 4:
                return List.of(EnumAppFeature.ADVENTURE,EnumAppFeature.DAILY_QUEST);
            default:
                return null;
        }
    }

}
