/*
 * Read-only description of one other app for the apps screen, exposed only through getters.
 */
package com.zalladex.grammarlib.model;

/**
 * Neighbour app offered on the apps screen (apps.json): store links, icon drawable name and the
 * languages it is available in ("en, de").
 */
public class MyApp {

    private String appId;
    private String name;
    private String description;
    /**
     * A single comma-separated string rather than a list, so readers split it themselves.
     */
    private String languages;
    /**
     * A drawable resource name that must be resolved to a resource id before it can be shown.
     */
    private String icon;
    private String link;
    private String linkHuw;
    private String linkiOS;

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguages() {
        return languages;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }

    public String getLinkHuw() {
        return linkHuw;
    }

    public String getLinkiOS() {
        return linkiOS;
    }
}
