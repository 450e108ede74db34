/*
 * Keeps a registry of process classes, each with a name, an 8-bit code, a category and an optional
 * description. Every constructor call writes the new instance into a 256-slot table indexed by the
 * unsigned code and takes the next value of a shared counter as its ordinal, so the static block
 * both defines the known classes and fills the table. fromCode and fromName look entries up there,
 * and fromCode creates and registers an UnknownProcessClass for an empty slot. compareTo orders
 * classes by unsigned code with coding data last, and OrdinalComparator orders them by
 * registration order.
 */
package com.garmerel.agent.util;

import java.util.Comparator;

public class ProcessClass implements Comparable {
   private static final ProcessCategory hardwareCategory = ProcessCategory.HWEL;
   private static final ProcessCategory bootCategory = ProcessCategory.BTLD;
   private static final ProcessCategory softwareCategory = ProcessCategory.SWFL;
   private static final ProcessCategory compressedSoftwareCategory = ProcessCategory.SWFK;
   private static final ProcessCategory otherCategory = ProcessCategory.OTHER;
   private static final ProcessCategory invalidCategory = ProcessCategory.INVLD;
   /**
    * The counter and codeTable are declared above the static block so that both are set before the
    * first constructor runs. Below it, the table would still be null, and the counter's
    * initializer would reset it to 0 after registration.
    */
   private static int ordinalCounter = 0;
   // indexed by the unsigned code
   private static final ProcessClass[] codeTable = new ProcessClass[256];
   public static final ProcessClass flashloaderUpdate;
   public static final ProcessClass flashloaderSlave;
   public static final ProcessClass bootloaderUpdate;
   public static final ProcessClass bootloader;
   private static ProcessClass temporaryEraseRoutine;
   private static ProcessClass temporaryProgrammingRoutine;
   private static ProcessClass codingData;
   private static final byte[] excludedCodes;
   private final String name;
   private final byte code;
   private final String description;
   private final ProcessCategory category;
   private final int ordinal;

   static {
      // Codes 0 and 255 both register under the name INVLD; fromName scans from slot 0, so it
      // returns the code-0 entry.
      new ProcessClass("INVLD", 0, invalidCategory, "invalid(00)");
      new ProcessClass("HWEL", 1, hardwareCategory, "hardware (electronics)");
      new ProcessClass("HWAP", 2, hardwareCategory, "hardware characteristic");
      new ProcessClass("HWFR", 3, hardwareCategory, "hardware colour");
      flashloaderUpdate = new ProcessClass("FLUP", 29, bootCategory, "flashloader update");
      flashloaderSlave = new ProcessClass("FLSL", 7, bootCategory, "flashloader slave");
      bootloaderUpdate = new ProcessClass("BLUP", 28, bootCategory, "bootloader update");
      bootloader = new ProcessClass("BTLD", 6, bootCategory, "bootloader");
      temporaryEraseRoutine = new ProcessClass("TLRT", 26, softwareCategory, "temporary erase routine");
      temporaryProgrammingRoutine = new ProcessClass("TPRG", 27, softwareCategory, "temporary programming routine");
      new ProcessClass("SWUP", 192, softwareCategory, "software update");
      new ProcessClass("SWIP", 193, softwareCategory, "software update index package");
      new ProcessClass("SWFL", 8, softwareCategory, "software ECU memory image");
      new ProcessClass("SWFK", 13, compressedSoftwareCategory, "software ECU memory image compressed");
      new ProcessClass("SWFF", 9, softwareCategory, "flash file software");
      new ProcessClass("IBAD", 12, softwareCategory, "interactive manual data");
      new ProcessClass("FAFP", 15, otherCategory, "FA2FP");
      new ProcessClass("FCFA", 16, otherCategory, "license key FA");
      new ProcessClass("ENTD", 160, otherCategory, "entertainment data");
      new ProcessClass("NAVD", 161, otherCategory, "navigation data");
      new ProcessClass("GWTB", 4, otherCategory, "gateway routing table");
      new ProcessClass("FCFN", 162, otherCategory, "license key function");
      codingData = new ProcessClass("CAFD", 5, otherCategory, "coding data (CAF)");
      new ProcessClass("INVLD", 255, invalidCategory, "invalid(FF)");
      excludedCodes = HexUtil.hexToBytes("1C,1D,C1");
      new OrdinalComparator();
   }

   private ProcessClass(String name, int code, ProcessCategory category) {
      this(name, code, category, null);
   }

   private ProcessClass(String name, int code, ProcessCategory category, String description) {
      this.name = name;
      this.code = (byte)code;
      this.description = description;
      this.category = category;
      this.ordinal = ordinalCounter++;
      // Codes must lie in -128..255. A negative byte is shifted up, so -64 from (byte)192 and the
      // int 192 both land in slot 192, and a later class with the same code replaces the earlier
      // one in its slot.
      int index = code;
      if (code < 0) {
         index = code + 256;
      }

      codeTable[index] = this;
   }

   public final byte getCode() {
      return this.code;
   }

   public static boolean isAllowedCode(byte code) {
      return !HexUtil.containsByte(excludedCodes, code);
   }

   public final String getName() {
      return this.name;
   }

   private String getDescription() {
      return this.description != null ? this.description : this.getName();
   }

   public final ProcessCategory getCategory() {
      return this.category;
   }

   private int getOrdinal() {
      return this.ordinal;
   }

   @Override
   public String toString() {
      return this.getName();
   }

   /**
    * Equal codes compare as 0 before the coding data rule applies; then CAFD sorts after every
    * other class, and the rest compare unsigned. SWUP (192) follows SWFL (8) even though its
    * signed byte is -64, and CAFD (5) follows ENTD (160).
    */
   public final int compareByCode(ProcessClass other) {
      if (this.code == other.code) {
         return 0;
      } else if (this == codingData) {
         return 1;
      } else if (other == codingData) {
         return -1;
      } else {
         int ownCode = this.code & 255;
         int otherCode = other.code & 255;
         if (ownCode < otherCode) {
            return -1;
         } else {
            return ownCode == otherCode ? 0 : 1;
         }
      }
   }

   public final boolean isUpdate() {
      return this == bootloaderUpdate || this == flashloaderUpdate;
   }

   private boolean isTemporaryRoutine() {
      return this == temporaryEraseRoutine || this == temporaryProgrammingRoutine;
   }

   /**
    * Returns null for every class except the two update classes: BLUP maps to BTLD and FLUP to
    * FLSL. getUpdateCounterpart is the inverse.
    */
   public final ProcessClass getBootCounterpart() {
      ProcessClass counterpart = null;
      if (this == bootloaderUpdate) {
         counterpart = bootloader;
      } else if (this == flashloaderUpdate) {
         counterpart = flashloaderSlave;
      }

      return counterpart;
   }

   public final ProcessClass getUpdateCounterpart() {
      ProcessClass counterpart = null;
      if (this == bootloader) {
         counterpart = bootloaderUpdate;
      } else if (this == flashloaderSlave) {
         counterpart = flashloaderUpdate;
      }

      return counterpart;
   }

   public static ProcessClass fromCode(byte code) {
      int index = code;
      if (code < 0) {
         index = code + 256;
      }

      ProcessClass known;
      // The new UnknownProcessClass registers itself in the slot through the constructor. Later
      // calls with the same code return that same instance, and fromName can also find it.
      return (known = codeTable[index]) == null ? new UnknownProcessClass(code) : known;
   }

   public static ProcessClass fromName(String name) {
      ProcessClass[] table = codeTable;

      // Matches case-insensitively in slot order and returns null when nothing matches, a null
      // name included.
      for(int index = 0; index < 256; ++index) {
         ProcessClass candidate;
         if ((candidate = table[index]) != null) {
            if (candidate.getName().equalsIgnoreCase(name)) {
               return candidate;
            }
         }
      }

      return null;
   }

   @Override
   public int compareTo(Object other) {
      return this.compareByCode((ProcessClass)other);
   }

   static final class UnknownProcessClass extends ProcessClass {
      /**
       * Uses the invalid category, so the INVLD category filter also matches unknown codes.
       */
      private UnknownProcessClass(byte code) {
         super("UNKNOWN(0x" + HexUtil.byteToHex(code) + ")", code, ProcessClass.invalidCategory, "Unknown processclass (0x" + HexUtil.byteToHex(code) + ")");
      }

      @Override
      public final int compareTo(Object other) {
         return this.compareByCode((ProcessClass)other);
      }
   }

   /**
    * Orders classes by the order in which they were constructed, so unknown classes created by
    * fromCode come after every class from the static block.
    */
   static class OrdinalComparator implements Comparator {
      private static int compareOrdinal(ProcessClass first, ProcessClass second) {
         return Integer.valueOf(first.ordinal).compareTo(second.ordinal);
      }

      @Override
      public int compare(Object left, Object right) {
         ProcessClass first = (ProcessClass)left;
         ProcessClass second = (ProcessClass)right;
         return Integer.valueOf(first.ordinal).compareTo(second.ordinal);
      }

      private OrdinalComparator() {
      }
   }
}
