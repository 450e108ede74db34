package com.garmerel.agent.util;

/**
 * Immutable name of an archive entry; equal when the characters are equal.
 */
public final class EntryName {

	private final String value;

	public EntryName(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof EntryName)) {
			return false;
		}
		return this.value.equals(((EntryName) obj).value);
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public String toString() {
		return this.value;
	}

}
