/*
 * Base for the data-access classes: each instance captures the current user id and the shared
 * SQLite helper when it is constructed, and the static method calls deleteAll on four history DAOs
 * in turn.
 */
package com.zalladex.grammarlib.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.zalladex.grammarlib.AppLib;

public class BaseDAO {

    //cache
    protected int userId = AppLib.getUser().getId();
    protected SQLiteOpenHelper dbhelper = AppLib.getDBInstance();


    public static void deleteHistoryAll () {
        UserTestQuestionDAO uTestQDAO = new UserTestQuestionDAO();
        uTestQDAO.deleteAll();

        UserTestDAO uTestDAO = new UserTestDAO();
        uTestDAO.deleteAll();

        QuestionSetCompletionDAO qsCDAO = new QuestionSetCompletionDAO();
        qsCDAO.deleteAll();

        DataSyncDAO dsDao = new DataSyncDAO();
        dsDao.deleteAll();
    }

}
