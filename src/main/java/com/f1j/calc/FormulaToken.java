package com.f1j.calc;

import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.FormulaHandle;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.CopyInfo;

/**
 * A parsed formula: the chain of its tokens, with a hash over them so that equal formulas can be
 * stored once (FormulaStore). A formula that is a single cell or area reference also answers as
 * that range.
 */
public class FormulaToken extends CellPoint2 implements FormulaHandle {
   public RefToken firstToken;
   /** The first token, as the parser examines it. */
   public RefToken root;
   /** The head token: for a shared formula the header giving its block. */
   public RefToken token;
   public RefToken ref;
   /** Next formula in the same hash bucket of a store. */
   public FormulaToken next;
   int hash;
   /** Index in the file's table of formulas, or -1. */
   int index = -1;
   boolean used;
   boolean alwaysCalc;
   /** Array formula block, when set. */
   int arrayRow1 = -1;
   int arrayCol1;
   int arrayRow2;
   int arrayCol2;

   public FormulaToken(RefToken first) {
      setFirstToken(first);
   }

   /**
    * All four heads start at the first token, and the hash is rebuilt from the whole chain. Tokens
    * changed later are not in the hash, so a stored formula must not be altered in place.
    */
   final void setFirstToken(RefToken first) {
      this.firstToken = this.root = this.token = this.ref = first;
      this.hash = 0;
      for (RefToken t = first; t != null; t = t.next) {
         t.hashInto(this);
      }
   }

   /**
    * Each token folds its values in order, so the order matters: adding 2 then 5 gives 2 * 31 + 5
    * = 67.
    */
   public final void addHash(int value) {
      this.hash = this.hash * 31 + value;
   }

   public int hashCode() {
      return this.hash;
   }

   /** Same tokens in the same order. */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      // Unequal hashes reject at once; equal hashes still need the token by token walk.
      if (!(other instanceof FormulaToken) || ((FormulaToken)other).hash != this.hash) {
         return false;
      }
      RefToken a = this.firstToken;
      RefToken b = ((FormulaToken)other).firstToken;
      while (a != null && b != null) {
         // Parentheses are compared apart from sameAs, so two formulas that differ only in
         // parentheses are unequal.
         if (!a.sameAs(b) || a.parenCount != b.parenCount) {
            return false;
         }
         a = a.next;
         b = b.next;
      }
      // A formula that is a prefix of the other is unequal: both chains must end together.
      return a == null && b == null;
   }

   public boolean isDefined() {
      return this.index >= 0;
   }

   public boolean isVolatile() {
      if (this.alwaysCalc) {
         return true;
      }
      for (RefToken t = this.firstToken; t != null; t = t.next) {
         if (t.isVolatile()) {
            return true;
         }
      }
      return false;
   }

   /** A shared formula starts with the header token of its block. */
   public boolean isShared() {
      return this.firstToken != null && this.firstToken.kind == 1;
   }

   /** A single constant. */
   public boolean isLiteral() {
      return this.firstToken != null && this.firstToken.next == null && this.firstToken.isLiteral();
   }

   public void setArrayRange(CalcEngine engine, int row1, int row2, int col1, int col2) {
      this.arrayRow1 = row1;
      this.arrayRow2 = row2;
      this.arrayCol1 = col1;
      this.arrayCol2 = col2;
   }

   /** A copy whose tokens are relocated with the options. */
   public FormulaToken copy(BookCopyOptions options) {
      RefToken head = null;
      RefToken tail = null;
      for (RefToken t = this.firstToken; t != null; t = t.next) {
         // Relocation may hand back the very same token; it is cloned then, so the copy never
         // shares a token with this formula.
         RefToken c = t.relocate(options);
         if (c == t) {
            c = ParseOutput.cloneToken(t);
         }
         c.parenCount = t.parenCount;
         // The chain is rebuilt from the copies, so links from the original are cut.
         c.next = null;
         if (tail == null) {
            head = c;
         } else {
            tail.next = c;
         }
         tail = c;
      }
      // The copy gets a new hash from its relocated tokens and starts with index -1 and not used;
      // only alwaysCalc and the array block are carried over.
      FormulaToken copy = new FormulaToken(head);
      copy.alwaysCalc = this.alwaysCalc;
      copy.arrayRow1 = this.arrayRow1;
      copy.arrayRow2 = this.arrayRow2;
      copy.arrayCol1 = this.arrayCol1;
      copy.arrayCol2 = this.arrayCol2;
      return copy;
   }

   // ---- the formula as a range ----

   private RefToken single() {
      // Only a formula of exactly one cell or area reference token counts as a range; for anything
      // else the bounds are -1.
      RefToken t = this.firstToken;
      return t != null && t.next == null && (t.isCellReference() || t.isAreaReference()) ? t : null;
   }

   public boolean isRange() {
      return single() != null;
   }

   public int topRow() {
      RefToken t = single();
      return t != null ? t.getFirstRow() : -1;
   }

   public int leftCol() {
      RefToken t = single();
      return t != null ? t.getFirstCol() : -1;
   }

   public int bottomRow() {
      RefToken t = single();
      return t != null ? t.getLastRow() : -1;
   }

   public int rightCol() {
      RefToken t = single();
      return t != null ? t.getLastCol() : -1;
   }

   public SheetImpl getSheet() {
      RefToken t = single();
      RegionRef region = t != null ? t.getRegionRef() : null;
      // No sheet when the reference has no region, no book, or a negative first sheet.
      if (region == null || region.sheetRef == null || region.sheetRef.book == null || region.firstSheet < 0) {
         return null;
      }
      return region.sheetRef.book.sheets[region.firstSheet];
   }

   public void getRange(CellRange range) {
      range.set(topRow(), leftCol(), bottomRow(), rightCol());
   }

   public boolean isModified() {
      return false;
   }

   /**
    * Each token is marked as well as the formula.
    */
   public void setUsed() {
      this.used = true;
      for (RefToken t = this.firstToken; t != null; t = t.next) {
         t.setUsed();
      }
   }

   /**
    * info must be BookCopyOptions, or the cast throws ClassCastException.
    */
   public CellPoint2 duplicate(CopyInfo info) {
      return copy((BookCopyOptions)info);
   }

   public CellPoint2 relocate(BookCopyOptions options) {
      return copy(options);
   }
}
