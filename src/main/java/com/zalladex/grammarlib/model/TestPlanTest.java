/*
 * Plain holder for one planned test row, built by TestPlan.create or read back by the TestPlanTest
 * DAO, with its day kept in seconds like the plan's dates.
 */
package com.zalladex.grammarlib.model;

/**
 * One planned test of a study plan (a row of TestPlanTest): one question set on one day. The test
 * id is set when a test taken for it is finished; 0 means not taken yet.
 */
public class TestPlanTest {

    /**
     * Row id; TestPlan.create never sets it itself.
     */
    private int id;
    private int planId;
    /**
     * TestPlan.loadInfoFromTests counts every planned test with a value above 0 as completed.
     */
    private int testId;
    private String code;
    private String testName;
    /** Start of the planned day, in seconds. */
    private long dateStart;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    /** Question set code. */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** Question set name, used as the name of the test. */
    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public long getDateStart() {
        return dateStart;
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    /**
     * Converts the stored seconds to milliseconds.
     */
    public long getDateStartMilis() {
        return dateStart * 1000;
    }
}
