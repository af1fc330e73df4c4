/*
 * Root object of apps.json, which returns its app list unchanged.
 */
package com.zalladex.grammarlib.model;

import java.util.List;

/**
 * Content of apps.json: the list of neighbour apps.
 */
public class MyAppXSell {

    private List<MyApp> apps;

    public List<MyApp> getApps() {
        return apps;
    }
}
