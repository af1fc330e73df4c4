/*
 * Posts the answers of finished tests to the server's aggregate path as one JSON list, and asks
 * for the statistics per question set code. Both calls go through the base class, whose listener
 * gets the reply.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import com.zalladex.grammarlib.net.msg.TestResultAggrRequest;

import java.util.List;

/**
 * REST client of the anonymous answer statistics.
 */
public class TestsRestClient extends AbstractRestClientOKHttp {

    public TestsRestClient(Context context) {
        super(context);
    }

    public void postTestResultAggr(List<TestResultAggrRequest> results) {
        post(url("tests/aggr"), results);
    }

    /**
     * Reply: JSON array of TestResultAggrErrFirstInfoResponse, one per question set code.
     */
    public void getTestResultAggrInfo() {
        get(url("tests/aggr/errfirst"));
    }
}
