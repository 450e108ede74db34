/*
 * Builds TransferData requests and checks their replies against the prefix 0x76. A request is
 * 0x36, a block sequence counter and optional data, built either from the given bytes or from a
 * cyclically filled buffer of a given size. dissect checks sub-parameters over 2 bytes and then
 * parses the reply into a counter (byte 3) and data (from byte 4). It then checks that a request
 * carrying data gets a reply without data, and that a bare request gets a reply with data.
 * createResponse returns the parsed reply without these checks.
 */
package com.garmerel.agent.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransferDataService extends AbstractService implements ValidatingService {

  private static TransferDataService instance = new TransferDataService();


  private static Log log = LogFactory.getLog(TransferDataService.class);

  @Override
  protected final byte[] getResponsePrefix() {
    return responsePrefix;
  }
  private static final byte[] responsePrefix = HexUtil.hexToBytes("76");


  @Override
  public final TelegramResponse createResponse(DiagFrame response) {
    return parseTransferData(response);
  }
  
  private static TransferDataResponse parseTransferData(DiagFrame response) {
    return new TransferDataResponse(response);
  }

  @Override
  public final void dissect(DiagFrame response, Packet packet, ReportSink sink, BusKind bus) {
    checkSubParams(response, packet, sink, 2);

    TransferDataResponse parsed = null;
    // Any RuntimeException from parsing a frame that is too short is logged as an error rather
    // than thrown. parsed then stays null and the data-block checks are skipped.
    try {
      parsed = parseTransferData(response);
    } catch (RuntimeException ex) {
      sink.error("response too short (wrong format?)");
    }

    if (parsed != null) {
      // A request longer than 2 bytes carried data, e.g. 36 01 AA, so its reply must have none. A
      // bare 36 01 expects a data block back.
      if (packet.getLength() > 2) {
        if (parsed.data.length > 0) {
          sink.error("response contains unexpected datablock");
        }
      } else {
        if (parsed.data.length == 0) {
          sink.error("response does not contain expected datablock");
        }
      }
    }
  }

  /**
   * Size 0 gives a request of just 0x36 and the counter.
   */
  private TransferDataRequest buildEmptyRequest(int bytes, byte bsc) {
    byte[] emptyData = new byte[bytes];
    HexUtil.fillCyclic(emptyData);
    return new TransferDataRequest(bsc, emptyData, this);
  }

  public final TransferDataRequest buildRequest(Object ... args) {
    // The counter must be a boxed Byte: buildRequest((byte) 1) works, but buildRequest(1) passes
    // an Integer and throws. Any other shape of arguments also throws.
    if (args.length == 2 && (args[0] instanceof Byte) && (args[1] instanceof byte[])) {
      return new TransferDataRequest((Byte) args[0], (byte[]) args[1], this);
    } else if (args.length == 1 && (args[0] instanceof Byte)) {
      return new TransferDataRequest((Byte) args[0], this);
    } else {
      throw new IllegalArgumentException(StringUtils2.describeArray(args));
    }
  }

  @Override
  public final BasicPacket createTelegram(Object[] args) {
    return buildRequest(args);
  }

  public static class TransferDataRequest extends BasicPacket {

    public TransferDataRequest(byte bsc, byte[] data, TelegramFactory factory) {
      super(buildBytes(bsc, data), factory);
    }

    public TransferDataRequest(byte sequenceId, TelegramFactory factory) {
      super(buildBytes(sequenceId), factory);
    }

    // 0x36 (TransferData), block sequence counter, data
    private static byte[] buildBytes(byte bsc, byte[] data) {
      // For example, counter 01 with data AA BB gives 36 01 AA BB; empty data gives the 2-byte
      // request.
      byte[] buffer = new byte[2 + data.length];

      buffer[0] = 0x36;
      buffer[1] = bsc;

      System.arraycopy(data, 0, buffer, 2, data.length);
      return buffer;
    }

    private static byte[] buildBytes(byte sequenceId) {
      return buildBytes(sequenceId, new byte[0]);
    }
    
    @Override
    public final String toHexString() {
      // At most the first 10 bytes are shown, always followed by "...", with the full length in
      // parentheses; a 300-byte packet shows 300 and bytes 0 to 9 only.
      int max = this.getLength();
      if (max > 10) max = 10;

      StringBuilder sb = new StringBuilder();
      sb.append("TD (").append(this.getLength()).append(") ");
      byte[] temp = new byte[max];
      System.arraycopy(getBytes(), 0, temp, 0, temp.length);
      HexUtil.appendHex(temp, "", sb);
      sb.append("...");
      return sb.toString();
    }

    static TransferDataRequest create(int bytes, byte bsc, TelegramFactory sender) {
      // Same construction as buildEmptyRequest, but static, so any factory can be passed as
      // sender.
      byte[] cyc = new byte[bytes];
      HexUtil.fillCyclic(cyc);
      return new TransferDataRequest(bsc, cyc, sender);
    }
  }

  public static class TransferDataResponse extends MapTelegramBase {
    private TransferDataResponse(DiagFrame response) {
      // Byte 3 holds the echoed counter and the data runs from byte 4 to the end; a 4-byte reply
      // gives empty data.
      blockSequence = response.getByte(3);

      data = BytesFrame.tailOf(response, 4);
    }

    private byte blockSequence;
    /**
     * Package-private so that dissect can read it directly. An empty array counts as no
     * data block.
     */
    byte[] data;

    @Override
    public final Map toMap() {
      // Insertion order keeps bsc ahead of data in the displayed map.
      Map map = new LinkedHashMap(2);

      map.put("bsc", "0x" + HexUtil.byteToHex(blockSequence));
      map.put("data", "0x" + HexUtil.spacedHex(data));
      return map;
    }

    private byte getBlockSequence() {
      return blockSequence;
    }

    public final byte[] getData() {
      return data;
    }
  }

  static class EmptyMarker {

  }
}
