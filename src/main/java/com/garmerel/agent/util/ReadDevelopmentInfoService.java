package com.garmerel.agent.util;

public class ReadDevelopmentInfoService extends RoutineControlBase implements TelegramFactory {

  private static RawResponse newFrame(DiagFrame response) {
    return new RawResponse(response);
  }

  @Override
  public final BasicPacket createTelegram(final Object... args) {
    if (args.length == 1 && args[0] instanceof byte[]) {
      return new ReadDevelopmentInfoRequest((byte[]) args[0], this);
    } else if (args.length == 1 && args[0] instanceof SoftwareVersion) {
      return new ReadDevelopmentInfoRequest((SoftwareVersion) args[0], this);
    } else {
      throw new IllegalArgumentException(StringUtils2.describeArray(args));
    }
  }

  @Override
  protected final void checkResponse(DiagFrame response, ReportSink sink, BusKind target) {

  }

  @Override
  public final TelegramResponse createResponse(DiagFrame response) {
    return new RawResponse(response);
  }

  public static class ReadDevelopmentInfoRequest extends NamedRequest {

    private static byte[] buildPayload(final byte[] swvBytes) {
      byte[] bytes = java.util.Arrays.copyOf(HexUtil.hexToBytes("31 01 02 05"), 4 + swvBytes.length);
      System.arraycopy(swvBytes, 0, bytes, 4, swvBytes.length);
      return bytes;
    }

    public ReadDevelopmentInfoRequest(final byte[] swvBytes, final TelegramFactory factory) {
      super("ReadDevelopmentInfo", buildPayload(swvBytes), factory);
    }

    public ReadDevelopmentInfoRequest(final SoftwareVersion swVsn, final TelegramFactory factory) {
      this(swVsn.getRawData(), factory);
    }

  }

}
