package com.f1j.calc;

/**
 * The engine's table of references to other books read from files (local or external); equal
 * ones are kept once.
 */
class RefScopeTable extends SharedTable {
   /**
    * True for the table of local books, false for external ones.
    */
   final boolean local;

   RefScopeTable(boolean local) {
      this.local = local;
   }
}
