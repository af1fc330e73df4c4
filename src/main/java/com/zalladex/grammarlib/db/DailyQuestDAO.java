/*
 * Reads and updates the current user's daily quests in the DailyQuest table, each query scoped by
 * the user id cached in BaseDAO and, for loading and completing, by today's midnight timestamp
 * from Helper.getTodayDateWithoutTime. insert stores a quest with the date it carries,
 * loadAllToday returns today's quests in id order, and markCompleted turns today's open quest for
 * a question set into a completed one with its test id and time.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.DailyQuest;

import java.util.ArrayList;
import java.util.List;

public class DailyQuestDAO extends BaseDAO {

    /**
     * A quest is found only when its stored Date equals the exact millisecond value returned for
     * today's midnight, so inserted quests must take their date from the same helper; a row stored
     * under yesterday's value is not returned.
     */
    public List<DailyQuest> loadAllToday(){
        List<DailyQuest> list = new ArrayList<>();

        SQLiteDatabase db = dbhelper.getReadableDatabase();

        String strFilter =
                "" + DBHelper.dailyQuestColUserID + "=? " +
                "AND " + DBHelper.dailyQuestColDate + "=?";
        String[] valFilter = new String[2];

        long todayTimestamp = Helper.getTodayDateWithoutTime().getTime();

        String[] cols = new String[] {
                DBHelper.dailyQuestColID,
                DBHelper.dailyQuestColUserID,
                DBHelper.dailyQuestColDate,
                DBHelper.dailyQuestColCode,
                DBHelper.dailyQuestColReason,
                DBHelper.dailyQuestColCategoryID,
                DBHelper.dailyQuestColCategoryIDType,
                DBHelper.dailyQuestColCompleted,
                DBHelper.dailyQuestColCompletedAt,
                DBHelper.dailyQuestColTestId
        };

        valFilter[0] = String.valueOf(userId);
        valFilter[1] = String.valueOf(todayTimestamp);

        Cursor cursor = db.query(DBHelper.dailyQuestTable, cols, strFilter, valFilter, null, null, DBHelper.dailyQuestColID + " ASC");

        // With no rows the cursor is already after the last one, so the loop never runs and an
        // empty list comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            DailyQuest dailyQuest = new DailyQuest();

            // Indices follow the order of cols above; reordering that array needs the same change
            // here.
            dailyQuest.setId(cursor.getInt(0));
            dailyQuest.setUserId(cursor.getInt(1));
            dailyQuest.setDate(cursor.getLong(2));
            dailyQuest.setCode(cursor.getString(3));
            dailyQuest.setReason(cursor.getInt(4));
            dailyQuest.setCategoryId(cursor.getInt(5));
            dailyQuest.setCategoryIdType(cursor.getInt(6));
            // Any stored value other than 1 reads as not completed.
            dailyQuest.setCompleted(cursor.getInt(7) == 1);
            dailyQuest.setCompletedAt(cursor.getLong(8));
            dailyQuest.setTestId(cursor.getInt(9));

            list.add(dailyQuest);

            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }

    /**
     * The user id comes from the cached userId, not from the quest object, and DailyQuestID is
     * left out so SQLite assigns it; the new row id is neither returned nor set on the quest.
     */
    public void insert(DailyQuest dailyQuest){
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues cValues = new ContentValues();

        cValues.put(DBHelper.dailyQuestColUserID, userId);
        cValues.put(DBHelper.dailyQuestColDate, dailyQuest.getDate());
        cValues.put(DBHelper.dailyQuestColCode, dailyQuest.getCode());
        cValues.put(DBHelper.dailyQuestColReason, dailyQuest.getReason());
        cValues.put(DBHelper.dailyQuestColCategoryID, dailyQuest.getCategoryId());
        cValues.put(DBHelper.dailyQuestColCategoryIDType, dailyQuest.getCategoryIdType());
        cValues.put(DBHelper.dailyQuestColCompleted, dailyQuest.isCompleted() ? 1 : 0);
        cValues.put(DBHelper.dailyQuestColCompletedAt, dailyQuest.getCompletedAt());
        cValues.put(DBHelper.dailyQuestColTestId, dailyQuest.getTestId());

        db.insert(DBHelper.dailyQuestTable, null, cValues);
    }

    /**
     * Matches only today's rows for this user and code that are still open, so a second call keeps
     * the first CompletedAt and TestId; if several open rows share the code all are updated, and
     * with no match nothing changes.
     */
    public void markCompleted(String code, int testId, long completedAt){
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        String strFilter = ""
                + DBHelper.dailyQuestColUserID + "=? AND "
                + DBHelper.dailyQuestColDate + "=? AND "
                + DBHelper.dailyQuestColCode + "=? AND "
                + DBHelper.dailyQuestColCompleted + "=?";

        long todayTimestamp = Helper.getTodayDateWithoutTime().getTime();

        String[] valFilter = new String[4];

        ContentValues cValues = new ContentValues();

        cValues.put(DBHelper.dailyQuestColCompleted, 1);
        cValues.put(DBHelper.dailyQuestColCompletedAt, completedAt);

        cValues.put(DBHelper.dailyQuestColTestId, testId);

        valFilter[0] = String.valueOf(userId);
        valFilter[1] = String.valueOf(todayTimestamp);
        valFilter[2] = code;
        // Passed as the string 0; the INTEGER affinity of the Completed column makes SQLite
        // compare it as the number 0.
        valFilter[3] = String.valueOf(0);

        db.update(DBHelper.dailyQuestTable, cValues, strFilter, valFilter);

    }

}
