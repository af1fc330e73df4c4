/*
 * Calls the health-check path and overrides the base class's reply hook. Before the reply goes on
 * to the usual listener, the server's Date header is passed to StreakManager. The override runs
 * for every request this client makes.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import com.zalladex.grammarlib.config.StreakManager;

import java.util.Date;

import okhttp3.Response;

/**
 * REST client of the utility calls.
 */
public class UtilsRestClient extends AbstractRestClientOKHttp {

    public UtilsRestClient(Context context) {
        super(context);
    }

    /**
     * The reply's Date header carries the server time, which goes to the streak's clock check.
     */
    public void healthCheck() {
        get(url("utils/healthcheck"));
    }

    @Override
    protected void onResponseRetrieved(boolean ok, String body, Response response) {
        // OkHttp's getDate gives null when the header is absent or not a valid HTTP date. The null
        // check on the response keeps a missing reply from throwing.
        Date serverTime = (response != null) ? response.headers().getDate("Date") : null;
        if (ok && serverTime != null) {
            StreakManager.getInstance().updateServerSync(serverTime.getTime());
        }
        // The base hook always runs last, whether or not the sync happened, so listeners still get
        // failed replies.
        super.onResponseRetrieved(ok, body, response);
    }
}
