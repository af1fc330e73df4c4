/*
 * Maps six grades to display forms in the reverse order of EnumGrade1_6: printed grades and
 * numbered images run from 6 down to 1. Stars, colors, result texts and character images still go
 * by getBand on the type. So A, printed 6, takes the first star, color and text, and F, printed 1,
 * shares the last band with E. getImgResource hands non-text images to the star path when
 * GradeManager reports the star method.
 */
package com.zalladex.grammarlib.config.grade;

import com.zalladex.grammarlib.R;

/**
 * Six-step descending scale: type 0 shows as "6" (best) and type 5 as "1", the reverse of
 * EnumGrade1_6 with the same constant names.
 */
public enum EnumGrade6_1 implements Grade {
    /**
     * Each type equals the constant's ordinal; the printed grade is derived from it in reverse.
     */
    A(0), B(1), C(2), D(3), E(4), F(5);

    private int type;

    EnumGrade6_1(int type) {
        this.type = type;
    }

    @Override
    public int getNumericType() {
        return type;
    }

    @Override
    public int getImgResource(int option, boolean isText) {

        // With grading method 2, non-text images switch to the star bands below.
        if ( !isText && (GradeManager.getGradingMethod() == GradeManager.GRADING_METHOD_STARS) ) {
            // option is passed on unchanged; getImgResourceStar then reads GRADE_RESOURCE_18DP as
            // the small star.
            return getImgResourceStar(option);
        }

        // Type n gives the grade_(6-n) images; for example, C (2) gives grade_4 or
        // ic_grade_4_18dp.
        switch (type) {
            case 0:
                // Option 1 selects the 18dp icon; other values give the full image.
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_6_18dp;
                } else {
                    return R.drawable.grade_6;
                }
            case 1:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_5_18dp;
                } else {
                    return R.drawable.grade_5;
                }
            case 2:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_4_18dp;
                } else {
                    return R.drawable.grade_4;
                }
            case 3:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_3_18dp;
                } else {
                    return R.drawable.grade_3;
                }
            case 4:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_2_18dp;
                } else {
                    return R.drawable.grade_2;
                }
            case 5:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_1_18dp;
                } else {
                    return R.drawable.grade_1;
                }
            // Unreachable for types 0 to 5; 0 means no resource.
            default:
                return 0;
        }
    }

    @Override
    public String getTextGrade() {
        // The printed grade is 6 minus the type: A prints 6 and F prints 1.
        switch (type) {
            case 0:
                return "6";
            case 1:
                return "5";
            case 2:
                return "4";
            case 3:
                return "3";
            case 4:
                return "2";
            case 5:
                return "1";
            default:
                return "";
        }
    }

    /**
     * Six grades on the five bands of the Grade interface: E and F share the lowest band.
     */
    private int getBand() {
        // Bands follow the type, not the printed grade: A (printed 6) is band 0, and F (printed 1)
        // joins E in band 4.
        return (type > 4) ? 4 : type;
    }

    @Override
    public int getImgResourceStar(int option) {
        boolean isText = (option == GRADE_RESOURCE_18DP);
        // Band 4 uses the F star, so E and F look the same here; the 18dp option picks the small
        // _s variant.
        switch (getBand()) {
            case 0:
                return (isText)? R.drawable.star_a_s : R.drawable.star_a;
            case 1:
                return (isText)? R.drawable.star_b_s : R.drawable.star_b;
            case 2:
                return (isText)? R.drawable.star_c_s : R.drawable.star_c;
            case 3:
                return (isText)? R.drawable.star_d_s : R.drawable.star_d;
            case 4:
                return (isText)? R.drawable.star_f_s : R.drawable.star_f;
            default:
                throw new IllegalStateException("Unknown grade");
        }
    }

    @Override
    public int getColor() {
        // Band b gives progress_bar_grade_(b+1), so A, printed 6, gets progress_bar_grade_1.
        switch (getBand()) {
            case 0:
                return R.color.progress_bar_grade_1;
            case 1:
                return R.color.progress_bar_grade_2;
            case 2:
                return R.color.progress_bar_grade_3;
            case 3:
                return R.color.progress_bar_grade_4;
            case 4:
                return R.color.progress_bar_grade_5;
            default:
                throw new IllegalStateException("Unknown grade");
        }
    }

    @Override
    public int getTextResource() {
        // The result text follows the band, so E and F share t_test_result_5.
        switch (getBand()) {
            case 0:
                return R.string.t_test_result_1;
            case 1:
                return R.string.t_test_result_2;
            case 2:
                return R.string.t_test_result_3;
            case 3:
                return R.string.t_test_result_4;
            case 4:
                return R.string.t_test_result_5;
            default:
                throw new IllegalStateException("Unknown grade");
        }
    }

    @Override
    public int getImgEduard() {
        // E and F share the band 4 image eduard_5; the default cannot be reached.
        switch (getBand()) {
            case 0:
                return R.drawable.eduard_1;
            case 1:
                return R.drawable.eduard_2;
            case 2:
                return R.drawable.eduard_3;
            case 3:
                return R.drawable.eduard_4;
            case 4:
                return R.drawable.eduard_5;
            default:
                throw new IllegalStateException("Unknown grade");
        }
    }

}
