package com.f1j.calc;

import com.quavivan.util.Group;

/**
 * Settings of a group that change how functions evaluate: the collation used to compare text,
 * and autoConvert, under which text converts to numbers where a number is wanted.
 */
class CalcEnvironment extends Base {
   final Group collation;
   /**
    * Starts false; only the collation is fixed when the environment is built.
    */
   boolean autoConvert;

   CalcEnvironment(Group group) {
      this.collation = group;
   }
}
