/*
 * Immutable pair of the Amazon user id and marketplace; both fields are final and set once in the
 * constructor.
 */
package com.zalladex.grammarlib.inapp.amazon;

/**
 * The current Amazon user: user id and marketplace, as the user-data response gives them.
 */
public class UserIapData {

    private final String amazonUserId;
    private final String amazonMarketplace;

    public UserIapData(String amazonUserId, String amazonMarketplace) {
        this.amazonUserId = amazonUserId;
        this.amazonMarketplace = amazonMarketplace;
    }

    public String getAmazonUserId() {
        return amazonUserId;
    }
}
