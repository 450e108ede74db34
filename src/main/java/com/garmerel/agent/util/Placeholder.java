package com.garmerel.agent.util;

/**
 * Placeholder only.
 * 
 * Package-private with no members, so it is not visible outside this package.
 */
class Placeholder {
}
