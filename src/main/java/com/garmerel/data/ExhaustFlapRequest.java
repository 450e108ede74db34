/*
 * Wraps one requested exhaust flap state; toString prints only that state.
 */
package com.garmerel.data;

public class ExhaustFlapRequest {
	/** Open or Close or Default. */
	private ExhaustFlapState state;
	
	public enum ExhaustFlapState{
		OPEN,
		CLOSE,
		DEFAULT;
	}

	public ExhaustFlapState getState() {
		return state;
	}

	public void setState(ExhaustFlapState state) {
		this.state = state;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("ExhaustFlapRequest{");
		sb.append("state=").append(state);
		sb.append('}');
		return sb.toString();
	}
}
