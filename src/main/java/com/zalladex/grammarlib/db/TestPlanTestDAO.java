/*
 * Reads and writes the planned-test rows, and both read queries join them to their plan so only
 * plans of the inherited userId are seen. loadAll builds its query from optional filters, and
 * getTests4TodayCount counts today's untaken tests of active plans. setTestId gives a row a
 * TestID, which takes it out of that count. Both day filters use getTodayStart and an 86400-second
 * window.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.model.TestPlanTest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Planned tests of the current user's study plans. DateStart is in seconds; TestID stays NULL
 * until a test is taken for the row (TestPlanDAO relies on that).
 */
public class TestPlanTestDAO extends BaseDAO {

    /**
     * Planned tests by date.
     *
     * @param planId      the plan, or 0 for all plans of the user
     * @param today       only the tests planned for today
     * @param activePlans only the tests of active plans
     */
    public List<TestPlanTest> loadAll(int planId, boolean today, boolean activePlans) {
        List<TestPlanTest> list = new ArrayList<>();

        SQLiteDatabase db = dbhelper.getReadableDatabase();

        // The column order of this SELECT is the index order read by the cursor loop below (0 is
        // the id, 5 the name), so change both together.
        String sql = "SELECT T." + DBHelper.testPlanTestColID + ", T." + DBHelper.testPlanTestColPlanID + ", T." + DBHelper.testPlanTestColTestID
                + ", T." + DBHelper.testPlanTestColQuestionSetCode + ", T." + DBHelper.testPlanTestColDateStart + ", T." + DBHelper.testPlanTestColQuestionSetName
                + " FROM " + DBHelper.testPlanTestTable + " T INNER JOIN " + DBHelper.testPlanTable + " P ON T." + DBHelper.testPlanTestColPlanID + " = P." + DBHelper.testPlanColPlanID
                + " WHERE P." + DBHelper.testPlanColUserID + "=?";
        // Placeholders are appended in the same order as the SQL fragments, and each filter adds
        // its clause and its argument together: user, plan, day bounds, then status.
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(userId));
        // A planId of 0 or below adds no filter and returns every plan of the user.
        if (planId > 0) {
            sql += " AND T." + DBHelper.testPlanTestColPlanID + "=?";
            args.add(String.valueOf(planId));
        }
        if (today) {
            sql += " AND T." + DBHelper.testPlanTestColDateStart + ">=? AND T." + DBHelper.testPlanTestColDateStart + "<?";
            long todayStart = getTodayStart();
            args.add(String.valueOf(todayStart));
            // Half-open day window in seconds: with todayStart T, a test at T+86399 (23:59:59) is
            // included, and one at T+86400, the next midnight, is not.
            args.add(String.valueOf(todayStart + 86400));
        }
        if (activePlans) {
            sql += " AND P." + DBHelper.testPlanColStatus + "=?";
            args.add(String.valueOf(EnumTestPlanStatus.ACTIVE.value()));
        }
        // The id breaks ties, so tests planned for the same second always come out in a fixed
        // order.
        sql += " ORDER BY T." + DBHelper.testPlanTestColDateStart + " ASC, T." + DBHelper.testPlanTestColID + " ASC";

        Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));

        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TestPlanTest testPlanTest = new TestPlanTest();
            testPlanTest.setId(cursor.getInt(0));
            testPlanTest.setPlanId(cursor.getInt(1));
            // NULL (not taken yet) reads as 0
            testPlanTest.setTestId(cursor.getInt(2));
            testPlanTest.setCode(cursor.getString(3));
            testPlanTest.setDateStart(cursor.getLong(4));
            testPlanTest.setTestName(cursor.getString(5));
            list.add(testPlanTest);
            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }

    /**
     * Number of tests planned for today in active plans and not taken yet.
     */
    public int getTests4TodayCount() {
        SQLiteDatabase db = dbhelper.getReadableDatabase();

        long todayStart = getTodayStart();
        // Unlike loadAll with today and activePlans both true, this also requires TestID IS NULL,
        // so tests already taken today are not counted.
        String sql = "SELECT COUNT(*) FROM " + DBHelper.testPlanTestTable + " T INNER JOIN " + DBHelper.testPlanTable + " P ON T." + DBHelper.testPlanTestColPlanID + " = P." + DBHelper.testPlanColPlanID
                + " WHERE P." + DBHelper.testPlanColUserID + "=? AND P." + DBHelper.testPlanColStatus + "=? AND T." + DBHelper.testPlanTestColTestID + " IS NULL"
                + " AND T." + DBHelper.testPlanTestColDateStart + ">=? AND T." + DBHelper.testPlanTestColDateStart + "<?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(EnumTestPlanStatus.ACTIVE.value()),
                String.valueOf(todayStart), String.valueOf(todayStart + 86400)});

        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        return count;
    }

    /**
     * The TestID column is left NULL: the test is not taken yet.
     */
    public void insert(TestPlanTest testPlanTest) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DBHelper.testPlanTestColPlanID, testPlanTest.getPlanId());
        values.put(DBHelper.testPlanTestColQuestionSetCode, testPlanTest.getCode());
        values.put(DBHelper.testPlanTestColDateStart, testPlanTest.getDateStart());
        values.put(DBHelper.testPlanTestColQuestionSetName, testPlanTest.getTestName());
        // FlagSkip starts at 0 for every new row.
        values.put(DBHelper.testPlanTestColFlagSkip, 0);

        long id = db.insert(DBHelper.testPlanTestTable, null, values);
        // insert returns -1 on failure, and then the model keeps its old id; the long row id is
        // narrowed to int.
        if (id > 0) {
            testPlanTest.setId((int) id);
        }
    }

    /**
     * Records the test taken for a planned test.
     */
    public void setTestId(int testPlanTestId, int testId) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DBHelper.testPlanTestColTestID, testId);

        // Matches by row id only, so an unknown id updates nothing and raises no error.
        db.update(DBHelper.testPlanTestTable, values, DBHelper.testPlanTestColID + "=?", new String[]{String.valueOf(testPlanTestId)});
    }

    public void deleteByPlanId(int planId) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        // Removes the planned tests of one plan; the plan row itself is not touched here.
        db.delete(DBHelper.testPlanTestTable, DBHelper.testPlanTestColPlanID + "=?", new String[]{String.valueOf(planId)});
    }

    /**
     * Today's local midnight, in seconds.
     */
    private static long getTodayStart() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Uses the device's default time zone, so the window follows local days; the milliseconds
        // are divided down to the seconds that DateStart is stored in.
        return cal.getTimeInMillis() / 1000;
    }
}
