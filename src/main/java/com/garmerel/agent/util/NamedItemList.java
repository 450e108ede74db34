/*
 * Puts an ArrayList behind the IndexedList interface and gives it a name used only in toString().
 * Every list operation passes straight to the backing list, so indexOf() matches by the items'
 * equals().
 */
package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Named generic list.
 *
 */
public class NamedItemList implements IndexedList {

    /**
     * Placeholder name, kept by the public constructor.
     */
    private String name = "<..>";
    private List items = new ArrayList();

    /**
     * Standard Constructor.
     *
     * @param listName List name
     */
    private NamedItemList(final String listName) {
        this();
        name = listName;
    }

    /** No-arg, default contructor. */
    public NamedItemList() {
    }

    @Override
    public final int size() {
        return items.size();
    }

    @Override
    public final int indexOf(final Object item) {
        return items.indexOf(item);
    }

    @Override
    public final Object get(final int n) {
        // Throws IndexOutOfBoundsException for n outside 0..size()-1.
        return items.get(n);
    }

    @Override
    public final void add(final Object item) {
        items.add(item);
    }

    @Override
    public final Iterator iterator() {
        return items.iterator();
    }

    private void removeAllItems(final Collection itemsToRemove) {
        items.removeAll(itemsToRemove);
    }

    private void sortItems() {
        Collections.sort(items);
    }

    @SuppressWarnings({"HardCodedStringLiteral"})
    @Override
    public String toString() {
        // Prints the name and the item count, e.g. "<..> (3)" for three items in an unnamed list.
        StringBuffer sb = new StringBuffer(name);
        sb.append(" (");
        sb.append(items.size());
        sb.append(")");
        return sb.toString();
    }

    private String getName() {
        return name;
    }

    private void setName(final String listName) {
        name = listName;
    }
}
