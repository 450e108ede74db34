/*
 * Builds a one-line description made of the simple class name, the identity hash and a bracketed
 * list of name = value pairs added through addField.
 */
package com.garmerel.agent.util;

public class ObjectDescription {
	private static final String SEPARATOR = ", ";
	StringBuilder builder;
	boolean hasFields;

	private ObjectDescription(Object object) {
		builder = new StringBuilder();
		builder.append(object.getClass().getSimpleName());
		builder.append("@").append(System.identityHashCode(object));
		builder.append(" [");
		hasFields = false;
	}

	public final void addField(String name, Object value) {
		// The separator goes before every field except the first.
		if (hasFields) {
			builder.append(SEPARATOR);
		}
		builder.append(name).append(" = ").append(value);
		hasFields = true;
	}

	@Override
	public String toString() {
		// toString must be the last call, because each call appends another closing bracket to the
		// shared builder.
		builder.append("]");
		return builder.toString();
	}
}
