/*
 * Renders a response held as a map: getLines gives one "key: value" line per entry in the map's
 * iteration order, and toString joins those lines with newlines. Subclasses only supply toMap.
 */
package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MapTelegramBase extends TelegramBase {

    @Override
    public abstract Map toMap();

    @Override
    public final java.lang.String toString() {
        return StringUtils2.joinCollection(getLines(), '\n');
    }

    @Override
    public java.util.List getLines() {
        // The capacity of 5 is only a starting size; the list grows to the map's size.
        final List<java.lang.String> result = new ArrayList<java.lang.String>(5);
        // The raw map is read as String keys and values.
        for (Map.Entry<java.lang.String, java.lang.String> entry : (Set<Map.Entry<java.lang.String, java.lang.String>>) toMap().entrySet()) {
            result.add(entry.getKey() + ": " + entry.getValue());
        }
        return result;
    }
}
