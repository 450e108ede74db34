/*
 * Maps each string key to a list of strings, keeps insertion order, and prints a single entry
 * compactly.
 */
package com.garmerel.agent.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Multi-valued map for string entries. */
public class StringListMap extends LinkedHashMap<String, List<String>> {

    /** Basic constructor. */
    public StringListMap() {

        super();

    }

    /** Special-purpose constructor with initial capacity hint. */
    private StringListMap(final int initialCapacity) {

        super(initialCapacity);

    }

    @SuppressWarnings({ "HardCodedStringLiteral"})
    @Override
    public String toString() {
        // Several entries use the map's default format. One entry prints "key : v" or "key : [a,
        // b]", and an empty map gives "". A null list as the only value throws
        // NullPointerException.
        if (size() > 1) {
            return super.toString();
        } else if (size() == 1) {
            Map.Entry mapEntry = entrySet().iterator().next();
            String key = (String) mapEntry.getKey();
            List<String> value = (List<String>) mapEntry.getValue();
            if (value.size() == 1) {
                return key + " : " + value.get(0);
            } else {
                return key + " : " + value.toString();
            }
        } else {
            return "";
        }
    }
}
