/*
 * Serializable level descriptor holding an id, a display name and the question set codes its test
 * is built from, exposed only through getters.
 */
package com.zalladex.grammarlib.model;

import java.io.Serializable;
import java.util.List;

/**
 * One level of a game: its questions are taken from the question sets named by codes.
 */
public class GameLevel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private List<String> codes;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getCodes() {
        return codes;
    }
}
