/*
 * Holds one level's result for a user and game, saved through the DAO's upsert. Its points are
 * derived on each call from lives and completion time rather than stored.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.db.UserGameLevelDAO;

import java.io.Serializable;

public class UserGameLevel  implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int TIME_BONUS_SEC_COEF = 2;
    public static final int LIVES_BONUS_POINTS_COEF = 20;
    public static final int TIME_BONUS_BASE = 100;
    public static final int LEVEL_COMPLETED_BONUS_POINTS = 100;
    private int lives;
    private int levelId;
    private int timeCompleted;
    private int userId;
    private int gameId;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getTimeCompleted() {
        return timeCompleted;
    }

    public void setTimeCompleted(int timeCompleted) {
        this.timeCompleted = timeCompleted;
    }

    public int getLives() {
        return lives;
    }

    public void setLives(int lives) {
        this.lives = lives;
    }

    public void persist() {
        new UserGameLevelDAO().upsert(this);
    }

    /**
     * For example, a timeCompleted of 42500 and 3 lives give 116 time points, 100 level points and
     * 60 lives points, 276 in all.
     */
    public int getTotalPoints() {
        return getTimePoints() + getLevelPoints() + getLivesPoints();
    }

    /**
     * timeCompleted is divided by 1000 with integer truncation, so 42500 becomes 42 and yields 2 ×
     * (100 − 42) = 116. From 101000 upward the result is negative.
     */
    public int getTimePoints() {
        return TIME_BONUS_SEC_COEF * (TIME_BONUS_BASE - (getTimeCompleted() / 1000));
    }

    public int getLivesPoints() {
        return getLives() * LIVES_BONUS_POINTS_COEF;
    }

    public int getLevelPoints() {
        return LEVEL_COMPLETED_BONUS_POINTS;
    }
}
