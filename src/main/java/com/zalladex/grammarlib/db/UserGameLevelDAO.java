/*
 * Saves and reads per-user level progress for each game in the GameLevel table. A row is keyed by
 * game, level and user and holds a completion time and a lives count. upsert checks exist first,
 * then updates or inserts. loadAll and deleteAll are limited to the inherited userId.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.model.UserGameLevel;

import java.util.ArrayList;
import java.util.List;

public class UserGameLevelDAO extends BaseDAO {

    /**
     * Returns levels in ascending LevelID order. gameId and userId are set from the arguments
     * rather than from columns 0 and 2. TimeCompleted is read as an int.
     */
    public List<UserGameLevel> loadAll(int gameId) {

        List<UserGameLevel> levels = new ArrayList<>();
        SQLiteDatabase db = dbhelper.getReadableDatabase();

        // columns of the user game level table
        String[] columns = {
                "GameID",
                "LevelID",
                "UserID",
                "TimeCompleted",
                "Lives"
        };

        // "where" part of query.
        String selection = "GameID=? AND UserID=?";
        // values for "where" clause
        String[] selectionArgs = {
                String.valueOf(gameId),
                String.valueOf(userId)
        };

        Cursor cursor = db.query("GameLevel", columns, selection, selectionArgs, null, null, "LevelID ASC");

        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            UserGameLevel level = new UserGameLevel();
            level.setGameId(gameId);
            level.setLevelId(cursor.getInt(1));
            level.setUserId(userId);
            level.setTimeCompleted(cursor.getInt(3));
            level.setLives(cursor.getInt(4));

            levels.add(level);

            cursor.moveToNext();
        }
        cursor.close();

        return levels;
    }

    /**
     * All five columns go into values before the branch. Putting the same keys again only
     * overwrites them with equal values, so both branches send all five columns. The key and user
     * come from the object rather than the inherited userId.
     */
    public void upsert( UserGameLevel userGameLevel ) {

        ContentValues values = new ContentValues();
        values.put("GameID", userGameLevel.getGameId());
        values.put("LevelID", userGameLevel.getLevelId());
        values.put("UserID", userGameLevel.getUserId());
        values.put("TimeCompleted", userGameLevel.getTimeCompleted());
        values.put("Lives", userGameLevel.getLives());

        boolean exist = exist(userGameLevel);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        if ( exist )
        {
            values.put("TimeCompleted", userGameLevel.getTimeCompleted() );
            values.put("Lives", userGameLevel.getLives() );
            db.update("GameLevel", values,
                    "GameID=? AND LevelID=? AND UserID=?",
                    new String[] {  String.valueOf(userGameLevel.getGameId()), String.valueOf(userGameLevel.getLevelId()), String.valueOf(userGameLevel.getUserId()) } );
        }
        else
        {
            values.put("GameID", userGameLevel.getGameId());
            values.put("LevelID", userGameLevel.getLevelId());
            values.put("UserID", userGameLevel.getUserId());
            values.put("TimeCompleted", userGameLevel.getTimeCompleted());
            values.put("Lives", userGameLevel.getLives());
            db.insert("GameLevel", null, values);
        }
    }

    /**
     * Tests for a row with the same game, level and user. It uses the object's UserID, just as
     * upsert does.
     */
    private boolean exist( UserGameLevel userGameLevel ) {

        SQLiteDatabase db = dbhelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT 1 FROM GameLevel WHERE GameID=? AND LevelID=? AND UserID=?",
                new String[] {String.valueOf(userGameLevel.getGameId()), String.valueOf(userGameLevel.getLevelId()), String.valueOf(userGameLevel.getUserId()) });
        boolean exist = (cursor.getCount() > 0);
        cursor.close();

        return exist;
    }

    /**
     * Removes only this user's levels for the given game.
     */
    public void deleteAll( int gameId ) {

        SQLiteDatabase db = dbhelper.getWritableDatabase();
        db.delete("GameLevel", "GameID=? AND UserID=?", new String[] { String.valueOf(gameId), String.valueOf(userId) } );
    }
}
