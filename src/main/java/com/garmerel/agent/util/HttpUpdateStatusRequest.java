/*
 * Builds the HTTP update status request telegram and decodes its 22-byte reply. createTelegram
 * accepts one SoftwareVersion or one byte array and wraps it in an HttpUpdateStatusTelegram, whose
 * request is a 4-byte prefix plus the first 8 bytes of the identifier. The reply prefix comes from
 * RoutineResultBase, and checkResponse reports a reply of any other length. createResponse decodes
 * a frame into an HttpUpdateStatusResponse holding a header byte, an sgbmid, a status code, a
 * completion time and an HTTP response code.
 */
package com.garmerel.agent.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpUpdateStatusRequest extends RoutineResultBase implements TelegramFactory {
   private static HttpUpdateStatusRequest.HttpUpdateStatusResponse parseResponse(DiagFrame frame) {
      return new HttpUpdateStatusRequest.HttpUpdateStatusResponse(frame);
   }

   @Override
   public final BasicPacket createTelegram(Object... args) {
      SoftwareVersion block;
      // The SoftwareVersion case is tested first; any other count or type, a null element
      // included, ends in IllegalArgumentException.
      if (args.length == 1 && args[0] instanceof SoftwareVersion) {
         block = (SoftwareVersion)args[0];
         return new HttpUpdateStatusRequest.HttpUpdateStatusTelegram(block, this);
      } else {
         byte[] data;
         if (args.length == 1 && args[0] instanceof byte[]) {
            data = (byte[])args[0];
            return new HttpUpdateStatusRequest.HttpUpdateStatusTelegram(data, this);
         } else {
            throw new IllegalArgumentException(StringUtils2.describeArray(args));
         }
      }
   }

   @Override
   protected final void checkResponse(DiagFrame frame, ReportSink sink, BusKind bus) {
      // Only reports to the sink and never throws.
      if (frame.getLength() != 22) {
         sink.error("response telegram length != 22");
      }

   }

   @Override
   public final TelegramResponse createResponse(DiagFrame frame) {
      return new HttpUpdateStatusRequest.HttpUpdateStatusResponse(frame);
   }

   public static enum HttpUpdateStatusCode {
      RESERVED(0),
      UPDATE_STARTED(1),
      UPDATE_STOPPED(2),
      UPDATE_IN_PROGRESS(3),
      UPDATE_FINISHED(4),
      UPDATE_ERROR(5),
      URL_NOT_FOUND(6),
      ECU_DOWNLOAD_TIMEOUT(7),
      SERVER_DATA_CORRUPT(8),
      RESSOURCE_ERROR(9);

      private byte code;

      private HttpUpdateStatusCode(int code) {
         this.code = (byte)code;
      }

      private byte getCode() {
         return this.code;
      }

      /**
       * Searches on the stored code, not on position: 7 gives ECU_DOWNLOAD_TIMEOUT, while 10, any
       * negative byte and 0 itself all give RESERVED.
       */
      static HttpUpdateStatusRequest.HttpUpdateStatusCode fromCode(byte code) {
         HttpUpdateStatusRequest.HttpUpdateStatusCode[] values;
         int length = (values = values().clone()).length;

         for(int index = 0; index < length; ++index) {
            HttpUpdateStatusRequest.HttpUpdateStatusCode candidate = values[index];
            if (candidate.code == code) {
               return candidate;
            }
         }

         return RESERVED;
      }
   }

   public static class HttpUpdateStatusResponse extends MapTelegramBase {
      private final byte[] sgbmid;
      private HttpUpdateStatusRequest.HttpUpdateStatusCode updateStatus;
      private int completeTime = -1;
      private int httpResponseCode;
      private byte headerByte;

      /**
       * Reads fixed offsets: the header at 6, the sgbmid slice from 7, the status at 15, the
       * completion time from 16 and the HTTP code from 18. These offsets assume the 22-byte layout
       * that checkResponse expects.
       */
      public HttpUpdateStatusResponse(DiagFrame frame) {
         this.headerByte = frame.getByte(6);
         this.sgbmid = BytesFrame.slice(frame, 7, 8);
         this.updateStatus = HttpUpdateStatusRequest.HttpUpdateStatusCode.fromCode(frame.getByte(15));
         this.completeTime = HexUtil.readTail4(frame.getBytes(), 16);
         this.httpResponseCode = frame.getIntAt(18);
      }

      @Override
      public final Map<String, String> toMap() {
         // The 2 is only an initial capacity; all four fields are added in this order, and the
         // header byte is left out.
         LinkedHashMap map = new LinkedHashMap(2);
         map.put("sgbmid", HexUtil.spacedHex(this.sgbmid));
         map.put("updateStatus", String.valueOf(this.updateStatus));
         map.put("completeTime", String.valueOf(this.completeTime));
         map.put("httpResponseCode", String.valueOf(this.httpResponseCode));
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

      private byte getHeaderByte() {
         return this.headerByte;
      }
   }

   public static class HttpUpdateStatusTelegram extends NamedRequest {
      private static final byte[] PREFIX = HexUtil.hexToBytes("31 03 40 08");
      private SoftwareVersion block;

      public HttpUpdateStatusTelegram(SoftwareVersion block, TelegramFactory factory) {
         super("RCR_HttpUpdateStatus", withPrefix(block.getRawData()), factory);
         this.block = block;
      }

      public HttpUpdateStatusTelegram(byte[] data, TelegramFactory factory) {
         super("RCR_HttpUpdateStatus", withPrefix(data), factory);
         // The block is rebuilt from the same bytes, so toString has a block object to print
         // whichever constructor was used.
         this.block = BootloaderInfo.fromBytesAt(data, 0);
      }

      private static byte[] withPrefix(SoftwareVersion block) {
         return withPrefix(block.getRawData());
      }

      // 4-byte routine prefix followed by the 8-byte identifier
      private static byte[] withPrefix(byte[] data) {
         // The request is fixed at 12 bytes: data shorter than 8 bytes makes arraycopy throw
         // ArrayIndexOutOfBoundsException, and bytes past the eighth are dropped.
         byte[] request = new byte[12];
         System.arraycopy(PREFIX, 0, request, 0, 4);
         System.arraycopy(data, 0, request, 4, 8);
         return request;
      }

      @Override
      public String toString() {
         StringBuilder builder = new StringBuilder();
         builder.append(this.getName());
         builder.append(' ');
         builder.append(this.block);
         builder.append(" (");
         builder.append(this.toHexString());
         builder.append(')');
         return builder.toString();
      }
   }
}
