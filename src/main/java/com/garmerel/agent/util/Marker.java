package com.garmerel.agent.util;

/**
 * Has no fields or behavior.
 */
class Marker {
	Marker() {
	}
}
