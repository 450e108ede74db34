package com.garmerel.agent.util;

/**
 * Receives findings at three levels; NullReportSink drops all of them.
 */
public interface ReportSink {
  public void error(String input);
  public void warning(String input);
  public void info(String input);
}
