package com.ti.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside library's com.ti.util.IntHashMap (a map with int keys), with the
 * members the token map generator uses.
 */
public class IntHashMap {
    private static final int DEFAULT_CAPACITY = 16;

    private final Map<Integer, Object> map;
    private final int capacity;

    public IntHashMap() {
        this(DEFAULT_CAPACITY);
    }

    public IntHashMap(int capacity) {
        this.capacity = capacity;
        this.map = new HashMap<Integer, Object>(capacity);
    }

    public Object get(int key) {
        return map.get(key);
    }

    public Object put(int key, Object value) {
        return map.put(key, value);
    }

    /** Returns the keys, in ascending order. */
    public int[] keys() {
        return map.keySet().stream().mapToInt(Integer::intValue).sorted().toArray();
    }

    /** Returns a capacity that holds all entries, for creating a copy of this map. */
    public int capacity() {
        return Math.max(capacity, map.size() * 2);
    }
}
