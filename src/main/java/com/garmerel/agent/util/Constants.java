/*
 * Holds an application name and a default password as private static strings.
 */
package com.garmerel.agent.util;

public class Constants {
	
	private static String appName = "flasher";
	
	private static String defaultPassword = "CHANGE_ME";

}
