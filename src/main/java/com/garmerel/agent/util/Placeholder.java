package com.garmerel.agent.util;

/**
 * Package-private with no members, so it is not visible outside this package.
 */
class Placeholder {
}
