/*
 * A subclass builds a URL with url, adds segments or query parameters, and calls get, post or
 * delete. send adds the account header and queues the call. The OkHttp callback then passes the
 * result through deliver to the main thread, where onResponseRetrieved gives it to the listener.
 * Because the call is queued, the listener that is set when the reply arrives is the one called.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base of the app's REST clients. Requests are sent asynchronously (OkHttp enqueue); the reply is
 * handed to the listener on the main thread: ok is true for a 2xx status, body is the reply text
 * (null when the server could not be reached, and then response is null as well).
 */
public abstract class AbstractRestClientOKHttp {

    /**
     * Base URL of the app's server. Null means the string resource server_url; a test or the start
     * harness sets it to point the app at a local server.
     */
    public static String serverUrl;

    /** Header naming the user's server account (its guid), sent once the account exists. */
    public static final String HEADER_USER_GUID = "X-User-Guid";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client is shared by every instance and subclass, so OkHttp can reuse its connection pool
     * and threads.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    protected Context context;
    protected OnResponseRetrievedListener listener;
    /**
     * OkHttp runs its callbacks on its own threads, and deliver uses this main-looper handler to
     * return to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnResponseRetrievedListener {
        void onResponse(boolean ok, String body, Response response);
    }

    public AbstractRestClientOKHttp(Context context) {
        this.context = context;
    }

    public void setOnResponseRetrievedListener(OnResponseRetrievedListener listener) {
        this.listener = listener;
    }

    protected HttpUrl.Builder url(String path) {
        // addPathSegments splits the path on slashes, so "parentconnect/links" adds two segments
        // after the base. HttpUrl.get throws IllegalArgumentException when the base is not a valid
        // http or https URL.
        String base = (serverUrl != null) ? serverUrl : context.getString(R.string.server_url);
        return HttpUrl.get(base).newBuilder().addPathSegments(path);
    }

    protected void get(HttpUrl.Builder url) {
        send(new Request.Builder().url(url.build()).get());
    }

    /**
     * @param body sent as JSON; null sends an empty body
     */
    protected void post(HttpUrl.Builder url, Object body) {
        // The empty body has no media type; any other body is serialized by Gson and sent as UTF-8
        // JSON.
        RequestBody requestBody = (body == null) ? RequestBody.create(new byte[0])
                : RequestBody.create(new Gson().toJson(body), JSON);
        send(new Request.Builder().url(url.build()).post(requestBody));
    }

    protected void delete(HttpUrl.Builder url) {
        send(new Request.Builder().url(url.build()).delete());
    }

    private void send(Request.Builder request) {
        // Read on every send, so a GUID stored after this client was made is still sent.
        String userGuid = AppLib.getUser_2().getUserGuid();
        if (userGuid != null) {
            request.header(HEADER_USER_GUID, userGuid);
        }
        httpClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure: no status and no body reach the listener.
                deliver(false, null, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                // isSuccessful is true for codes 200 to 299.
                boolean ok = response.isSuccessful();
                // try-with-resources closes the body. The Response passed on afterwards still
                // gives its status and headers, but its body cannot be read again.
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody.string();
                } catch (IOException e) {
                    // A reply that fails while being read counts as failed even with a 2xx status;
                    // body stays null, but the response is still passed on.
                    ok = false;
                }
                deliver(ok, body, response);
            }
        });
    }

    private void deliver(final boolean ok, final String body, final Response response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, so listeners may update views.
                onResponseRetrieved(ok, body, response);
            }
        });
    }

    /**
     * Called on the main thread with the reply; hands it to the listener set at that time.
     */
    protected void onResponseRetrieved(boolean ok, String body, Response response) {
        // Looked up when the reply is delivered, so a listener cleared before then means the reply
        // is dropped without notice.
        if (listener != null) {
            listener.onResponse(ok, body, response);
        }
    }
}
