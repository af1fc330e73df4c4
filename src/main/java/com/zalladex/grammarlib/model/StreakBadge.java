/*
 * Describes one streak badge: its id, its name, the number of days required, whether it has been
 * achieved, and two int icon values. All values are set once in the constructor. The class has no
 * setters, so they are only read afterwards.
 */
package com.zalladex.grammarlib.model;

/**
 * Badge which is achieved by keeping a streak for the required number of days.
 *
 */
public class StreakBadge {

    private int id;
    private String name;

    private int daysRequired;

    private boolean achieved;

    /**
     * Both icon fields are plain ints that this class stores and returns without resolving.
     */
    private int badgeIcon;

    private int dinosaurIcon;

    public StreakBadge(int id, String name, int daysRequired, boolean achieved, int badgeIcon, int dinosaurIcon) {
        this.id = id;
        this.name = name;
        this.daysRequired = daysRequired;
        this.achieved = achieved;
        this.badgeIcon = badgeIcon;
        this.dinosaurIcon = dinosaurIcon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDaysRequired() {
        return daysRequired;
    }

    public boolean isAchieved() {
        return achieved;
    }

    public int getBadgeIcon() {
        return badgeIcon;
    }

    public int getDinosaurIcon() {
        return dinosaurIcon;
    }
}
