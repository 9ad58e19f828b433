/*
 * Abstract base for pivot item values: holds a flag, a hidden state and the item's new index, and
 * gives default PivotItemInfo answers (no text, not calculated, not read-only, no formula,
 * position 0). Text, value, cell output, byte size and ordering are left to subclasses.
 * getDisplayName() routes to toText() and copy() to clone().
 */
package com.f1j.ss.pivot;

import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CellValue;
import com.quavivan.util.F1UnsupportedOperationException;
import com.quavivan.util.FormatBase2;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;

/**
 * Item values available for pivot fields.
 */ 
public abstract class PivotItemBase extends FormatBase2 implements PivotItemInfo {

   private boolean flag;
   private boolean hidden;
   /**
    * -1 until setNewIndex() assigns the item's place; readers use it to index the field's cells.
    */
   private int newIndex = -1;
   static Class cachedClass;

   protected void setFlag(boolean flag) {
      this.flag = flag;
   }

   protected boolean isFlag() {
      return this.flag;
   }

   // Integral values within the int range are written without locale formatting.
   protected static void appendNumber(Group group, final TextBuffer text, double value) {
      // E.g. 12.0 gives "12", while 2.5, 3e10 or NaN go through group.append with the locale's
      // decimal separator.
      if (Math.IEEEremainder(value, 1) == 0 && value <= 0x7fffffff && value >= Integer.MIN_VALUE) {
         text.appendString(String.valueOf((int)value));
      } else {
         group.append(value, text, group.getBasicLocaleInfo().m_ctDecimalSeparator);
      }
   }

   protected boolean isSpecial() {
      return false;
   }

   public TextBuffer getText() {
      return null;
   }

   public boolean isCalculated2() {
      return false;
   }

   public boolean hasFlags() {
      return false;
   }

   public boolean isPivotItem() {
      return false;
   }

   public boolean isExtended() {
      return false;
   }

   public boolean isSummaryField() {
      return false;
   }

   public boolean isReadOnly() {
      return false;
   }

   public String getFormula2(BasicLocaleInfo localeInfo) {
      return null;
   }

   public int getPosition2() {
      return 0;
   }

   public String getSourceName2() {
      return null;
   }

   public void setFormula2(String formula, BasicLocaleInfo localeInfo) {
      // Formulas cannot be set on a plain item; the call always throws.
      throw new F1UnsupportedOperationException();
   }

   /**
    * Flag and move operations do nothing here; they are public and can be overridden.
    */
   public void setAllFlags() {
   }

   public void clearFlags() {
   }

   public void moveTo(int position) {
   }

   /**
    * Drives isVisible(): true hides the item.
    */
   public void setHiddenFlag(boolean value) {
      this.hidden = value;
   }

   /** The text of the item in the group's locale. */
   public TextBuffer getDisplayName(Group group) {
      return toText(group);
   }

   /** A copy under the copy options. */
   public com.quavivan.util.Copyable copy(com.quavivan.util.CopyInfo info) {
      return clone(info);
   }

   /** An item is visible until it is hidden. */
   public boolean isVisible() {
      return !hidden;
   }

   /** The item's position in its field's item table. */
   public int getNewIndex() {
      return newIndex;
   }

   public void setNewIndex(int newIndex) {
      this.newIndex = newIndex;
   }

   /**
    * Expanded state is not kept by plain items.
    */
   public void setExpandedFlag(boolean value) {
   }

   public Item getItem() {
      return null;
   }

   protected abstract TextBuffer toText(Group group);

   protected abstract Object getValue();

   protected abstract void writeTo(CellValue cell);

   protected double getNumeric() {
      return 0;
   }

   protected abstract int getByteSize();

   /**
    * Subclass ordering used when items are sorted within a group; the two flags are passed through
    * to the subclass.
    */
   protected abstract int compareItems(Group group, PivotItemBase other, boolean flag1, boolean flag2);

   /**
    * Turns ClassNotFoundException into NoClassDefFoundError with the same message.
    */
   public static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException exception) {
         throw new NoClassDefFoundError(exception.getMessage());
      }
   }
}
