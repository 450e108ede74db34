package com.garmerel.agent.util;

import java.net.InetAddress;

/**
 * 
 * An endpoint
 * 
 * 
 */
public interface Endpoint {
	/**
	 * The id of the endpoint. VIN or MAC address
	 * 
	 * @return an id
	 */
	String getVin();

	/**
	 * 
	 * Diagnostic address reported by the endpoint
	 * 
	 * @return the address
	 */
	String getAddress();

	/**
	 * Unique id combining identification and address
	 * 
	 * @return the unique id
	 */
	String getKey();

	/**
	 * Get the inet address
	 * 
	 * @return the internet address
	 */
	InetAddress getInetAddress();

	/**
	 * The port
	 * 
	 * @return the port
	 */
	int getPort();

	/**
	 * A transport url
	 * 
	 * @return a url like tcp://addr:port
	 */
	String getUrl();

	/**
	 * Transport url on localhost
	 * 
	 * @return a url like tcp://localhost:port
	 */
	String getLocalUrl();
}
