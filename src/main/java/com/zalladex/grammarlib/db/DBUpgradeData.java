/*
 * Runs data migrations that DBHelper's schema upgrade only schedules: onUpgrade passes version
 * numbers to setDataUpgrade, which stores them in PrefManager, and executeDataUpgrade later opens
 * the database, reads the stored numbers and runs each matching step. The only step handled is 11,
 * which rebuilds QuestionSetCompletion from past test answers. Because it extends BaseDAO,
 * creating an instance needs the current user and database helper to be available.
 */
package com.zalladex.grammarlib.db;

import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.config.PrefManager;

import java.util.ArrayList;

public class DBUpgradeData extends BaseDAO {

    public static void setDataUpgrade(ArrayList<Integer> vUpgrades){
        PrefManager pm = PrefManager.getInstance();
        pm.setDataUpgrade(vUpgrades);
    }

    public void executeDataUpgrade(){
        // The open must come before reading preferences: a pending onUpgrade is what stores the
        // version list, so reading first could miss steps scheduled by this very open.
        DBHelper helper = DBHelper.getInstance();
        //opening the database runs pending schema upgrades
        helper.getReadableDatabase();

        PrefManager pm = PrefManager.getInstance();
        // Null means nothing is pending; numbers without a case in the switch are passed over.
        int[] dataUpgrades = pm.getDataUpgrade();

        if (dataUpgrades != null) {
            for (int i = 0; i < dataUpgrades.length; i++){
                switch (dataUpgrades[i]){
                    case 11:
                        v11PopulateQuestionSetCompletionTable();
                        break;
                }
                // Clearing the stored list inside the loop does not cut it short, because the loop
                // walks the array already read; after a normal return the preference holds null,
                // so each step runs once.
                pm.setDataUpgrade(null);
            }
        }
    }

    /**
     * Deletes every row of QuestionSetCompletion, for all users, before refilling it, so a rerun
     * rebuilds the counts rather than adding to them.
     */
    private void v11PopulateQuestionSetCompletionTable(){
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM " + DBHelper.questionSetCompletionTable);
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        // Builds one row per question set and user from the latest attempt at each question. Only
        // tests with Duration > 0 and CategoryId > 0 and questions with a set code count. The LEFT
        // JOIN to B finds a later-started test by the same user with the same QuestionId; keeping
        // rows where B is NULL leaves the newest attempt, and MAX(IsCorrect) merges repeats within
        // it. Example: question 7 wrong at start 100 and right at 200, question 8 wrong at 200,
        // both in set S, gives CorrectCnt 1, WrongCnt 1.
        sb.append("INSERT INTO " + DBHelper.questionSetCompletionTable + " " +
                "(" + DBHelper.questionSetCompletionColCode + ", " +
                DBHelper.questionSetCompletionColUserID + ", " +
                DBHelper.questionSetCompletionColCorrect + ", " +
                DBHelper.questionSetCompletionColWrong + ", " +
                DBHelper.questionSetCompletionColCategoryID + ", " +
                DBHelper.questionSetCompletionColCategoryIDType + ", " +
                DBHelper.questionSetCompletionColDateUpsert + ") " +
                "SELECT " + DBHelper.testQuestionColQuestionSetCode + ", " +
                DBHelper.userTestColUserID + ", " +
                "SUM(" + DBHelper.testQuestionColIsCorrect + "), " +
                "SUM(CASE WHEN " + DBHelper.testQuestionColIsCorrect + "  = 0 THEN 1 ELSE 0 END), " +
                DBHelper.userTestColCategoryID + ", " +
                DBHelper.userTestColCategoryIDType + ", " +
                DBHelper.userTestColDateStarted + " " +
                "FROM " +
                "(" +
                "SELECT " + DBHelper.testQuestionColQuestionSetCode + ", " +
                DBHelper.userTestColUserID + ", " +
                "MAX(" + DBHelper.testQuestionColIsCorrect + ") " + DBHelper.testQuestionColIsCorrect + ", " +
                DBHelper.userTestColCategoryID + ", " +
                DBHelper.userTestColCategoryIDType + ", " +
                "U." + DBHelper.userTestColDateStarted + " " +
                "FROM " + DBHelper.testQuestionTable + " T " +
                "INNER JOIN " + DBHelper.userTestTable + " U " +
                "ON T." + DBHelper.testQuestionColTestId + " = U." + DBHelper.userTestColTestID + " " +
                "LEFT OUTER JOIN " +
                "(" +
                "SELECT " + DBHelper.testQuestionColQuestionId + ", " +
                DBHelper.userTestColDateStarted + ", " +
                "U2." + DBHelper.userTestColUserID + " BUserID " +
                "FROM " + DBHelper.testQuestionTable + " T2 " +
                "INNER JOIN " + DBHelper.userTestTable + " U2 " +
                "ON T2." + DBHelper.testQuestionColTestId + " = U2." + DBHelper.userTestColTestID + " " +
                "WHERE U2." + DBHelper.userTestColDuration + " > 0 AND U2.CategoryId > 0" +
                ") B " +
                "ON T." + DBHelper.testQuestionColQuestionId + " = B." + DBHelper.testQuestionColQuestionId + " AND " +
                "U." + DBHelper.userTestColDateStarted + " < B." + DBHelper.userTestColDateStarted + " AND " +
                "U." + DBHelper.userTestColUserID + " = B.BUserID " +
                "WHERE B." + DBHelper.testQuestionColQuestionId + " IS NULL AND U." + DBHelper.userTestColDuration + " > 0 AND U.CategoryId > 0 AND " + DBHelper.testQuestionColQuestionSetCode + " IS NOT NULL " +
                "GROUP BY T." + DBHelper.testQuestionColQuestionId + ", U." + DBHelper.userTestColUserID +
                ") " +
                "GROUP BY " + DBHelper.testQuestionColQuestionSetCode + ", " + DBHelper.userTestColUserID);
        // In the outer GROUP BY, CategoryID, CategoryIDType and the DateStarted copied into
        // DateUpsert are bare columns, so SQLite takes them from one row of each set-and-user
        // group.
        db.execSQL(sb.toString());
    }

}
