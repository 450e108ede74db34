package com.garmerel.agent.util;

public class RoutineControlBase extends LengthCheckedRequest implements TelegramValidator {

  private static final byte[] ROUTINE_START = HexUtil.hexToBytes("71 01");

  RoutineControlBase() {}

  @Override
  protected byte[] getResponsePrefix() {
    return ROUTINE_START;
  }

}
