/*
 * Runs AppLib.init once when the process starts, before any activity or receiver of the app runs.
 */
package com.zalladex.grammarlib;

import android.app.Application;

/**
 * The application class named in the manifest; it starts AppLib.
 */
public class AppLibApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppLib.init(this);
    }
}
