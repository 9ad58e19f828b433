/*
 * Holds a chart key of row, sheet, column and type values plus a valid flag, which lets a key
 * stand for the values ChartValidator derives from an index. fillFromIndex fills the fields from
 * an index and sets the flag, and each single-field setter clears it. sameKey and matchesIndex
 * accept a flagged key without comparing its fields, while applyTo and restoreFrom pass the key to
 * and from a series format's marker format.
 */
package com.f1j.chart;

import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.Obj;

public class ChartKey extends Obj {
   public boolean valid;
   public int sheet;
   public int row;
   public int column;
   public short type;

   public void copyFrom(ChartKey other) {
      this.column = other.column;
      this.type = other.type;
      this.sheet = other.sheet;
      this.row = other.row;
      this.valid = other.valid;
   }

   /**
    * Two keys that both have valid set count as equal whatever their fields hold; otherwise
    * column, type, sheet, row and the flag itself must all match.
    */
   public boolean sameKey(ChartKey other) {
      if (this.valid && other.valid) {
         return true;
      } else {
         return this.column != other.column
            ? false
            : (
                  this.type != other.type
                     ? false
                     : (
                           this.sheet != other.sheet
                              ? false
                              : (this.row != other.row ? false : this.valid == other.valid)
                        )
               );
      }
   }

   public boolean isTypeNone() {
      return this.type == 0;
   }

   public void setAll(int row, int sheet, int column, short type, boolean valid) {
      this.row = row;
      this.sheet = sheet;
      this.column = column;
      this.type = type;
      this.valid = valid;
   }

   public void markValid() {
      this.valid = true;
   }

   public void clearType() {
      this.setType((short)0);
   }

   /**
    * Each setter clears valid, so an edited key no longer counts as index-derived in sameKey or
    * matchesIndex.
    */
   public void setType(short type) {
      this.type = type;
      this.valid = false;
   }

   public void setColumn(int column) {
      this.column = column;
      this.valid = false;
   }

   public void setSheet(int sheet) {
      this.sheet = sheet;
      this.valid = false;
   }

   public void setRow(int row) {
      this.row = row;
      this.valid = false;
   }

   /**
    * The index picks the pattern code (stored in type), the fill colour (row) and the border
    * colour (sheet); column always gets the default percent of 100.
    */
   void fillFromIndex(int index) {
      this.column = ChartValidator.getDefaultPercent();
      this.type = ChartValidator.getPatternCode(index);
      this.row = ChartValidator.getFillColorIndex(index);
      this.sheet = ChartValidator.getBorderColorIndex(index);
      this.valid = true;
   }

   /**
    * Compares against what fillFromIndex would store for the same index, so an unflagged key whose
    * fields were set one by one to those values still matches.
    */
   boolean matchesIndex(int index) {
      if (this.valid) {
         return true;
      } else {
         return this.column != ChartValidator.getDefaultPercent()
            ? false
            : (
                  this.type != ChartValidator.getPatternCode(index)
                     ? false
                     : (
                           this.row != ChartValidator.getFillColorIndex(index)
                              ? false
                              : this.sheet == ChartValidator.getBorderColorIndex(index)
                        )
               );
      }
   }

   void applyTo(ChartSeriesFormat format, int index) throws InvalidArgumentException {
      // The key goes to the marker format before the index's fill colour and pattern code are
      // passed to setDefaults.
      format.markerFormat.applyKey(this);
      format.markerFormat.setDefaults(ChartValidator.getFillColorIndex(index), ChartValidator.getPatternCode(index));
   }

   void restoreFrom(ChartSeriesFormat format) {
      format.markerFormat.readKey(this);
   }
}
