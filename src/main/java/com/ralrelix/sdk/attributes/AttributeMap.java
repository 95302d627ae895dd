/*
 * Wraps a string-to-string map of attributes.
 */
package com.ralrelix.sdk.attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A place's attributes, key to value.
 */
public class AttributeMap {

    public final HashMap<String, String> map = new HashMap<>();

    public String getValue(String key) {
        return map.get(key);
    }

    /**
     * Returns a new list, so changing it leaves the map as it is; the order of the keys follows
     * the HashMap and is not fixed.
     */
    public List<String> getAllKeys() {
        return new ArrayList<>(map.keySet());
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
