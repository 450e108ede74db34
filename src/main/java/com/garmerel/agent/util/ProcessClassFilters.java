/*
 * Holds predicates over software blocks, built at class load from category and code filters. Six
 * are kept in public constants, two more are kept privately, and the rest are not stored.
 */
package com.garmerel.agent.util;

/**
 * Applies a ProcessClass predicate to a SoftwareVersion through its getType().
 */
public class ProcessClassFilters implements Predicate {
   public static final Predicate hardware;
   public static final Predicate boot;
   public static final Predicate software;
   public static final Predicate compressedSoftware;
   public static final Predicate other;
   public static final Predicate gatewayRoutingTable;
   private static Predicate hardwareClasses;
   private static Predicate codingData;
   private final Predicate<ProcessClass> filter;

   static {
      hardware = create(ProcessCategory.HWEL);
      boot = create(ProcessCategory.BTLD);
      software = create(ProcessCategory.SWFL);
      compressedSoftware = create(ProcessCategory.SWFK);
      other = create(ProcessCategory.OTHER);
      create(new ProcessClassFilter(28, 29)); // BLUP and FLUP, the classes with isUpdate()
      create(new ProcessClassFilter(26, 27)); // TLRT and TPRG, the temporary routines
      create(ProcessCategory.BTLD);
      // Matches BTLD, FLSL, BLUP and FLUP, the boot classes together with their update
      // counterparts.
      create(new ProcessClassFilter(6, 7, 28, 29));
      // Matches every class outside the INVLD category, so unknown codes from fromCode are
      // excluded.
      create(new NotPredicate(ProcessCategory.INVLD));
      create(new ProcessClassFilter(ProcessClass.flashloaderSlave.getCode()));
      create(new ProcessClassFilter(0, 255));
      hardwareClasses = create(new ProcessClassFilter(1, 2, 3));
      create(new ProcessClassFilter(8, 9, 12));
      create(new ProcessClassFilter(8, 9));
      create(new ProcessClassFilter(12));
      gatewayRoutingTable = create(new ProcessClassFilter(4));
      codingData = create(new ProcessClassFilter(5));
      new NotPredicate(codingData);
      // Code 14 has no registered class, so that entry matches only an unknown class of code 14.
      create(new ProcessClassFilter(13, 14, 160, 161));
      new NotPredicate(hardwareClasses);
   }

   private static ProcessClassFilters create(Predicate<ProcessClass> filter) {
      return new ProcessClassFilters(filter);
   }

   public ProcessClassFilters(Predicate<ProcessClass> filter) {
      this.filter = filter;

      // Checked only when assertions are enabled; otherwise a null filter is stored and fails at
      // the first test.
      assert filter != null;

   }

   private boolean matchesBlock(SoftwareVersion block) {
      return this.filter.test(block.getType());
   }

   @Override
   public final boolean test(Object value) {
      SoftwareVersion block = (SoftwareVersion)value;
      return this.filter.test(block.getType());
   }
}
