/*
 * ReportSink that discards every message, for running checks when no report is wanted.
 */
package com.garmerel.agent.util;

public class NullReportSink implements ReportSink {

  private static NullReportSink nullReportSink = new NullReportSink();

  @Override
  public final void error(String message) {
  }

  @Override
  public final void warning(String message) {
  }

  @Override
  public final void info(String message) {
  }
}
