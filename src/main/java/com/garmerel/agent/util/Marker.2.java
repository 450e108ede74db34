package com.garmerel.agent.util;

/**
 * 
 * Convenience interface for marker interfaces
 * 
 * 
 */
public interface Marker {
}
