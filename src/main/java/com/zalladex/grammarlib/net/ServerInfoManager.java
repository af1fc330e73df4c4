/*
 * Runs one connected-parents request through AppRestClient and handles its reply in a listener. A
 * parsed array replaces the stored parent list in PrefManager and sets the flag from whether that
 * list is empty. A failed request or an unreadable body leaves both stored values unchanged and
 * reports onError to the listener of the base class.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import com.google.gson.Gson;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.model.ConnectedParent;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Response;

/**
 * Fetches the parents connected to the user's account on the server (they may have been linked or
 * unlinked on the parent's side) and stores them, with the parent-connected flag, in preferences.
 */
public class ServerInfoManager extends AbstractServerInfoManager {

    public ServerInfoManager(Context context) {
        super(context);
    }

    @Override
    public void synchronize() {
        AppRestClient client = new AppRestClient(context);
        client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean ok, String body, Response response) {
                ConnectedParent[] parents = null;
                if (ok) {
                    try {
                        // A body that does not parse as an array of ConnectedParent throws. That
                        // case is treated like a failed request, so a bad reply never overwrites
                        // the stored list.
                        parents = new Gson().fromJson(body, ConnectedParent[].class);
                    } catch (Exception e) {
                        parents = null;
                    }
                }
                if (parents == null) {
                    // The listener is optional. Without one, a failure is silent and only the
                    // unchanged preferences show it.
                    if (listener != null) listener.onError();
                    return;
                }
                PrefManager prefManager = PrefManager.getInstance();
                // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList before
                // storing.
                prefManager.setConnectedParents(new ArrayList<>(Arrays.asList(parents)));
                // An empty array is a valid reply and is not an error. For example, two parents
                // store the list and set true, while zero parents store an empty list and set
                // false.
                prefManager.setPCChildProfileEnabled(parents.length > 0);
                if (listener != null) listener.onReceived();
            }
        });
        client.getConnectedParents();
    }
}
