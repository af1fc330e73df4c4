/*
 * Creates one shared instance on first use and turns each user property into a single log line.
 * For example, name level and value 3 log "User property level = 3".
 */
package com.zalladex.grammarlib.config.firebase;

import com.zalladex.grammarlib.config.LogManager;

/**
 * Singleton for analytics user properties. Firebase Analytics is not part of this build, so a
 * user property is written to the app log instead.
 */
public class FirebaseAnalyticsManager {

    private static FirebaseAnalyticsManager instance = null;

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized FirebaseAnalyticsManager getInstance() {
        if (instance == null)
            instance = new FirebaseAnalyticsManager();
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private FirebaseAnalyticsManager() {
    }

    public void setUserProperty(String name, String value) {
        LogManager.getInstance().log("User property " + name + " = " + value);
    }
}
