package com.garmerel.agent.util;

/**
 * Placeholder only.
 * 
 */
class Placeholder {
}
