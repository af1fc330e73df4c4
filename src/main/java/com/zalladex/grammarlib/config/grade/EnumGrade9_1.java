/*
 * Maps nine grade constants, A through I, to labels counting down from "9" to "1" and to the
 * matching number drawable in two sizes. The same constants also fall into five bands that pick a
 * star drawable, a progress-bar color, a result string and an eduard drawable. Each constant's
 * type equals its declaration position and keys the label and image switches. getImgResource reads
 * GradeManager's global grading method on each call and, in star mode, delegates to
 * getImgResourceStar.
 */
package com.zalladex.grammarlib.config.grade;

import com.zalladex.grammarlib.R;

public enum EnumGrade9_1 implements Grade {
    /**
     * These names include E and run A to I. Their type values, 0 through 8 in order, are what the
     * label and image lookups use.
     */
    A(0), B(1), C(2), D(3), E(4), F(5), G(6), H(7), I(8);

    /**
     * Step index from 0 to 8; the label is 9 minus this value. It is assigned once in the
     * constructor.
     */
    private int type;

    EnumGrade9_1(int type) {
        this.type = type;
    }

    @Override
    public int getNumericType() {
        return type;
    }

    /**
     * When isText is false and the grading method is stars, the star icon is returned and option
     * only picks its size. Otherwise, option equal to GRADE_RESOURCE_18DP selects the 18dp number
     * icon and anything else the full-size image.
     */
    @Override
    public int getImgResource(int option, boolean isText) {

        if ( !isText && (GradeManager.getGradingMethod() == GradeManager.GRADING_METHOD_STARS) ) {
            return getImgResourceStar(option);
        }

        // The label is 9 minus type. E (type 4) is the midpoint and returns grade_5. I (type 8)
        // returns grade_1.
        switch (type) {
            case 0:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_9_18dp;
                } else {
                    return R.drawable.grade_9;
                }
            case 1:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_8_18dp;
                } else {
                    return R.drawable.grade_8;
                }
            case 2:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_7_18dp;
                } else {
                    return R.drawable.grade_7;
                }
            case 3:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_6_18dp;
                } else {
                    return R.drawable.grade_6;
                }
            case 4:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_5_18dp;
                } else {
                    return R.drawable.grade_5;
                }
            case 5:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_4_18dp;
                } else {
                    return R.drawable.grade_4;
                }
            case 6:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_3_18dp;
                } else {
                    return R.drawable.grade_3;
                }
            case 7:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_2_18dp;
                } else {
                    return R.drawable.grade_2;
                }
            case 8:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_1_18dp;
                } else {
                    return R.drawable.grade_1;
                }
            // Reached only for a type outside 0 to 8, which no constant here has.
            default:
                return 0;
        }
    }

    @Override
    public String getTextGrade() {
        switch (type) {
            case 0:
                return "9";
            case 1:
                return "8";
            case 2:
                return "7";
            case 3:
                return "6";
            case 4:
                return "5";
            case 5:
                return "4";
            case 6:
                return "3";
            case 7:
                return "2";
            case 8:
                return "1";
            default:
                return "";
        }
    }

    /**
     * Bands: A and B, then C, then D and E, then F, then G to I. The local isText is true only for
     * the 18dp option and chooses the _s drawable. For example, F with any other option returns
     * star_d.
     */
    @Override
    public int getImgResourceStar(int option) {
        boolean isText = (option == GRADE_RESOURCE_18DP);
        switch (this) {
            case A:
            case B:
                return (isText)? R.drawable.star_a_s : R.drawable.star_a;
            case C:
                return (isText)? R.drawable.star_b_s : R.drawable.star_b;
            case D:
            case E:
                return (isText)? R.drawable.star_c_s : R.drawable.star_c;
            case F:
                return (isText)? R.drawable.star_d_s : R.drawable.star_d;
            case G:
            case H:
            case I:
                return (isText)? R.drawable.star_f_s : R.drawable.star_f;
            default:
                // The switch on this covers all nine constants, so this throw fires only if a
                // constant is added without a case.
                throw new IllegalStateException("Unknown grade");
        }
    }

    /**
     * Uses the same bands as the stars, so color, star, result text and eduard drawable always
     * agree for a grade. Changing a boundary means editing all four switches.
     */
    @Override
    public int getColor() {
        switch (this) {
            case A:
            case B:
                return R.color.progress_bar_grade_1;
            case C:
                return R.color.progress_bar_grade_2;
            case D:
            case E:
                return R.color.progress_bar_grade_3;
            case F:
                return R.color.progress_bar_grade_4;
            case G:
            case H:
            case I:
                return R.color.progress_bar_grade_5;
            default:
                throw new IllegalStateException("Unknown grade");
        }
    }

    @Override
    public int getTextResource() {
        switch (this) {
            case A:
            case B:
                return R.string.t_test_result_1;
            case C:
                return R.string.t_test_result_2;
            case D:
            case E:
                return R.string.t_test_result_3;
            case F:
                return R.string.t_test_result_4;
            case G:
            case H:
            case I:
                return R.string.t_test_result_5;
            default:
                throw new IllegalStateException("Unknown grade");
        }
    }

    /**
     * The last band lookup: D and E share eduard_3, and F alone gets eduard_4.
     */
    @Override    public int getImgEduard() {
        switch (this) {
            case A:
            case B:
                return R.drawable.eduard_1;
            case C:
                return R.drawable.eduard_2;
            case D:
            case E:
                return R.drawable.eduard_3;
            case F:
                return R.drawable.eduard_4;
            case G:
            case H:
            case I:
                return R.drawable.eduard_5;
            default:
                throw new IllegalStateException("Unknown grade");
        }
    }

}
