/*
 * Immutable pair of a parent's display name and the id that links that parent to the child; the
 * constructor is the only place that sets the fields.
 */
package com.zalladex.grammarlib.model;

/**
 * Parent account connected through Parent Connect (stored in preferences as JSON).
 */
public class ConnectedParent {

    private String parentName;
    private String parentChildId;

    public ConnectedParent(String parentName, String parentChildId) {
        this.parentName = parentName;
        this.parentChildId = parentChildId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getParentChildId() {
        return parentChildId;
    }
}
