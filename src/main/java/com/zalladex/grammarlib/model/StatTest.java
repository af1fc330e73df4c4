/*
 * Mutable statistics holder for one row of the stats screens. The builder sets its counts, its
 * dates and its links to a set or group, and appends the counted tests to the user test list.
 */
package com.zalladex.grammarlib.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Statistics of one item of the stats screens: a single test, a question set or a category
 * (question set group). Question and error counts are answers given; the unique question count
 * is the number of different questions answered.
 */
public class StatTest {

    private String code;
    private QuestionSet questionSet;
    private QuestionSetGroup questionSetGroup;
    /**
     * Together with categoryIdType, names the group the same way DailyQuest does: type 0 for a
     * category and type 1 for a test class.
     */
    private int categoryId;
    private int categoryIdType;
    /**
     * count is a number of tests, while questionCount and errors count answers; answering one
     * question in three tests adds 3 to questionCount but 1 to uniqueQuestionCount.
     */
    private int count;
    private int questionCount;
    private int errors;
    private int uniqueQuestionCount;
    /**
     * Both dates are millisecond timestamps and stay 0 when never set.
     */
    private long dateStarted;
    private long dateLastTest;
    /**
     * Starts empty and is returned directly, so the builder appends to it in place.
     */
    private List<UserTest> userTests = new ArrayList<>();

    /** Question set code; null for a test or a category. */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** The question set, or null for a test, a category or an unknown code. */
    public QuestionSet getQuestionSet() {
        return questionSet;
    }

    public void setQuestionSet(QuestionSet questionSet) {
        this.questionSet = questionSet;
    }

    /** The category (or class) of the tests, null when unknown. */
    public QuestionSetGroup getQuestionSetGroup() {
        return questionSetGroup;
    }

    public void setQuestionSetGroup(QuestionSetGroup questionSetGroup) {
        this.questionSetGroup = questionSetGroup;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryIdType() {
        return categoryIdType;
    }

    public void setCategoryIdType(int categoryIdType) {
        this.categoryIdType = categoryIdType;
    }

    /** Number of tests. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Dividing errors by questionCount gives the error rate: 2 errors in 8 answers is 25%.
     */
    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getErrors() {
        return errors;
    }

    public void setErrors(int errors) {
        this.errors = errors;
    }

    public int getUniqueQuestionCount() {
        return uniqueQuestionCount;
    }

    public void setUniqueQuestionCount(int uniqueQuestionCount) {
        this.uniqueQuestionCount = uniqueQuestionCount;
    }

    /** Start of the first test, in milliseconds. */
    public long getDateStarted() {
        return dateStarted;
    }

    public void setDateStarted(long dateStarted) {
        this.dateStarted = dateStarted;
    }

    /** Start of the last test. */
    public Date getDateLastTest() {
        // Builds a new Date on every call, so callers may change it freely; an unset value gives
        // the epoch.
        return new Date(dateLastTest);
    }

    public void setDateLastTest(long dateLastTest) {
        this.dateLastTest = dateLastTest;
    }

    /** The tests counted, oldest first. */
    public List<UserTest> getUserTests() {
        return userTests;
    }
}
