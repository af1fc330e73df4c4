/*
 * Aggregates a game's stored level results. loadGame reads every level row for the game id through
 * the DAO and sums time, lives, level and total points plus completion time into fields that the
 * getters return. Getters and level lookups reflect only the last loadGame call, so it must run
 * first. gameStartAgain deletes the stored rows without touching any loaded instance.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.db.UserGameLevelDAO;

import java.util.List;

public class UserGame {
    private int gameId;
    private List<UserGameLevel> levels;
    private int totalTimePoints;
    private int totalLivesPoints;
    private int totalLevelPoints;
    private int totalPoints;
    private int totalTimeCompleted;

    public UserGame(int gameId) {
        this.gameId = gameId;
    }

    /**
     * Totals are zeroed and recomputed only when the DAO returns a list; a null result sets levels
     * to null and leaves earlier totals unchanged.
     */
    public void loadGame() {
        levels = new UserGameLevelDAO().loadAll(gameId);

        if (levels != null) {
            totalPoints = 0;
            totalTimePoints = 0;
            totalLivesPoints = 0;
            totalLevelPoints = 0;
            totalTimeCompleted = 0;
        
            for (int i = 0; i < levels.size(); i++) {
                UserGameLevel userGameLevel = levels.get(i);
                totalTimePoints += userGameLevel.getTimePoints();
                totalLivesPoints += userGameLevel.getLivesPoints();
                totalLevelPoints += userGameLevel.getLevelPoints();
                totalPoints += userGameLevel.getTotalPoints();
                totalTimeCompleted += userGameLevel.getTimeCompleted();
            }
        }
    }

    public List<UserGameLevel> getLevels() {
        return levels;
    }

    public int getTimePoints() {
        return totalTimePoints;
    }

    public int getLivesPoints() {
        return totalLivesPoints;
    }

    public int getLevelPoints() {
        return totalLevelPoints;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public int getTotalTime() {
        return totalTimeCompleted;
    }

    public UserGameLevel getUserGameLevel(int levelId) {
        for (int i = 0; i < levels.size(); i++) {
            UserGameLevel userGameLevel = levels.get(i);
            if (userGameLevel.getLevelId() == levelId) {
                return userGameLevel;
            }
        }

        return null;
    }

    /**
     * Counts entries from the start until the first null: [L1, L2, null] gives 2, and a list with
     * no nulls gives its size.
     */
    public  int getNextOpenLevelIndex() {
        int i = 0;
        while (i < levels.size()) {
            UserGameLevel userGameLevel = levels.get(i);
            if (userGameLevel == null) break;
            i++;
        }
        return i;
    }

    public static void gameStartAgain(int gameId) {
        UserGameLevelDAO userGameLevelDAO = new UserGameLevelDAO();
        userGameLevelDAO.deleteAll(gameId);
    }

}
