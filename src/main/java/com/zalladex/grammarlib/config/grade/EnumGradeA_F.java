/*
 * Maps five letter grades to their own letter label and to a letter drawable in two sizes. It is
 * the one enum here whose images and labels are letters rather than numbers. The type equals the
 * declaration position and keys both lookups, and there is no E constant, so type 4 is F. When the
 * request is not for text and GradeManager's grading method is stars, getImgResource returns
 * getImgResourceStar instead.
 */
package com.zalladex.grammarlib.config.grade;

import com.zalladex.grammarlib.R;

public enum EnumGradeA_F implements Grade {
    A(0), B(1), C(2), D(3), F(4);

    private int type;

    EnumGradeA_F(int type) {
        this.type = type;
    }

    @Override
    public int getNumericType() {
        return type;
    }

    @Override
    public int getImgResource(int option, boolean isText) {

        if ( !isText && (GradeManager.getGradingMethod() == GradeManager.GRADING_METHOD_STARS) ) {
            return getImgResourceStar(option);
        }

        // Each type selects its own letter image. For example, D (type 3) gives ic_grade_d_18dp
        // for the 18dp option and grade_d for any other option.
        switch (type) {
            case 0:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_a_18dp;
                } else {
                    return R.drawable.grade_a;
                }
            case 1:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_b_18dp;
                } else {
                    return R.drawable.grade_b;
                }
            case 2:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_c_18dp;
                } else {
                    return R.drawable.grade_c;
                }
            case 3:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_d_18dp;
                } else {
                    return R.drawable.grade_d;
                }
            case 4:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_f_18dp;
                } else {
                    return R.drawable.grade_f;
                }
            // Reached only for a type outside 0 to 4, which no constant here produces; 0 stands
            // for no resource.
            default:
                return 0;
        }
    }

    /**
     * The label matches the constant's own name for each of the five constants, so getTextGrade()
     * and name() agree here.
     */
    @Override
    public String getTextGrade() {
        switch (type) {
            case 0:
                return "A";
            case 1:
                return "B";
            case 2:
                return "C";
            case 3:
                return "D";
            case 4:
                return "F";
            default:
                return "";
        }
    }
}
