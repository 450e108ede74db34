/*
 * Defines a checked exception carrying no state beyond what Exception provides.
 */
package com.garmerel.agent.util;

public class AgentCheckedException extends Exception {
}
