package com.zalladex.grammarlib.config;

import android.os.SystemClock;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.enums.EnumDynos;
import com.zalladex.grammarlib.config.enums.EnumStreakBadge;
import com.zalladex.grammarlib.config.enums.EnumStreakStatus;
import com.zalladex.grammarlib.config.streak.NotificationHelper;
import com.zalladex.grammarlib.config.streak.StreakNotificationScheduler;
import com.zalladex.grammarlib.db.StreakDAO;
import com.zalladex.grammarlib.model.StreakData;
import com.zalladex.grammarlib.net.UtilsRestClient;
import com.zalladex.grammarlib.net.msg.GameLeaderboardRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Business logic manager for the Streak feature.
 */
public class StreakManager {

    public static final int GAME_ID_STREAK_LEADERBOARD = 9999;

    /**
     * Returns the EnumDynos dyno for the given node index.
     */
    public EnumDynos getNodeDyno(int index) {
        EnumStreakBadge badge = EnumStreakBadge.fromIndex(index);
        return badge != null ? badge.dyno : null;
    }

    private static StreakManager s_instance = null;

    private static final long CLOCK_SKEW_TOLERANCE_MS = TimeUnit.MINUTES.toMillis(15);
    private static final long MS_PER_WEEK = TimeUnit.DAYS.toMillis(7);

    /** Minimum interval between two server time sync requests. */
    private static final long SYNC_REQUEST_DEBOUNCE_MS = 30_000;

    private StreakData streakData;
    private StreakDAO dao;
    private long lastSyncRequestMs = 0;
    private boolean serverTimeVerifiedThisSession = false;

    public interface StreakStatusListener {
        void onStatusChanged();
    }

    private final List<StreakStatusListener> statusListeners = new ArrayList<>();

    /**
     * Duplicates are ignored, so a listener is called once per change however often it registers.
     */
    public void addStatusListener(StreakStatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeStatusListener(StreakStatusListener listener) {
        statusListeners.remove(listener);
    }

    private void notifyStatusChanged() {
        // The loop walks a copy so a listener may add or remove listeners during the callback
        // without a ConcurrentModificationException.
        for (StreakStatusListener listener : new ArrayList<>(statusListeners)) {
            listener.onStatusChanged();
        }
    }

    public static synchronized StreakManager getInstance() {
        if (s_instance == null) {
            s_instance = new StreakManager();
        }
        return s_instance;
    }

    private StreakManager() {
        dao = new StreakDAO();
        load();
    }

    /**
     * With no stored row, the in-memory data starts INACTIVE and is not written until a later
     * save.
     */
    private void load() {
        streakData = dao.load();
        if (streakData == null) {
            streakData = new StreakData();
            streakData.setStatus(EnumStreakStatus.INACTIVE);
        }
    }

    public void reload() {
        load();
    }

    /**
     * Opt user into the streak feature. Stores the device timezone and, if no
     * clock reference exists yet, uses the current device time as one.
     */
    public void optIn() {
        PrefManager.getInstance().setStreakNotificationsEnabled(true);
        String timezone = TimeZone.getDefault().getID();
        dao.optIn(timezone);
        load();

        // Use device time as the initial reference until a server time arrives
        if (streakData.getLastKnownServerTimeUtc() == 0) {
            long nowMs = System.currentTimeMillis();
            streakData.setLastKnownServerTimeUtc(nowMs);
            streakData.setLastKnownDeviceTimeUtc(nowMs);
            streakData.setLastKnownMonotonicMs(SystemClock.elapsedRealtime());
            save();
        }
        requestServerTimeSync();
    }

    public boolean hasOptedIn() {
        return streakData != null && streakData.getDateOptedInUtc() > 0;
    }

    /**
     * Whether to show the "Start Challenge!" button in the UI.
     * True for: never opted in, CANCELLED, or EXPIRED.
     */
    public boolean showStartChallengeButton() {
        EnumStreakStatus status = getStatus();
        return !hasOptedIn()
                || status == EnumStreakStatus.CANCELLED
                || status == EnumStreakStatus.EXPIRED;
    }

    // ==================== Test Completion ====================

    /**
     * Complete the daily test and return the outcome for the streak.
     */
    public synchronized StreakTestResult completeTest() {
        StreakTestResult result = completeTestInternal();
        if (result.success) {
            StreakNotificationScheduler.onTestCompleted(AppLib.getContext());
        }
        return result;
    }

    public synchronized StreakTestResult completeTestInternal() {
        if (!hasOptedIn()) {
            return new StreakTestResult(false, getString(R.string.streak_not_opted_in));
        }

        // Check status
        switch (streakData.getStatus()) {
            case SUSPENDED: {
                // A suspended test still records the attempt when the last test was today or
                // yesterday, before the sync is requested.
                clampLastTestToToday();
                maybeRequestServerSync();
                return new StreakTestResult(false, getString(R.string.streak_time_validation_failed));
            }
            case EXPIRED: {
                return new StreakTestResult(false, getString(R.string.streak_expired_start_new));
            }
            case CANCELLED: {
                return new StreakTestResult(false, getString(R.string.streak_cancelled_start_new));
            }
        }

        if (!validateTime()) {
            clampLastTestToToday();
            maybeRequestServerSync();
            return new StreakTestResult(false, getString(R.string.streak_clock_manipulation));
        }

        long nowMs = System.currentTimeMillis();
        int todayYYYYMMDD = getYYYYMMDDFromTimestamp(nowMs);

        // First test
        if (streakData.getStatus() == EnumStreakStatus.INACTIVE) {
            return initializeStreak(nowMs, todayYYYYMMDD);
        }

        long lastTestMs = streakData.getLastTestUtc();
        if (lastTestMs > 0) {
            int lastTestYYYYMMDD = getYYYYMMDDFromTimestamp(lastTestMs);

            // Same day
            if (lastTestYYYYMMDD == todayYYYYMMDD) {
                return new StreakTestResult(true, getString(R.string.streak_already_tested_today), false);
            }

            long daysBetween = calculateDaysBetween(lastTestYYYYMMDD, todayYYYYMMDD);

            // Consecutive day
            if (daysBetween == 1) {
                return incrementStreak(nowMs, todayYYYYMMDD);
            }

            // Gap detected
            if (daysBetween > 1) {
                return handleGap(daysBetween, nowMs, todayYYYYMMDD, lastTestYYYYMMDD);
            }

            // daysBetween < 0 means backward time - should be caught by validateTime
            if (daysBetween < 0) {
                streakData.setLastTestUtc(nowMs);
                save();
                return new StreakTestResult(false, getString(R.string.streak_time_validation_failed));
            }
        }

        // lastTestUtc == 0 but status is ACTIVE - shouldn't happen, treat as first test
        return incrementStreak(nowMs, todayYYYYMMDD);
    }

    private String getString(int resId) {
        return com.zalladex.grammarlib.AppLib.getContext().getString(resId);
    }

    private String getString(int resId, Object... args) {
        return String.format(com.zalladex.grammarlib.AppLib.getContext().getString(resId), args);
    }

    private StreakTestResult initializeStreak(long nowMs, int todayYYYYMMDD) {
        streakData.setDateStartedUtc(nowMs);
        streakData.setStatus(EnumStreakStatus.ACTIVE);
        streakData.setLastEvaluationUtc(nowMs);
        // Setting the grant time to now means the first weekly freeze comes a full week after the
        // start, not on the first test.
        streakData.setLastFreezeGrantUtc(nowMs);

        // Ensure time anchors exist so validateTime() works immediately.
        if (streakData.getLastKnownServerTimeUtc() == 0) {
            streakData.setLastKnownServerTimeUtc(nowMs);
            streakData.setLastKnownDeviceTimeUtc(nowMs);
            streakData.setLastKnownMonotonicMs(SystemClock.elapsedRealtime());
        }

        // If the user had restored milestone days (startingDays > 0), the current
        // streak starts from there - don't reset it to 1. Only increment if we
        // haven't already tested today (safety guard against double-completion).
        int existingDays = streakData.getCurrentStreakDays();
        // A nonzero day count before the first test can only come from restartStreak seeding the
        // last milestone. A fresh streak has 0 here and becomes 1.
        boolean restoredStart = existingDays > 0;

        // This guards against a second first-test on a day already counted, which would otherwise
        // advance the restored count twice.
        boolean alreadyTestedToday = restoredStart
                && streakData.getLastTestUtc() > 0
                && getYYYYMMDDFromTimestamp(streakData.getLastTestUtc()) == todayYYYYMMDD;

        if (restoredStart && !alreadyTestedToday) {
            // Restored milestone - keep existing streak count, just advance by one
            streakData.setCurrentStreakDays(existingDays + 1);
        } else if (!restoredStart) {
            // Fresh start
            streakData.setCurrentStreakDays(existingDays + 1);
        }
        // else: restored but already tested today - don't double-increment

        streakData.setLastTestUtc(nowMs);

        updateLast7DaysBits(true);
        maybeGrantWeeklyFreeze(nowMs);

        if (streakData.getCurrentStreakDays() > streakData.getBestDaysNumber()) {
            streakData.setBestDaysNumber(streakData.getCurrentStreakDays());
        }

        EnumStreakBadge badge = checkMilestones();

        save();
        return new StreakTestResult(true, getString(R.string.streak_started), true, badge);
    }

    private StreakTestResult incrementStreak(long nowMs, int todayYYYYMMDD) {
        streakData.setCurrentStreakDays(streakData.getCurrentStreakDays() + 1);
        streakData.setLastTestUtc(nowMs);
        streakData.setLastEvaluationUtc(nowMs);

        if (streakData.getCurrentStreakDays() > streakData.getBestDaysNumber()) {
            streakData.setBestDaysNumber(streakData.getCurrentStreakDays());
        }

        updateLast7DaysBits(true);

        // Check if a frozen day was covered
        if (streakData.getFreezeTargetDay() > 0
                && streakData.getFreezeTargetDay() <= todayYYYYMMDD) {
            streakData.setFreezeCountAvailable(Math.min(streakData.getFreezeCountAvailable() + 1, MAX_FREEZE_COUNT));
            streakData.setFreezeTargetDay(0);
            if (streakData.getStatus() == EnumStreakStatus.FREEZED) {
                streakData.setStatus(EnumStreakStatus.ACTIVE);
            }
        }

        maybeGrantWeeklyFreeze(nowMs);

        EnumStreakBadge badge = checkMilestones();

        save();
        String message = getString(R.string.streak_day_count, streakData.getCurrentStreakDays());
        return new StreakTestResult(true, message, true, badge);
    }

    private StreakTestResult handleGap(long daysBetween, long nowMs,
                                        int todayYYYYMMDD, int lastTestYYYYMMDD) {
        int yesterdayYYYYMMDD = addDaysToYYYYMMDD(todayYYYYMMDD, -1);

        // If freeze was scheduled for yesterday - use it (no further freeze deduction)
        if (streakData.getFreezeTargetDay() == yesterdayYYYYMMDD) {
            streakData.setFreezeTargetDay(0);
            streakData.setStatus(EnumStreakStatus.ACTIVE);
            StreakTestResult streakResult = incrementStreak(nowMs, todayYYYYMMDD);
            return new StreakTestResult(true, getString(R.string.streak_freeze_used), true, streakResult.newBadge);
        }

        // Check if auto-use is viable: freeze tokens (including a pending
        // scheduled freeze) must cover the missed days.
        long missedDays = daysBetween - 1;
        int pendingFreeze = streakData.getFreezeTargetDay() > 0 ? 1 : 0;
        if (missedDays > 0
                && streakData.getFreezeCountAvailable() + pendingFreeze >= missedDays) {
            // The pending token is folded back in and the target day is cleared, so the scheduled
            // freeze cannot be counted again by a later incrementStreak.
            streakData.setFreezeCountAvailable(
                    (int) Math.min(streakData.getFreezeCountAvailable() + pendingFreeze - missedDays, MAX_FREEZE_COUNT));
            streakData.setFreezeTargetDay(0);
            if (streakData.getStatus() == EnumStreakStatus.FREEZED) {
                streakData.setStatus(EnumStreakStatus.ACTIVE);
            }

            StreakTestResult streakResult = incrementStreak(nowMs, todayYYYYMMDD);
            NotificationHelper.sendFreezeAutoUsedNotification(
                    AppLib.getContext(), streakData.getCurrentStreakDays());
            return new StreakTestResult(true, getString(R.string.streak_freeze_auto_used), true, streakResult.newBadge);
        }

        // Not enough freezes to cover the gap. Unless server time was verified
        // this session or the monotonic clock confirms the elapsed time, the
        // test fails and a server sync is requested instead of expiring.
        if (!serverTimeVerifiedThisSession && !clockCorroboratesGap(daysBetween)) {
            maybeRequestServerSync();
            return new StreakTestResult(false, getString(R.string.streak_time_validation_failed));
        }

        // Streak expired - no recovery
        expireStreak();
        return new StreakTestResult(false, getString(R.string.streak_ended));
    }

    /**
     * The best day count, best points, badges and freeze count survive expiry. A comeback is
     * scheduled only if some days were lost.
     */
    private void expireStreak() {
        int lostDays = streakData.getCurrentStreakDays();
        streakData.setStatus(EnumStreakStatus.EXPIRED);
        streakData.setCurrentStreakDays(0);
        streakData.setTotalPoints(0);
        streakData.setFreezeTargetDay(0);
        save();

        if (lostDays > 0) {
            StreakNotificationScheduler.scheduleComeback(AppLib.getContext(), lostDays);
        }
    }

    // ==================== Cancel / Restart ====================

    /**
     * Cancel the streak. Keeps best values and badges but clears the current
     * streak, freezes and points, and sets status to CANCELLED.
     * Restart will resume from the last milestone badge earned.
     */
    public void cancelStreak() {
        streakData.setStatus(EnumStreakStatus.CANCELLED);
        streakData.setCurrentStreakDays(0);
        streakData.setRecoveryExpiresAtUtc(0);
        streakData.setFreezeCountAvailable(0);
        streakData.setFreezeTargetDay(0);
        streakData.setTotalPoints(0);
        save();
    }

    /**
     * Restart the streak after cancellation or expiry.
     * Resumes from the highest milestone badge earned.
     * If no milestone badge earned, starts fresh.
     */
    public void restartStreak() {
        int startingDays = getLastMilestoneStartDays();
        int startingFreezes = getDefaultFreezesForMilestone(startingDays);
        streakData.setStatus(EnumStreakStatus.INACTIVE);
        streakData.setCurrentStreakDays(startingDays);
        streakData.setTotalPoints(0);
        streakData.setFreezeCountAvailable(startingFreezes);
        streakData.setFreezeTargetDay(0);
        streakData.setLastFreezeGrantUtc(System.currentTimeMillis());
        streakData.setRecoveryExpiresAtUtc(0);
        // Re-enable notifications on restart
        PrefManager.getInstance().setStreakNotificationsEnabled(true);
        save();
        requestServerTimeSync();
    }

    /**
     * Reset all streak progress, badges and status. The user stays opted in.
     */
    public synchronized void resetAll() {
        streakData.setCurrentStreakDays(0);
        streakData.setBestDaysNumber(0);
        streakData.setLast7DaysBits(0);
        streakData.setBadgesBits(0);
        streakData.setFreezeCountAvailable(0);
        streakData.setFreezeTargetDay(0);
        streakData.setLastFreezeGrantUtc(0);
        streakData.setTotalPoints(0);
        streakData.setBestTotalPoints(0);
        streakData.setLastTestUtc(0);
        streakData.setDateStartedUtc(0);
        streakData.setLastEvaluationUtc(0);
        streakData.setRecoveryExpiresAtUtc(0);
        streakData.setUncoveredBits(0);
        streakData.setStatus(EnumStreakStatus.INACTIVE);
        PrefManager.getInstance().setStreakCompletionDialogShown(false);
        save();
    }

    // ==================== Game Reward ====================

    public int getEarnedBadgeCount() {
        return Integer.bitCount(streakData.getBadgesBits());
    }

    /**
     * A value of 0 or a day count that matches no badge yields no freezes.
     */
    private int getDefaultFreezesForMilestone(int milestoneDays) {
        if (milestoneDays == 0) return 0;
        for (EnumStreakBadge badge : EnumStreakBadge.values()) {
            if (badge.milestoneDays == milestoneDays) {
                return Math.min(badge.freezeReward, MAX_FREEZE_COUNT);
            }
        }
        return 0;
    }

    public int getFreezeTargetDay() {
        return streakData.getFreezeTargetDay();
    }

    /**
     * Returns the milestone days of the highest badge earned.
     * Returns 0 if no milestone badge was earned (starts fresh on restart).
     */
    public int getLastMilestoneStartDays() {
        int lastMilestone = 0;
        for (EnumStreakBadge badge : EnumStreakBadge.values()) {
            if (hasBadge(badge.index)) {
                lastMilestone = badge.milestoneDays;
            }
        }
        return lastMilestone;
    }

    // ==================== Time Validation ====================

    /**
     * Validate that current time is consistent with the stored clock reference.
     * Returns true if time checks pass, false if manipulation detected.
     */
    private boolean validateTime() {
        // No reference stored yet - allow the operation
        if (streakData.getLastKnownServerTimeUtc() == 0) {
            return true;
        }

        // Without a device time + monotonic baseline we can't cross-check
        // elapsed real time against wall-clock time.
        if (streakData.getLastKnownDeviceTimeUtc() == 0
                || streakData.getLastKnownMonotonicMs() == 0) {
            return false;
        }

        long nowDeviceMs = System.currentTimeMillis();
        long nowMonotonicMs = SystemClock.elapsedRealtime();

        // elapsedRealtime went backward: the device was rebooted since the
        // baseline was captured. Re-baseline, request a sync and proceed.
        if (nowMonotonicMs < streakData.getLastKnownMonotonicMs()) {
            streakData.setLastKnownDeviceTimeUtc(nowDeviceMs);
            streakData.setLastKnownMonotonicMs(nowMonotonicMs);
            save();
            maybeRequestServerSync();
            return true;
        }

        // The stored device time plus the real time elapsed on the monotonic clock is where the
        // wall clock should be now. For example, a baseline at 10:00 with 3,600,000 ms elapsed
        // expects 11:00. A device clock reading 11:20 gives a 20-minute skew, which is over the
        // 15-minute tolerance and suspends the streak.
        long expectedDeviceMs = streakData.getLastKnownDeviceTimeUtc()
                + (nowMonotonicMs - streakData.getLastKnownMonotonicMs());
        long skewMs = Math.abs(nowDeviceMs - expectedDeviceMs);

        if (skewMs > CLOCK_SKEW_TOLERANCE_MS) {
            streakData.setStatus(EnumStreakStatus.SUSPENDED);
            save();
            return false;
        }

        // This catches a wall clock set back behind the last anchor by more than the tolerance,
        // even when the skew check above passed.
        if (nowDeviceMs < streakData.getLastKnownDeviceTimeUtc() - CLOCK_SKEW_TOLERANCE_MS) {
            streakData.setStatus(EnumStreakStatus.SUSPENDED);
            save();
            return false;
        }

        return true;
    }

    /**
     * Called with fresh server time. Updates clock reference points and
     * re-activates a SUSPENDED streak when the device clock agrees.
     */
    public synchronized void updateServerSync(long serverTimeMs) {
        long nowDeviceMs = System.currentTimeMillis();
        long nowMonotonicMs = SystemClock.elapsedRealtime();

        // Verify device isn't more than 15 minutes off from server
        if (Math.abs(nowDeviceMs - serverTimeMs) > CLOCK_SKEW_TOLERANCE_MS) {
            // Device clock is significantly off - suspend the streak
            EnumStreakStatus status = streakData.getStatus();
            streakData.setStatus(EnumStreakStatus.SUSPENDED);
            streakData.setLastKnownServerTimeUtc(serverTimeMs);
            save();
            // Listeners fire only when the status actually changes, so repeated bad syncs do not
            // notify again.
            if (status != EnumStreakStatus.SUSPENDED) {
                notifyStatusChanged();
            }
            return;
        }

        // Update reference anchors
        streakData.setLastKnownServerTimeUtc(serverTimeMs);
        streakData.setLastKnownDeviceTimeUtc(nowDeviceMs);
        streakData.setLastKnownMonotonicMs(nowMonotonicMs);
        // Once set, this flag lets gap expiry proceed without monotonic corroboration for the rest
        // of this process's life.
        serverTimeVerifiedThisSession = true;

        // Re-activate SUSPENDED streak if time is now verified
        EnumStreakStatus prevStatus = streakData.getStatus();
        if (prevStatus == EnumStreakStatus.SUSPENDED) {
            // A suspended streak comes back as FREEZED only while its freeze target is today or
            // later. A target already past returns it as ACTIVE.
            boolean freezeActive = streakData.getFreezeTargetDay() > 0
                    && streakData.getFreezeTargetDay() >= getYYYYMMDDFromTimestamp(nowDeviceMs);
            streakData.setStatus(freezeActive ? EnumStreakStatus.FREEZED : EnumStreakStatus.ACTIVE);
        }

        save();

        // Notify listeners of status change
        if (prevStatus != streakData.getStatus()) {
            notifyStatusChanged();
        }
    }

    /**
     * Shift the last-7-days bitmask by one day and record whether a test was done.
     */
    private void updateLast7DaysBits(boolean tested) {
        int bits = ((streakData.getLast7DaysBits() << 1) | (tested ? 1 : 0)) & 0x7F;
        streakData.setLast7DaysBits(bits);
    }

    // ==================== Weekly Freeze Grant ====================

    private static final long WEEKLY_FREEZE_GRANT_INTERVAL_MS = TimeUnit.DAYS.toMillis(7);

    /**
     * Grant one freeze if a week has passed since the last grant.
     * Capped at MAX_FREEZE_COUNT.
     */
    private void maybeGrantWeeklyFreeze(long nowMs) {
        long lastGrant = streakData.getLastFreezeGrantUtc();
        if (lastGrant == 0 || (nowMs - lastGrant) >= WEEKLY_FREEZE_GRANT_INTERVAL_MS) {
            int freezes = Math.min(streakData.getFreezeCountAvailable() + 1, MAX_FREEZE_COUNT);
            streakData.setFreezeCountAvailable(freezes);
            streakData.setLastFreezeGrantUtc(nowMs);
        }
    }

    // ==================== Dino Coverage ====================

    public static final int DINO_COVERED = 0;
    public static final int DINO_UNCOVERED = 1;

    /**
     * Indexes are bit positions in an int, so only 0 to 31 are distinct.
     */
    public boolean isDinoUncovered(int dinoIndex) {
        return (streakData.getUncoveredBits() & (1 << dinoIndex)) != 0;
    }

    public int getUncoveredDinoCount() {
        return Integer.bitCount(streakData.getUncoveredBits());
    }

    /**
     * Already uncovered indexes return early and save nothing.
     */
    public synchronized void markDinoUncovered(int dinoIndex) {
        if (isDinoUncovered(dinoIndex)) return;
        int updatedBits = streakData.getUncoveredBits() | (1 << dinoIndex);
        streakData.setUncoveredBits(updatedBits);
        save();
    }

    // ==================== Freeze ====================

    public static final int MAX_FREEZE_COUNT = 10;

    /**
     * Result codes of scheduleFreeze(), which schedules a freeze for tomorrow
     * and consumes one freeze from the available pool.
     */
    public static final int FREEZE_OK                = 0;
    public static final int FREEZE_NOT_ACTIVE         = 1; // streak is not ACTIVE
    public static final int FREEZE_NONE_AVAILABLE     = 2; // freezeCount == 0
    public static final int FREEZE_ALREADY_SCHEDULED  = 3; // a freeze is already scheduled
    public static final int FREEZE_TEST_NOT_DONE      = 4; // daily test not completed today

    public synchronized int scheduleFreeze() {
        if (streakData.getStatus() != EnumStreakStatus.ACTIVE) return FREEZE_NOT_ACTIVE;
        if (streakData.getFreezeCountAvailable() <= 0) return FREEZE_NONE_AVAILABLE;
        if (streakData.getFreezeTargetDay() > 0) return FREEZE_ALREADY_SCHEDULED;
        if (!hasCompletedTestToday()) return FREEZE_TEST_NOT_DONE;

        int tomorrowYYYYMMDD = addDaysToYYYYMMDD(getYYYYMMDDFromTimestamp(System.currentTimeMillis()), 1);
        streakData.setFreezeTargetDay(tomorrowYYYYMMDD);
        streakData.setFreezeCountAvailable(streakData.getFreezeCountAvailable() - 1);
        streakData.setStatus(EnumStreakStatus.FREEZED);
        save();
        return FREEZE_OK;
    }

    // ==================== Resume Evaluation ====================

    // Return codes for evaluateExpirationOnResume()
    public static final int EVAL_NO_CHANGE     = 0;
    public static final int EVAL_FREEZE_USED   = 1;
    public static final int EVAL_EXPIRED       = 2;

    /**
     * Evaluates missed days when the app is resumed: auto-uses freezes to cover
     * the gap, or expires the streak if not enough freezes are available.
     */
    public synchronized int evaluateExpirationOnResume() {
        EnumStreakStatus status = streakData.getStatus();

        // SUSPENDED -> re-activate if the device clock is consistent again
        if (status == EnumStreakStatus.SUSPENDED) {
            if (!validateTime()) {
                maybeRequestServerSync();
                return EVAL_NO_CHANGE;
            }
            boolean freezeActive = streakData.getFreezeTargetDay() > 0
                    && streakData.getFreezeTargetDay() >= getTodayYYYYMMDD();
            streakData.setStatus(freezeActive ? EnumStreakStatus.FREEZED : EnumStreakStatus.ACTIVE);
            save();
            status = streakData.getStatus();
        }

        // Only evaluate ACTIVE and FREEZED streaks
        if (status != EnumStreakStatus.ACTIVE && status != EnumStreakStatus.FREEZED) {
            return EVAL_NO_CHANGE;
        }

        long lastTestUtc = streakData.getLastTestUtc();
        // An active streak that was never tested has nothing to evaluate.
        if (lastTestUtc == 0) return EVAL_NO_CHANGE;

        if (!validateTime()) return EVAL_NO_CHANGE;

        long nowMs = System.currentTimeMillis();
        int todayYYYYMMDD = getYYYYMMDDFromTimestamp(nowMs);
        int lastTestYYYYMMDD = getYYYYMMDDFromTimestamp(lastTestUtc);
        long daysBetween = calculateDaysBetween(lastTestYYYYMMDD, todayYYYYMMDD);

        // No missed day
        if (daysBetween <= 1) return EVAL_NO_CHANGE;

        // Unverified gap: leave the streak untouched and request a server sync
        if (!serverTimeVerifiedThisSession && !clockCorroboratesGap(daysBetween)) {
            maybeRequestServerSync();
            return EVAL_NO_CHANGE;
        }

        int yesterdayYYYYMMDD = addDaysToYYYYMMDD(todayYYYYMMDD, -1);

        // Freeze scheduled for yesterday -> covers the missed day already.
        if (streakData.getFreezeTargetDay() == yesterdayYYYYMMDD) {
            return EVAL_NO_CHANGE; // Day is covered; no action needed
        }

        // There are missed days - check if freezes can cover them.
        // A pending scheduled freeze counts as one available freeze.
        long missedDays = daysBetween - 1;
        int pendingFreeze = streakData.getFreezeTargetDay() > 0 ? 1 : 0;
        if (missedDays > 0 && streakData.getFreezeCountAvailable() + pendingFreeze >= missedDays) {
            // Auto-use freezes for missed days.
            int freezesUsed = (int) missedDays;
            streakData.setFreezeCountAvailable(Math.min(
                    streakData.getFreezeCountAvailable() + pendingFreeze - freezesUsed, MAX_FREEZE_COUNT));
            streakData.setFreezeTargetDay(0);
            if (streakData.getStatus() == EnumStreakStatus.FREEZED) {
                streakData.setStatus(EnumStreakStatus.ACTIVE);
            }

            // Set lastTestUtc to yesterday so the user must complete today's test
            Calendar cal = getCalendarInUserTimezone();
            int ys = yesterdayYYYYMMDD;
            cal.set(ys / 10000, (ys / 100) % 100 - 1, ys % 100, 12, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
            streakData.setLastTestUtc(cal.getTimeInMillis());

            save();
            return EVAL_FREEZE_USED;
        }

        // Not enough freezes - streak expired
        expireStreak();
        return EVAL_EXPIRED;
    }

    /**
     * Uses the monotonic clock (SystemClock.elapsedRealtime), which cannot be
     * changed by the user, to confirm that the real time elapsed since the
     * last baseline covers the missed days of the gap.
     */
    private boolean clockCorroboratesGap(long daysBetween) {
        if (streakData.getLastKnownMonotonicMs() <= 0) {
            return false; // no monotonic baseline - cannot corroborate
        }
        // Deltas use the stored baseline that updateServerSync and reboot handling refresh.
        long monotonicDeltaMs = SystemClock.elapsedRealtime() - streakData.getLastKnownMonotonicMs();
        return monotonicDeltaMs >= (daysBetween - 1) * java.util.concurrent.TimeUnit.DAYS.toMillis(1);
    }

    /**
     * If the last test was today or yesterday and lies before now, moves
     * lastTestUtc forward to now.
     */
    private void clampLastTestToToday() {
        long lastTestUtc = streakData.getLastTestUtc();
        if (lastTestUtc == 0) return;
        long nowMs = System.currentTimeMillis();
        int todayYYYYMMDD = getYYYYMMDDFromTimestamp(nowMs);
        long daysBetween = calculateDaysBetween(getYYYYMMDDFromTimestamp(lastTestUtc), todayYYYYMMDD);
        if (daysBetween <= 1 && nowMs > lastTestUtc) {
            streakData.setLastTestUtc(nowMs);
            save();
        }
    }

    // ==================== Debug / Testing ====================

    /**
     * Shift all stored timestamps back by the given number of days.
     * This simulates real time passing without touching the device clock.
     */
    public synchronized void debugTimeTravel(int days) {
        long shiftMs = java.util.concurrent.TimeUnit.DAYS.toMillis(days);

        if (streakData.getLastTestUtc() > 0)
            streakData.setLastTestUtc(streakData.getLastTestUtc() - shiftMs);
        if (streakData.getDateStartedUtc() > 0)
            streakData.setDateStartedUtc(streakData.getDateStartedUtc() - shiftMs);
        if (streakData.getLastEvaluationUtc() > 0)
            streakData.setLastEvaluationUtc(streakData.getLastEvaluationUtc() - shiftMs);
        if (streakData.getLastFreezeGrantUtc() > 0)
            streakData.setLastFreezeGrantUtc(streakData.getLastFreezeGrantUtc() - shiftMs);
        if (streakData.getLastKnownDeviceTimeUtc() > 0)
            streakData.setLastKnownDeviceTimeUtc(streakData.getLastKnownDeviceTimeUtc() - shiftMs);
        if (streakData.getLastKnownServerTimeUtc() > 0)
            streakData.setLastKnownServerTimeUtc(streakData.getLastKnownServerTimeUtc() - shiftMs);
        if (streakData.getLastKnownMonotonicMs() > 0)
            streakData.setLastKnownMonotonicMs(streakData.getLastKnownMonotonicMs() - shiftMs);

        // freezeTargetDay is YYYYMMDD format - shift by calendar days
        if (streakData.getFreezeTargetDay() > 0) {
            int shiftedTarget = addDaysToYYYYMMDD(streakData.getFreezeTargetDay(), -days);
            streakData.setFreezeTargetDay(shiftedTarget);
        }

        save();
    }

    // ==================== Timezone ====================

    /**
     * Update the streak timezone to the device's current timezone.
     */
    public synchronized void updateTimezoneToDevice() {
        String timezone = TimeZone.getDefault().getID();
        // An unchanged zone returns early without a write. Changing the zone moves every later day
        // boundary, including for already stored timestamps.
        if (timezone.equals(streakData.getTimezoneName())) return;
        streakData.setTimezoneName(timezone);
        save();
    }

    /**
     * Get the streak's configured timezone, or the device timezone if none is set.
     */
    public String getStreakTimezone() {
        String timezone = streakData.getTimezoneName();
        if (timezone != null && !timezone.isEmpty()) {
            return timezone;
        }
        return TimeZone.getDefault().getID();
    }

    /**
     * Get the device's current timezone.
     */
    public String getDeviceTimezone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Check if the streak timezone is outdated compared to device timezone.
     * Returns true only if both timezones exist and are different.
     */
    public boolean isTimezoneOutdated() {
        String streakTz = streakData.getTimezoneName();
        if (streakTz == null || streakTz.isEmpty()) {
            return false; // No timezone set, treat as up-to-date
        }
        String deviceTz = TimeZone.getDefault().getID();
        return !deviceTz.equals(streakTz);
    }

    /**
     * Request a server time sync.
     * Only syncs if the user has opted in and the streak is not EXPIRED or CANCELLED.
     */
    public void requestServerTimeSync() {
        if (!hasOptedIn()) return;
        EnumStreakStatus status = streakData.getStatus();
        if (status == EnumStreakStatus.EXPIRED
                || status == EnumStreakStatus.CANCELLED) return;
        maybeRequestServerSync();
    }

    /**
     * Fire a health check request to obtain fresh server time.
     * Debounced: skipped if a request was sent less than SYNC_REQUEST_DEBOUNCE_MS ago.
     */
    private void maybeRequestServerSync() {
        long nowMs = SystemClock.elapsedRealtime();
        if (nowMs - lastSyncRequestMs < SYNC_REQUEST_DEBOUNCE_MS) {
            return;
        }
        lastSyncRequestMs = nowMs;
        // Fire-and-forget; the response is ignored here.
        UtilsRestClient client = new UtilsRestClient(AppLib.getContext());
        // The empty listener ignores the response. Any server time must reach updateServerSync by
        // another path.
        client.setOnResponseRetrievedListener((success, body, response) -> {});
        client.healthCheck();
    }

    // ==================== Milestone Completion Dialog ====================

    /**
     * Returns true if the user has earned the final badge and has not yet
     * seen the completion dialog.
     */
    public boolean shouldShowCompletionDialog() {
        // Check if dialog already shown
        if (PrefManager.getInstance().isStreakCompletionDialogShown()) {
            return false;
        }

        // Check if final badge is earned
        EnumStreakBadge[] badges = EnumStreakBadge.values();
        EnumStreakBadge finalBadge = badges[badges.length - 1];
        return hasBadge(finalBadge.index);
    }

    /**
     * Mark the milestone completion dialog as shown so it isn't shown again.
     */
    public void markCompletionDialogShown() {
        PrefManager.getInstance().setStreakCompletionDialogShown(true);
    }

    // No-op.
    public void scheduleNotifications() {
    }

    // ==================== Points ====================

    public static final int POINTS_PER_TEST = 10;

    /**
     * Award points for a completed test while the streak is ACTIVE, FREEZED or INACTIVE.
     * Unlike completeTest(), this does NOT advance the streak count.
     */
    public synchronized void awardTestPoints() {
        if (!hasOptedIn()) return;
        EnumStreakStatus status = streakData.getStatus();
        if (status != EnumStreakStatus.ACTIVE
                && status != EnumStreakStatus.FREEZED
                && status != EnumStreakStatus.INACTIVE) return;
        streakData.setTotalPoints(streakData.getTotalPoints() + POINTS_PER_TEST);
        updateBestPointsIfNeeded();
        save();
    }

    public static final int FREEZE_POINT_COST = 200;

    public int getStreakPoints() {
        return streakData.getTotalPoints();
    }

    private void updateBestPointsIfNeeded() {
        if (streakData.getTotalPoints() > streakData.getBestTotalPoints()) {
            streakData.setBestTotalPoints(streakData.getTotalPoints());
        }
    }

    private void awardMilestoneBonus(int bonusPoints) {
        streakData.setTotalPoints(streakData.getTotalPoints() + bonusPoints);
        updateBestPointsIfNeeded();
    }

    private void deductPoints(int amount) {
        streakData.setTotalPoints(streakData.getTotalPoints() - amount);
    }

    // ==================== Badge Logic ====================

    private EnumStreakBadge checkMilestones() {
        int currentDays = streakData.getCurrentStreakDays();
        for (EnumStreakBadge milestone : EnumStreakBadge.values()) {
            if (currentDays == milestone.milestoneDays && !hasBadge(milestone.index)) {
                awardBadge(milestone.index);
                awardMilestoneBonus(milestone.bonusPoints);
                addFreezeReward(milestone.freezeReward);
                NotificationHelper.sendMilestoneNotification(AppLib.getContext(), currentDays);
                return milestone;
            }
        }
        return null;
    }


    private void addFreezeReward(int reward) {
        int freezes = Math.min(streakData.getFreezeCountAvailable() + reward, MAX_FREEZE_COUNT);
        streakData.setFreezeCountAvailable(freezes);
    }

    /**
     * Purchase a freeze with game points.
     * Returns true if successful.
     */
    public boolean purchaseFreeze() {
        if (streakData.getFreezeCountAvailable() >= MAX_FREEZE_COUNT) return false;
        if (getStreakPoints() < FREEZE_POINT_COST) return false;
        deductPoints(FREEZE_POINT_COST);
        streakData.setFreezeCountAvailable(streakData.getFreezeCountAvailable() + 1);
        save();
        return true;
    }

    // ==================== Persistence ====================

    private void save() {
        dao.insertOrUpdate(streakData);
    }

    // ==================== Date Helpers ====================
    // All calendar calculations use the streak timezone, falling back to the
    // device timezone when none is stored.

    private Calendar getCalendarInUserTimezone() {
        String streakTimezone = streakData.getTimezoneName();
        if (streakTimezone == null || streakTimezone.isEmpty()) {
            streakTimezone = TimeZone.getDefault().getID();
        }
        return Calendar.getInstance(TimeZone.getTimeZone(streakTimezone));
    }

    /**
     * Encodes the local date as year × 10000 + month × 100 + day, so month 3 day 5 ends in 0305.
     * Equal integers mean the same calendar day, and integer order matches date order.
     */
    private int getYYYYMMDDFromTimestamp(long timestampMs) {
        Calendar cal = getCalendarInUserTimezone();
        cal.setTimeInMillis(timestampMs);
        return cal.get(Calendar.YEAR) * 10000
                + (cal.get(Calendar.MONTH) + 1) * 100
                + cal.get(Calendar.DAY_OF_MONTH);
    }

    public int getTodayYYYYMMDD() {
        return getYYYYMMDDFromTimestamp(System.currentTimeMillis());
    }

    /**
     * Both arguments are YYYYMMDD integers in the streak timezone. The result is negative when
     * from is after to.
     */
    private long calculateDaysBetween(int fromYYYYMMDD, int toYYYYMMDD) {
        Calendar cal1 = getCalendarInUserTimezone();
        cal1.set(fromYYYYMMDD / 10000, (fromYYYYMMDD / 100) % 100 - 1, fromYYYYMMDD % 100,
                 0, 0, 0);
        cal1.set(Calendar.MILLISECOND, 0);

        Calendar cal2 = getCalendarInUserTimezone();
        cal2.set(toYYYYMMDD / 10000, (toYYYYMMDD / 100) % 100 - 1, toYYYYMMDD % 100,
                 0, 0, 0);
        cal2.set(Calendar.MILLISECOND, 0);

        long diffMs = cal2.getTimeInMillis() - cal1.getTimeInMillis();
        // Rounded so that 23h/25h days around DST changes still count as one day
        return Math.round(diffMs / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Calendar.add normalizes overflow across month and year boundaries. Adding -1 to day 1 of a
     * month yields the last day of the previous month.
     */
    private int addDaysToYYYYMMDD(int yyyymmdd, int days) {
        Calendar cal = getCalendarInUserTimezone();
        cal.set(yyyymmdd / 10000, (yyyymmdd / 100) % 100 - 1, yyyymmdd % 100);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.get(Calendar.YEAR) * 10000
                + (cal.get(Calendar.MONTH) + 1) * 100
                + cal.get(Calendar.DAY_OF_MONTH);
    }

    // ==================== Getters ====================

    public int getCurrentStreakDays() {
        return streakData.getCurrentStreakDays();
    }

    public int getBestStreakDays() {
        return streakData.getBestDaysNumber();
    }

    public EnumStreakStatus getStatus() {
        return streakData.getStatus();
    }

    public int getFreezeCountAvailable() {
        return streakData.getFreezeCountAvailable();
    }

    public int getLast7DaysBits() {
        return streakData.getLast7DaysBits();
    }

    public StreakData getStreakData() {
        return streakData;
    }

    // ==================== Journey Helpers (all driven by EnumStreakBadge enum) ====================

    public boolean isNodeUnlocked(int index) {
        EnumStreakBadge badge = EnumStreakBadge.fromIndex(index);
        if (badge == null) return false;
        return streakData.getCurrentStreakDays() >= badge.milestoneDays;
    }

    public int getNodeMilestone(int index) {
        EnumStreakBadge badge = EnumStreakBadge.fromIndex(index);
        return badge != null ? badge.milestoneDays : 0;
    }

    /**
     * The loop assumes ascending milestone order and stops at the first milestone not yet reached.
     */
    public int getPreviousMilestone() {
        int currentDays = streakData.getCurrentStreakDays();
        int previous = 0;
        for (EnumStreakBadge b : EnumStreakBadge.values()) {
            if (currentDays < b.milestoneDays) break;
            previous = b.milestoneDays;
        }
        return previous;
    }

    public int getNextMilestone() {
        int currentDays = streakData.getCurrentStreakDays();
        for (EnumStreakBadge b : EnumStreakBadge.values()) {
            if (currentDays < b.milestoneDays) return b.milestoneDays;
        }
        // -1 signals that every milestone has been reached.
        return -1; // all milestones reached
    }

    public boolean hasCompletedTestToday() {
        if (streakData.getLastTestUtc() == 0) return false;
        int todayYYYYMMDD = getYYYYMMDDFromTimestamp(System.currentTimeMillis());
        int lastTestYYYYMMDD = getYYYYMMDDFromTimestamp(streakData.getLastTestUtc());
        return todayYYYYMMDD == lastTestYYYYMMDD;
    }

    /**
     * Returns the effective display streak day count.
     * If the streak is ACTIVE and the user hasn't tested today, returns
     * currentStreakDays + 1 to dynamically preview the upcoming increment.
     * Returns currentStreakDays as-is in all other cases.
     */
    public int getDisplayStreakDays() {
        if (streakData.getStatus() != EnumStreakStatus.ACTIVE) {
            return streakData.getCurrentStreakDays();
        }
        if (streakData.getLastTestUtc() == 0) {
            return streakData.getCurrentStreakDays();
        }
        int todayYYYYMMDD = getYYYYMMDDFromTimestamp(System.currentTimeMillis());
        int lastTestYYYYMMDD = getYYYYMMDDFromTimestamp(streakData.getLastTestUtc());
        if (todayYYYYMMDD == lastTestYYYYMMDD) {
            return streakData.getCurrentStreakDays();
        }
        long daysBetween = calculateDaysBetween(lastTestYYYYMMDD, todayYYYYMMDD);
        if (daysBetween == 1) {
            return streakData.getCurrentStreakDays() + 1;
        }
        return streakData.getCurrentStreakDays();
    }

    /**
     * Badge indexes are bit positions, so at most 32 badges are distinct.
     */
    public boolean hasBadge(int badgeIndex) {
        return (streakData.getBadgesBits() & (1 << badgeIndex)) != 0;
    }

    private void awardBadge(int badgeIndex) {
        streakData.setBadgesBits(streakData.getBadgesBits() | (1 << badgeIndex));
    }

    public static EnumStreakBadge[] getBadges() {
        return EnumStreakBadge.values();
    }

    public boolean hasTestedToday() {
        return hasCompletedTestToday();
    }

    public boolean hasTestedYesterday() {
        if (streakData.getLastTestUtc() == 0) {
            return false;
        }
        int todayYYYYMMDD = getYYYYMMDDFromTimestamp(System.currentTimeMillis());
        int yesterdayYYYYMMDD = addDaysToYYYYMMDD(todayYYYYMMDD, -1);
        int lastTestYYYYMMDD = getYYYYMMDDFromTimestamp(streakData.getLastTestUtc());
        return lastTestYYYYMMDD == yesterdayYYYYMMDD;
    }

    // ==================== Settings Helpers ====================

    public static final int DEFAULT_REMINDER_HOUR = 19;
    public static final int DEFAULT_REMINDER_MINUTE = 0;

    public int getReminderHour() {
        int hour = PrefManager.getInstance().getStreakReminderTimerHour();
        return (hour >= 0 && hour <= 23) ? hour : DEFAULT_REMINDER_HOUR;
    }

    public int getReminderMinute() {
        int minute = PrefManager.getInstance().getStreakReminderTimerMinute();
        return (minute >= 0 && minute <= 59) ? minute : DEFAULT_REMINDER_MINUTE;
    }

    public boolean areNotificationsEnabled() {
        return PrefManager.getInstance().isStreakNotificationsEnabled();
    }

    // ==================== Leaderboard ====================

    /**
     * Build a leaderboard submission request. Returns null if the nickname is
     * empty or the user has never earned any points (bestTotalPoints == 0).
     * The request uses the historical best, which is kept when a streak expires.
     */
    public GameLeaderboardRequest buildLeaderboardRequest(String nickName, String deviceId) {
        if (nickName == null || nickName.trim().isEmpty()) return null;
        int bestScore = streakData.getBestTotalPoints();
        if (bestScore <= 0) return null;

        // Pass the 1-based level of the highest badge earned (0 if none)
        return new GameLeaderboardRequest(GAME_ID_STREAK_LEADERBOARD,
                nickName.trim(), bestScore, Locale.getDefault().getCountry(), "",
                deviceId, getCurrentBadgeLevel(),
                streakData.getBestDaysNumber());
    }

    // Index of the highest badge earned, -1 if no badge yet.
    private int getCurrentBadgeIndex() {
        int highest = -1;
        for (EnumStreakBadge badge : EnumStreakBadge.values()) {
            if (hasBadge(badge.index) && badge.index > highest) {
                highest = badge.index;
            }
        }
        return highest;
    }

    /**
     * Returns 0 when no badge is earned, otherwise the highest index plus one.
     */
    public int getCurrentBadgeLevel() {
        return getCurrentBadgeIndex() + 1;
    }

    // ==================== Result Types ====================

    public static class StreakTestResult {
        public final boolean success;
        public final String message;
        public final boolean isStateChange;
        public final EnumStreakBadge newBadge;

        /**
         * The two-argument form marks the result as a state change, even for failures.
         */
        public StreakTestResult(boolean success, String message) {
            this(success, message, true, null);
        }

        public StreakTestResult(boolean success, String message, boolean isStateChange) {
            this(success, message, isStateChange, null);
        }

        public StreakTestResult(boolean success, String message, boolean isStateChange, EnumStreakBadge newBadge) {
            this.success = success;
            this.message = message;
            this.isStateChange = isStateChange;
            this.newBadge = newBadge;
        }
    }
}
