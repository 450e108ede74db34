/*
 * Checked exception with no extra state; only its no-argument constructor is public.
 */
package com.garmerel.agent.util;

public class AgentException extends Exception {
	private AgentException(String msg) {
		super(msg);
	}
	public AgentException() {
		super();
	}

}
