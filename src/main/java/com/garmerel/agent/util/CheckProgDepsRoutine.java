package com.garmerel.agent.util;

public class CheckProgDepsRoutine extends RoutineControlBase implements NamedService {
	
  private final NamedRequest request = new NamedRequest("RCS_CheckProgDeps", "", this);

  private static CheckProgDepsRoutine instance = new CheckProgDepsRoutine();
	
  public static boolean isPositive(byte resultNumber) {
    switch (resultNumber) {
    case 1: return true;
    case 0: return false;
    default: return false;
    }
  }

  private static CheckProgDepsResult newResult(DiagFrame response) {
    return new CheckProgDepsResult(response);
  }
  
  @Override
  public final BasicPacket createTelegram(final Object... args) {
    return request;
  }

  private NamedRequest getRequestMessage() {
	    return request;
  }
	
  @Override
  public final String getName() {
    return request.getName();
  }

  @Override
  public String toString() {
    return request.toString();
  }

  @Override
  public final TelegramResponse createResponse(DiagFrame response) {
    return new CheckProgDepsResult(response);
  }

  public static class CheckProgDepsResult extends ResponseBase.ResponseResult {

    public CheckProgDepsResult(DiagFrame response) {
      super(response);
    }

    @Override
    protected final String getKey() {
      return "CheckResult";
    }

    private boolean isPass() {
      byte resultCode = getResultCode();
      switch(resultCode) {
      case 0x00: return false;
      case 0x01: return true;
      default: return false;
      }
    }
  }

  @Override
  public final BasicPacket defaultTelegram() {
    return request;
  }

}
