/*
 * Serializable group of question sets shared by categories and test classes; getQuestionCount adds
 * up the sets' descriptor counts.
 */
package com.zalladex.grammarlib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Common base of QuestionSetCategory (category id type 0) and TestClass (category id type 1):
 * a named group of question sets.
 */
public class QuestionSetGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String description;
    /**
     * Protected so that subclasses can fill it directly; null until it is set.
     */
    protected ArrayList<QuestionSet> items;

    // not read from content, the subclass sets it in its constructor
    private int categoryIdType;

    /**
     * Leaves every field at its default until setters or a subclass fill it.
     */
    public QuestionSetGroup() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public ArrayList<QuestionSet> getItems() {
        return items;
    }

    public void setItems(ArrayList<QuestionSet> items) {
        this.items = items;
    }

    /**
     * 0 for a category and 1 for a test class; DailyQuest and StatTest carry the same value.
     */
    public int getCategoryIdType() {
        return categoryIdType;
    }

    public void setCategoryIdType(int categoryIdType) {
        this.categoryIdType = categoryIdType;
    }

    /** Sum of the question counts of the group's sets; 0 while the sets are not loaded (test class). */
    public int getQuestionCount() {
        // Uses each set's stored questionCount instead of loading items: sets of 10 and 15
        // questions give 25, and a null list gives 0.
        int count = 0;
        if (items != null) {
            for (QuestionSet qs : items) {
                count += qs.getQuestionCount();
            }
        }
        return count;
    }
}
