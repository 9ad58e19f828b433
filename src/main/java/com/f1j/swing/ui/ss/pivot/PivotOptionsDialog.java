package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.PivotRange;
import com.f1j.swing.engine.ss.JBook;

/**
 * The table options of a pivot range: the options dialog over the range's definition, applied
 * to that range on OK.
 */
public class PivotOptionsDialog extends PivotRangeDialog {
   public PivotOptionsDialog(JBook book, PivotRange pivotRange) {
      // Applied to pivotRange on OK, not to the book's active table.
      super(book, pivotRange);
   }
}
