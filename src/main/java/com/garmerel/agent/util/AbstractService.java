/*
 * Gives ServiceRequest subclasses a checkResponse that checks nothing unless overridden.
 */
package com.garmerel.agent.util;

public abstract class AbstractService extends ServiceRequest {
  @Override
  protected void checkResponse(DiagFrame response, ReportSink log, BusKind busDomain) {
  }
}
