/*
 * Holds one game result for the leaderboard post. All eight fields are set only by the
 * constructor, and there are no getters, so the object only travels as the request body.
 */
package com.zalladex.grammarlib.net.msg;

public class GameLeaderboardRequest {

    private int gameId;
    private String nickname;
    private int points;
    private String country;
    private String comment;
    private String deviceId;
    private int level;
    /** Game time in ms; for the streak leaderboard the best number of days. */
    private int timeMS;

    /**
     * Arguments are stored as given, with no checks, so null strings stay null. The last argument
     * is the game time in ms, or the best day count for the streak leaderboard.
     */
    public GameLeaderboardRequest(int gameId, String nickname, int points, String country, String comment,
                                  String deviceId, int level, int timeMS) {
        this.gameId = gameId;
        this.nickname = nickname;
        this.points = points;
        this.country = country;
        this.comment = comment;
        this.deviceId = deviceId;
        this.level = level;
        this.timeMS = timeMS;
    }
}
