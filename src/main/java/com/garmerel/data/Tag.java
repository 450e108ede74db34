/*
 * Declares no members, so implementing it only marks a type.
 */
package com.garmerel.data;

public interface Tag {
}
