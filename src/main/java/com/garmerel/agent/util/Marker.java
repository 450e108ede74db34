package com.garmerel.agent.util;

/**
 * 
 * Convenience interface for marker interfaces
 * 
 * 
 * Has no fields or behavior.
 */
class Marker {
	Marker() {
	}
}
