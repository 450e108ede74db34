/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.garmerel.agent.util;

class EmptyHolder {
}
