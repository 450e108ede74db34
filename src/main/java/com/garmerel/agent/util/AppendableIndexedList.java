package com.garmerel.agent.util;

/**
 * Adds append() next to the inherited add(); implementations decide how the two differ.
 */
public interface AppendableIndexedList extends IndexedList {

    /**
     * Append an item.
     *
     * @param item element in the list
     */
    void append(Object item);

}
