/*
 * Supplies the fixed two-byte response prefix that subclasses such as HttpUpdateStatusRequest
 * inherit through getResponsePrefix.
 */
package com.garmerel.agent.util;

class RoutineResultBase extends LengthCheckedRequest implements TelegramValidator {
   private static final byte[] RESPONSE_PREFIX = HexUtil.hexToBytes("71 03");

   @Override
   protected final byte[] getResponsePrefix() {
      return RESPONSE_PREFIX;
   }
}
