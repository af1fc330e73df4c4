/*
 * Writes to and clears the sync log table through the inherited dbhelper. Each insert stamps its
 * row with the current time in milliseconds, and deleteAll empties the whole table.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * The DataSync table: which data (e.g. a finished test, by id and type) was already sent to the
 * server. DataHash is unique, so recording the same data twice keeps the first row.
 */
public class DataSyncDAO extends BaseDAO {

    /**
     * Records data as sent; a row with the same hash is kept as it is.
     */
    public void insert(int dataId, int dataType, String dataHash) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DBHelper.dataSyncColDataHash, dataHash);
        values.put(DBHelper.dataSyncColDataId, dataId);
        values.put(DBHelper.dataSyncColDataType, dataType);
        values.put(DBHelper.dataSyncColDateCreated, System.currentTimeMillis());

        // CONFLICT_IGNORE turns a duplicate hash into a silent no-op, so callers need no check
        // before inserting.
        db.insertWithOnConflict(DBHelper.dataSyncTable, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteAll() {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        // There is no where clause, so every row goes, for all data types.
        db.delete(DBHelper.dataSyncTable, null, null);
    }
}
