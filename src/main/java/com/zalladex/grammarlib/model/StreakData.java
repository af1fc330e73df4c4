/*
 * Mutable holder for one user's streak state: timestamps, day counts, points, freeze and recovery
 * counters, packed bit fields and a status value. Every member is a plain getter or setter with no
 * checks or derived values. Any consistency between fields, for example between current and best
 * values, must be kept by the callers that write them. Fields never set keep Java defaults: 0 for
 * numbers and null for the time zone name and status, so the explicit "= 0" initialisers change
 * nothing.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.config.enums.EnumStreakStatus;

public class StreakData {
    /**
     * Identifies the owner of this record; nothing here checks it against other data.
     */
    private int userId;

    // --- Basic streak info ---
    private long dateOptedInUtc;
    /**
     * Stored independently of dateOptedInUtc; nothing in this class keeps the two in order.
     */
    private long dateStartedUtc;
    private long lastTestUtc;
    private String timezoneName;          // e.g. "Europe/Budapest"
    /**
     * Kept apart from the timestamps above; it is not recomputed when dateStartedUtc or
     * lastTestUtc change.
     */
    private int currentStreakDays;

    // --- Evaluation / reference times ---
    private long lastEvaluationUtc;
    /**
     * Three separate reference readings (server clock, device clock, monotonic counter) are stored
     * side by side; this class never compares or reconciles them.
     */
    private long lastKnownServerTimeUtc;
    private long lastKnownDeviceTimeUtc;
    private long lastKnownMonotonicMs;

    /**
     * None of the best fields rises on its own when currentStreakDays or totalPoints change;
     * whoever writes the current values must also update these.
     */
    private int bestDaysNumber;
    private int bestTotalPoints = 0;
    private int totalPoints;
    /**
     * Packed int flags hold at most 32 distinct bits; their meaning is set by the code that reads
     * and writes them.
     */
    private int badgesBits;

    // --- Freeze system ---
    private int freezeCountAvailable;
    /**
     * Stays 0 until a caller sets it, so 0 is the only value that marks "not yet set".
     */
    private long lastFreezeGrantUtc = 0;

    // --- Recovery system ---
    private int recoveryCountAvailable;
    /**
     * Kept apart from recoveryCountAvailable; reaching this time does not reset the count here.
     */
    private long recoveryExpiresAtUtc;

    // --- Temporary freeze target ---
    private int freezeTargetDay = 0;
    /**
     * Both start at 0 and, like the other bit fields, are stored as whole ints with no masking.
     */
    private int uncoveredBits = 0;

    // --- Last 7 days visual (bitset) ---
    private int last7DaysBits;

    /**
     * Null until setStatus is called, because neither a constructor nor an initialiser assigns it.
     */
    private EnumStreakStatus status;

    // ================== GETTERS / SETTERS ==================

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getDateOptedInUtc() {
        return dateOptedInUtc;
    }

    public void setDateOptedInUtc(long dateOptedInUtc) {
        this.dateOptedInUtc = dateOptedInUtc;
    }

    public long getDateStartedUtc() {
        return dateStartedUtc;
    }

    public void setDateStartedUtc(long dateStartedUtc) {
        this.dateStartedUtc = dateStartedUtc;
    }

    public long getLastTestUtc() {
        return lastTestUtc;
    }

    public void setLastTestUtc(long lastTestUtc) {
        this.lastTestUtc = lastTestUtc;
    }

    public String getTimezoneName() {
        return timezoneName;
    }

    public void setTimezoneName(String timezoneName) {
        this.timezoneName = timezoneName;
    }

    public int getCurrentStreakDays() {
        return currentStreakDays;
    }

    public void setCurrentStreakDays(int currentStreakDays) {
        this.currentStreakDays = currentStreakDays;
    }

    public EnumStreakStatus getStatus() {
        return status;
    }

    /**
     * Accepts null, which returns the record to its initial unset status.
     */
    public void setStatus(EnumStreakStatus status) {
        this.status = status;
    }

    public int getFreezeCountAvailable() {
        return freezeCountAvailable;
    }

    /**
     * No lower bound is enforced, so a value below zero is stored as given.
     */
    public void setFreezeCountAvailable(int freezeCountAvailable) {
        this.freezeCountAvailable = freezeCountAvailable;
    }

    public int getBestDaysNumber() {
        return bestDaysNumber;
    }

    public void setBestDaysNumber(int bestDaysNumber) {
        this.bestDaysNumber = bestDaysNumber;
    }

    public int getRecoveryCountAvailable() {
        return recoveryCountAvailable;
    }

    public void setRecoveryCountAvailable(int recoveryCountAvailable) {
        this.recoveryCountAvailable = recoveryCountAvailable;
    }

    public long getRecoveryExpiresAtUtc() {
        return recoveryExpiresAtUtc;
    }

    public void setRecoveryExpiresAtUtc(long recoveryExpiresAtUtc) {
        this.recoveryExpiresAtUtc = recoveryExpiresAtUtc;
    }

    public int getLast7DaysBits() {
        return last7DaysBits;
    }

    /**
     * The whole int is stored with no masking, so bits outside whatever range callers use are kept
     * as given.
     */
    public void setLast7DaysBits(int last7DaysBits) {
        this.last7DaysBits = last7DaysBits;
    }

    public long getLastEvaluationUtc() {
        return lastEvaluationUtc;
    }

    public void setLastEvaluationUtc(long lastEvaluationUtc) {
        this.lastEvaluationUtc = lastEvaluationUtc;
    }

    public long getLastKnownServerTimeUtc() {
        return lastKnownServerTimeUtc;
    }

    public void setLastKnownServerTimeUtc(long lastKnownServerTimeUtc) {
        this.lastKnownServerTimeUtc = lastKnownServerTimeUtc;
    }

    public long getLastKnownDeviceTimeUtc() {
        return lastKnownDeviceTimeUtc;
    }

    public void setLastKnownDeviceTimeUtc(long lastKnownDeviceTimeUtc) {
        this.lastKnownDeviceTimeUtc = lastKnownDeviceTimeUtc;
    }

    public long getLastKnownMonotonicMs() {
        return lastKnownMonotonicMs;
    }

    public void setLastKnownMonotonicMs(long lastKnownMonotonicMs) {
        this.lastKnownMonotonicMs = lastKnownMonotonicMs;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public int getBadgesBits() {
        return badgesBits;
    }

    public void setBadgesBits(int badgesBits) {
        this.badgesBits = badgesBits;
    }

    public int getBestTotalPoints() {
        return bestTotalPoints;
    }

    public void setBestTotalPoints(int bestTotalPoints) {
        this.bestTotalPoints = bestTotalPoints;
    }

    public long getLastFreezeGrantUtc() {
        return lastFreezeGrantUtc;
    }

    public void setLastFreezeGrantUtc(long lastFreezeGrantUtc) {
        this.lastFreezeGrantUtc = lastFreezeGrantUtc;
    }

    public int getFreezeTargetDay() {
        return freezeTargetDay;
    }

    public void setFreezeTargetDay(int freezeTargetDay) {
        this.freezeTargetDay = freezeTargetDay;
    }

    public int getUncoveredBits() {
        return uncoveredBits;
    }

    public void setUncoveredBits(int uncoveredBits) {
        this.uncoveredBits = uncoveredBits;
    }
}
