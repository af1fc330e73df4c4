/*
 * Forwards log lines and caught exceptions to Firebase Crashlytics through one lazily created
 * instance.
 */
package com.zalladex.grammarlib.config;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Logs messages and non-fatal exceptions to Firebase Crashlytics, where they come with the next
 * crash report.
 */
public class LogManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LogManager instance = null;

    public static LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    public void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public void logException(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
