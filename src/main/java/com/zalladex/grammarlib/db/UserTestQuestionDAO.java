/*
 * Stores and reads the per-question answers of a taken test in the TestQuestion table, linked to
 * Test rows by TestID. insert writes one answered question, loadAll returns one test's questions
 * in TestQuestionID order, and getQuestionsIsCorrect reduces the user's history to the latest
 * result per question, keyed by question set. Booleans are kept as 0/1 integers and read back as
 * true only when equal to 1.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.lib.MultiMap;
import com.zalladex.grammarlib.model.UserTestQuestion;

import java.util.ArrayList;
import java.util.List;

public class UserTestQuestionDAO extends BaseDAO {
    public UserTestQuestionDAO() {
    }

    /**
     * Columns are read by index, so their order here must match the getString/getInt calls below.
     */
    public List<UserTestQuestion> loadAll(int testId)
    {
        List<UserTestQuestion> userTestQuestionList = new ArrayList<UserTestQuestion>();

        SQLiteDatabase db = dbhelper.getReadableDatabase();

        String[] columns = new String[] { "Question", "Correct", "Answer", "Duration", "IsCorrect", "CorrectAnswer"
                                    , "QuestionId", "QuestionSetCode", "Explanation", "QuestionIntro"
                                    , "NumLocEnabled", "AttachmentId" };
        Cursor cursor = db.query("TestQuestion", columns, "TestID=?", new String[]{String.valueOf(testId)},
                null, null, "TestQuestionID ASC", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserTestQuestion userTestQuestion = new UserTestQuestion();
            userTestQuestion.setQuestion(cursor.getString(0));
            userTestQuestion.setCorrect(cursor.getString(1));
            userTestQuestion.setAnswer(cursor.getString(2));
            userTestQuestion.setDuration(cursor.getLong(3));
            userTestQuestion.setIsCorrect(cursor.getInt(4) == 1);
            userTestQuestion.setCorrectAnswer(cursor.getString(5));
            userTestQuestion.setQuestionId(cursor.getInt(6));
            userTestQuestion.setQuestionSetCode(cursor.getString(7));
            userTestQuestion.setExplanation(cursor.getString(8));
            userTestQuestion.setQuestionIntro(cursor.getString(9));
            userTestQuestion.setNumLocalizationEnabled(cursor.getInt(10) == 1);
            userTestQuestion.setAttachmentId(cursor.getInt(11));

            userTestQuestionList.add(userTestQuestion);
            cursor.moveToNext();
        }

        cursor.close();

        return userTestQuestionList;
    }

    /**
     * The question's TestID must hold the id of its saved Test row, as UserTestDAO.upsert assigns
     * it, or loadAll will not find it. Returns false when insert reports -1.
     */
    public boolean insert(UserTestQuestion userTestQuestion)
    {
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("TestID", userTestQuestion.getTestId());
        values.put("Question", userTestQuestion.getQuestion());
        values.put("Correct", userTestQuestion.getCorrect());
        values.put("Answer", userTestQuestion.getAnswer());
        values.put("Duration", userTestQuestion.getDuration());
        values.put("IsCorrect", userTestQuestion.isCorrect() ? 1 : 0);
        values.put("CorrectAnswer", userTestQuestion.getCorrectAnswer());
        values.put("QuestionId", userTestQuestion.getQuestionId());
        values.put("QuestionSetCode", userTestQuestion.getQuestionSetCode());
        values.put("Explanation", userTestQuestion.getExplanation());
        values.put("QuestionIntro", userTestQuestion.getQuestionIntro());
        // The boolean is bound as 1 or 0, matching the == 1 check in loadAll.
        values.put("NumLocEnabled", userTestQuestion.isNumLocalizationEnabled());
        values.put("AttachmentId", userTestQuestion.getAttachmentId());

        return db.insert("TestQuestion", null, values) > 0;
    }

    public void deleteAll()
    {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        db.delete("TestQuestion", null, null);
    }

    /**
     * For each question the user answered in finished tests (Duration > 0 and CategoryID > 0),
     * keeps only the result from the most recent test containing it.
     */
    public MultiMap<String, Boolean> getQuestionsIsCorrect() {
        MultiMap<String, Boolean> questionSetToIsCorrect = new MultiMap<String, Boolean>();

        // The LEFT OUTER JOIN looks for a later attempt at the same QuestionId by the same user,
        // and keeping rows where B.QuestionId IS NULL leaves only the latest attempts. Example:
        // question 7 wrong in a test started at 100 and right in one started at 200 keeps only the
        // 200 row, giving true. MAX(IsCorrect) counts a question as correct if any latest row was,
        // e.g. when two tests share a DateStarted.
        String sql = "SELECT T.QuestionSetCode , MAX(T.IsCorrect) FROM TestQuestion T INNER JOIN Test U ON T.TestID = U.TestID" +
                " LEFT OUTER JOIN (SELECT QuestionId, DateStarted, U2.UserID AS UserID FROM TestQuestion T2 INNER JOIN Test U2 ON T2.TestID = U2.TestID AND U2.Duration>0 AND U2.CategoryID>0) B ON T.QuestionId = B.QuestionId AND U.DateStarted < B.DateStarted AND B.UserID = U.UserID" +
                " WHERE U.UserID=? AND B.QuestionId IS NULL AND U.Duration>0 AND U.CategoryID>0" +
                " GROUP BY T.QuestionId";

        SQLiteDatabase db = dbhelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            String questionCode = cursor.getString(0);
            boolean isCorrect = cursor.getInt(1) > 0;
            // put runs once per question, so questions of the same set share a key.
            questionSetToIsCorrect.put(questionCode, isCorrect);

            cursor.moveToNext();
        }

        cursor.close();

        return questionSetToIsCorrect;
    }
}
