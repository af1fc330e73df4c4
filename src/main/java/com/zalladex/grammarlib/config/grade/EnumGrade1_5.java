/*
 * Maps five grade constants, A through F without an E, to a label from "1" to "5" and to the
 * matching number drawable in two sizes. The constructor's type equals the declaration position
 * and keys both lookups. Here the label rises with type, unlike the countdown enums. When the
 * request is not for text and GradeManager's grading method is stars, getImgResource returns
 * getImgResourceStar instead. This enum does not define that method, so it comes from Grade.
 */
package com.zalladex.grammarlib.config.grade;

import com.zalladex.grammarlib.R;

public enum EnumGrade1_5 implements Grade {
    A(0), B(1), C(2), D(3), F(4);

    private int type;

    EnumGrade1_5(int type) {
        this.type = type;
    }

    @Override
    public int getNumericType() {
        return type;
    }

    @Override
    public int getImgResource(int option, boolean isText) {

        if (!isText && (GradeManager.getGradingMethod() == GradeManager.GRADING_METHOD_STARS)) {
            return getImgResourceStar(option);
        }

        // The label is type plus 1. For example, C (type 2) returns grade_3, or ic_grade_3_18dp
        // for the 18dp option.
        switch (type) {
            case 0:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_1_18dp;
                } else {
                    return R.drawable.grade_1;
                }
            case 1:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_2_18dp;
                } else {
                    return R.drawable.grade_2;
                }
            case 2:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_3_18dp;
                } else {
                    return R.drawable.grade_3;
                }
            case 3:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_4_18dp;
                } else {
                    return R.drawable.grade_4;
                }
            case 4:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_5_18dp;
                } else {
                    return R.drawable.grade_5;
                }
            // Reached only for a type outside 0 to 4, which no constant here has.
            default:
                return 0;
        }
    }

    @Override
    public String getTextGrade() {
        // A gives "1" and F gives "5"; the empty string is the out-of-range fallback.
        switch (type) {
            case 0:
                return "1";
            case 1:
                return "2";
            case 2:
                return "3";
            case 3:
                return "4";
            case 4:
                return "5";
            default:
                return "";
        }
    }
}
