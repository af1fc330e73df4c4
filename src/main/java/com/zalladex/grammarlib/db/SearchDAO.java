/*
 * Runs full-text searches against the SearchFullText table through the DBSearchHelper singleton.
 * It holds one lazily opened readable connection and reuses it for every call.
 */
package com.zalladex.grammarlib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchDAO {

    private SQLiteDatabase db;
    protected SQLiteOpenHelper dbhelper = DBSearchHelper.getInstance();

    /**
     * The trailing asterisk makes the term a prefix match, so "verb" also finds "verbs". The
     * returned cursor stays open, and the caller must close it.
     */
    public Cursor search(String param) {

        setDatabaseConnection();

        param = param+"*";
        String[] selArgs = {param};
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT rowid as _id, CategoryId, Category, CategoryDescr, QuestionSetCode, QuestionSet, QuestionSetDescr, HasLearn, IsPaid ");
        sb.append("FROM SearchFullText ");
        sb.append("WHERE FlText MATCH ?");
        Cursor cursor = db.rawQuery(sb.toString(), selArgs);

        return cursor;
    }

    /**
     * Reports false if sqlite_master has no SearchFullText table, if the query returns null, or if
     * the query throws.
     */
    private boolean tableExists() {

        setDatabaseConnection();

        boolean exist = false;
        try {
            Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' AND name = 'SearchFullText'", null);

            if (cursor == null)
                return false;

            if (cursor.getCount() > 0) {
                exist = true;
            }
            cursor.close();
        } catch (Exception e) {
        }

        return exist;
    }

    /**
     * Opens a new connection only when none is held or the held one has been closed.
     */
    private void setDatabaseConnection() {

        if (db != null && db.isOpen())
            return;

        db = dbhelper.getReadableDatabase();
    }

    /**
     * Passes the shared open connection to the helper's init method.
     */
    public void recreateTable(Context context) {

        setDatabaseConnection();
        DBSearchHelper.getInstance().init(db);
    }

}
