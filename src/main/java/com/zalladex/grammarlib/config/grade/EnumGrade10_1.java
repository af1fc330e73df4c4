/*
 * Maps ten grade constants to their display resources. Each constant gets a numeric label counting
 * down from "10" to "1" and the drawable for that number in two sizes. Neighbouring grades share
 * one of five bands, and the band picks a star drawable, a progress-bar color, a result string and
 * an eduard drawable. Every lookup is keyed on the constant's type, which equals its declaration
 * position, so A is 0 and K is 9. getImgResource reads GradeManager's global grading method on
 * each call, so the same constant can yield a star image or a number image depending on that
 * setting.
 */
package com.zalladex.grammarlib.config.grade;

import com.zalladex.grammarlib.R;

public enum EnumGrade10_1 implements Grade {
    /**
     * The names run A to K without an E, but only the type values matter to the lookups below.
     * Those values run 0 through 9 in declaration order, so reordering or inserting a constant
     * means realigning every switch on type.
     */
    A(0), B(1), C(2), D(3), F(4), G(5), H(6), I(7), J(8), K(9);

    /**
     * Position on the ten-step scale: 0 for the label "10" and 9 for "1". It is assigned once in
     * the constructor and never changed.
     */
    private int type;

    EnumGrade10_1(int type) {
        this.type = type;
    }

    @Override
    public int getNumericType() {
        return type;
    }

    /**
     * Returns a drawable id for this grade. When isText is false and the global grading method is
     * stars, the star icon is returned whatever the option. Otherwise, option equal to
     * GRADE_RESOURCE_18DP picks the small icon and any other option the full-size image. So
     * passing isText true gives the number image even in star mode.
     */
    @Override
    public int getImgResource(int option, boolean isText) {

        if ( !isText && (GradeManager.getGradingMethod() == GradeManager.GRADING_METHOD_STARS) ) {
            return getImgResourceStar(option);
        }

        // type counts down from the label, so the label is 10 minus type. For example, D has type
        // 3 and returns grade_7, or ic_grade_7_18dp for the 18dp option.
        switch (type) {
            case 0:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_10_18dp;
                } else {
                    return R.drawable.grade_10;
                }
            case 1:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_9_18dp;
                } else {
                    return R.drawable.grade_9;
                }
            case 2:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_8_18dp;
                } else {
                    return R.drawable.grade_8;
                }
            case 3:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_7_18dp;
                } else {
                    return R.drawable.grade_7;
                }
            case 4:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_6_18dp;
                } else {
                    return R.drawable.grade_6;
                }
            case 5:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_5_18dp;
                } else {
                    return R.drawable.grade_5;
                }
            case 6:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_4_18dp;
                } else {
                    return R.drawable.grade_4;
                }
            case 7:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_3_18dp;
                } else {
                    return R.drawable.grade_3;
                }
            case 8:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_2_18dp;
                } else {
                    return R.drawable.grade_2;
                }
            case 9:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_1_18dp;
                } else {
                    return R.drawable.grade_1;
                }
            // Reached only if type were outside 0 to 9, which no constant here produces; 0 then
            // stands for no resource.
            default:
                return 0;
        }
    }

    /**
     * Uses the same countdown as the images: A yields "10", E-less D yields "7", K yields "1". The
     * empty string is returned only for an out-of-range type.
     */
    @Override
    public String getTextGrade() {
        switch (type) {
            case 0:
                return "10";
            case 1:
                return "9";
            case 2:
                return "8";
            case 3:
                return "7";
            case 4:
                return "6";
            case 5:
                return "5";
            case 6:
                return "4";
            case 7:
                return "3";
            case 8:
                return "2";
            case 9:
                return "1";
            default:
                return "";
        }
    }

    /**
     * Groups the ten grades into five star levels: A and B, then C, then D and F, then G, then H
     * through K. The local isText is true only for the 18dp option and selects the smaller _s
     * drawable. For example, G with GRADE_RESOURCE_18DP returns star_d_s.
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
            case F:
                return (isText)? R.drawable.star_c_s : R.drawable.star_c;
            case G:
                return (isText)? R.drawable.star_d_s : R.drawable.star_d;
            case H:
            case I:
            case J:
            case K:
                return (isText)? R.drawable.star_f_s : R.drawable.star_f;
            default:
                // The switch on this names every constant, so this throw is reached only if a
                // constant is added without its own case.
                throw new IllegalStateException("Unknown grade");
        }
    }

    /**
     * Uses the same five bands as the star icons, so a grade's color, star, result text and eduard
     * drawable always change together. Moving a band boundary means editing all four switches.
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
            case F:
                return R.color.progress_bar_grade_3;
            case G:
                return R.color.progress_bar_grade_4;
            case H:
            case I:
            case J:
            case K:
                return R.color.progress_bar_grade_5;
            default:
                throw new IllegalStateException("Unknown grade");
        }
    }

    /**
     * Picks the result message by band: A or B gives t_test_result_1, and H through K give
     * t_test_result_5.
     */
    @Override
    public int getTextResource() {
        switch (this) {
            case A:
            case B:
                return R.string.t_test_result_1;
            case C:
                return R.string.t_test_result_2;
            case D:
            case F:
                return R.string.t_test_result_3;
            case G:
                return R.string.t_test_result_4;
            case H:
            case I:
            case J:
            case K:
                return R.string.t_test_result_5;
            default:
                throw new IllegalStateException("Unknown grade");
        }
    }

    /**
     * The last of the four band lookups. C alone maps to eduard_2, while D or F map to eduard_3.
     */
    @Override    public int getImgEduard() {
        switch (this) {
            case A:
            case B:
                return R.drawable.eduard_1;
            case C:
                return R.drawable.eduard_2;
            case D:
            case F:
                return R.drawable.eduard_3;
            case G:
                return R.drawable.eduard_4;
            case H:
            case I:
            case J:
            case K:
                return R.drawable.eduard_5;
            default:
                throw new IllegalStateException("Unknown grade");
        }
    }

}
