/*
 * Read-only description of one recommended test. The constructor sets every value shown to the
 * user, and only the reason type and the link to a study plan test are changed later, through
 * their setters.
 */
package com.zalladex.grammarlib.model;

/**
 * A test recommended to the user: a single question set with its name, category, the reason text
 * and why it was picked.
 */
public class TestRecommendation {

    /**
     * Stored by ordinal in the DailyQuest table, so new values go at the end.
     */
    public enum ReasonType {
        CORRECTION, EXTENSION, STUDY_PLAN
    }

    private String testName;
    private String category;
    private int categoryId;
    private int categoryIdType;
    private String code;
    private int questionCount;
    private String description;
    private String reason;
    private boolean completed;
    private boolean paid;
    /**
     * Null until setReasonType is called, so readers must expect null on recommendations built
     * without it.
     */
    private ReasonType reasonType;
    /**
     * Stays 0 unless setTestPlanTestId is called, which is the "none" case of its getter.
     */
    private int testPlanTestId;

    /**
     * Arguments are stored in field order. reasonType and testPlanTestId keep their defaults, null
     * and 0.
     */
    public TestRecommendation(String testName, String category, int categoryId, int categoryIdType, String code,
                              int questionCount, String description, String reason, boolean completed, boolean paid) {
        this.testName = testName;
        this.category = category;
        this.categoryId = categoryId;
        this.categoryIdType = categoryIdType;
        this.code = code;
        this.questionCount = questionCount;
        this.description = description;
        this.reason = reason;
        this.completed = completed;
        this.paid = paid;
    }

    public String getTestName() {
        return testName;
    }

    public String getCategory() {
        return category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getCategoryIdType() {
        return categoryIdType;
    }

    public String getCode() {
        return code;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public String getDescription() {
        return description;
    }

    public String getReason() {
        return reason;
    }

    /** True when the question set is sold separately (it has a paid code). */
    public boolean isPaid() {
        return paid;
    }

    public ReasonType getReasonType() {
        return reasonType;
    }

    public void setReasonType(ReasonType reasonType) {
        this.reasonType = reasonType;
    }

    /** Id of the study plan test behind this recommendation, 0 if none. */
    public int getTestPlanTestId() {
        return testPlanTestId;
    }

    public void setTestPlanTestId(int testPlanTestId) {
        this.testPlanTestId = testPlanTestId;
    }
}
