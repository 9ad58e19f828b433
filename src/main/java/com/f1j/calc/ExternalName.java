package com.f1j.calc;

import com.f1j.spreadsheet.CellData;
import com.quavivan.util.IndexObj;

/**
 * A name in another book, or an add-in function named in a formula. definedName is the name
 * when its book is open; sheetIndex the sheet it is local to, or -1.
 */
public class ExternalName extends IndexObj {
   public String name;
   public FormulaFunction function;
   public CellData definedName;
   public int sheetIndex = -1;
   /** A name the file format defines (like Print_Area) rather than one the user gave. */
   public boolean builtin;
   /** The sheet the name is local to in its book's file, or -1. */
   public int index = -1;
   /** The name's definition as read from the file, if any. */
   public FormulaToken tokens;

   public ExternalName(String name) {
      this.name = name;
   }

   public ExternalName(CalcEngine engine) {
   }

   /**
    * Case is folded so names that differ only in case hash alike, as equals requires.
    */
   public int hashCode() {
      return this.name != null ? this.name.toUpperCase().hashCode() : 0;
   }

   public boolean equals(Object other) {
      // Equal only when names match ignoring case and both hold the very same function object.
      return other instanceof ExternalName && this.name != null && this.name.equalsIgnoreCase(((ExternalName)other).name) && ((ExternalName)other).function == this.function;
   }
}
