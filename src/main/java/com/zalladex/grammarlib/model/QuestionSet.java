/*
 * Serializable question set with mutable fields. The descriptor form carries the code, name,
 * counts and flags with items left null, and loading the set's own file fills items with its
 * questions.
 */
package com.zalladex.grammarlib.model;

import java.io.Serializable;
import java.util.List;

/**
 * A question set (topic). In descriptor.json it is listed without its questions; the set's own
 * file (code.json) holds the questions in items.
 */
public class QuestionSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String name;
    private String description;
    private String category; // category name, set by ContentLoader from the owning category
    private int categoryId;
    private String paidCode;
    /**
     * Comes from the descriptor rather than items.size(); QuestionSetGroup.getQuestionCount adds
     * these counts up while items is still null.
     */
    private int questionCount;
    /**
     * Read-only flags with no setter, so they stay false unless they are filled when the content
     * is read.
     */
    private boolean hasLearn;
    private boolean allowCalculator;

    /**
     * Null in the descriptor form; TestFactory treats a null list as a set that did not load and
     * throws.
     */
    private List<Question> items;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getPaidCode() {
        return paidCode;
    }

    public void setPaidCode(String paidCode) {
        this.paidCode = paidCode;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public boolean hasLearn() {
        return hasLearn;
    }

    public boolean allowCalculator() {
        return allowCalculator;
    }

    public List<Question> getItems() {
        return items;
    }

    /**
     * Stores the list as given, so later changes to it show through getItems.
     */
    public void setItems(List<Question> items) {
        this.items = items;
    }
}
