/*
 * Fixed service that sends the HardReset request 11 01 and matches replies against the prefix 51
 * 01. checkLength is called with 4. Each factory method returns the same NamedRequest instance,
 * whatever arguments it is given.
 */
package com.garmerel.agent.util;

public class HardResetService extends ServiceRequest implements NamedService {

  private final NamedRequest telegram = new NamedRequest("HardReset", "11 01", this);

  private static HardResetService instance = new HardResetService();

  @Override
  protected final byte[] getResponsePrefix() {
    return requestBytes;
  }

  @Override
  protected final void checkResponse(DiagFrame response, ReportSink log, BusKind bus) {
    checkLength(response, log, 4);
  }

  private static final byte[] requestBytes = HexUtil.hexToBytes("51 01");

  @Override
  public final BasicPacket createTelegram(Object ... d) {
    // Arguments are ignored here, whereas ConfigurableService rejects any.
    return getTelegram();
  }

  public final NamedRequest getTelegram() {
    return telegram;
  }

  @Override
  public final String getName() {
    return telegram.getName();
  }

  @Override
  public String toString() {
    return telegram.toString();
  }

  @Override
  public final BasicPacket defaultTelegram() {
    return getTelegram();
  }
}
