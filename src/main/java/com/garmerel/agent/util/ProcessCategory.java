package com.garmerel.agent.util;

/**
 * Each ProcessClass carries exactly one of these categories.
 */
public enum ProcessCategory implements Predicate<ProcessClass> {
   HWEL,
   BTLD,
   SWFL,
   SWFK,
   OTHER,
   INVLD;

   /**
    * True for a ProcessClass of this category.
    */
   @Override
   public boolean test(ProcessClass processClass) {
      return processClass.getCategory() == this;
   }
}
