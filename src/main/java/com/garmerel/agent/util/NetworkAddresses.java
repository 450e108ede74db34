/*
 * Lists local addresses, always starting with a fixed localhost entry. It then adds each address
 * of every interface that is up, not loopback, not virtual and not named as loopback. Addresses
 * that are loopback or contain a colon are skipped as well.
 */
package com.garmerel.agent.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NetworkAddresses {
	
	private static Log log;
	
	static {
		LogFactory.getLog(NetworkAddresses.class);
	}
	
	public static List<String> getLocalAddresses() {
		final List<String> list = new ArrayList<>();
		list.add("localhost");
		try {
			final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while(interfaces.hasMoreElements()) {
				final NetworkInterface current = interfaces.nextElement();
				if(current.isLoopback() || !current.isUp() || StringUtils.containsIgnoreCase(current.getDisplayName(), "loopback") || current.isVirtual()) continue;
				Enumeration<InetAddress> addresses = current.getInetAddresses();
				while(addresses.hasMoreElements()) {
					final InetAddress currentAddress = addresses.nextElement();
					// A colon in the address text marks IPv6 form, so in practice only IPv4
					// addresses are kept.
					if(currentAddress.isLoopbackAddress() || StringUtils.containsIgnoreCase(currentAddress.toString(), ":")) continue;
					list.add(StringUtils.substringAfter(current.getName() + ":" + currentAddress.toString(), "/"));
				}
			}
		} catch (SocketException se) {
		}
		return list;
	}

}
