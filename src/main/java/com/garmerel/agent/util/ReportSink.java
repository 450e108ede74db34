/*
 * Receives check results at three levels of severity: error, warning and info.
 */
package com.garmerel.agent.util;

public interface ReportSink {
  public void error(String message);
  public void warning(String message);
  public void info(String message);
}
