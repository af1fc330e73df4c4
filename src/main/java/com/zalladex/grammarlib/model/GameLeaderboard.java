/*
 * Read-only leaderboard entry holding a nickname, points, level and a time in milliseconds; only
 * getters expose the fields, and nothing in the class assigns them.
 */
package com.zalladex.grammarlib.model;

/**
 * Leaderboard row as the server returns it.
 */
public class GameLeaderboard {

    private String nickname;
    private int points;
    private int level;
    private long timeMS;

    public String getNickname() {
        return nickname;
    }

    public int getPoints() {
        return points;
    }

    public int getLevel() {
        return level;
    }

    public long getTimeMS() {
        return timeMS;
    }
}
