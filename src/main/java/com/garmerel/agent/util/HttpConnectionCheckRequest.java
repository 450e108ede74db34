/*
 * Builds the HTTP connection check request telegram and decodes its reply. createTelegram takes an
 * int and a byte payload and returns an HttpConnectionCheckTelegram whose bytes are a fixed 4-byte
 * prefix, the int, then the payload. getResponsePrefix gives the inherited base the bytes a reply
 * starts with, and checkResponse reports any reply that is not exactly 9 bytes long.
 * createResponse turns a reply frame into an HttpConnectionResponse, which reads the result byte
 * at offset 6 and the response code at offset 7.
 */
package com.garmerel.agent.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpConnectionCheckRequest extends RoutineControlBase implements TelegramFactory {
   private static final byte[] REQUEST_BYTES;

   static {
      new HttpConnectionCheckRequest();
      REQUEST_BYTES = HexUtil.hexToBytes("71 01 10 22");
   }

   @Override
   public final BasicPacket createTelegram(Object... args) {
      // Exactly two arguments are accepted, in this order; a null or a value of another type fails
      // the instanceof test and falls through to the exception, whose message describes all the
      // arguments.
      if (args.length == 2 && args[0] instanceof Integer && args[1] instanceof byte[]) {
         int value = (Integer)args[0];
         byte[] payload = (byte[])args[1];
         return new HttpConnectionCheckRequest.HttpConnectionCheckTelegram(value, payload, this);
      } else {
         throw new IllegalArgumentException(StringUtils2.describeArray(args));
      }
   }

   @Override
   protected final byte[] getResponsePrefix() {
      return REQUEST_BYTES;
   }

   @Override
   protected final void checkResponse(DiagFrame frame, ReportSink sink, BusKind bus) {
      // A wrong length is only reported to the sink; nothing is thrown here.
      if (frame.getLength() != 9) {
         sink.error("response telegram length != 9");
      }

   }

   private static HttpConnectionCheckRequest.HttpConnectionResponse parseResponse(DiagFrame frame) {
      return new HttpConnectionCheckRequest.HttpConnectionResponse(frame);
   }

   @Override
   public final TelegramResponse createResponse(DiagFrame frame) {
      return new HttpConnectionCheckRequest.HttpConnectionResponse(frame);
   }

   public static enum HttpConnectionResult {
      OK,
      ERROR,
      TIMEOUT,
      UNDEFINED;

      /**
       * Matches the signed code against each constant's position: 0 gives OK, 1 ERROR and 2
       * TIMEOUT, while 3, any larger value and any negative byte give UNDEFINED.
       */
      static HttpConnectionCheckRequest.HttpConnectionResult fromCode(byte code) {
         HttpConnectionCheckRequest.HttpConnectionResult[] values = values().clone();

          for (HttpConnectionCheckRequest.HttpConnectionResult candidate : values) {
              if (candidate.ordinal() == code) {
                  return candidate;
              }
          }

         return UNDEFINED;
      }
   }

   public static class HttpConnectionCheckTelegram extends NamedRequest {
      private static final byte[] PREFIX = HexUtil.hexToBytes("31 01 10 22");
      private byte[] payload;

      public HttpConnectionCheckTelegram(int value, byte[] payload, TelegramFactory factory) {
         super("RCS_CheckHttpConnection", buildRequest(value, payload), factory);
         this.payload = payload;
      }

      // prefix, 4-byte value at offset 4, then the payload
      private static byte[] buildRequest(int value, byte[] payload) {
         // A 3-byte payload gives an 11-byte request: the prefix in 0..3, the value in 4..7 and
         // the payload in 8..10. A null payload throws NullPointerException here.
         byte[] request = new byte[8 + payload.length];
         System.arraycopy(PREFIX, 0, request, 0, 4);
         HexUtil.writeInt(request, 4, value);
         System.arraycopy(payload, 0, request, 8, payload.length);
         return request;
      }

      @Override
      public String toString() {
         StringBuilder builder = new StringBuilder();
         builder.append(this.getName());
         builder.append(' ');
         // Decodes the payload with the platform default charset, so the text shown for non-ASCII
         // bytes can differ between systems.
         builder.append(new String(this.payload));
         builder.append(" (");
         builder.append(this.toHexString());
         builder.append(')');
         return builder.toString();
      }
   }

   public static class HttpConnectionResponse extends MapTelegramBase {
      private HttpConnectionCheckRequest.HttpConnectionResult result;
      private int httpResponseCode;

      public HttpConnectionResponse(DiagFrame frame) {
         this.result = HttpConnectionCheckRequest.HttpConnectionResult.fromCode(frame.getByte(6));
         this.httpResponseCode = frame.getIntAt(7);
      }

      @Override
      public final Map<String, String> toMap() {
         // Insertion order is kept, so the status always comes before the response code in the
         // output.
         LinkedHashMap map = new LinkedHashMap(2);
         map.put("connection status", String.valueOf(this.result));
         map.put("http response code", String.valueOf(this.httpResponseCode));
         return map;
      }

      private HttpConnectionCheckRequest.HttpConnectionResult getResult() {
         return this.result;
      }

      private int getHttpResponseCode() {
         return this.httpResponseCode;
      }
   }
}
