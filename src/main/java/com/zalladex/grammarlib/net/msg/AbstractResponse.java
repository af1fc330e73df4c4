/*
 * Base type for server reply messages. It carries an error code and message that callers set and
 * read, maps a numeric error code to a string resource ID for display, and turns Base64 ciphertext
 * into UTF-8 text. The one-argument decrypt takes its key from AppLib.getUser_2(), so that object
 * must already hold a secret key before the call. The two-argument form works with any key.
 */
package com.zalladex.grammarlib.net.msg;

import android.util.Base64;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.lib.CryptoHelper;

import java.io.UnsupportedEncodingException;

public abstract class AbstractResponse {

    /**
     * Only codes 1 to 8 and 10 get their own message in handleErrorResponse; 9, 11, 100 and 101
     * fall through to the general error text.
     */
    public static final int ERR_CODE_INVALID_STATUS = 1;
    public static final int ERR_CODE_KEY_EXPIRED = 2;
    public static final int ERR_CODE_KEY_NOT_FOUND = 3;
    public static final int ERR_CODE_DEVICE_NOT_RECOGNIZED = 4;
    public static final int ERR_CODE_SEATS_OVERUSE = 5;
    public static final int ERR_HASH_NOT_FOUND_OR_EXPIRED = 6;
    public static final int ERR_AUTH_INVALID = 7;
    public static final int ERR_DUPLICATE_KEY = 8;
    public static final int ERR_DATA_NOT_UPDATED_OLD = 9;
    public static final int ERR_CLIENT_TIME_NOT_SYNCHRONISED_WITH_SERVER = 10;
    public static final int ERR_CLIENT_MISSING_HEADER = 11;

    public static final int ERR_PURCHASE_STATUS_INVALID = 100;
    public static final int ERR_PURCHASE_NOT_STORED = 101;

    String errorMessage;
    int errorCode;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns an Android string resource ID rather than text, so the caller must resolve it
     * through a Context. Any unlisted code goes to msg_general_error, including 0, which is the
     * value errorCode holds if it was never set.
     */
    public static int handleErrorResponse(int errorCode) {

        switch (errorCode) {
            case AbstractResponse.ERR_CODE_INVALID_STATUS: return R.string.key_status_invalid;
            case AbstractResponse.ERR_CODE_KEY_EXPIRED: return R.string.key_status_expired;
            case AbstractResponse.ERR_CODE_KEY_NOT_FOUND: return R.string.key_not_dound;
            case AbstractResponse.ERR_CODE_DEVICE_NOT_RECOGNIZED: return R.string.key_device_identification_error;
            case AbstractResponse.ERR_CODE_SEATS_OVERUSE: return R.string.key_seats_overuse;
            case AbstractResponse.ERR_HASH_NOT_FOUND_OR_EXPIRED: return R.string.msg_hash_not_found_or_expired;
            case AbstractResponse.ERR_AUTH_INVALID: return R.string.msg_auth_failed;
            case AbstractResponse.ERR_DUPLICATE_KEY: return R.string.msg_duplicate_key;
            case AbstractResponse.ERR_CLIENT_TIME_NOT_SYNCHRONISED_WITH_SERVER: return R.string.msg_time_not_synchronised_with_server;
            default: return R.string.msg_general_error;
        }
    }

    public static String decrypt(String cryptedInBase64) {

        return decrypt(cryptedInBase64, AppLib.getUser_2().getSecretKey());
    }

    public static String decrypt(String cryptedInBase64, String key) {

        // A null key or null input gives null instead of an exception, so callers must check the
        // result.
        if (key == null || cryptedInBase64 == null)
            return null;

        // Flag 0 is Base64.DEFAULT, and malformed Base64 makes Base64.decode throw
        // IllegalArgumentException instead of returning null.
        byte[] decodedValue = Base64.decode(cryptedInBase64, 0);
        // The same fixed string goes into every call, so only the key differs from one decryption
        // to the next.
        byte[] decrypted= CryptoHelper.decrRi(decodedValue, key, "1963254892172453");
        try {
            return new String(decrypted, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
