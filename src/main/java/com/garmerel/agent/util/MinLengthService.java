/*
 * Labeled request whose only reply check is a minimum length: replies under 3 bytes are logged as
 * errors.
 */
package com.garmerel.agent.util;

public class MinLengthService extends LabeledRequest {

  public MinLengthService(String name, String cmdBytesHex) {
    super(name, cmdBytesHex);
  }

  @Override
  protected final void checkResponse(DiagFrame response, ReportSink log, BusKind busDomain) {
    if (response.getLength() < 3)
      log.error("response telegram too short");    
  }
}
