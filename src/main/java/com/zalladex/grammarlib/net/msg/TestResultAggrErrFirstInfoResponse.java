/*
 * Maps only the question set code of one statistics entry, which lets a caller match the entry to
 * its question set.
 */
package com.zalladex.grammarlib.net.msg;

/**
 * Answer statistics of one question set code from all users (the reply also carries answerCount
 * and errorCount; prefs keep the reply as it came).
 */
public class TestResultAggrErrFirstInfoResponse extends AbstractResponse {

    private String code;

    public String getCode() {
        return code;
    }
}
