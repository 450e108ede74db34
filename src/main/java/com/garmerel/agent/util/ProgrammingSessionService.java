/*
 * Session service named DSC_PS that sends 10 02. It inherits the DiagnosticSessionService reply
 * checks, so the limits applied depend on the session type the reply reports at byte 3. All
 * factory methods return the one NamedRequest held by the instance.
 */
package com.garmerel.agent.util;

/**
 * Sends 10 02. Because getResponsePrefix returns 50 02, matches uses the parent check rather than
 * the byte-2 fallback.
 */
public class ProgrammingSessionService extends DiagnosticSessionService implements NamedService {

  private final NamedRequest request = new NamedRequest("DSC_PS", "10 02", this);

  private static ProgrammingSessionService instance = new ProgrammingSessionService();

  @Override
  protected final byte[] getResponsePrefix() {
    return responsePrefix;
  }
  /**
   * Static and shared by all instances. The constructor does not read it, so the instance created
   * above it does not depend on it.
   */
  private static final byte[] responsePrefix = HexUtil.hexToBytes("50 02");

  @Override
  public final BasicPacket createTelegram(Object ... d) {
    return getTelegram();
  }

  private NamedRequest getTelegram() {
    return request;
  }

  @Override
  public final String getName() {
    return request.getName();
  }

  @Override
  public String toString() {
    return request.toString();
  }

  @Override
  public final BasicPacket defaultTelegram() {
    return getTelegram();
  }
}
