/*
 * Session service preset to the name DSC_ES and the request bytes 10 03.
 */
package com.garmerel.agent.util;

public class ExtendedSessionService extends SessionServiceBase {

  public ExtendedSessionService() {
    super("DSC_ES", "10 03");
  }
}
