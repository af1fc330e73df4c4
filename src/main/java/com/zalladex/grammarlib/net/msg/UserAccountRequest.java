/*
 * Holds the five fields of a new account. The constructor stores them as given and there are no
 * getters, so the object serves only as a request body.
 */
package com.zalladex.grammarlib.net.msg;

/**
 * Account creation request; the app sets only the nick.
 */
public class UserAccountRequest {

    private String nick;
    private String email;
    private String password;
    private String facebookId;
    private String facebookToken;

    public UserAccountRequest(String nick, String email, String password, String facebookId, String facebookToken) {
        this.nick = nick;
        this.email = email;
        this.password = password;
        this.facebookId = facebookId;
        this.facebookToken = facebookToken;
    }
}
