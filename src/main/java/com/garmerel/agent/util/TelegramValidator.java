/*
 * A dissector that can also tell whether a frame belongs to it.
 */
package com.garmerel.agent.util;

public interface TelegramValidator extends Dissector {
  public boolean matches(DiagFrame response);
}
