/*
 * Lazy singleton. sync4ParentConnect checks for a server account and a connected parent, loads the
 * tests to send and posts them with AppRestClient. Only after a successful reply does it record
 * each test in DataSync, and it does so on the main thread, where the base client delivers
 * replies.
 */
package com.zalladex.grammarlib.net;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.db.DataSyncDAO;
import com.zalladex.grammarlib.db.UserTestDAO;
import com.zalladex.grammarlib.model.ConnectedParent;
import com.zalladex.grammarlib.model.UserTest;

import java.util.List;

import okhttp3.Response;

/**
 * Pushes local data to the server for Parent Connect: the finished tests not sent yet, which the
 * connected parents then see. Each test the server took is recorded in DataSync.
 */
public class DataSyncManager {

    /** DataSync DataType of a finished test. */
    public static final int DATA_TYPE_TEST = 1;

    private static DataSyncManager instance;

    private DataSyncManager() {
    }

    /**
     * synchronized so that two threads cannot each create an instance.
     */
    public static synchronized DataSyncManager getInstance() {
        if (instance == null) {
            instance = new DataSyncManager();
        }
        return instance;
    }

    /**
     * Does nothing without a server account or a connected parent.
     */
    public void sync4ParentConnect() {
        List<ConnectedParent> parents = PrefManager.getInstance().getConnectedParents();
        if (AppLib.getUser_2().getUserGuid() == null || parents == null || parents.isEmpty()) {
            return;
        }
        // Final so the listener records exactly the tests that were sent, even if more are
        // finished before the reply arrives.
        final List<UserTest> userTests = new UserTestDAO().loadForDataSync(DATA_TYPE_TEST);
        if (userTests.isEmpty()) {
            return;
        }
        // A new client per sync, so its listener belongs to this call only.
        AppRestClient client = new AppRestClient(AppLib.getContext());
        client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean ok, String body, Response response) {
                // On failure nothing is written, so these tests stay without a DataSync record.
                if (ok) {
                    DataSyncDAO dataSyncDAO = new DataSyncDAO();
                    for (UserTest userTest : userTests) {
                        // The third value joins the data type and the test id, so test 42 gives
                        // "1_42".
                        dataSyncDAO.insert(userTest.getTestId(), DATA_TYPE_TEST, DATA_TYPE_TEST + "_" + userTest.getTestId());
                    }
                }
            }
        });
        client.syncTests(userTests);
    }
}
