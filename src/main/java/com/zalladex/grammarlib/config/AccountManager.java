/*
 * Sends the account request through a fresh AppRestClient. Only when the call succeeds does it
 * read the JSON reply into the user from AppLib.getUser_2() and persist that user. The outcome and
 * the raw body then go to the listener set beforehand. A reply that cannot be stored turns a
 * successful call into success false.
 */
package com.zalladex.grammarlib.config;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.model.User;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.AppRestClient;
import com.zalladex.grammarlib.net.msg.UserAccountRequest;

import okhttp3.Response;

/**
 * Creates the user's account on the server and keeps its guid and secret key on the user.
 */
public class AccountManager {

    private Context context;
    private OnResponseRetrievedListener listener;

    public interface OnResponseRetrievedListener {
        void onResponse(boolean success, String response);
    }

    public AccountManager(Context context) {
        this.context = context;
    }

    public void setOnResponseRetrievedListener(OnResponseRetrievedListener listener) {
        this.listener = listener;
    }

    /**
     * @param extra not used (callers pass null)
     */
    public void createAccount(UserAccountRequest request, Object extra) {
        // A new client for each call, so each request carries its own callback.
        AppRestClient client = new AppRestClient(context);
        client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean ok, String body, Response response) {
                // Because of the short-circuit, storeAccount runs only for an ok reply; the body
                // is passed on in every case, failures included.
                boolean success = ok && storeAccount(body);
                if (listener != null) {
                    listener.onResponse(success, body);
                }
            }
        });
        client.createAccount(request);
    }

    /**
     * Reply: {userGuid, secretKey}.
     */
    private boolean storeAccount(String body) {
        try {
            // A body that is not a JSON object, or that lacks either key (get gives null, so
            // getAsString throws), ends in the catch and gives false; persist runs only after both
            // values are set.
            JsonObject account = JsonParser.parseString(body).getAsJsonObject();
            User user = AppLib.getUser_2();
            user.setUserGuid(account.get("userGuid").getAsString());
            user.setSecretKey(account.get("secretKey").getAsString());
            user.persist();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
