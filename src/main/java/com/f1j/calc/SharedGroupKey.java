package com.f1j.calc;

import com.f1j.spreadsheet.VirtualReference;
import com.quavivan.util.IndexObj;

/**
 * A grouping with a virtual name inside it, as formulas name them. The engine tells its data
 * extension sink about each key once per resolution (notified).
 */
public class SharedGroupKey extends IndexObj implements VirtualReference {
   public final NameKey groupName;
   public final NameKey virtualName;
   final CalcEngine engine;
   boolean notified;

   public SharedGroupKey(NameKey grouping, NameKey name, CalcEngine engine) {
      this.groupName = grouping;
      this.virtualName = name;
      this.engine = engine;
   }

   /** Ends a resolution: a key used by formulas that the sink has not seen yet is reported now. */
   void finish() {
      // Only a key marked used in the new numbering is reported, and only when notified is not
      // set.
      if (isNewIndexUsed() && !this.notified) {
         this.engine.notifySink(this);
      }
   }

   /**
    * Only the two names count, as in equals; the engine and notified play no part. Both names must
    * be non-null.
    */
   public int hashCode() {
      return this.groupName.hashCode() * 31 + this.virtualName.hashCode();
   }

   public boolean equals(Object other) {
      return other instanceof SharedGroupKey && ((SharedGroupKey)other).groupName.equals(this.groupName) && ((SharedGroupKey)other).virtualName.equals(this.virtualName);
   }
}
