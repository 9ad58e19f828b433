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

   public ExternalName(String name) {
      this.name = name;
   }
}
