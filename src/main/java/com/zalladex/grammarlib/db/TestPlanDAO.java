/*
 * Stores study plans in the TestPlan table and reads them back. Status and StudyStrategy are saved
 * as value() but read back by their position in the enum. Two bulk updates compare each plan with
 * its rows in TestPlanTest to mark it finished or expired, and both stamp DateCompleted in epoch
 * seconds. Some statements are limited to the inherited userId. Others, such as getLastPlanId,
 * changeStatus, delete and the bulk updates, act on every user's plans.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.model.TestPlan;

import java.util.ArrayList;
import java.util.List;

public class TestPlanDAO extends BaseDAO {

    /**
     * A null statusValue returns the user's plans of every status. Otherwise only plans with that
     * status are returned. Results come newest PlanID first.
     */
    public List<TestPlan> loadAll(Integer statusValue) {
        List<TestPlan> testPlans = new ArrayList<>();

        SQLiteDatabase db = dbhelper.getReadableDatabase();

        String[] projection = {"PlanID", "Name", "DateStart", "DurationDays", "DateCompleted", "Status", "StudyWeekDays", "StudyStrategy"};
        String selection;
        String orderBy = "PlanID DESC";
        String[] selectionArgs;
        List<String> selectionArgsList = new ArrayList<>();

        selection = "UserID=?";
        selectionArgsList.add(String.valueOf(userId));

        if ( statusValue != null ) {
            selection = selection + " AND Status=?";
            selectionArgsList.add(String.valueOf(statusValue));
        }

        selectionArgs = selectionArgsList.toArray(new String[0]);
        Cursor cursor = db.query("TestPlan", projection, selection, selectionArgs, null, null, orderBy);

        cursor.moveToFirst();
        while ( !cursor.isAfterLast() )
        {
            TestPlan testPlan = new TestPlan();
            testPlan.setPlanId(cursor.getInt(0));
            testPlan.setName(cursor.getString(1));
            testPlan.setDateStart(cursor.getLong(2));
            // DurationDays fills the learning-day count, and StudyWeekDays is passed through
            // setDaysFromBin.
            testPlan.setLearningDaysCount((cursor.getInt(3)));
            testPlan.setDateCompleted(cursor.getLong(4));
            // Uses the stored integer as an index into the enum's declared order. A stored value
            // outside that range throws ArrayIndexOutOfBoundsException.
            testPlan.setStatus(EnumTestPlanStatus.values()[cursor.getInt(5)]);
            testPlan.setDaysFromBin(cursor.getInt(6));
            testPlan.setStrategy(EnumStudyStrategy.values()[cursor.getInt(7)]);
            testPlans.add(testPlan);
            cursor.moveToNext();
        }
        cursor.close();

        return testPlans;
    }

    /**
     * Fills the caller's object rather than returning one. If nothing matches, the object is left
     * unchanged. If several rows match, the last row read wins.
     */
    public void load(int planId, TestPlan testPlan) {

        SQLiteDatabase db = dbhelper.getReadableDatabase();

        String[] projection = {"PlanID", "Name", "DateStart", "DurationDays", "DateCompleted", "Status", "StudyWeekDays", "StudyStrategy"};
        String selection = "UserID=? AND PlanID=?";
        String orderBy = "PlanID DESC";

        Cursor cursor = db.query("TestPlan", projection, selection, new String[]{String.valueOf(userId), String.valueOf(planId)}, null, null, orderBy);

        cursor.moveToFirst();
        while ( !cursor.isAfterLast() )
        {
            testPlan.setPlanId(cursor.getInt(0));
            testPlan.setName(cursor.getString(1));
            testPlan.setDateStart(cursor.getLong(2));
            testPlan.setLearningDaysCount((cursor.getInt(3)));
            testPlan.setDateCompleted(cursor.getLong(4));
            testPlan.setStatus(EnumTestPlanStatus.values()[cursor.getInt(5)]);
            testPlan.setDaysFromBin(cursor.getInt(6));
            testPlan.setStrategy(EnumStudyStrategy.values()[cursor.getInt(7)]);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * PlanID and DateCompleted are not written. UserID comes from the plan object, not from the
     * inherited userId.
     */
    public void insert(TestPlan testPlan) {

        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("UserID", testPlan.getUserId());
        values.put("Name", testPlan.getName());
        values.put("DateStart", testPlan.getDateStart());
        values.put("DurationDays", testPlan.getLearningDaysCount());
        values.put("Status", testPlan.getStatus().value());
        values.put("StudyWeekDays", testPlan.getDaysBin());
        values.put("StudyStrategy", testPlan.getStrategy().value());

        db.insert("TestPlan", null, values);
    }

    /**
     * Returns the highest PlanID in the table across all users, or 0 when the table is empty.
     */
    public int getLastPlanId() {

        int id = 0;

        SQLiteDatabase db = dbhelper.getReadableDatabase();

        String[] projection = {"PlanID"};
        String orderBy = "PlanID DESC";

        Cursor cursor = db.query("TestPlan", projection, null, null, null, null, orderBy);

        cursor.moveToFirst();
        if ( !cursor.isAfterLast() )
        {
            id = cursor.getInt(0);
        }
        cursor.close();

        return id;
    }

    /**
     * Returns the number of rows changed, which is 0 if the id is not found.
     */
    public int changeStatus( int id, EnumTestPlanStatus status ) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("Status", status.value() );

        return db.update("TestPlan", values, "PlanID = " + String.valueOf(id), null);
    }

    public boolean delete(int id) {

        SQLiteDatabase db = dbhelper.getWritableDatabase();

        return db.delete("TestPlan", "PlanID=" + id, null) > 0;
    }

    /**
     * Mark as completed all the plans that have no more tests pending.
     */
    public void setCompletedIfAllTestsFinished() {

        SQLiteDatabase db = dbhelper.getWritableDatabase();
        // Time is taken in seconds, not milliseconds, so DateCompleted is stored in epoch seconds.
        long now = System.currentTimeMillis() / 1000;
        String sqlNow = String.valueOf(now);

        // NOT IN is true when the subquery returns nothing, so a plan with no TestPlanTest rows at
        // all is also marked finished. For example, tests 12 and 13 finish a plan, but one row
        // with a null TestID keeps it open.
        db.execSQL("UPDATE TestPlan SET "
                + "Status=" + String.valueOf(EnumTestPlanStatus.FINISHED.value()) + ", "
                + "DateCompleted=" + sqlNow + " "
                + "WHERE Status!=" + String.valueOf(EnumTestPlanStatus.FINISHED.value()) + " AND PlanID NOT IN ( SELECT PlanID FROM TestPlanTest WHERE TestID IS NULL)"
        );

    }

    /**
     * Mark as expired all the plans not yet expired that have no pending test
     * still within a day of its start.
     */
    public void autoFinishExpiredPlans() {

        SQLiteDatabase db = dbhelper.getWritableDatabase();
        long now = System.currentTimeMillis() / 1000;
        String sqlNow = String.valueOf(now);

        // A pending test counts for one day from its DateStart, in seconds. With DateStart 1000,
        // the plan stays open while SQLite's clock reads less than 87400. Plans with no pending
        // tests also pass NOT EXISTS, so setCompletedIfAllTestsFinished must run first, or
        // completed plans would be marked expired instead.
        db.execSQL(         "UPDATE TestPlan "
                            + "SET Status=" + String.valueOf(EnumTestPlanStatus.EXPIRED.value()) + ", "
                            + "DateCompleted=" + sqlNow + " "
                            + "WHERE Status!=" + String.valueOf(EnumTestPlanStatus.EXPIRED.value()) + " "
                            + "AND Status!=" + String.valueOf(EnumTestPlanStatus.FINISHED.value()) + " "
                            + "AND NOT EXISTS ( "
                            + "  SELECT 1 FROM TestPlanTest AS B "
                            + "  WHERE TestPlan.PlanID       = B.PlanID "
                            + "    AND B.TestID IS NULL "
                            + "    AND CAST(strftime('%s', 'now') AS INT) < (B.DateStart + 86400)"
                + ")"
        );

    }

    /**
     * Returns question set codes from the user's active plans. A code appears once for each
     * matching row, so duplicates are possible.
     */
    public List<String> getAllQSInActivePlans() {

        SQLiteDatabase db = dbhelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT PT.QuestionSetCode FROM TestPlan P INNER JOIN TestPlanTest PT ON P.PlanID = PT.PlanID WHERE P.UserID = " + String.valueOf(userId) + " AND P.Status = " + EnumTestPlanStatus.ACTIVE.value(), null);

        cursor.moveToFirst();

        List<String> listQuestionSet = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            listQuestionSet.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();

        return listQuestionSet;
    }

}
