/*
 * Gates the in-app rating prompt using counters kept in PrefManager. hasShowRatingDialog filters
 * on grade and launched-test count, then shouldAskForReview applies the permanent answer, the ask
 * limit and the cooldown. After the dialog is shown, onAskShown must record it, or the cooldown
 * and limit never advance.
 */
package com.zalladex.grammarlib.config;

import com.zalladex.grammarlib.config.grade.Grade;

import java.util.concurrent.TimeUnit;

/**
 * Manages app review prompt logic.
 *
 * Triggers:
 *   - good grade after a test completes
 *
 * Conditions:
 *   - max 4 asks total
 *   - 5-day cooldown between asks
 *   - permanent stop after "Yes" (rated) or "No" (declined)
 */
public class AppRatingManager {

	public enum RatingTrigger {
		GOOD_GRADE,
		STREAK_MILESTONE,
		ZOO_UNLOCK,
		GAME_SUCCESS
	}

	private static final int MAX_ASKS = 4;
	private static final long ASK_COOLDOWN_MS = TimeUnit.DAYS.toMillis(5);
	public static final int RATING_DIALOG_USER_ANSWER_ENJOYING_YES = 1;
	public static final int RATING_DIALOG_USER_ANSWER_ENJOYING_NO = 2;
	public static AppRatingManager instance = null;
	public static final int SHOW_RATE_DIALOG_IF_TESTS_LAUNCHED_CNT = 3;
	public static int SHOW_RATE_US_FREQUENCY = 2;

	public static AppRatingManager getInstance() {
		if (instance == null) {
			instance = new AppRatingManager();
		}
		return instance;
	}


	/**
	 * Check if we should prompt the user for review now.
	 * @param trigger The event that triggered the check
	 * @return true if review should be asked, false otherwise
	 */
	public boolean shouldAskForReview(RatingTrigger trigger) {
		PrefManager prefManager = PrefManager.getInstance();

		// Check permanent stops first
		int rateUsState = prefManager.getRateUs();
		if (rateUsState == Constants.RATE_US_YES || rateUsState == Constants.RATE_US_NO) {
			// User already rated (Yes) or declined (No) permanently
			return false;
		}

		// Check ask limit
		int askCount = prefManager.getRatingAskCount();
		// Counts asks recorded by onAskShown; after four, no prompt is shown regardless of how
		// long ago the last one was.
		if (askCount >= MAX_ASKS) {
			return false;
		}

		// Check cooldown since the last ask
		long lastAskMs = prefManager.getRatingLastAskUtc();
		long currentTimeMs = System.currentTimeMillis();
		long timeSinceLastAsk = currentTimeMs - lastAskMs;

		// Example: an ask recorded four days ago is inside the five-day cooldown, so false; one
		// six days ago passes.
		if (timeSinceLastAsk < ASK_COOLDOWN_MS) {
			return false;
		}

		return true;
	}

	/**
	 * Called after showing the rating dialog.
	 * Updates preferences to track the ask count and timestamp.
	 */
	public void onAskShown() {
		PrefManager prefManager = PrefManager.getInstance();
		// Update timestamp
		prefManager.setRatingLastAskUtc(System.currentTimeMillis());
		// Increment ask count
		prefManager.addRatingAskCount();
	}

	/**
	 * Only a grade value of 3 or less qualifies. With the defaults, launch counts 4, 6 and 8 pass
	 * the count checks, while 3 (not above the threshold) and 5 (odd) do not.
	 */
	public static boolean hasShowRatingDialog(Grade grade) {
    	if (grade!=null && grade.getGradeValue()<=3) {
    		int testsLaunchedCnt = PrefManager.getInstance().getTestsLaunchedCount();
    		// show only after enough tests were launched
    		if (testsLaunchedCnt <= SHOW_RATE_DIALOG_IF_TESTS_LAUNCHED_CNT) {
				return false;
			}
			// show only every SHOW_RATE_US_FREQUENCY-th time
    		if (testsLaunchedCnt%SHOW_RATE_US_FREQUENCY!=0) {
    			return false;
			}
			// check conditions only now
			AppRatingManager manager = AppRatingManager.getInstance();
			return manager.shouldAskForReview(AppRatingManager.RatingTrigger.GOOD_GRADE);
		} else {
    		return false;
		}
	}
}
