/*
 * Describes one grade of a grading system and maps its position 0 to 4, from getNumericType, onto
 * picture, result text, progress-bar colour and star resources. Implementations supply only the
 * position, the image choice and the grade's text, and every default method switches on the
 * position.
 */
package com.zalladex.grammarlib.config.grade;

import com.zalladex.grammarlib.R;

public interface Grade {

	/**
	 * Variant flags for getImgResourceStar, where only GRADE_RESOURCE_18DP selects the _s
	 * drawables and any other value gives the full-size ones.
	 */
	int GRADE_RESOURCE_ORIG = 0;
	int GRADE_RESOURCE_18DP = 1;

	/**
	 * Positions outside 0 to 4 fall to default and give resource id 0, as in getTextResource and
	 * getColor.
	 */
	default int getImgEduard() {
		switch (getNumericType()) {
			case 0: return R.drawable.eduard_1;
			case 1: return  R.drawable.eduard_2;
			case 2: return  R.drawable.eduard_3;
			case 3: return  R.drawable.eduard_4;
			case 4: return  R.drawable.eduard_5;
			default: return 0;
		}
	}

	default int getTextResource() {
		switch (getNumericType()) {
			case 0: return R.string.t_test_result_1;
			case 1: return R.string.t_test_result_2;
			case 2: return R.string.t_test_result_3;
			case 3: return R.string.t_test_result_4;
			case 4: return R.string.t_test_result_5;
			default: return 0;
		}
	}

	default int getColor() {
		switch (getNumericType()) {
			case 0: return R.color.progress_bar_grade_1;
			case 1: return R.color.progress_bar_grade_2;
			case 2: return R.color.progress_bar_grade_3;
			case 3: return R.color.progress_bar_grade_4;
			case 4: return R.color.progress_bar_grade_5;
			default: return 0;
		}
	}

	/**
	 * Converts the zero-based position to a one-based value, e.g. position 2 gives 3.
	 */
	default int getGradeValue() {
		return getNumericType() + 1;
	}

	default int getImgResourceStar(int variant) {
		switch (getNumericType()) {
			case 0: return (variant == GRADE_RESOURCE_18DP) ? R.drawable.star_a_s : R.drawable.star_a;
			case 1: return (variant == GRADE_RESOURCE_18DP) ? R.drawable.star_b_s : R.drawable.star_b;
			case 2: return (variant == GRADE_RESOURCE_18DP) ? R.drawable.star_c_s : R.drawable.star_c;
			case 3: return (variant == GRADE_RESOURCE_18DP) ? R.drawable.star_d_s : R.drawable.star_d;
			case 4: return (variant == GRADE_RESOURCE_18DP) ? R.drawable.star_f_s : R.drawable.star_f;
		}
		return 0;
	}

	/**
	 * Returns grade value as an integer 0-4
	 */
	int getNumericType();

	/**
	 *
	 * @param imgResource GRADE_RESOURCE_ORIG or GRADE_RESOURCE_18DP
	 * @param eduard if true result will be graphics with eduard
	 */
	int getImgResource(int imgResource, boolean eduard);

	String getTextGrade();
}
