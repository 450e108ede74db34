package com.garmerel.agent.util;

public class BlankRoutine extends RoutineControlBase implements NamedService {

  private final NamedRequest request = new NamedRequest("", "", this);

  private static final byte[] template = HexUtil.hexToBytes("");

  public BlankRoutine() {}

  @Override
  public final BasicPacket createTelegram(final Object... args) {
    return request;
  }

  @Override
  protected final void checkResponse(final DiagFrame response, final ReportSink sink,
      final BusKind target) {}

  @Override
  protected final byte[] getResponsePrefix() {
    return template;
  }

  private NamedRequest getRequestMessage() {
	    return request;
  }
  
  @Override
  public final String getName() {
    return request.getName();
  }

  @Override
  public final BasicPacket defaultTelegram() {
    return request;
  }

}
