/*
 * Stores one streak row per user in the Streak table. load reads 22 columns into a StreakData by
 * position, and insertOrUpdate writes them all back. The smaller updaters change selected columns
 * in place for the inherited userId and do nothing when that user has no row. optIn creates the
 * first record, and hasOptedIn and delete check for it or remove it.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.config.enums.EnumStreakStatus;
import com.zalladex.grammarlib.model.StreakData;

public class StreakDAO extends BaseDAO {

    public StreakData load() {

        SQLiteDatabase db = dbhelper.getReadableDatabase();

        // The order of this array fixes the column indexes that load reads below. Adding or moving
        // a column means shifting every index after it.
        String[] projection = {
                "UserID", "DateOptedInUtc", "DateStartedUtc", "LastTestUtc",
                "TimezoneName", "CurrentStreakDays", "Status",
                "FreezeCountAvailable", "BestDaysNumber",
                "RecoveryCountAvailable", "RecoveryExpiresAtUtc",
                "Last7DaysBits", "LastEvaluationUtc",
                "LastKnownServerTimeUtc", "LastKnownDeviceTimeUtc", "LastKnownMonotonicMs",
                "TotalPoints", "BadgesBits", "BestTotalPoints",
                "LastFreezeGrantUtc", "FreezeTargetDay", "UncoveredBits"
        };

        Cursor cursor = db.query("Streak", projection, "UserID=?",
                new String[]{String.valueOf(userId)}, null, null, null);

        // Stays null when the user has no row, so callers must handle a null result.
        StreakData streak = null;
        if (cursor.moveToFirst()) {
            streak = new StreakData();
            streak.setUserId(cursor.getInt(0));
            streak.setDateOptedInUtc(cursor.getLong(1));
            streak.setDateStartedUtc(cursor.getLong(2));
            streak.setLastTestUtc(cursor.getLong(3));
            streak.setTimezoneName(cursor.getString(4));
            streak.setCurrentStreakDays(cursor.getInt(5));
            // Status is stored as an integer and converted back through fromValue.
            streak.setStatus(EnumStreakStatus.fromValue(cursor.getInt(6)));
            streak.setFreezeCountAvailable(cursor.getInt(7));
            streak.setBestDaysNumber(cursor.getInt(8));
            streak.setRecoveryCountAvailable(cursor.getInt(9));
            streak.setRecoveryExpiresAtUtc(cursor.getLong(10));
            streak.setLast7DaysBits(cursor.getInt(11));
            streak.setLastEvaluationUtc(cursor.getLong(12));
            streak.setLastKnownServerTimeUtc(cursor.getLong(13));
            streak.setLastKnownDeviceTimeUtc(cursor.getLong(14));
            streak.setLastKnownMonotonicMs(cursor.getLong(15));
            streak.setTotalPoints(cursor.getInt(16));
            streak.setBadgesBits(cursor.getInt(17));
            streak.setBestTotalPoints(cursor.getInt(18));
            streak.setLastFreezeGrantUtc(cursor.getLong(19));
            streak.setFreezeTargetDay(cursor.getInt(20));
            streak.setUncoveredBits(cursor.getInt(21));
        }

        cursor.close();
        return streak;
    }

    /**
     * Writes every column from the object, including the UserID it holds rather than the inherited
     * one. With CONFLICT_REPLACE, an insert that hits a uniqueness constraint removes the clashing
     * row and stores this one whole. Any field left unset on the object therefore overwrites the
     * stored value.
     */
    public void insertOrUpdate(StreakData streak) {

        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("UserID", streak.getUserId());
        values.put("DateOptedInUtc", streak.getDateOptedInUtc());
        values.put("DateStartedUtc", streak.getDateStartedUtc());
        values.put("LastTestUtc", streak.getLastTestUtc());
        values.put("TimezoneName", streak.getTimezoneName());
        values.put("CurrentStreakDays", streak.getCurrentStreakDays());
        // getStatus must not return null, or calling value() throws a NullPointerException.
        values.put("Status", streak.getStatus().value());
        values.put("FreezeCountAvailable", streak.getFreezeCountAvailable());
        values.put("BestDaysNumber", streak.getBestDaysNumber());
        values.put("RecoveryCountAvailable", streak.getRecoveryCountAvailable());
        values.put("RecoveryExpiresAtUtc", streak.getRecoveryExpiresAtUtc());
        values.put("Last7DaysBits", streak.getLast7DaysBits());
        values.put("LastEvaluationUtc", streak.getLastEvaluationUtc());
        values.put("LastKnownServerTimeUtc", streak.getLastKnownServerTimeUtc());
        values.put("LastKnownDeviceTimeUtc", streak.getLastKnownDeviceTimeUtc());
        values.put("LastKnownMonotonicMs", streak.getLastKnownMonotonicMs());
        values.put("TotalPoints", streak.getTotalPoints());
        values.put("BadgesBits", streak.getBadgesBits());
        values.put("BestTotalPoints", streak.getBestTotalPoints());
        values.put("LastFreezeGrantUtc", streak.getLastFreezeGrantUtc());
        values.put("FreezeTargetDay", streak.getFreezeTargetDay());
        values.put("UncoveredBits", streak.getUncoveredBits());

        db.insertWithOnConflict("Streak", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Builds a fresh record that sets only the opt-in time, timezone, inactive status and zero
     * freezes and badges. Every other column is written with whatever a new StreakData holds.
     */
    public void optIn(String timezoneName) {
        StreakData streak = new StreakData();
        streak.setUserId(userId);
        streak.setDateOptedInUtc(System.currentTimeMillis());
        streak.setTimezoneName(timezoneName);
        streak.setStatus(EnumStreakStatus.INACTIVE);
        streak.setFreezeCountAvailable(0);
        streak.setBadgesBits(0);
        insertOrUpdate(streak);
    }

    /**
     * Returns true only when a row exists and its opt-in time is positive. It loads the whole row
     * just to read that one field.
     */
    public boolean hasOptedIn() {
        StreakData streak = load();
        return streak != null && streak.getDateOptedInUtc() > 0;
    }

    public void updateStatus(EnumStreakStatus status) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Status", status.value());
        db.update("Streak", values, "UserID = ?", new String[]{String.valueOf(userId)});
    }

    public void updateServerSync(long serverTimeUtc, long deviceTimeUtc, long monotonicMs) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("LastKnownServerTimeUtc", serverTimeUtc);
        values.put("LastKnownDeviceTimeUtc", deviceTimeUtc);
        values.put("LastKnownMonotonicMs", monotonicMs);
        db.update("Streak", values, "UserID = ?", new String[]{String.valueOf(userId)});
    }

    /**
     * The addition happens inside SQL, so the read and the write are one statement. A negative
     * count subtracts.
     */
    public void addFreezes(int count) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        db.execSQL("UPDATE Streak SET FreezeCountAvailable = FreezeCountAvailable + " + count + " WHERE UserID = " + userId);
    }

    public void addRecoveries(int count) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        db.execSQL("UPDATE Streak SET RecoveryCountAvailable = RecoveryCountAvailable + " + count + " WHERE UserID = " + userId);
    }

    /**
     * Returns true when at least one row was removed.
     */
    public boolean delete() {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        return db.delete("Streak", "UserID=" + userId, null) > 0;
    }
}
