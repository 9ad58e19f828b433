/*
 * Pivot item holding an int value, shown as a format name token and written to cells as an error
 * code. compare() places int items before string items and after any other type. compareItems()
 * orders them with larger values first.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.CellValue;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Element2;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;

/**
* This is the item description for integer-valued pivot items.
*/ 
public class PivotIntItem extends PivotItemBase {

   private final int value;

   PivotIntItem(int number, boolean convert) {
      // With convert the number is narrowed to short and mapped by CellValue.toFormatId;
      // newInstance passes false so a stored value is not mapped twice.
      this.value = convert ? (int) CellValue.toFormatId((int) (short) number) : number;
   }

   /**
    * Creates a new instance of element.
    *
    * @param     copyInfo   the copy mode and options.
    * @return    new element.
    */
   public Element2 newInstance(CopyInfo copyInfo) {
      return new PivotIntItem(this.value, false);
   }

   protected Object getValue() {
      return new Integer(this.value);
   }

   public int compare(Copyable other) {
      if (other instanceof PivotIntItem) {
         PivotIntItem pivotItem = (PivotIntItem)other;

         // Sign of the difference gives ascending order, e.g. 3 against 5 gives -2.
         return value - pivotItem.value;
      }

      if (other instanceof PivotStringItem) {
         return -1;
      }

      return 1;
   }

   protected TextBuffer toText(Group group) {
      TextBuffer text = new TextBuffer();
      // Value is narrowed to short to look up the token.
      text.setFromBytes(CellValue.getFormatNameToken(((short)this.value), group));

      return text;
   }

   protected int getIntValue() {
      return this.value;
   }

   protected void writeTo(CellValue cell) {
      cell.setErrorCode(value);
   }

   protected int getByteSize() {
      // Four bytes, the size of the int value.
      return 4;
   }

   protected int compareItems(Group group, PivotItemBase pivotItem, boolean direction1, boolean direction2) {
      PivotIntItem value1 = (PivotIntItem)pivotItem;

      // Reversed order: 5 against 3 gives -1, so larger values come first; the direction flags are
      // ignored.
      return value == value1.value ? 0 : (value > value1.value ? -1 : 1);
   }
}
