package com.f1j.calc;

import com.quavivan.util.IndexObj;
import com.quavivan.util.WeightedString;

/**
 * A field, grouping or virtual name as written in formulas; resolved holds what each data
 * extension source makes of it (CalcEngine.resolveNameRef). Keys with equal weights (names that
 * compare equal in the group's collation) are one key.
 */
public class NameKey extends IndexObj {
   public final WeightedString key;
   public com.f1j.spreadsheet.UnparsableToken[] resolved;

   public NameKey(WeightedString key) {
      this.key = key;
   }

   /**
    * The hash is taken over the same weights that equals compares, so keys that collate equal hash
    * alike.
    */
   public int hashCode() {
      int hash = 0;
      for (int i = 0; i < this.key.weights.length; i++) {
         hash = hash * 31 + this.key.weights[i];
      }
      return hash;
   }

   public boolean equals(Object other) {
      return other instanceof NameKey && this.key.weightsEqual(((NameKey)other).key.weights);
   }
}
