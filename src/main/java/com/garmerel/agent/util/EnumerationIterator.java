/*
 * Adapts an Enumeration to the raw Iterator interface by delegating hasNext and next. remove is
 * not supported.
 */
package com.garmerel.agent.util;

import java.util.Enumeration;
import java.util.Iterator;

public class EnumerationIterator implements Iterator {
	private Enumeration enumeration;

	public EnumerationIterator(Enumeration enumeration) {
		this.enumeration = enumeration;
	}

	public boolean hasNext() {
		return this.enumeration.hasMoreElements();
	}

	public Object next() {
		return this.enumeration.nextElement();
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
