/*
 * Immutable pair of a question set code and its wrong-answer count, set once by the constructor
 * and only read afterwards.
 */
package com.zalladex.grammarlib.model;

/**
 * A question set code with the number of wrong answers the user gave in it.
 */
public class WrongAnswerQuestionSet {

    private String code;
    private int count;

    public WrongAnswerQuestionSet(String code, int count) {
        this.code = code;
        this.count = count;
    }

    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }
}
