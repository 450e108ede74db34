/*
 * Unchecked exception that carries only a message.
 */
package com.garmerel.agent.util;

public class TelegramException extends RuntimeException {
  public TelegramException(String m) {
    super(m);
  }
}
