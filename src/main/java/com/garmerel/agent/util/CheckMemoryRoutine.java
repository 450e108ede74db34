package com.garmerel.agent.util;

public class CheckMemoryRoutine extends ResponseBase implements ValidatingService {

  private static CheckMemoryRoutine instance = new CheckMemoryRoutine();
  private static final byte[] template = HexUtil.hexToBytes("");

  public static CheckMemoryResult newCheckResult(DiagFrame response) {
    return new CheckMemoryResult(response);
  }

  @Override
  public final BasicPacket createTelegram(final Object... args) {
    if (args.length == 1 && args[0] instanceof byte[]) {
      final byte[] bytes = (byte[]) args[0];
      return new CheckMemoryRequest(bytes, this);
    } else if (args.length == 1 && args[0] instanceof Integer) {
      Integer value = (Integer) args[0];
      return new CheckMemoryRequest(value, this);
    } else {
      throw new IllegalArgumentException(StringUtils2.describeArray(args));
    }
  }

  @Override
  protected final byte[] getResponsePrefix() {
    return template;
  }

  @Override
  public final ResponseBase.ResponseResult newResult(DiagFrame response) {
    return newCheckResult(response);
  }

  @Override
  public final TelegramResponse createResponse(DiagFrame response) {
    return newCheckResult(response);
  }

  public static class CheckMemoryRequest extends NamedRequest {

    private static final byte[] key     = HexUtil.hexToBytes("");
    private static final byte[] template = HexUtil.hexToBytes("");

    public CheckMemoryRequest(final byte[] bytes, final TelegramFactory factory) {
      super("RoutineControlStartCheckMemory", HexUtil.concat(key, buildPayload(bytes)), factory);
    }

    public CheckMemoryRequest(final Integer cri, final TelegramFactory factory) {
      super("RoutineControlStartCheckMemory", buildTemplate(cri), factory);
    }

    private static byte[] buildTemplate(Integer cri) {
      byte[] bytes = new byte[template.length];
      System.arraycopy(template, 0, bytes, 0, template.length);
      HexUtil.writeInt(bytes, 6, cri);
      return bytes;
    }

    // copies as many bytes as the high nibble of the first byte plus one, followed by two zero bytes
    private static byte[] buildPayload(final byte[] bytes) {
      byte signatureLength = (byte) (((bytes[0] >> 4) & 0xF)+1);
      byte[] payload = new byte[signatureLength + 2];
      System.arraycopy(bytes, 0, payload, 0, signatureLength);
      payload[signatureLength] = (byte) 0x00;
      payload[signatureLength + 1] = (byte) 0x00;
      return payload;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(getName());
      builder.append(' ');
      builder.append(HexUtil.toHexRange(getBytes(), 6, 4, ""));
      builder.append(" (");
      builder.append(super.toHexString());
      builder.append(')');
      return builder.toString();
    }

  }

  public static class CheckMemoryResult extends ResponseBase.ResponseResult {

    private static byte SUCCESS_CODE = 0x00;
    private static byte FAILURE_CODE = 0x01;

    public CheckMemoryResult(DiagFrame response) {
      super(response);
    }

    @Override
    protected final String getKey() {
      return "CheckResult";
    }

    public final boolean isSuccess() {
      byte resultCode = getResultCode();
      switch (resultCode) {
      case 0x00: return true;
      case 0x01: return false;
      default:   return false;
      }
    }

  }

}
