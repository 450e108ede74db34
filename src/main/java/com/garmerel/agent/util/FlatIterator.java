/*
 * Flattens a collection of iterators into one iteration and consumes each given iterator in turn.
 * Unlike ChainedIterator, the elements must already be Iterator objects, and exhausted ones are
 * dropped without any further action.
 */
package com.garmerel.agent.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FlatIterator implements Iterator {
    private Iterator outerIterator;
    private Iterator innerIterator = null;

    private FlatIterator(Collection collection) {
        outerIterator = collection.iterator();
    }

    @Override
	public boolean hasNext() {
        boolean result = false;

        while (! result) {
            if (innerIterator != null) {                
                if (!(result = innerIterator.hasNext())) {
                    // Clearing the exhausted iterator makes the block below fetch the next one;
                    // empty iterators are skipped this way.
                    innerIterator = null;
                }
            }

            if (innerIterator == null) {
                if (outerIterator.hasNext()) {
                    // An element that is not an Iterator throws ClassCastException here.
                    innerIterator = ((Iterator)outerIterator.next());
                } else {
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
        return innerIterator.next();
    }

    @Override
	public void remove() {
        throw new UnsupportedOperationException();
    }
}
