package com.f1j.calc;

import com.f1j.spreadsheet.VirtualReference;
import com.quavivan.util.IndexObj;

/**
 * A grouping with a virtual name inside it, as formulas name them. The engine tells its data
 * extension sink about each key once per resolution (notified).
 */
public class SharedGroupKey extends IndexObj implements VirtualReference {
   public final NameKey grouping;
   public final NameKey name;
   final CalcEngine engine;
   boolean notified;

   public SharedGroupKey(NameKey grouping, NameKey name, CalcEngine engine) {
      this.grouping = grouping;
      this.name = name;
      this.engine = engine;
   }

   /** Ends a resolution: a key used by formulas that the sink has not seen yet is reported now. */
   void finish() {
      if (isNewIndexUsed() && !this.notified) {
         this.engine.notifySink(this);
      }
   }

   public int hashCode() {
      return this.grouping.hashCode() * 31 + this.name.hashCode();
   }

   public boolean equals(Object other) {
      return other instanceof SharedGroupKey && ((SharedGroupKey)other).grouping.equals(this.grouping) && ((SharedGroupKey)other).name.equals(this.name);
   }
}
