/*
 * Groups values by key in a HashMap of lists, creating a key's list on its first put.
 */
package com.zalladex.grammarlib.lib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * A map holding several values per key, in the order they were put.
 */
public class MultiMap<K, V> {

    private final HashMap<K, Collection<V>> map = new HashMap<K, Collection<V>>();

    public MultiMap() {
    }

    /**
     * Adds value to the values of key; earlier values of the key are kept.
     */
    public void put(K key, V value) {
        Collection<V> values = map.get(key);
        if (values == null) {
            // Duplicates are kept: putting (a, 1) twice gives [1, 1].
            values = new ArrayList<V>();
            map.put(key, values);
        }
        values.add(value);
    }

    /**
     * Returns the values of key, or null when nothing was put under it.
     */
    public Collection<V> get(K key) {
        // Returns the stored list itself, so adding to it changes the map.
        return map.get(key);
    }
}
