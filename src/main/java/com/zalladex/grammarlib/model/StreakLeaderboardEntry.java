/*
 * Read-only leaderboard row holding rank, user name, streak days, points, a badge icon value and a
 * flag that marks the viewing user's own row.
 */
package com.zalladex.grammarlib.model;

public class StreakLeaderboardEntry {
    private int rank;
    private String userName;
    private int streakDays;
    private int points;
    private int badgeIcon;
    private boolean isCurrentUser;

    /**
     * Delegates to the full constructor with isCurrentUser false, so rows built this way never
     * report isCurrentUser() as true.
     */
    public StreakLeaderboardEntry(int rank, String userName, int streakDays, int points, int badgeIcon) {
        this(rank, userName, streakDays, points, badgeIcon, false);
    }

    public StreakLeaderboardEntry(int rank, String userName, int streakDays, int points, int badgeIcon, boolean isCurrentUser) {
        this.rank = rank;
        this.userName = userName;
        this.streakDays = streakDays;
        this.points = points;
        this.badgeIcon = badgeIcon;
        this.isCurrentUser = isCurrentUser;
    }

    /**
     * There are no setters, so an entry's values are fixed once it is constructed.
     */
    public int getRank() { return rank; }
    public String getUserName() { return userName; }
    public int getStreakDays() { return streakDays; }
    public int getPoints() { return points; }
    public int getBadgeIcon() { return badgeIcon; }
    public boolean isCurrentUser() { return isCurrentUser; }
}
