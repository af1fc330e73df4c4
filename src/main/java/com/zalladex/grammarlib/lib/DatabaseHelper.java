/*
 * Lets schema upgrades run step by step: executeDBSchemaUpdate runs one statement and swallows its
 * SQLException, and existsColumnInTable lets an upgrade test for a column before adding it.
 */
package com.zalladex.grammarlib.lib;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * SQLite schema helpers used by the database upgrade.
 */
public class DatabaseHelper {

    private static final String TAG = "DatabaseHelper";

    /**
     * Executes a schema statement (e.g. ALTER TABLE ... ADD COLUMN). A failing statement, such as a
     * column that already exists, is logged and does not stop the rest of the upgrade.
     */
    public static void executeDBSchemaUpdate(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            // Only SQLException is caught, so other runtime errors still reach the caller.
            Log.w(TAG, "Schema update failed: " + sql, e);
        }
    }

    /**
     * Returns whether table has a column named column. An empty query of the table gives its column
     * names without reading any row.
     */
    public static boolean existsColumnInTable(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            // getColumnIndex gives -1 for a name the cursor does not have.
            return cursor.getColumnIndex(column) != -1;
        } catch (SQLException e) {
            Log.w(TAG, "Cannot read columns of " + table, e);
            // A missing table also gives false, the same answer as a missing column.
            return false;
        } finally {
            // cursor stays null when rawQuery throws, so it is only closed once it was opened.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
