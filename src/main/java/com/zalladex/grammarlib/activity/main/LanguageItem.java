package com.zalladex.grammarlib.activity.main;

/**
 * One row of the language picker; id and selected stay mutable so the selection can be changed in
 * place while icon and name are fixed.
 */
public class LanguageItem {
    public String id;
    public final int iconRes; // Resource ID for the flag icon
    public final String name; // Language name
    public boolean selected; // Whether the language is selected by the user

    public LanguageItem(String id, int iconRes, String name, boolean selected) {
        this.id = id;
        this.iconRes = iconRes;
        this.name = name;
        this.selected = selected;
    }
}
