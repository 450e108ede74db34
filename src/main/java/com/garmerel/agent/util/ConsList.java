package com.garmerel.agent.util;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A chain of objects in which every node refers to its parent. Iteration runs
 * from the root node to this node.
 */
public class ConsList extends AbstractCollection {

	private ConsList parent;
	private Object value;

	/**
	 * Private constructor creating a root node.
	 * 
	 * @param obj object to set
	 */
	private ConsList(Object obj) {
		this.value = obj;
	}

	/**
	 * Private constructor to create new ConsList.
	 * 
	 * @param oldList parent node
	 * @param obj     object to set
	 */
	private ConsList(ConsList oldList, Object obj) {
		this.parent = oldList;
		this.value = obj;
	}

	@Override
	public Iterator iterator() {
		LinkedList target = new LinkedList();
		ConsList current = this;
		while (true) {
			target.add(current.value);
			if (current.parent == null) {
				break;
			} else {
				current = current.parent;
			}
		}
		return target.descendingIterator();
	}

	/**
	 * Counts the nodes from the root to this node.
	 *
	 * @return size
	 */
	public int size() {
		if (parent != null) {
			return parent.size() + 1;
		} else {
			return 1;
		}
	}
}
