/*
 * Keeps each user's count of correct and wrong answers per question set in the
 * QuestionSetCompletion table. Every query and write is limited to the inherited userId and goes
 * through the inherited dbhelper. One read builds a lookup map for a completion bar. The other
 * read returns recent, well-answered rows, newest first, for test recommendations. upsert first
 * calls exist, then either updates the stored row or inserts a new one.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.model.QuestionSetCompletion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionSetCompletionDAO extends BaseDAO {

    /**
     * Maps each question set code to its counts, with no particular order. Rows with a null code
     * are excluded, so no key is null. If two rows share a code, the later row read replaces the
     * earlier one.
     */
    public HashMap<String, QuestionSetCompletion> loadAll4CompletionBar() {

        HashMap<String, QuestionSetCompletion> completed = new HashMap<>();
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        Cursor cursor = db.query("QuestionSetCompletion", new String[]{"QuestionSetCode", "CorrectCnt", "WrongCnt"}, "UserID=? AND QuestionSetCode IS NOT NULL", new String[]{String.valueOf(userId)}, null, null, null);

        QuestionSetCompletion item;
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty map is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            item = new QuestionSetCompletion(cursor.getString(0), cursor.getInt(1), cursor.getInt(2));
            completed.put(cursor.getString(0), item);
            cursor.moveToNext();
        }
        cursor.close();

        return completed;

    }

    /**
     * Keeps rows upserted after timeStampForDaysAgo that have a positive CategoryID and at least
     * substitutedQuestionsNeeded answers in total. For example, with 10 needed, 6 correct plus 4
     * wrong qualifies and 5 plus 4 does not. The CAST makes the bound string an integer, because
     * the sum has no column affinity that would convert it for the comparison.
     */
    public List<QuestionSetCompletion> loadAll4TestRecommendation(long timeStampForDaysAgo, int substitutedQuestionsNeeded) {

        List<QuestionSetCompletion> completed = new ArrayList<>();
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        Cursor cursor = db.query("QuestionSetCompletion",
                new String[]{"QuestionSetCode", "CorrectCnt", "WrongCnt", "CategoryID", "CategoryIDType", "DateUpsert"},
                "UserID=? AND DateUpsert>? AND (CorrectCnt + WrongCnt)>=CAST(? AS INTEGER) AND CategoryID>0 AND QuestionSetCode IS NOT NULL",
                new String[]{String.valueOf(userId), String.valueOf(timeStampForDaysAgo), String.valueOf(substitutedQuestionsNeeded)}, null, null
                , "DateUpsert DESC");

        QuestionSetCompletion item;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            item = new QuestionSetCompletion
                    (
                            cursor.getString(0),
                            cursor.getInt(1),
                            cursor.getInt(2),
                            cursor.getInt(3),
                            cursor.getInt(4),
                            cursor.getLong(5)
                    );
            completed.add(item);
            cursor.moveToNext();
        }
        cursor.close();

        return completed;

    }

    /**
     * The update branch rewrites only the counts and DateUpsert. CategoryID and CategoryIDType are
     * written only when the row is first inserted. The existence check and the write are separate
     * statements with no transaction around them.
     */
    public void upsert(QuestionSetCompletion questionSetCompletion) {

        boolean exist = exist(questionSetCompletion);
        ContentValues values;
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        if (exist) {
            values = new ContentValues();
            values.put("CorrectCnt", questionSetCompletion.getCorrect());
            values.put("WrongCnt", questionSetCompletion.getWrong());
            values.put("DateUpsert", questionSetCompletion.getDateUpsert());
            db.update("QuestionSetCompletion", values, "QuestionSetCode=? AND UserID=?",
                    new String[]{String.valueOf(questionSetCompletion.getCode()), String.valueOf(userId)});
        } else {
            values = new ContentValues();
            values.put("QuestionSetCode", questionSetCompletion.getCode());
            values.put("UserID", userId);
            values.put("CorrectCnt", questionSetCompletion.getCorrect());
            values.put("WrongCnt", questionSetCompletion.getWrong());
            values.put("CategoryID", questionSetCompletion.getCategoryId());
            values.put("CategoryIDType", questionSetCompletion.getCategoryIdType());
            values.put("DateUpsert", questionSetCompletion.getDateUpsert());
            db.insert("QuestionSetCompletion", null, values);
        }
    }

    /**
     * Finds a row by question set code and the current user. The SELECT 1 only tests whether such
     * a row exists.
     */
    private boolean exist(QuestionSetCompletion questionSetCompletion) {
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT 1 FROM QuestionSetCompletion WHERE QuestionSetCode=? AND UserID=?", new String[]{String.valueOf(questionSetCompletion.getCode()), String.valueOf(userId)});
        boolean exist = (cursor.getCount() > 0);
        cursor.close();
        return exist;
    }

    /**
     * Removes only the current user's rows and leaves other users' rows in place.
     */
    public void deleteAll() {

        SQLiteDatabase db = dbhelper.getWritableDatabase();

        db.delete("QuestionSetCompletion", "UserID=?", new String[]{String.valueOf(userId)});

    }

}
