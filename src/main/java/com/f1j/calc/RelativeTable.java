package com.f1j.calc;

/**
 * The engine's table of relative-position tokens, by row or column (columns) and absolute or
 * relative (absolute); equal entries are kept once.
 */
class RelativeTable extends SharedTable {
   /**
    * Together with absolute, this picks which kind of position token the table holds.
    */
   final boolean columns;
   final boolean absolute;

   RelativeTable(boolean columns, boolean absolute) {
      this.columns = columns;
      this.absolute = absolute;
   }
}
