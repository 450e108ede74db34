package com.garmerel.agent.util;

/**
 * Time one step took, in milliseconds.
 */
public class ExecutionTime {

	private String name;

	private long millis;

	public ExecutionTime() {
	}

	public ExecutionTime(String name, long millis) {
		this.name = name;
		this.millis = millis;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getMillis() {
		return this.millis;
	}

	public void setMillis(long millis) {
		this.millis = millis;
	}

	public String toString() {
		return this.name + ": " + this.millis + " ms";
	}

}
