/*
 * Matches FieldSet field bindings by name while formulas are handled, building on HandleMatcher
 * with the context of the owning FieldSet. Two matchers count as equal when they share that owner,
 * and a clone keeps the owner.
 */
package com.f1j.ss.report;

import com.f1j.spreadsheet.HandleMatcher;
import com.f1j.spreadsheet.UnparsableToken;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.Copyable;
import com.quavivan.util.WeightedString;

class ReportHandleComparator extends HandleMatcher {
   private final FieldSet owner;

   ReportHandleComparator(FieldSet owner) {
      super(owner.getContext());
      this.owner = owner;
   }

   /**
    * Any token that is not a FieldBinding never matches.
    */
   protected boolean matchesHandle(WeightedString selectorName, UnparsableToken unparsableToken) {
      return unparsableToken instanceof FieldSet.FieldBinding && ((FieldSet.FieldBinding)unparsableToken).matches(selectorName);
   }

   /**
    * The result is 0 for the same FieldSet and 1 otherwise, never negative, so it tells equality
    * but gives no ordering; other must be a ReportHandleComparator or the cast throws.
    */
   public int compare(Copyable other) {
      return this.owner == ((ReportHandleComparator)other).owner?0:1;
   }

   /**
    * The copy shares this owner, so compare reports it equal to this matcher.
    */
   public Copyable clone(CopyInfo copyInfo) {
      return new ReportHandleComparator(this.owner);
   }

   protected boolean matchesRange(ParseCursor cursor, UnparsableToken token) {
      // token is cast without a check, so callers must pass only FieldBinding tokens.
      FieldSet.FieldBinding binding = (FieldSet.FieldBinding)token;
      WeightedString[] names = new WeightedString[]{binding.getName(), binding.getAlternateName()};
      int count = names.length;

      // Tries the name first and then the alternate name. A match that leaves the cursor at its
      // end succeeds at once; a match with text left over advances the cursor, so the alternate
      // name is tested from the new position. For example, if the name matches but text remains,
      // the cursor moves on and the alternate name must match there and reach the end; if neither
      // does, the result is false.
      for(int i = 0; i < count; ++i) {
         WeightedString sel = names[i];
         if(cursor.matchWeights(sel)) {
            if(cursor.atEnd()) {
               return true;
            }

            cursor.advance();
         }
      }

      return false;
   }
}
