package com.garmerel.agent.util;

class FixedOffsetBase extends RoutineControlBase {

  @Override
  protected final void checkResponse(final EcuResponse response, final ReportSink sink,
      final FlashTarget target) {
    checkLength(response, sink, 6);
  }

}
