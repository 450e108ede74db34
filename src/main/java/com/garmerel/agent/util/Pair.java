package com.garmerel.agent.util;

/**
 * Holder for an ordered pair of two objects.
 */

public class Pair {
	Object first;
	Object second;

	/**
	 * Creates a pair of the supplied elements.
	 * @param first
	 * @param second
	 */
	private Pair(final Object first, final Object second) {
		this.first = first;
		this.second = second;
	}

	public final Object getFirst() {
		return this.first;
	}

	public final Object getSecond() {
		return this.second;
	}
}
