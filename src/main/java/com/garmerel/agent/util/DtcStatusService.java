/*
 * Adds to the DTC list service one fixed named request, "RDTCI_0C" with bytes 19 02 0C, built once
 * per instance. createTelegram, defaultTelegram, getName and toString all return or describe that
 * same object. Matching and parsing of replies come unchanged from DtcListService.
 */
package com.garmerel.agent.util;

public class DtcStatusService extends DtcListService implements NamedService {

	private final NamedRequest request = new NamedRequest("RDTCI_0C", "19 02 0C", this);
	
	public DtcStatusService() {
		super();
	}

	/**
	 * @return the request
	 */
	private NamedRequest getRequest() {
		return this.request;
	}

	/** {@inheritDoc} */
	@Override
	public final BasicPacket createTelegram(final Object... params) {
		// Any params are ignored, and every call returns the same request instance.
		return this.request;
	}

	/**  {@inheritDoc} */
	@Override
	public final String getName() {
		return this.getRequest().getName();
	}

	/**  {@inheritDoc} */
	@Override
	public String toString() {
		return this.request.toString();
	}

	/**  {@inheritDoc} */
	@Override
	public final BasicPacket defaultTelegram() {
		return this.request;
	}

}
