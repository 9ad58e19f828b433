package com.f1j.calc;

import com.f1j.spreadsheet.UnparsableToken;
import com.quavivan.util.IndexObj;

/**
 * A field, grouping or virtual name as written in formulas; resolved holds what each data
 * extension source makes of it (CalcEngine.resolveNameRef). Keys with equal text are one key.
 */
public class NameKey extends IndexObj {
   public final UnparsableToken key;
   public UnparsableToken[] resolved;

   public NameKey(UnparsableToken key) {
      this.key = key;
   }

   public int hashCode() {
      return this.key != null ? this.key.toString().toUpperCase().hashCode() : 0;
   }

   public boolean equals(Object other) {
      return other instanceof NameKey && String.valueOf(((NameKey)other).key).equalsIgnoreCase(String.valueOf(this.key));
   }
}
