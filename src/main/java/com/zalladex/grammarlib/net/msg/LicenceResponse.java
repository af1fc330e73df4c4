/*
 * Carries the licence token and validity flag read from the decrypted licence reply. Both fields
 * have getters only and no setters.
 */
package com.zalladex.grammarlib.net.msg;

/**
 * Licence reply to a registered purchase (sent encrypted, see AbstractResponse.decrypt).
 */
public class LicenceResponse extends AbstractResponse {

    private String token;
    private boolean licenceValid;

    public String getToken() {
        return token;
    }

    public boolean isLicenceValid() {
        return licenceValid;
    }
}
