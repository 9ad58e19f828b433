package com.f1j.spreadsheet;

public abstract interface CalcWriter
{
   public abstract int writeSheet(SheetImpl sheet);
   public abstract byte[] getBytes();
   public abstract int getUsed();
   public abstract int getCount();
   public abstract boolean isComplete();
   public abstract int writeFormula(CellPoint2 entry, int tokens, int charsDone, int operand, int positionMask);
   public abstract void finish();
   public abstract void writeCell(ModelOutput output, CellData cell) throws Exception;
   public abstract void writeSheetCell(SheetImpl sheet, ModelOutput output) throws Exception;
   public abstract void writeRow(ModelOutput output) throws Exception;
   public abstract void writeColumn(ModelOutput output) throws Exception;
   public abstract void writeNote(ModelOutput output) throws Exception;
   public abstract void writeStyle(ModelOutput output) throws Exception;
   public abstract void writeName(ModelOutput output) throws Exception;
   public abstract void writeLink(ModelOutput output) throws Exception;
}
