package com.garmerel.agent.util;

/**
 * Transfer mode service. Named among ProcessClassFilter's shared service definitions, which take
 * the shared default instance defaultMode.
 */
public class TransferModeService {

   public static final TransferModeService defaultMode = new TransferModeService();
}
