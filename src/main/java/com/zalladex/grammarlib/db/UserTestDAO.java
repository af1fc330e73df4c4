/*
 * Reads and writes rows of the Test table, one per taken test, through the dbhelper and userId
 * this class inherits from BaseDAO. loadAll returns either the tests of one plan or the current
 * user's finished tests, and upsert saves a UserTest, giving a new row's generated id back to the
 * object. Two more queries summarise data: wrong answers per question set for the user, and
 * finished tests not yet logged in DataSync for a sync type. Each read maps cursor columns by
 * position into model objects and closes the cursor before returning.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.model.UserTest;
import com.zalladex.grammarlib.model.WrongAnswerQuestionSet;

import java.util.ArrayList;
import java.util.List;

public class UserTestDAO extends BaseDAO {
    public UserTestDAO() {
    }

    /**
     * Returns tests newest first. A positive testPlanId selects that plan's tests with no user or
     * Duration filter, while zero or a negative id selects the inherited userId's tests with
     * Duration > 0. No rows give an empty list, since moveToFirst on an empty cursor leaves
     * isAfterLast true.
     */
    public List<UserTest> loadAll(int testPlanId)
    {
        List<UserTest> userTestList = new ArrayList<UserTest>();

        SQLiteDatabase db = dbhelper.getReadableDatabase();

        // The loop below reads columns by index 0 to 7, so this order and the select list in the
        // else branch must stay the same.
        String[] columns = new String[] { "TestID", "Name", "DateStarted", "Duration", "ErrorCount", "QuestionCount",
                "CategoryID", "CategoryIDType" };

        Cursor cursor = null;
        if (testPlanId > 0) {
            cursor = db.query("Test", columns, "TestID IN (SELECT TestID FROM TestPlanTest WHERE PlanID =?)", new String[]{String.valueOf(testPlanId)},
                    null, null, "DateStarted DESC", null);
        }
        else {
            // The LEFT OUTER JOIN keeps tests that belong to no plan (their PlanTestID is NULL)
            // and returns one row per matching TestPlanTest row, so a test linked to two plan rows
            // is listed twice.
            String sql = "SELECT T.TestID, T.Name, T.DateStarted, T.Duration, T.ErrorCount, T.QuestionCount, T.CategoryID, T.CategoryIDType, P.PlanTestID FROM Test T LEFT OUTER JOIN TestPlanTest P ON T.TestID = P.TestID WHERE UserID=? AND Duration > 0 ORDER BY DateStarted DESC";
            cursor = db.rawQuery(sql,  new String[]{String.valueOf(userId)});
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserTest userTest = new UserTest();
            userTest.setTestId(cursor.getInt(0));
            userTest.setTestName(cursor.getString(1));
            userTest.setDateStarted(cursor.getLong(2));
            userTest.setDuration(cursor.getLong(3));
            userTest.setErrorCount(cursor.getInt(4));
            userTest.setQuestionCount(cursor.getInt(5));
            userTest.setCategoryId(cursor.getInt(6));
            userTest.setCategoryIdType(cursor.getInt(7));
            // only the user query selects PlanTestID
            if (cursor.getColumnCount() > 8) {
                userTest.setPlanTestId(cursor.getInt(8));
            }

            userTestList.add(userTest);
            cursor.moveToNext();
        }

        cursor.close();

        return userTestList;
    }

    /**
     * Updates the row when the test already has a positive TestID, otherwise inserts it and copies
     * the new row id into the UserTest, so a second call with the same object updates instead of
     * inserting again. UserID comes from the model here, not from the inherited userId used by the
     * loaders.
     */
    public void upsert(UserTest userTest)
    {
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("UserID", userTest.getUserId());
        values.put("Name", userTest.getTestName());
        values.put("DateStarted", userTest.getDateStarted());
        values.put("Duration", userTest.getDuration());
        values.put("ErrorCount", userTest.getErrorCount());
        values.put("QuestionCount", userTest.getQuestionCount());
        values.put("CategoryID", userTest.getCategoryId());
        values.put("CategoryIDType", userTest.getCategoryIdType());

        if (userTest.getTestId() > 0) {
            db.update("Test", values, "TestID=?", new String[] { String.valueOf(userTest.getTestId()) });
        }
        else {
            long id = db.insert("Test", null, values);
            // insert returns -1 on failure, so the test id stays non-positive and a later upsert
            // inserts again.
            if (id > 0) {
                userTest.setTestId((int)id);
            }
        }
    }

    public void deleteAll()
    {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        // A null where clause removes every Test row; TestQuestion rows are cleared separately by
        // UserTestQuestionDAO.deleteAll.
        db.delete("Test", null, null);
    }

    /**
     * Counts incorrect answers per QuestionSetCode across all of the user's tests, most-missed set
     * first: three wrong answers in set A and one in set B give [(A, 3), (B, 1)]. Unlike loadAll,
     * tests with zero Duration count too.
     */
    public List<WrongAnswerQuestionSet> loadWrongAnswerQuestionSet()
    {
        SQLiteDatabase db = dbhelper.getReadableDatabase();

        List<WrongAnswerQuestionSet> list = new ArrayList<WrongAnswerQuestionSet>();

        String sql = "SELECT QuestionSetCode, COUNT(*) 'Count' FROM Test T  INNER JOIN TestQuestion Q ON T.TestID = Q.TestID WHERE T.UserID=? AND Q.IsCorrect=0 GROUP BY QuestionSetCode ORDER BY Count DESC";

        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userId) });
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            WrongAnswerQuestionSet item = new WrongAnswerQuestionSet(cursor.getString(0), cursor.getInt(1));
            list.add(item);

            cursor.moveToNext();
        }

        cursor.close();

        return list;
    }

    /**
     * Returns finished tests whose TestID has no DataSync row of the given type; it filters by no
     * user, sets no PlanTestID, and leaves row order to SQLite.
     */
    public List<UserTest> loadForDataSync(int dataSyncType) {

        List<UserTest> userTestList = new ArrayList<UserTest>();

        SQLiteDatabase db = dbhelper.getReadableDatabase();

        String sql = "SELECT TestID, Name, DateStarted, Duration, ErrorCount, QuestionCount, CategoryID, CategoryIDType FROM Test WHERE TestID NOT IN (SELECT DataId FROM DataSync WHERE DataType=?) AND Duration > 0";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(dataSyncType)});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserTest userTest = new UserTest();
            userTest.setTestId(cursor.getInt(0));
            userTest.setTestName(cursor.getString(1));
            userTest.setDateStarted(cursor.getLong(2));
            userTest.setDuration(cursor.getLong(3));
            userTest.setErrorCount(cursor.getInt(4));
            userTest.setQuestionCount(cursor.getInt(5));
            userTest.setCategoryId(cursor.getInt(6));
            userTest.setCategoryIdType(cursor.getInt(7));

            userTestList.add(userTest);
            cursor.moveToNext();
        }

        cursor.close();

        return userTestList;
    }
}
