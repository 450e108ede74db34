/*
 * Describes one discovered vehicle by its id, diagnostic address, IP address and port, with its
 * TCP URL built once in the constructor. equals and hashCode compare id, address, IP address and
 * URL, the port counting only through the URL, which lets BroadcastScanner merge duplicate replies
 * in a HashSet. getKey joins id and address, and toString adds the URL after it.
 */
package com.garmerel.agent.util;

import java.net.InetAddress;

/**
 * Container for MAC and VIN
 *
 *
 */
public class NetworkVehicle implements ArtifactMapEntity, Endpoint {
	private final String id;
	private final String address;
	private final InetAddress inetAddress;
	private final String url;
	/**
	 * Not final, but only the constructors assign it, so it always agrees with the port inside
	 * url.
	 */
	private int port;
	private static String diagPrefix = "DIAGADR";
	private static String tcpPrefix = "tcp://";

	/**
	 * construct with resolved address
	 * 
	 * @param id
	 *            the vin or mac address
	 * @param address
	 *            the diagnostic address
	 * @param inetAddress
	 *            the InetAddress
	 * @param port
	 *            the port
	 */
	private NetworkVehicle(final String id, final String address,
			final InetAddress inetAddress, final int port) {
		this.id = id;
		this.address = address;
		this.inetAddress = inetAddress;
		this.port = port;
		this.url = buildUrl(this.inetAddress, port);
	}

	/**
	 * construct with default port
	 * 
	 * @param id
	 *            the vin or mac address
	 * @param address
	 *            the diagnostic address
	 * @param inetAddress
	 *            the InetAddress
	 */
	public NetworkVehicle(final String id, final String address,
			final InetAddress inetAddress) {
		this.id = id;
		this.address = address;
		this.inetAddress = inetAddress;
		// Discovery replies carry no port, so this constructor, used by DiscoveryListener, takes
		// it from GatewayConfig.
		this.port = GatewayConfig.DEFAULT_PORT;

		this.url = buildUrl(this.inetAddress, port);
	}

	private static String buildUrl(final InetAddress inet, final int portSpec) {
		String hostAddress = inet.getHostAddress();
		return new StringBuilder().append(tcpPrefix).append(hostAddress)
				.append(":").append(portSpec).toString();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof NetworkVehicle)) {
			return false;
		}
		NetworkVehicle that = (NetworkVehicle) o;
		// Each field comparison treats two nulls as equal; the port is never compared directly,
		// only through url, which has it built in.
		if (address != null ? !address.equals(that.address)
				: that.address != null) {
			return false;
		}
		if (id != null ? !id.equals(that.id) : that.id != null) {
			return false;
		}
		if (inetAddress != null) {
			if (!inetAddress.equals(that.inetAddress)) {
				return false;
			}
		} else {
			if (that.inetAddress != null) {
				return false;
			}
		}
		if (url != null) {
			if (!url.equals(that.url)) {
				return false;
			}
		} else {
			if (that.url != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public final String getKey() {
		// Id "AB12" and address "DIAGADR10" give "AB12_DIAGADR10".
		return id + '_' + address;
	}

	/**
	 * {@inheritDoc}
	 */
	public final String getAddress() {
		return address;
	}

	/**
	 * {@inheritDoc}
	 */
	public final int getPort() {
		return port;
	}

	/**
	 * {@inheritDoc}
	 */
	public final String getVin() {
		return id;
	}

	/**
	 * {@inheritDoc}
	 */
	public final InetAddress getInetAddress() {
		return inetAddress;
	}

	/**
	 * {@inheritDoc}
	 */
	public final String getUrl() {
		return url;
	}

	/**
	 * {@inheritDoc}
	 */
	public final String getLocalUrl() {
		// Uses only the port, so every vehicle with the same port gets the same local URL.
		return tcpPrefix + "localhost:" + port;
	}

	/**
	 * {@inheritDoc}
	 */
	public int hashCode() {
		// Combines the same four fields that equals compares, so equal vehicles always hash alike.
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (address != null ? address.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		result = 31 * result + (inetAddress != null ? inetAddress.hashCode()
				: 0);
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		return new StringBuilder().append(getKey()).append(' ').append(getUrl())
				.toString();
	}
}
