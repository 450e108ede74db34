/*
 * Recognises negative replies through the frame's own flag and validates them: the length must be
 * 5, and byte 3 must equal the request's service id. NegativeResponse reads the service id from
 * byte 3 and the code from byte 4, and formats the code through ResponseNames. parseWithCodes
 * either returns that single response or wraps it in a MultiNegativeResponse that maps each given
 * code string to the received code's description. Both response types refuse frames that are not
 * negative.
 */
package com.garmerel.agent.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles negative replies. matches relies entirely on the frame's own negative flag.
 */
public class NegativeResponseService implements TelegramValidator {

  public static final NegativeResponseService instance = new NegativeResponseService();

  @Override
  public final void validate(DiagFrame response, Packet packet, ReportSink sink, BusKind bus) {
    // Both checks only log errors and do not stop the run. For a 4-byte frame, byte 3 is still
    // compared.
    if (response.getLength() != 5)
      sink.error("wrong length of neg response telegram expected : 5 but is : " + response.getLength());
    if (response.getByte(3) != packet.getServiceId())
      sink.error("service id of NRC does not match request");
  }

  private static NegativeResponse parseNegative(DiagFrame response) {
    return new NegativeResponse(response);
  }

  @Override
  public final boolean matches(DiagFrame response) {
    return response.isNegativeResponse();
  }

  @Override
  public final TelegramResponse dissect(DiagFrame response) {
    return new NegativeResponse(response);
  }

  /**
   * Renders as the key NRC with the formatted code description as its value.
   */
  public static class NegativeResponse extends KeyValueTelegram implements NegativeCodeHolder {
    @Override
    protected final String getKey() {
      return "NRC";
    }

    @Override
    protected final String getValue() {
      return describe();
    }

    private byte serviceId;

    public NegativeResponse(DiagFrame response) {
      // The constructor throws for frames that are not negative, so callers need matches or
      // isNegativeResponse to hold first.
      if (!response.isNegativeResponse()) {
        throw new UnsupportedOperationException(response + " is no negative response");
      }

      serviceId = response.getByte(3);
      responseCode = response.getByte(4);
    }

    @Override
    public final String describe() {
      return ResponseNames.getInstance().format(responseCode);
    }

    private byte getServiceId() {
      return serviceId;
    }

    private byte responseCode;
    @Override
    public final byte getResponseCode() {
      return responseCode;
    }

    @Override
    public final boolean isNegative() {
      return true;
    }
  }

  public static TelegramResponse parseWithCodes(DiagFrame response, String codes) {
    // A null codes string gives a plain NegativeResponse.
    if (codes != null) {
      // The string is split on commas with no trimming, so "31, 33" yields the keys "31" and "
      // 33".
      String[] hexCodes = codes.split(",");
      return new MultiNegativeResponse(response, hexCodes);
    } else {
      return new NegativeResponse(response);
    }
  }

  public static class MultiNegativeResponse extends MapTelegramBase implements NegativeCodeHolder {

    public MultiNegativeResponse(DiagFrame response, String[] hexCodes) {
      if (response.isNegativeResponse()) {
        negativeResponse = new NegativeResponse(response);
        codeNames = new HashMap();
        // Every key gets the same text, the description of the code actually received rather than
        // of the key itself.
        for (String codeHex : hexCodes) {
          codeNames.put(codeHex, negativeResponse.describe());
        }
      } else {
        throw new UnsupportedOperationException(response + " is no negative response");
      }
    }

    @Override
    public final byte getResponseCode() {
      return negativeResponse.getResponseCode();
    }

    @Override
    public final Map toMap() {
      return codeNames;
    }

    @Override
    public final boolean isNegative() {
      return true;
    }

    private NegativeResponse negativeResponse;
    private Map codeNames;
  }
}
