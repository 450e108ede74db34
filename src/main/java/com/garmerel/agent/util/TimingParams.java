/*
 * Immutable pair of millisecond timings, P2 and P2*, from which the response timers compute their
 * nanosecond deadlines.
 */
package com.garmerel.agent.util;

class TimingParams {
	private final int p2;
	private final int p2Star;

	TimingParams(int p2, int p2Star) {
		this.p2 = p2;
		this.p2Star = p2Star;
	}

	final int getP2() {
		return this.p2;
	}

	final int getP2Star() {
		return this.p2Star;
	}

	@Override
	public String toString() {
		return "P2: " + this.p2 + " P2*: " + this.p2Star;
	}
}
