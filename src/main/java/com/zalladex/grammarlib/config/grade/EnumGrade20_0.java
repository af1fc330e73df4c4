/*
 * Maps twenty-one grade steps, V0 to V20, to a label counting down from "20" to "0" and to the
 * matching number drawable in two sizes. The steps also fall into five uneven bands, and the band
 * picks a star drawable, a progress-bar color, a result string and an eduard drawable. Each
 * constant's type matches both its declaration position and the digit in its name. getImgResource
 * reads GradeManager's global grading method at call time, so its result for one constant depends
 * on that setting.
 */
package com.zalladex.grammarlib.config.grade;

import com.zalladex.grammarlib.R;

public enum EnumGrade20_0 implements Grade {
    /**
     * The number in each name is the step index, not the label: V0 shows "20" and V20 shows "0".
     */
    V0(0), V1(1), V2(2), V3(3), V4(4), V5(5),
    V6(6), V7(7), V8(8), V9(9), V10(10),
    V11(11), V12(12), V13(13), V14(14), V15(15),
    V16(16), V17(17), V18(18), V19(19), V20(20);

    /**
     * Step index from 0 to 20; the label shown is 20 minus this value. It is set once in the
     * constructor.
     */
    private int type;

    EnumGrade20_0(int type) {
        this.type = type;
    }

    @Override
    public int getNumericType() {
        return type;
    }

    /**
     * When isText is false and the grading method is stars, the star icon from getImgResourceStar
     * is returned and option only chooses its size. Otherwise, option equal to GRADE_RESOURCE_18DP
     * picks the 18dp number icon and any other value the full-size image.
     */
    @Override
    public int getImgResource(int option, boolean isText) {

        if ( !isText && (GradeManager.getGradingMethod() == GradeManager.GRADING_METHOD_STARS) ) {
            return getImgResourceStar(option);
        }

        // Each case returns the image for label 20 minus type. For example, V13 has type 13 and
        // returns grade_7, or ic_grade_7_18dp for the 18dp option.
        switch (type) {
            case 0:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_20_18dp;
                } else {
                    return R.drawable.grade_20;
                }
            case 1:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_19_18dp;
                } else {
                    return R.drawable.grade_19;
                }
            case 2:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_18_18dp;
                } else {
                    return R.drawable.grade_18;
                }
            case 3:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_17_18dp;
                } else {
                    return R.drawable.grade_17;
                }
            case 4:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_16_18dp;
                } else {
                    return R.drawable.grade_16;
                }
            case 5:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_15_18dp;
                } else {
                    return R.drawable.grade_15;
                }
            case 6:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_14_18dp;
                } else {
                    return R.drawable.grade_14;
                }
            case 7:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_13_18dp;
                } else {
                    return R.drawable.grade_13;
                }
            case 8:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_12_18dp;
                } else {
                    return R.drawable.grade_12;
                }
            case 9:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_11_18dp;
                } else {
                    return R.drawable.grade_11;
                }

            // Type 10 is the midpoint of the scale and maps to the "10" images. The cases that
            // follow cover the single-digit labels.
            case 10:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_10_18dp;
                } else {
                    return R.drawable.grade_10;
                }
            case 11:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_9_18dp;
                } else {
                    return R.drawable.grade_9;
                }
            case 12:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_8_18dp;
                } else {
                    return R.drawable.grade_8;
                }
            case 13:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_7_18dp;
                } else {
                    return R.drawable.grade_7;
                }
            case 14:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_6_18dp;
                } else {
                    return R.drawable.grade_6;
                }

            case 15:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_5_18dp;
                } else {
                    return R.drawable.grade_5;
                }
            case 16:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_4_18dp;
                } else {
                    return R.drawable.grade_4;
                }
            case 17:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_3_18dp;
                } else {
                    return R.drawable.grade_3;
                }
            case 18:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_2_18dp;
                } else {
                    return R.drawable.grade_2;
                }
            case 19:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_1_18dp;
                } else {
                    return R.drawable.grade_1;
                }
            // Type 20 is the bottom step and the only case that returns the zero image.
            case 20:
                if (option == GRADE_RESOURCE_18DP) {
                    return R.drawable.ic_grade_0_18dp;
                } else {
                    return R.drawable.grade_0;
                }
            // Reached only if type left the range 0 to 20, which no constant here allows; 0 stands
            // for no resource.
            default:
                return 0;
        }
    }

    /**
     * Returns 20 minus type as a decimal string. For example, V5 gives "15" and V20 gives "0".
     * This switch must stay in step with the image switch above, so that text and picture show the
     * same number.
     */
    @Override
    public String getTextGrade() {
        switch (type) {
            case 0:
                return "20";
            case 1:
                return "19";
            case 2:
                return "18";
            case 3:
                return "17";
            case 4:
                return "16";
            case 5:
                return "15";
            case 6:
                return "14";
            case 7:
                return "13";
            case 8:
                return "12";
            case 9:
                return "11";
            case 10:
                return "10";
            case 11:
                return "9";
            case 12:
                return "8";
            case 13:
                return "7";
            case 14:
                return "6";
            case 15:
                return "5";
            case 16:
                return "4";
            case 17:
                return "3";
            case 18:
                return "2";
            case 19:
                return "1";
            case 20:
                return "0";
            default:
                return "";
        }
    }

    /**
     * The bands are uneven. V0 to V4 (labels 20 to 16) get star_a, V5 to V7 get star_b, V8 to V10
     * get star_c, and V11 and V12 get star_d. V13 to V20 (labels 7 to 0) get star_f. isText here
     * only means option is the 18dp size, which selects the _s variant.
     */
    @Override
    public int getImgResourceStar(int option) {
        boolean isText = (option == GRADE_RESOURCE_18DP);
        switch (this) {
            case V0:
            case V1:
            case V2:
            case V3:
            case V4:
                return (isText)? R.drawable.star_a_s : R.drawable.star_a;
            case V5:
            case V6:
            case V7:
                return (isText)? R.drawable.star_b_s : R.drawable.star_b;
            case V8:
            case V9:
            case V10:
                return (isText)? R.drawable.star_c_s : R.drawable.star_c;
            case V11:
            case V12:
                return (isText)? R.drawable.star_d_s : R.drawable.star_d;
            case V13:
            case V14:
            case V15:
            case V16:
            case V17:
            case V18:
            case V19:
            case V20:
                return (isText)? R.drawable.star_f_s : R.drawable.star_f;
            default:
                // Every constant has a case above, so this throw fires only if a constant is added
                // without updating the switch.
                throw new IllegalStateException("Unknown grade");
        }
    }

    /**
     * Uses the same five bands as the stars. For example, V9, whose label is "11", is in the third
     * band and gets progress_bar_grade_3.
     */
    @Override
    public int getColor() {
        switch (this) {
            case V0:
            case V1:
            case V2:
            case V3:
            case V4:
                return R.color.progress_bar_grade_1;
            case V5:
            case V6:
            case V7:
                return R.color.progress_bar_grade_2;
            case V8:
            case V9:
            case V10:
                return R.color.progress_bar_grade_3;
            case V11:
            case V12:
                return R.color.progress_bar_grade_4;
            case V13:
            case V14:
            case V15:
            case V16:
            case V17:
            case V18:
            case V19:
            case V20:
                return R.color.progress_bar_grade_5;
            default:
                throw new IllegalStateException("Unknown grade");
        }
    }

    /**
     * Follows the same bands, so label 13 (V7) reads t_test_result_2 while label 12 (V8) already
     * reads t_test_result_3.
     */
    @Override
    public int getTextResource() {
        switch (this) {
            case V0:
            case V1:
            case V2:
            case V3:
            case V4:
                return R.string.t_test_result_1;
            case V5:
            case V6:
            case V7:
                return R.string.t_test_result_2;
            case V8:
            case V9:
            case V10:
                return R.string.t_test_result_3;
            case V11:
            case V12:
                return R.string.t_test_result_4;
            case V13:
            case V14:
            case V15:
            case V16:
            case V17:
            case V18:
            case V19:
            case V20:
                return R.string.t_test_result_5;
            default:
                throw new IllegalStateException("Unknown grade");
        }
    }

    /**
     * The final band lookup. V11 and V12 map to eduard_4, and the eight steps from V13 up map to
     * eduard_5.
     */
    @Override    public int getImgEduard() {
        switch (this) {
            case V0:
            case V1:
            case V2:
            case V3:
            case V4:
                return R.drawable.eduard_1;
            case V5:
            case V6:
            case V7:
                return R.drawable.eduard_2;
            case V8:
            case V9:
            case V10:
                return R.drawable.eduard_3;
            case V11:
            case V12:
                return R.drawable.eduard_4;
            case V13:
            case V14:
            case V15:
            case V16:
            case V17:
            case V18:
            case V19:
            case V20:
                return R.drawable.eduard_5;
            default:
                throw new IllegalStateException("Unknown grade");
        }
    }

}
