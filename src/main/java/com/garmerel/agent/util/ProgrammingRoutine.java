package com.garmerel.agent.util;

class ProgrammingRoutine extends FixedOffsetBase {
	private static final ProgrammingRoutine instance = new ProgrammingRoutine();

	/**
	 * Only supplies the positive-response prefix for routine 0F 0C. All other behaviour is
	 * inherited.
	 */
	private static final byte[] responsePrefix = HexUtil.hexToBytes("71 01 0F 0C");

	@Override
	protected final byte[] getResponsePrefix() {
		return responsePrefix;
	}
}
