/*
 * Keeps the one local user in the preferences. loadOrCreate reads it or makes it on first use, and
 * persist writes it back, so a setter alone changes only the object in memory until persist runs.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.config.PrefManager;

/**
 * The app's single local user. There is no user table: the user is kept as JSON in the
 * preferences (PrefManager "user") and created there on first start. The id scopes the rows of
 * the database; the GUID and secret key come from the server account, once one is created.
 */
public class User {

    /** Id given to the local user created on first start. */
    public static final int DEFAULT_USER_ID = 1;

    /**
     * No setter here: within this class only loadOrCreate assigns it, and a user read from the
     * preferences keeps its stored id.
     */
    private int id;
    private String nick;
    private String userGuid;
    private String secretKey;

    /**
     * Returns the stored user, creating and storing a new one with DEFAULT_USER_ID when the
     * preferences hold none yet.
     */
    public static User loadOrCreate() {
        User user = PrefManager.getInstance().getUser();
        if (user == null) {
            user = new User();
            user.id = DEFAULT_USER_ID;
            // Stored at once so the next loadOrCreate finds this user instead of creating another
            // one; nick, GUID and key stay null.
            user.persist();
        }
        return user;
    }

    /**
     * Writes this user into the preferences.
     */
    public void persist() {
        PrefManager.getInstance().setUser(this);
    }

    public int getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    /**
     * Like the other setters, this is kept only in memory until persist is called.
     */
    public void setNick(String nick) {
        this.nick = nick;
    }

    /** GUID of the server account; null while no account was created. */
    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    /** Key of the server account, used to decrypt the server's licence replies. */
    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
