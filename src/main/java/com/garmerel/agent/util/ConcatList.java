/*
 * Read-only List view over a fixed list of lists that reuses ChainedCollection's iterator and size
 * helper; get locates an element by walking the parts and subtracting their sizes.
 */
package com.garmerel.agent.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ConcatList extends AbstractList {

    private List lists = new ArrayList(4);

    private ConcatList(List list1, List list2) {
        super();
        lists = Arrays.asList(list1, list2);
    }

    private ConcatList(List collection) {
        super();
        lists = collection;
    }

    @Override
    public Iterator iterator() {
        return new ChainedCollection.ChainedIterator(lists);
    }

    @Override
    public int size() {
        return ChainedCollection.totalSize(lists);
    }

    private int listCount() {
        return lists.size();
    }

    @Override
    public Object get(int index) {
        int offset = 0;
        for (Object list : lists) {
            List l = (List) list;
            int size = l.size();

            // With parts of sizes 3 and 4 and index 5, the first test 0+3 > 5 fails and offset
            // becomes 3; then 3+4 > 5 holds, so element 2 of the second part is returned.
            if (offset + size > index) {
                return l.get(index - offset);
            }
            offset += size;
        }
        // Only an index at or past the total size reaches this line; a negative index goes to the
        // first part's get, which decides what is thrown.
        throw new IndexOutOfBoundsException("Index: "+ index +", Length: "+ChainedCollection.totalSize(lists));
    }
}
