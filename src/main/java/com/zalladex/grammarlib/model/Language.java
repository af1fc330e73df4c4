/*
 * Immutable pair of a language code and its display name, both set in the constructor.
 */
package com.zalladex.grammarlib.model;

/**
 * Selectable language: code (e.g. "en") and its display name.
 */
public class Language {

    private String id;
    private String name;

    public Language(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
