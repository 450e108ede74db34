/*
 * Holds a private check that decoded bytes are 17 or more upper-case letters or digits, the same
 * test as DiscoveryListener.isVin.
 */
package com.garmerel.agent.util;

import java.nio.charset.Charset;

/**
 * A VIN matcher regex
 *
 */
public final class VinMatcher {


    private VinMatcher() {

    }


	private static boolean matches(byte[] vin) {
		return new String(vin, Charset.forName("Cp1252"))
                .matches("(\\p{Upper}|\\p{Digit}){17,}");
	}
}
