package com.f1j.spreadsheet;

import com.quavivan.util.CellValue;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightTable;

/**
 * Parts of a search operation that depend on the searched field.
 */
public interface SearchHandler
{
   /**
    * True if the range in the cursor matches this handler for search
    */
   public boolean matches(ParseCursor cursor) throws InvalidArgumentException;
   /**
    * Code used in Weights table for weight of matches for this cell. 
    * @return code for weighttable
    */
   public short getCode();
   /**
    * Get the index which specifies which search/replace fields to use.
    * @return the index of the search/replace fields to use
    */
   public int getIndex();
   public void apply(int row, CellValue target);
   public void applyWeights(int index, WeightTable weightTable, TextBuffer cellText);
   public void setOptions(CellValue options);
   public void setResult(CellValue result);
}
