package com.garmerel.agent.util;

import java.util.Iterator;

/**
 * A list with indexed access.
 *
 */
public interface IndexedList {

    /**
     * Size.
     *
     * @return size
     */
    int size();

    /**
     * Get index of item.
     *
     * @param item item
     * @return index
     */
    int indexOf(Object item);

    /**
     * Get item for index.
     *
     * @param n index
     * @return item
     */
    Object get(int n);

    /**
     * Iterator.
     *
     * @return iterator
     */
    Iterator iterator();

    /**
     * Add an item.
     *
     * @param item item
     */
    void add(Object item);
}
