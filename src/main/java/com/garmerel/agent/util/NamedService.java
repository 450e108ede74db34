/*
 * A validator and factory that also has a name and a default request telegram.
 */
package com.garmerel.agent.util;

public interface NamedService extends TelegramValidator, TelegramFactory {
  public String getName();
  public BasicPacket defaultTelegram();
}
