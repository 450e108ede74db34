/*
 * A checked exception with a message, whose sole constructor is private.
 */
package com.garmerel.agent.util;

public class AgentException2 extends Exception {
	
	private AgentException2(final String pText) {
		super(pText);
	}
}
