/*
 * Named default value whose boolean or string reading can be overridden by an entry with the same
 * name in a Store.
 */
package com.garmerel.agent.util;

/**
 * Variable with a name and a value.
 */
public class Variable
{
	String name;

	Object value;

	private Variable(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	public final String getName()
	{
		return name;
	}

	public final Object getValue()
	{
		return value;
	}

	public final boolean isTrue()
	{
		return Boolean.TRUE.equals(value);
	}

	public final byte getByte()
	{
		// Byte.decode accepts decimal, "0x" or "#" hex and leading-zero octal; values outside
		// -128..127 throw NumberFormatException.
		return Byte.decode(value.toString()).byteValue();
	}

	public final boolean resolveBoolean(Store store)
	{
		boolean result = this.isTrue();

		Object o = store.get(name);
		// Only String entries override; Boolean.valueOf gives true only for "true" in any letter
		// case, and any other text gives false.
		if (o instanceof String)
			result = Boolean.valueOf((String)o).booleanValue();

		return result;
	}

	public final String resolveString(Store store)
	{
		Object o = store.get(name);
		// The stored default is used only when the store returns null; if both are null the result
		// is "null".
		if (o == null)
			o = value;

		return String.valueOf(o);
	}

	public final boolean evaluateBoolean()
	{
		Store store = new SystemProperties();
		boolean result = this.isTrue();

		Object o = store.get(name);
		if (o instanceof String)
			result = Boolean.valueOf((String)o).booleanValue();

		return result;
	}
}
