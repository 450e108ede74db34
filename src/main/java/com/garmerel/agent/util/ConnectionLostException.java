/*
 * Checked exception with no fields and only the default constructor.
 */
package com.garmerel.agent.util;

public class ConnectionLostException extends Exception {
}
