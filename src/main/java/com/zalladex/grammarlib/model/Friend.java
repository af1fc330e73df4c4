/*
 * Holder for a friend's id, name and profile picture bitmap, filled through setters; the name and
 * the picture have no getters here.
 */
package com.zalladex.grammarlib.model;

import android.graphics.Bitmap;

/**
 * Facebook friend: id, name and profile picture.
 */
public class Friend {

    private String id;
    private String name;
    private Bitmap profilePicture;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfilePicture(Bitmap profilePicture) {
        this.profilePicture = profilePicture;
    }
}
