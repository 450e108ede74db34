/*
 * A dissector that can also build request packets from arbitrary arguments.
 */
package com.garmerel.agent.util;

public interface TelegramFactory extends Dissector {
  public BasicPacket createTelegram(Object ... data);
}
