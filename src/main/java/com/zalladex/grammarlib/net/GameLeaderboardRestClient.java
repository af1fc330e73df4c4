/*
 * Sends a game result to the server's leaderboard path and asks for the leaderboard of one game.
 * Each URL is built with the base class's url helper and sent through its post or get call.
 * Nothing is returned: the reply reaches whoever listens on the base client.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import com.zalladex.grammarlib.net.msg.GameLeaderboardRequest;

/**
 * REST client of the game and streak leaderboards.
 */
public class GameLeaderboardRestClient extends AbstractRestClientOKHttp {

    public GameLeaderboardRestClient(Context context) {
        super(context);
    }

    /**
     * Reply: the place of the result, as plain text.
     */
    public void postResult(GameLeaderboardRequest request) {
        post(url("leaderboard"), request);
    }

    /**
     * Reply: JSON array of GameLeaderboard, best points first.
     *
     * @param days only results of the last days; 0 for all time
     */
    public void getLeaderboard(int gameId, int days) {
        // A level of 0 means all levels, so this overload sends the same query as the
        // three-argument one with level=0, for example /leaderboard/5?days=7&level=0.
        getLeaderboard(gameId, days, 0);
    }

    /**
     * @param level only results of this level; 0 for all levels
     */
    public void getLeaderboard(int gameId, int days, int level) {
        get(url("leaderboard").addPathSegment(String.valueOf(gameId))
                .addQueryParameter("days", String.valueOf(days))
                .addQueryParameter("level", String.valueOf(level)));
    }
}
