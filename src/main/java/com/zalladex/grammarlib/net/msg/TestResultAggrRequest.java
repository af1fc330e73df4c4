/*
 * Describes one answer as a value fixed in the constructor, with no getters.
 * TestsRestClient.postTestResultAggr sends a list of them in a single request.
 */
package com.zalladex.grammarlib.net.msg;

/**
 * One answer of a finished test, sent anonymously for the answer statistics.
 */
public class TestResultAggrRequest {

    private int appId;
    private int questionId;
    private String lang;
    private String code;
    private int categoryId;
    private int categoryIdType;
    /**
     * True when the answer was right. Each request carries one answer, so a test of seven
     * questions yields seven entries.
     */
    private boolean correct;

    public TestResultAggrRequest(int appId, int questionId, String lang, String code, int categoryId,
                                 int categoryIdType, boolean correct) {
        this.appId = appId;
        this.questionId = questionId;
        this.lang = lang;
        this.code = code;
        this.categoryId = categoryId;
        this.categoryIdType = categoryIdType;
        this.correct = correct;
    }
}
