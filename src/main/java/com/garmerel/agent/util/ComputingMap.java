/*
 * HashMap that fills itself lazily: get calls createValue for a missing key and stores what it
 * returns.
 */
package com.garmerel.agent.util;

import java.util.HashMap;

public abstract class ComputingMap extends HashMap {
    @Override
    public Object get(Object key) {
        Object result;
        // A key mapped to null counts as missing and is computed again on every get.
        if ((result = super.get(key)) == null) {
            result = createValue(key);
            super.put(key, result);
        }
        return result;
    }

    protected abstract Object createValue(Object key);
}
