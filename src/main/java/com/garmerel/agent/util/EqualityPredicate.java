/*
 * Matches candidates that equal the fixed target through target.equals, so target must not be
 * null.
 */
package com.garmerel.agent.util;

public class EqualityPredicate implements Predicate {
	private Object target;

	public EqualityPredicate(Object target) {
		this.target = target;
	}

	public final boolean test(Object candidate) {
		return this.target.equals(candidate);
	}
}
