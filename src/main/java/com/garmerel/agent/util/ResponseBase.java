package com.garmerel.agent.util;

class ResponseBase extends RoutineControlBase implements TelegramValidator {

  public ResponseResult newResult(EcuResponse response) {
    return new ResponseResult(response);
  }

  @Override
  protected final void checkResponse(final EcuResponse response, final ReportSink sink,
      final FlashTarget target) {
    checkLength(response, sink, 7);
  }

  @Override
  public TelegramResponse createResponse(EcuResponse response) {
    return this.newResult(response);
  }

  static public class ResponseResult extends KeyValueTelegram {

    private byte value;

    public ResponseResult(EcuResponse response) {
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

    public final byte getValue2() {
      return value;
    }

  }

}
