/*
 * Builds a named request from a name and hex string, and checks replies against a prefix that
 * copyWithFlag derives from that request over respLength bytes. dissect first checks
 * sub-parameters over the prefix length, then runs checkResponse. checkResponse adds a length
 * check only when echoing was requested. Every factory method hands out the one NamedRequest built
 * in the constructor.
 */
package com.garmerel.agent.util;

public class ConfigurableService extends AbstractService implements NamedService {

  public ConfigurableService(String reqName, String reqBytes, int respLength, boolean reqEcho) {
    telegram = new NamedRequest(reqName, reqBytes, this);
    responseBytes = copyWithFlag(telegram, respLength);
    echoRequest = reqEcho;
  }


  @Override
  protected final void checkResponse(DiagFrame response, ReportSink log, BusKind busDomain) {
    // checkLength gets the prefix length plus 2, e.g. 5 for a 3-byte prefix; without echo no
    // length check runs.
    if (echoRequest)
      checkLength(response, log, responseBytes.length + 2);
  }
  private final boolean echoRequest;

  @Override
  protected final void dissect(DiagFrame response, Packet packet, ReportSink sink, BusKind bus) {
    checkSubParams(response, packet, sink, responseBytes.length);
    checkResponse(response, sink, bus);
  }

  private NamedRequest getTelegram() {
    return telegram;
  }

  private final NamedRequest telegram;

  @Override
  public final BasicPacket createTelegram(Object ... d) {
    // The request is fixed, so any argument is rejected with an exception describing the
    // arguments.
    if (d.length == 0) {
      return getTelegram();
    } else {
      throw new IllegalArgumentException(StringUtils2.describeArray(d));
    }
  }

  private final byte[] responseBytes;
  @Override
  protected final byte[] getResponsePrefix() {
    return responseBytes;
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
