/*
 * Presents several collections as one read-only sequence without copying them. addAll records each
 * argument as one part, and size and iteration walk the parts in the order they were added.
 * ChainedIterator, which ConcatList also uses, steps from part to part and executes each exhausted
 * inner iterator that is an Action. execute ends the lifecycle: it executes every part that is an
 * Action and swaps the part list for an immutable empty list, so it must come after all addAll
 * calls.
 */
package com.garmerel.agent.util;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * AbstractCollection builds contains, toArray and similar methods on iterator and size; add is not
 * overridden, so single elements cannot be added.
 */
public class ChainedCollection extends AbstractCollection implements Action {

    /**
     * Holds the chained collections themselves, not their elements; totalSize and the iterator
     * cast each entry to Collection.
     */
    private List collections = new ArrayList(4);

    public ChainedCollection() {
        super();
    }

    private ChainedCollection(Collection collection) {
        this();
        // Each element of the given collection becomes a separate part, whereas addAll adds its
        // argument as a single part.
        collections.addAll(collection);
    }

    @Override
    public boolean addAll(Collection collection) {
        // The argument is kept as a reference, so later changes to it show through this view; the
        // result is true even for an empty collection.
        collections .add(collection);
        return true;
    }

    @Override
    public Iterator iterator() {
        return new ChainedIterator(collections);
    }

    /**
     * Shared with ConcatList: parts of sizes 2, 0 and 3 give 5, and the int sum wraps if the parts
     * together exceed Integer.MAX_VALUE.
     */
    static int totalSize(Collection collections) {
        int total = 0;
        for (Object collection : collections) {
            total += ((Collection) collection).size();
        }
        return total;
    }

    @Override
    public int size() {
        return totalSize(collections);
    }

    private int collectionCount() {
        return collections.size();
    }

    /**
     * Package-visible so that ConcatList iterates its lists in the same way.
     */
    static class ChainedIterator implements Iterator {
        private Iterator outerIterator;
        private Iterator currentIterator = null;

        ChainedIterator(Collection collection) {
            outerIterator = collection.iterator();
        }

        /**
         * Empty collections are skipped. Each exhausted inner iterator that is an Action is
         * executed before it is dropped.
         */
        @Override
        public boolean hasNext() {
            boolean result = false;
            while (! result) {
                if (currentIterator != null) {                
                    // Assigns and tests in one step; a false result drops the iterator so that the
                    // block below fetches the next part, which skips empty parts.
                    if (!(result = currentIterator.hasNext())) {
                        if (currentIterator instanceof Action) ((Action) currentIterator).execute();
                        currentIterator = null;
                    }
                }
                if (currentIterator == null) {
                    if (outerIterator.hasNext()) {
                        // Every element of the outer collection must be a Collection, or this cast
                        // throws ClassCastException.
                        currentIterator = ((Collection)outerIterator.next()).iterator();
                    } else {
                        // With no parts left, result stays false.
                        break;
                    }
                }
            }
            return result;
        }

        @Override
        public Object next() {
            if (! hasNext()) {
                throw new NoSuchElementException();
            }
            // The hasNext call above leaves currentIterator on a part that still has an element.
            return currentIterator.next();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Each chained collection that is an Action is executed. Afterwards the view is empty and
     * addAll throws UnsupportedOperationException.
     */
    @Override
    public final void execute() {
        Collection list = collections;
        
        for (Object object : list) {
            if (object instanceof Action) ((Action) object).execute();
        }

        // The list is replaced rather than cleared, so the parts themselves are left untouched.
        collections = Collections.emptyList();

    }
}
