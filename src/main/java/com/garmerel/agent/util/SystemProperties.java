/*
 * Store backed by the JVM-wide system properties; put accepts only String values, and any other
 * type throws ClassCastException.
 */
package com.garmerel.agent.util;

public class SystemProperties implements Store {
	@Override
	public final Object get(String key) {
		return System.getProperty(key);
	}
	@Override
	public final void put(String key, Object property) {
		System.setProperty(key, (String) property);
	}
	private static SystemProperties instance;

	static {
		new SystemProperties();
	}
}
