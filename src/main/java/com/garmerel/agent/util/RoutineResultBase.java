package com.garmerel.agent.util;

/**
 * 71 03 is the positive reply to RoutineControl (0x31 + 0x40) with sub-function 03, request
 * results.
 */
class RoutineResultBase extends LengthCheckedRequest implements TelegramValidator {
   private static final byte[] REQUEST_BYTES = HexUtil.hexToBytes("71 03");

   @Override
   protected final byte[] getRequestBytes() {
      return REQUEST_BYTES;
   }
}
