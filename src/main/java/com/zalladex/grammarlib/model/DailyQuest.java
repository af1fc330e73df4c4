/*
 * Mutable row object for a daily quest, filled field by field through setters; id and userId can
 * be set but have no getters here.
 */
package com.zalladex.grammarlib.model;

/**
 * One row of the DailyQuest table: a test recommended for a day (midnight timestamp), why it was
 * recommended (TestRecommendation.ReasonType ordinal) and whether it was completed.
 */
public class DailyQuest {

    private int id;
    private int userId;
    /**
     * Holds the day's midnight timestamp, so all quests of the same day share one value.
     */
    private long date;
    private String code;
    /**
     * Stores an ordinal of TestRecommendation.ReasonType, so its meaning shifts if that enum is
     * reordered.
     */
    private int reason;
    private int categoryId;
    /**
     * Tells which kind of group categoryId names, matching QuestionSetGroup.getCategoryIdType: 0
     * for a category, 1 for a test class.
     */
    private int categoryIdType;
    private boolean completed;
    private long completedAt;
    /**
     * The test tied to the quest; it stays 0 until it is set.
     */
    private int testId;

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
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

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public long getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(long completedAt) {
        this.completedAt = completedAt;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }
}
