/*
 * Holds three private static hooks, init, reset and release, each with an empty body.
 */
package com.garmerel.agent.util;

public class Lifecycle {
	private static void init() {
	}

	private static void reset() {
	}

	private static void release() {
	}
}
