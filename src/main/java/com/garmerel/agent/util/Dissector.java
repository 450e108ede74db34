/*
 * Contract for turning a reply frame into a response object, and for checking it against the
 * request packet for a given bus kind.
 */
package com.garmerel.agent.util;

public interface Dissector {
  public TelegramResponse dissect(DiagFrame response);
  public void validate(DiagFrame response, Packet packet, ReportSink log, BusKind bus);
}
