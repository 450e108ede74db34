package com.garmerel.agent.util;

/**
 * Operating system family the agent runs on, with its version, read from the os.name and
 * os.version system properties.
 */
public enum HostPlatform {
	WINDOWS, MAC, LINUX, OTHER;

	public static HostPlatform current() {
		String name = System.getProperty("os.name", "").toLowerCase();
		if (name.startsWith("windows")) {
			return WINDOWS;
		}
		if (name.startsWith("mac") || name.contains("darwin")) {
			return MAC;
		}
		if (name.contains("linux")) {
			return LINUX;
		}
		return OTHER;
	}

	public String getVersion() {
		return System.getProperty("os.version", "");
	}
}
