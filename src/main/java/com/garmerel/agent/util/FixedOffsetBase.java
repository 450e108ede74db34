package com.garmerel.agent.util;

class FixedOffsetBase extends RoutineControlBase {

  @Override
  protected final void checkResponse(final DiagFrame response, final ReportSink sink,
      final BusKind busKind) {
    checkLength(response, sink, 6);
  }

}
