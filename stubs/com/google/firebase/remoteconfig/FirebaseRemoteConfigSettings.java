/*
 * Replacement for Firebase Remote Config, written for this project: the library is not served
 * here. It holds the in-app defaults; with no Remote Config server, fetch completes with nothing
 * new, so the getters return the defaults. Only the members the app calls.
 */
package com.google.firebase.remoteconfig;

/** Fetch settings; the app uses the builder's defaults. */
public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
