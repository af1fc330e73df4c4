/*
 * Common base of server-info managers: it holds the context and the listener, and each subclass
 * does its fetch in synchronize.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

/**
 * Base of the managers that fetch the user's information from the server and report it to an
 * OnServerInfoReceivedListener.
 */
public abstract class AbstractServerInfoManager {

    protected Context context;
    /**
     * Null until setOnServerInfoReceivedListener is called, so subclasses must check it before
     * use.
     */
    protected OnServerInfoReceivedListener listener;

    public interface OnServerInfoReceivedListener {
        void onReceived();

        void onError();
    }

    public AbstractServerInfoManager(Context context) {
        this.context = context;
    }

    public void setOnServerInfoReceivedListener(OnServerInfoReceivedListener listener) {
        this.listener = listener;
    }

    public abstract void synchronize();
}
