package com.garmerel.agent.util;

/**
 * Each ProcessClass carries exactly one of these categories.
 */
public enum ProcessCategory {
   HWEL,
   BTLD,
   SWFL,
   SWFK,
   OTHER,
   INVLD;
}
