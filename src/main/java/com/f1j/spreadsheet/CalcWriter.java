/*
 * Declares a writer that turns formulas into bytes and exposes the buffer through getBytes
 * together with getUsed, a count and a completion flag. It also emits cells, sheet cells, columns,
 * names and shared fields, groupings, virtual names and ref pairs as records through a
 * RecordWriter, and every record method may throw.
 */
package com.f1j.spreadsheet;

public abstract interface CalcWriter
{
   public abstract byte[] getBytes();
   public abstract int getUsed();
   public abstract int getCount();
   public abstract boolean isComplete();
   public abstract int writeFormula(CellPoint2 formula, int row, int col, int ixfe, int options);
   public abstract void finish();
   public abstract void writeCell(RecordWriter output, ExternLink cell) throws Exception;
   public abstract void writeSheetCell(SheetImpl sheet, RecordWriter output) throws Exception;
   public abstract void writeColumn(RecordWriter output) throws Exception;
   public abstract void writeName(RecordWriter output) throws Exception;
   public abstract void writeSharedFields(RecordWriter output) throws Exception;
   public abstract void writeSharedGroupings(RecordWriter output) throws Exception;
   public abstract void writeSharedVirtualNames(RecordWriter output) throws Exception;
   public abstract void writeSharedRefPairs(RecordWriter output) throws Exception;
}
