/*
 * A response that also reports whether it is valid and gives a named view of itself.
 */
package com.garmerel.agent.util;

public interface ValidatedResponse extends TelegramResponse {
  public boolean isValid();

  public NamedResponse getNamedResponse();
}
