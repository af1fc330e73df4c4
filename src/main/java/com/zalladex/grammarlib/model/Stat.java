/*
 * Plain container for statistics results, holding three lists of StatTest and two answer totals.
 */
package com.zalladex.grammarlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistics over the finished tests, as built by StatManager: one item per test (oldest first),
 * per question set and per category, and the totals of the answers counted.
 */
public class Stat {

    /**
     * All three lists start empty and are returned directly, so builders add to them in place and
     * readers never see null.
     */
    private List<StatTest> tests = new ArrayList<>();
    private List<StatTest> testStats = new ArrayList<>();
    private List<StatTest> categoryStats = new ArrayList<>();
    /**
     * Counts answers, not distinct questions; totalQuestionErrors counts the wrong ones among
     * those answers.
     */
    private int totalQuestionCount;
    private int totalQuestionErrors;

    /** One item per test, oldest first. */
    public List<StatTest> getTests() {
        return tests;
    }

    /** One item per question set. */
    public List<StatTest> getTestStats() {
        return testStats;
    }

    /** One item per category (question set group). */
    public List<StatTest> getCategoryStats() {
        return categoryStats;
    }

    public int getTotalQuestionCount() {
        return totalQuestionCount;
    }

    public void setTotalQuestionCount(int totalQuestionCount) {
        this.totalQuestionCount = totalQuestionCount;
    }

    public int getTotalQuestionErrors() {
        return totalQuestionErrors;
    }

    public void setTotalQuestionErrors(int totalQuestionErrors) {
        this.totalQuestionErrors = totalQuestionErrors;
    }
}
