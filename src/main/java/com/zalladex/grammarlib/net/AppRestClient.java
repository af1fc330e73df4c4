/*
 * Thin layer over the base client: each method only builds its URL and HTTP verb, and the reply
 * arrives later at the listener set on this client.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import com.zalladex.grammarlib.model.UserTest;
import com.zalladex.grammarlib.net.msg.UserAccountRequest;

import java.util.List;

/**
 * REST calls of the user's account and of Parent Connect.
 */
public class AppRestClient extends AbstractRestClientOKHttp {

    public AppRestClient(Context context) {
        super(context);
    }

    /**
     * Reply: JSON {userGuid, secretKey} of the new account.
     */
    public void createAccount(UserAccountRequest request) {
        post(url("account"), request);
    }

    /**
     * Reply: "&lt;parentName&gt;::&lt;parentChildId&gt;", or an ErrorResponse.
     */
    public void inviteAccept(String hash, int appId) {
        // The hash becomes one escaped path segment and appId a query parameter, so hash abc with
        // appId 7 gives parentconnect/invite/abc?appId=7. The POST has an empty body.
        post(url("parentconnect/invite").addPathSegment(hash).addQueryParameter("appId", String.valueOf(appId)), null);
    }

    /**
     * Reply: 2xx when deleted, 404 when the server has no such link.
     */
    public void deleteChildParentRefAsChild(String parentChildId) {
        delete(url("parentconnect/link").addPathSegment(parentChildId));
    }

    /**
     * Reply: JSON array of ConnectedParent {name, parentChildId}.
     */
    public void getConnectedParents() {
        get(url("parentconnect/links"));
    }

    public void syncTests(List<UserTest> userTests) {
        // Gson serializes the list as a JSON array of the UserTest fields.
        post(url("parentconnect/sync"), userTests);
    }
}
