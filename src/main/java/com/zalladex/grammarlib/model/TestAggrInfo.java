/*
 * Refreshes cached aggregate test-result data from the server about once a week at most.
 * fetchLastAggrInfoFromServer compares the stored fetch timestamp with the current time and, if a
 * fetch is due, sends a request through TestsRestClient. The response listener parses the body as
 * an array of TestResultAggrErrFirstInfoResponse, then stores the raw body and updates the
 * timestamp in PrefManager.
 */
package com.zalladex.grammarlib.model;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.net.TestsRestClient;
import com.zalladex.grammarlib.net.msg.TestResultAggrErrFirstInfoResponse;

public class TestAggrInfo {

    /**
     * 1000*60*60*24*7 = 604,800,000 milliseconds, or seven days; the product fits in int
     * arithmetic, whose maximum is 2,147,483,647.
     */
    private static final long NEXT_FETCH_AFTER = 1000*60*60*24*7;

    public static void fetchLastAggrInfoFromServer(){
        final Context c = AppLib.getContext();
        final PrefManager prefMan = PrefManager.getInstance();
        long lastFetched = prefMan.getLastTestAggrErrFirstInfoTstmp();
        long curr = System.currentTimeMillis();
        // Fetch again when the stored timestamp lies in the future or is older than a week
        if (lastFetched > curr || lastFetched + NEXT_FETCH_AFTER < curr) {
            TestsRestClient client = new TestsRestClient(c);
            client.setOnResponseRetrievedListener((success, body, httpResponse) -> {
                if (success) {
                    try {
                        Gson gson = new Gson();
                        TestResultAggrErrFirstInfoResponse[] data = gson.fromJson(body, TestResultAggrErrFirstInfoResponse[].class);
                        // Gson returns null for empty input; then nothing is stored and the old
                        // timestamp stays, so the next call fetches again.
                        if (data!=null) {
                            prefMan.setLastTestAggrErrFirstInfoData(body);
                            // Written after the data, so the timestamp only advances once a body
                            // has been parsed and saved.
                            prefMan.setLastTestAggrErrFirstInfoTstmp();
                        }
                    } catch (Exception ex) {
                        // Parse failures and unsuccessful responses both report the raw body and
                        // leave the stored data untouched.
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error while reading response for TestResultAggrErrFirstInfoResponse, response"+body));
                    }
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error while reading response for TestResultAggrErrFirstInfoResponse, response"+body));
                }
            });
            client.getTestResultAggrInfo();
        }
    }
}
