/*
 * Record of one taken test, filled through its setters and saved with persist. DataSyncManager
 * loads these records and AppRestClient.syncTests sends them as JSON, so the fields are also the
 * sync payload.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.db.UserTestDAO;

import java.io.Serializable;

/**
 * A taken test, one row of the Test table. Held by Test, so it travels with it in Bundles.
 */
public class UserTest implements Serializable {

    /**
     * Fixed so that serialized copies, for example in a Bundle, read back while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts at 0. DataSyncManager uses it to build the key of each DataSync record.
     */
    private int testId;
    private int userId;
    private String testName;
    /**
     * In milliseconds, because getCurrentDurationMS subtracts it from System.currentTimeMillis();
     * the plan classes use seconds instead.
     */
    private long dateStarted;
    private long duration;
    private int questionCount;
    private int errorCount;
    private int correctCount;
    private int categoryId;
    private int categoryIdType;
    private int planTestId;

    /**
     * Inserts the row on the first call (which sets the test id) and updates it afterwards.
     */
    public void persist() {
        new UserTestDAO().upsert(this);
    }

    /**
     * Time elapsed since the test started, for the running timer.
     */
    public long getCurrentDurationMS() {
        // Grows with each call. The stored duration is separate and is set only through
        // setDuration.
        return System.currentTimeMillis() - dateStarted;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public long getDateStarted() {
        return dateStarted;
    }

    public void setDateStarted(long dateStarted) {
        this.dateStarted = dateStarted;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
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

    public void setPlanTestId(int planTestId) {
        this.planTestId = planTestId;
    }
}
