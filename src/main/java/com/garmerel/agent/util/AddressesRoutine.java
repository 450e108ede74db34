package com.garmerel.agent.util;

public class AddressesRoutine extends RoutineControlBase implements NamedService {

  private final NamedRequest request = new NamedRequest("", "", this);
  private final byte[] template = responsePrefixFor(request);

  private static AddressesResult newResult(DiagFrame response) {
    return new AddressesResult(response);
  }

  // byte 6 holds the number of address bytes following the 7-byte header
  @Override
  protected final void checkResponse(final DiagFrame response, final ReportSink sink,
      final BusKind target) {
    if (7 + (response.getByte(6) & 0xFF) != response.getLength()) {
      sink.error("length of telegram does not match");
    }
  }

  @Override
  protected final byte[] getResponsePrefix() {
    return template;
  }

  @Override
  protected final String getSubParamNames() {
    return "Addresses";
  }

  private NamedRequest getRequestMessage() {
	    return request;
  }
  
  @Override
  public final BasicPacket createTelegram(final Object... args) {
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
    return new AddressesResult(response);
  }

  public static class AddressesResult extends KeyValueTelegram {

    private byte[] addresses;

    public AddressesResult(DiagFrame response) {
      addresses = UdsUtils.tailAfter(response, 7);
    }

    private String formatAddresses() {
      return HexUtil.spacedHex(addresses);
    }

    @Override
    protected final String getKey() {
      return "Addresses";
    }

    @Override
    protected final String getValue() {
      return HexUtil.spacedHex(addresses);
    }

  }

  @Override
  public final BasicPacket defaultTelegram() {
    return request;
  }

}
