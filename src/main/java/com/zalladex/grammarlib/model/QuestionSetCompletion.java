/*
 * Carries the correct and wrong answer counts for one question set code. It can also hold a
 * category id, a category id type and an upsert timestamp. The class has only constructors,
 * getters and setters, and no logic of its own.
 */
package com.zalladex.grammarlib.model;

import java.io.Serializable;

/**
 * Completion stats of a question set.
 *
 */
public class QuestionSetCompletion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private int correct;
	private int wrong;
	private int categoryId;
	private int categoryIdType;
    private long dateUpsert;
	
	/**
	 * The short form leaves categoryId, categoryIdType and dateUpsert at their default of 0, so
	 * callers reading them get 0 until the setters run.
	 */
	public QuestionSetCompletion(String code, int correct, int wrong) {
		this.code = code;
		this.correct = correct;
		this.wrong = wrong;
	}

	/**
	 * The full form sets all six fields at once; the values are stored as given, with no checks.
	 */
	public QuestionSetCompletion(String code, int correct, int wrong, int categoryId, int categoryIdType, long dateUpsert) {
		this.code = code;
		this.correct = correct;
		this.wrong = wrong;
		this.categoryId = categoryId;
		this.categoryIdType = categoryIdType;
		this.dateUpsert = dateUpsert;
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getCorrect() {
		return correct;
	}

	public void setCorrect(int correct) {
		this.correct = correct;
	}

	public int getWrong() {
		return wrong;
	}

	public void setWrong(int wrong) {
		this.wrong = wrong;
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

	public long getDateUpsert() {
		return dateUpsert;
	}

	public void setDateUpsert(long dateUpsert) {
		this.dateUpsert = dateUpsert;
	}
}
