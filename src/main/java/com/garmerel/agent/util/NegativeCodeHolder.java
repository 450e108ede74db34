/*
 * Gives access to the response-code byte of a negative reply.
 */
package com.garmerel.agent.util;

public interface NegativeCodeHolder {
  public byte getResponseCode();
}
