package com.garmerel.agent.util;

/**
 * Object that provides access to an {@link IndexedList}.
 *
 */
public interface IndexedListProvider {

    /**
     * Get the list.
     *
     * @return list
     */
    IndexedList getList();
}
