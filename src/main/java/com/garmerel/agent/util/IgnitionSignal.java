/*
 * Turns an ignition status code into readable text.
 */
package com.garmerel.agent.util;

/** Status codes indicating the state of the ignition line. */
public final class IgnitionSignal {

    private static int NO_SIGNAL = -1;

    private static int KL15_OFF = 0;

    private static int KL15_ON = 1;

    private static int IMPOSSIBLE = 2;

    private static String describe(final int status) {
        switch (status) {
        case -1:
            return "no signal";
        case 0:
            return "KL-15 off";
        case 1:
            return "KL-15 on";
        case 2:
            return "impossible";
        default:
            // Codes above 2 report the number, e.g. 7 gives "invalid signal (7)". Anything below
            // -1, such as -5, falls out of the switch to "connection error".
            if (status > 2) {
                return new StringBuilder("invalid signal (").append(status).append(")").toString();
            }
        }
        return "connection error";
    }
}
