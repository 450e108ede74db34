/*
 * A response that can also report its name.
 */
package com.garmerel.agent.util;

public interface NamedResponse extends TelegramResponse {
  public String getName();
}
