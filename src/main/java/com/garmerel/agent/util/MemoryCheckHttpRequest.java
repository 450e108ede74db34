/*
 * Builds the memory check request telegram that carries an identifier, and parses its replies as
 * CheckMemoryRoutine.CheckMemoryResult. createTelegram wraps one byte array or one SoftwareVersion
 * in a MemoryCheckHttpTelegram whose bytes are a 5-byte prefix followed by the whole identifier.
 * newResult and createResponse both parse a reply the same way.
 */
package com.garmerel.agent.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCheckHttpRequest extends ResponseBase implements TelegramFactory {
   private static CheckMemoryRoutine.CheckMemoryResult parseResult(DiagFrame frame) {
      return new CheckMemoryRoutine.CheckMemoryResult(frame);
   }

   @Override
   public final BasicPacket createTelegram(Object... args) {
      // One argument of either type is accepted; anything else, a null element included, raises
      // IllegalArgumentException.
      if (args.length == 1 && args[0] instanceof byte[]) {
         return new MemoryCheckHttpTelegram((byte[])args[0], this);
      } else if (args.length == 1 && args[0] instanceof SoftwareVersion) {
         return new MemoryCheckHttpTelegram((SoftwareVersion)args[0], this);
      } else {
         throw new IllegalArgumentException(StringUtils2.describeArray(args));
      }
   }

   @Override
   public final ResponseResult newResult(DiagFrame frame) {
      return parseResult(frame);
   }

   @Override
   public final TelegramResponse createResponse(DiagFrame frame) {
      return parseResult(frame);
   }

   /**
    * Reads the same offsets as HttpUpdateStatusResponse but skips the header byte; its constructor
    * is private, so only code in this file can create it.
    */
   public static class MemoryCheckHttpResponse extends MapTelegramBase {
      private final byte[] sgbmid;
      private HttpUpdateStatusRequest.HttpUpdateStatusCode updateStatus;
      private int completeTime = -1;
      private int httpResponseCode;

      private MemoryCheckHttpResponse(DiagFrame frame) {
         this.sgbmid = BytesFrame.slice(frame, 7, 8);
         this.updateStatus = HttpUpdateStatusRequest.HttpUpdateStatusCode.fromCode(frame.getByte(15));
         this.completeTime = HexUtil.readTail4(frame.getBytes(), 16);
         this.httpResponseCode = frame.getIntAt(18);
      }

      @Override
      public final Map<String, String> toMap() {
         // Only the sgbmid and the status are exported; the completion time and HTTP code stay in
         // the fields.
         Map<String, String> map = new LinkedHashMap<String, String>(2);
         map.put("sgbmid", HexUtil.spacedHex(this.sgbmid));
         map.put("updateStatus", String.valueOf(this.updateStatus));
         return map;
      }

      private byte[] getSgbmid() {
         return this.sgbmid;
      }

      private HttpUpdateStatusRequest.HttpUpdateStatusCode getUpdateStatus() {
         return this.updateStatus;
      }

      private int getCompleteTime() {
         return this.completeTime;
      }

      private int getHttpResponseCode() {
         return this.httpResponseCode;
      }
   }

   public static class MemoryCheckHttpTelegram extends NamedRequest {
      private static final byte[] PREFIX = HexUtil.hexToBytes("31 01 02 02 13");
      private byte[] data;

      public MemoryCheckHttpTelegram(SoftwareVersion block, TelegramFactory factory) {
         super("RCS_CheckMemoryHttp", withPrefix(block.getRawData()), factory);
         // Keeps the raw bytes so toString can print them as spaced hex.
         this.data = block.getRawData();
      }

      public MemoryCheckHttpTelegram(byte[] data, TelegramFactory factory) {
         super("RCS_CheckMemoryHttp", withPrefix(data), factory);
         this.data = data;
      }

      private static byte[] withPrefix(SoftwareVersion block) {
         return withPrefix(block.getRawData());
      }

      private static byte[] withPrefix(byte[] data) {
         // Unlike the update status request, the whole array is copied: an 8-byte identifier gives
         // a 13-byte request.
         byte[] request = new byte[PREFIX.length + data.length];
         System.arraycopy(PREFIX, 0, request, 0, PREFIX.length);
         System.arraycopy(data, 0, request, PREFIX.length, data.length);
         return request;
      }

      @Override
      public String toString() {
         StringBuilder builder = new StringBuilder();
         builder.append(this.getName());
         builder.append(' ');
         builder.append(HexUtil.spacedHex(this.data));
         builder.append(" (");
         builder.append(this.toHexString());
         builder.append(')');
         return builder.toString();
      }
   }
}
