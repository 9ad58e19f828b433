/*
 * Binds a cell value and keeps a number read from it; bindSource stores the cell and parses it at
 * once, while setValue replaces the number without touching the cell.
 */
package com.f1j.chart;

import com.quavivan.util.CellValue;
import com.quavivan.util.Obj;

public class ValueBinding extends Obj {
   private CellValue source;
   private double value;

   double getValue() {
      return this.value;
   }

   void setValue(double value) {
      this.value = value;
   }

   CellValue getSource() {
      return this.source;
   }

   boolean bindSource(CellValue source) {
      this.source = source;
      return this.parseValue();
   }

   boolean isMissing() {
      return this.source == null || this.source.isEmpty() || this.source.isNotAvailable();
   }

   private boolean parseValue() {
      boolean present = !this.isMissing();
      if (present) {
         // Only cell types 1 and 3 supply their number; other types and missing cells give 0.0,
         // and the return value tells whether the cell was present.
         switch (this.source.getType()) {
            case 1:
            case 3:
               this.value = this.source.number;
               break;
            case 2:
            default:
               this.value = 0.0;
         }
      } else {
         this.value = 0.0;
      }

      return present;
   }
}
