package com.garmerel.agent.util;

class ResponseBase extends RoutineControlBase implements TelegramValidator {

  public ResponseResult newResult(DiagFrame response) {
    return new ResponseResult(response);
  }

  @Override
  protected final void checkResponse(final DiagFrame response, final ReportSink sink,
      final BusKind busKind) {
    checkLength(response, sink, 7);
  }

  @Override
  public TelegramResponse createResponse(DiagFrame response) {
    return this.newResult(response);
  }

  static public class ResponseResult extends KeyValueTelegram {

    private byte value;

    public ResponseResult(DiagFrame response) {
      this.value = response.getByte(6);
    }

    @Override
    protected String getKey() {
      return "Result";
    }

    @Override
    public final String getValue() {
      return HexUtil.byteToHex(value);
    }

    public final byte getResultCode() {
      return value;
    }

  }

}
