/*
 * Presents a response as one key and value pair. The name, the single text line, the one-entry map
 * and toString all come from getKey and getValue, so a key K with value V yields the line "K: V".
 */
package com.garmerel.agent.util;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class KeyValueTelegram extends TelegramBase {

    @Override
    public final List getLines() {
        return Collections.singletonList(describe());
    }

    @Override
    public final Map toMap() {
        return Collections.singletonMap(getKey(), getValue());
    }

    protected abstract java.lang.String getKey();

    @Override
    public final java.lang.String getName() {
        return getKey();
    }

    protected abstract java.lang.String getValue();

    /**
     * Both getLines and toString go through this method, so overriding it changes both outputs.
     */
    protected java.lang.String describe() {
        return getKey() + ": " + getValue();
    }

    @Override
    public java.lang.String toString() {
        return describe();
    }
}
