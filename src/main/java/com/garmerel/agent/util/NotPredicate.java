package com.garmerel.agent.util;

public class NotPredicate implements Predicate {

	private Predicate predicate;

	public NotPredicate(Predicate predicate) {
		this.predicate = predicate;
	}

	/**
	 * Negates the wrapped predicate.
	 * 
	 * @param x test element
	 * @return true if the wrapped predicate is false for the element
	 * 
	 * @see Predicate#test(Object)
	 */
	@Override
	public final boolean test(Object x) {
		if (!predicate.test(x)) {
			return true;
		}
		return false;
	}

}
