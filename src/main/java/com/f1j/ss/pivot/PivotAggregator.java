/*
 * Accumulates pivot-table summaries from cache records into a sparse grid of double blocks, then
 * reads them back as sortable numbers or as displayed cell results. initialize, or prepareSingle
 * for one field and one function, first builds a bit mask per cache field; buildSlotTables turns
 * each mask into slots, so every grid cell holds slotCount doubles, one per needed field and slot
 * function. accumulate folds records into a cell, mergeBlock combines two cells, and
 * computeStatistic and writeStatistic read results out. Calculated fields and calculated items are
 * worked out lazily into the same slots through the workbook's formula engine. NaN marks an empty
 * slot everywhere, and a field's slot 6 holds either a sum of squares or a negated error code.
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.FormulaEngine;
import com.quavivan.util.BitIterator;
import com.quavivan.util.CellValue;
import com.quavivan.util.IndexObj;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjList;

import java.util.Arrays;

/**
 * Accumulates pivot table values in blocks of cells, each cell holding one slot per field and summary function.
 */
public class PivotAggregator extends Obj {
   /**
    * Indexed by subtotal function; initialize only reads entry 1, which it ORs into the mask of
    * every non-calculated data field when a field uses automatic subtotals.
    */
   private static final int[] SUBTOTAL_AUTO_MASKS = new int[]{0, 67, 65, 2, 97, 100, 104, 112, 32, 97, 97, 97, 97};
   /**
    * Indexed by function 0 to 10; each set bit asks buildSlotTables for one slot of the matching
    * slot function, so a mask with several bits gives a field several slots.
    */
   private static final int[] SUBTOTAL_CUSTOM_MASKS = new int[]{65, 2, 97, 100, 104, 112, 32, 97, 97, 97, 97};
   /**
    * Bits per function that are ORed into usedFlags and tested by hasFlag; a function counts as
    * used only when all of its bits are present.
    */
   private static final int[] SUBTOTAL_BIT_VALUES = new int[]{1, 2, 33, 4, 8, 16, 32, 97, 97, 97, 97};
   /**
    * Maps a data field's function index to the slot function stored in fieldFunction, which
    * computeCalculatedCell, computeItemValue and both mark methods use to choose a field's value
    * slot.
    */
   private static final int[] FUNCTION_SLOT_ORDER = new int[]{0, 1, 6, 2, 3, 4, 5, 6, 6, 6, 6};
   /**
    * Sparse grid of blocks indexed blockX * blockCountY + blockY; a null entry is a block never
    * touched, created on demand by getOrCreateBlock.
    */
   private double[][] cells;
   /**
    * Cells per block along x; set once by initialize or prepareSingle, and every block index and
    * offset depends on it staying fixed while blocks exist.
    */
   private int cellWidth;
   /**
    * Cells per block along y; divides y in cellIndex and takes y modulo in slotOffset.
    */
   private int cellHeight;
   /**
    * Block grid width; ensureCapacity only ever doubles it.
    */
   private int blockCountX;
   /**
    * Block grid height; ensureCapacity only ever doubles it, which keeps the old-to-new index
    * mapping exact.
    */
   private int blockCountY;
   private PivotRange2 pivotModel;
   /**
    * For each slot, the cache field index it belongs to; parallel to slotFunction and filled by
    * buildSlotTables.
    */
   private int[] slotField;
   /**
    * For each slot, its slot function from 0 to 6, which selects the update rule in accumulate and
    * mergeBlock.
    */
   private int[] slotFunction;
   /**
    * Inverse of the two slot arrays: slotIndex[field][function] is the slot number, or -1 when
    * that field has no slot for that function.
    */
   private int[][] slotIndex;
   /**
    * Bits of the subtotal functions in use, built by initialize and markFieldDependencies and read
    * by hasFlag.
    */
   private int usedFlags;
   /**
    * Per cache field, the slot function of the data field that shows it; null when the cache has
    * no summaries, and 0 for fields without a data field.
    */
   private int[] fieldFunction;
   /**
    * Per cache field, whether it was found placed in an area; allocated only when calculated
    * fields exist, null otherwise.
    */
   private boolean[] fieldHasData;
   /**
    * Number of formula-referenced fields not placed in any area, never below 1; the mark methods
    * multiply seeded item values by it.
    */
   private int dataFieldCount;
   /**
    * Doubles per cell, one per slot; also the stride between neighbouring cells inside a block.
    */
   private int slotCount;
   /**
    * Single CellValue reused by every computeItemValue call, so a returned result is overwritten
    * by the next call and must be copied if it has to be kept.
    */
   private CellValue resultBuffer;
   /**
    * True when initialize was given an area, which limits the field scan to that area and skips
    * subtotal masks.
    */
   private boolean restrictedToField;

   /**
    * Only binds the model; initialize or prepareSingle must run before any block access, since
    * slot tables and cell sizes are set there.
    */
   protected PivotAggregator(PivotRange2 model) {
      this.pivotModel = model;
      this.resultBuffer = new CellValue();
   }

   /**
    * Example: initialize sets usedFlags to 2 once data fields exist, and SUBTOTAL_BIT_VALUES[1] is
    * 2, so hasFlag(1) holds afterwards; a function whose value has several bits needs every one of
    * them.
    */
   protected boolean hasFlag(int function) {
      return (this.usedFlags & SUBTOTAL_BIT_VALUES[function]) == SUBTOTAL_BIT_VALUES[function];
   }

   /**
    * Builds the slot layout for the whole table, or for one area's subtotals when area is given.
    * The steps must run in this order: data-field dependencies and subtotal choices fill masks,
    * buildSlotTables turns masks into slots, and only then can the cell sizes use slotCount.
    * Throws DataConflictException when calculated fields reference one another in a cycle.
    */
   protected void initialize(PivotField area) throws DataConflictException {
      this.restrictedToField = area != null;
      // A fresh 512 by 2 block grid drops every value from any earlier run.
      this.blockCountX = 512;
      this.blockCountY = 2;
      this.cells = new double[this.blockCountX * this.blockCountY][];
      DataFieldList dataFields = this.pivotModel.getDataFields();
      int dataCount = dataFields.getCount();
      // With no data fields the grid is reset, but slot tables, usedFlags and cell sizes keep
      // whatever they held before.
      if (dataCount == 0) {
         return;
      }

      PivotCache cache = this.pivotModel.getCache();
      int fieldCount = cache.getFieldCount();
      // One bit mask per cache field; bits come from data-field functions, subtotal choices and
      // formula references.
      int[] masks = new int[cache.getFieldCount()];
      boolean[] referenced = null;
      this.usedFlags = 2;
      // markFieldDependencies writes referenced without a null check whenever it meets a
      // calculated field, so referenced and fieldHasData are allocated together only when
      // calculated fields exist.
      if (cache.getCalculatedFieldCount() > 0) {
         this.fieldHasData = new boolean[cache.getFieldCount()];
         referenced = new boolean[cache.getFieldCount()];
      } else {
         this.fieldHasData = null;
      }

      // fieldFunction maps each field shown by a data field to that data field's slot function
      // through FUNCTION_SLOT_ORDER.
      if (cache.getSummaryCount() > 0) {
         this.fieldFunction = new int[cache.getFieldCount()];

         for(int field = 0; field < cache.getFieldCount(); ++field) {
            int dataIndex = dataFields.indexOf(this.pivotModel.getField(field));
            if (dataIndex >= 0) {
               this.fieldFunction[field] = FUNCTION_SLOT_ORDER[dataFields.get(dataIndex).getFunction()];
            }
         }
      } else {
         this.fieldFunction = null;
      }

      // Every data field's own function, and for calculated fields every field their formulas
      // reach, goes into masks before any subtotal masks are added.
      for(int index = 0; index < dataCount; ++index) {
         DataField dataField = dataFields.get(index);
         this.markFieldDependencies(dataFields.get(index).getField().getCacheField(), dataField.getFunction(), masks, referenced);
      }

      // Decides per field whether its area's subtotals need slots and which fields count as having
      // data.
      for(int field = 0; field < fieldCount; ++field) {
         AreaField areaField = this.pivotModel.getField(field);
         FieldArea fieldArea = areaField.getArea();
         if (fieldArea instanceof PivotField && (!this.restrictedToField || fieldArea == area)) {
            checkSubtotals: {
               // The innermost non-data field is the last entry, or the second last when the data
               // entry is last. It is skipped when it is the area's only field (one entry, or two
               // with a data position) or when a non-data entry before the last two shows
               // subtotals; only when none does does break checkSubtotals let it through. Every
               // other field leaves the block normally and is processed.
               if (fieldArea.getEntry(fieldArea.getEntryCount() - 1) == areaField
                  || fieldArea.getEntryCount() >= 2
                     && fieldArea.getDataPosition() == fieldArea.getEntryCount() - 1
                     && fieldArea.getEntry(fieldArea.getEntryCount() - 2) == areaField) {
                  if (fieldArea.getEntryCount() != 1 && (fieldArea.getEntryCount() != 2 || fieldArea.getDataPosition() == -1)) {
                     int entryIndex = 0;

                     while(true) {
                        if (entryIndex >= fieldArea.getEntryCount() - 2) {
                           break checkSubtotals;
                        }

                        AreaEntry entry = fieldArea.getEntry(entryIndex);
                        if (!entry.isDataEntry() && ((AreaField)entry).showsSubtotals()) {
                           break;
                        }

                        ++entryIndex;
                     }
                  }

                  continue;
               }
            }

            if (this.fieldHasData != null) {
               this.fieldHasData[areaField.getCacheField().getNewIndex()] = true;
            }

            // Subtotal masks are only added for the full table; a restricted run only records
            // fieldHasData.
            if (!this.restrictedToField) {
               FieldSettings.ESubtotalType subtotalType = areaField.getSubtotalType();
               // Automatic subtotals add the same mask to every non-calculated data field,
               // whatever function that data field itself uses.
               if (subtotalType == FieldSettings.ESubtotalType.eAutomatic) {
                  for(int index = 0; index < dataCount; ++index) {
                     AreaField dataAreaField = dataFields.get(index).getField();
                     CacheField cacheField = dataAreaField.getCacheField();
                     if (!cacheField.isCalculated()) {
                        masks[cacheField.getNewIndex()] |= SUBTOTAL_AUTO_MASKS[1];
                     }
                  }
               } else if (subtotalType == FieldSettings.ESubtotalType.eCustom) {
                  for(int index = 0; index < dataCount; ++index) {
                     AreaField dataAreaField = dataFields.get(index).getField();
                     CacheField cacheField = dataAreaField.getCacheField();
                     if (!cacheField.isCalculated()) {
                        for(int function = 0; function < 11; ++function) {
                           if (areaField.hasSubtotal(function)) {
                              masks[cacheField.getNewIndex()] |= SUBTOTAL_CUSTOM_MASKS[function];
                              if (areaField == fieldArea.getEntry(fieldArea.getEntryCount() - 1) && fieldArea.getEntryCount() != 1 && fieldArea.getDataPosition() != -1) {
                                 this.usedFlags |= SUBTOTAL_BIT_VALUES[function];
                              }
                           }
                        }
                     }
                  }
               }
            }
         } else if (fieldArea != null && this.fieldHasData != null) {
            this.fieldHasData[areaField.getCacheField().getNewIndex()] = true;
         }
      }

      this.buildSlotTables(masks, referenced);
      if (!this.restrictedToField) {
         // Block side starts at 128 cells and halves until side * side * slotCount is at most
         // 132000 doubles. Example: 10 slots gives 128 * 128 * 10 = 163840, too many, so 64 is
         // used, giving 64 * 64 * 10 = 40960.
         this.cellWidth = 128;

         while(this.cellWidth * this.cellWidth * this.slotCount > 132000) {
            this.cellWidth >>= 1;
         }

         this.cellHeight = this.cellWidth;
      } else {
         // A restricted run uses wide, flat blocks: 8192 cells along x and slotCount cells along
         // y.
         this.cellWidth = 8192;
         this.cellHeight = this.slotCount;
      }
   }

   /**
    * Turns per-field masks into the slot tables. Fields reached by formulas but with no bits yet
    * get mask 65 so there are slots to read, and those not placed in an area are counted into
    * dataFieldCount.
    */
   private void buildSlotTables(int[] masks, boolean[] referenced) {
      int fieldCount = this.pivotModel.getCache().getFieldCount();
      this.dataFieldCount = 0;
      if (referenced != null) {
         for(int field = 0; field < fieldCount; ++field) {
            if (referenced[field]) {
               if (masks[field] == 0) {
                  masks[field] |= 65;
               }

               if (this.fieldHasData != null && !this.fieldHasData[field]) {
                  ++this.dataFieldCount;
               }
            }
         }
      }

      // Kept at least 1, so the scaling in the mark methods never multiplies an item value by
      // zero.
      if (this.dataFieldCount <= 0) {
         this.dataFieldCount = 1;
      }

      // slotIndex keeps 7 entries per field, so fieldCount * 7 bounds the number of slots.
      this.slotField = new int[fieldCount * 7];
      this.slotFunction = new int[fieldCount * 7];
      this.slotIndex = new int[fieldCount][];
      this.slotCount = 0;

      for(int field = 0; field < fieldCount; ++field) {
         this.slotIndex[field] = new int[7];

         for(int function = 0; function < 7; ++function) {
            this.slotIndex[field][function] = -1;
         }
      }

      // Each set bit of a field's mask gives that field one slot for the matching function.
      for(int field = 0; field < fieldCount; ++field) {
         // Slots are numbered field by field, so one field's slots sit next to each other inside a
         // cell.
         BitIterator bits = new BitIterator(masks[field]);

         while(bits.hasNext()) {
            int bit = bits.next();
            this.slotField[this.slotCount] = field;
            // bit - 1 is the slot function and has to lie in 0 to 6 to fit slotIndex.
            this.slotFunction[this.slotCount] = bit - 1;
            this.slotIndex[field][bit - 1] = this.slotCount++;
         }
      }
   }

   /**
    * Records the slots one data field needs. A plain field gets its function's custom mask and
    * usedFlags bits. A calculated field gets mask 65, and every field its formula reaches,
    * directly or through other calculated fields, is marked referenced with 65 added to its mask;
    * referenced must then be non-null.
    */
   private void markFieldDependencies(CacheField field, int function, int[] masks, boolean[] referenced) throws DataConflictException {
      PivotCache cache = this.pivotModel.getCache();
      int fieldIndex = field.getNewIndex();
      if (field.isCalculated()) {
         // Walks the formulas of calculated fields depth first, rejecting circular references.
         int[] stack = new int[cache.getCalculatedFieldCount()];
         int[] resume = new int[cache.getCalculatedFieldCount()];
         CacheField current = field;
         // stack holds the current chain of calculated fields and resume, per level, the next
         // reference to visit; the cycle check forbids repeats, so the chain never outgrows the
         // number of calculated fields.
         masks[fieldIndex] = 65;
         int level = 0;
         stack[0] = current.getNewIndex();
         resume[0] = 0;
         int depth;

         do {
            FieldFormula formula = ((CalculatedField)current).getFormula();
            if (formula.getReferenceCount() > 0) {
               // Starts at resume[level], so a parent's scan continues after the reference that
               // led into a finished nested field.
               for(int refIndex = resume[level]; refIndex < formula.getReferenceCount(); ++refIndex) {
                  FormulaReference reference = formula.getReference(refIndex);
                  if (!reference.isInvalid()) {
                     current = reference.getField();
                     int referencedIndex = current.getNewIndex();
                     referenced[referencedIndex] = true;
                     masks[referencedIndex] |= 65;
                     if (current.isCalculated()) {
                        int nestedIndex = current.getNewIndex();

                        // A calculated field that already appears on the stack, itself included,
                        // forms a cycle and is rejected as a bad formula.
                        for(int stackIndex = 0; stackIndex <= level; ++stackIndex) {
                           if (nestedIndex == stack[stackIndex]) {
                              throw new DataConflictException(DataConflictException.eBadFormula);
                           }
                        }

                        // Pushes the nested field: level rises twice here and falls once at the
                        // loop end, a net step of one. Example: at level 0, resume[0] becomes
                        // refIndex + 1, stack[1] gets the nested field, resume[1] becomes 0, and
                        // level ends the pass at 1.
                        resume[level++] = refIndex + 1;
                        stack[level++] = nestedIndex;
                        resume[level - 1] = 0;
                        break;
                     }

                     // Non-calculated references placed in any area count as having data.
                     FieldArea fieldArea = this.pivotModel.getField(referencedIndex).getArea();
                     if ((fieldArea instanceof PivotField || fieldArea != null) && this.fieldHasData != null) {
                        this.fieldHasData[referencedIndex] = true;
                     }
                  }
               }
            }

            // After a push level is one past the new top, so this selects the nested field; after
            // a field finishes it selects the parent. The walk ends once the root field at level 0
            // finishes.
            if (level > 0) {
               current = cache.getField(stack[level - 1]);
            }

            depth = level;
            level = depth - 1;
         } while(depth > 0);
      } else {
         // A plain data field only needs the slots of its own function.
         this.usedFlags |= SUBTOTAL_BIT_VALUES[function];
         masks[fieldIndex] |= SUBTOTAL_CUSTOM_MASKS[function];
         if (referenced != null) {
            referenced[fieldIndex] = true;
         }
      }
   }

   /**
    * Sets up slots for one field and one function alone, with no area subtotals; like initialize
    * it discards existing blocks. Blocks become one cell high and 8192 cells wide, and a cycle in
    * calculated fields throws as in initialize.
    */
   protected void prepareSingle(CacheField field, int function) throws DataConflictException {
      this.blockCountX = 512;
      this.blockCountY = 2;
      this.cells = new double[this.blockCountX * this.blockCountY][];
      PivotCache cache = this.pivotModel.getCache();
      this.slotCount = 0;
      int[] masks = new int[cache.getFieldCount()];
      boolean[] referenced = null;
      this.fieldHasData = null;
      if (field.isCalculated()) {
         this.fieldHasData = new boolean[cache.getFieldCount()];
         referenced = new boolean[cache.getFieldCount()];
      }

      this.markFieldDependencies(field, function, masks, referenced);
      this.buildSlotTables(masks, referenced);
      this.cellWidth = 8192;
      this.cellHeight = 1;
   }

   /**
    * Grows the grid by doubling each short dimension until the block holding (x, y) fits, then
    * moves every old block to the same block coordinates. Example: with cellWidth 64 and
    * blockCountX 512, x = 40000 lies in block 625, so blockCountX doubles once to 1024.
    */
   private final void ensureCapacity(int x, int y) {
      int blockX = x / this.cellWidth;
      int blockY = y / this.cellHeight;
      boolean growX = blockX >= this.blockCountX;
      boolean growY = blockY >= this.blockCountY;
      if (growX || growY) {
         int newCountX = this.blockCountX;
         int newCountY = this.blockCountY;
         if (growX) {
            do {
               newCountX *= 2;
            } while(blockX >= newCountX);
         }

         if (growY) {
            do {
               newCountY *= 2;
            } while(blockY >= newCountY);
         }

         double[][] newCells = new double[newCountX * newCountY][];
         int factor = newCountY / this.blockCountY;
         int index = this.blockCountX * this.blockCountY;

         while(--index >= 0) {
            // For example, doubling Y from 2 to 4 (factor 2): old index 3 (column 1, row 1) goes
            // to 1*4 + 1 = 5, which is column 1, row 1 in the new grid.
            newCells[index / this.blockCountY * newCountY + index % this.blockCountY] = this.cells[index];
         }

         this.resetCells();
         this.reserveCells(newCells, newCountX, newCountY);
         // The counts change only after the copy, which still needs the old dimensions to decode
         // each index.
         this.blockCountX = newCountX;
         this.blockCountY = newCountY;
         this.cells = newCells;
      }
   }

   protected void resetCells() {
      this.reserveCells(this.cells, this.blockCountX, this.blockCountY);
   }

   private void reserveCells(double[][] blocks, int countX, int countY) {
   }

   /**
    * Block number, x major: blockX * countY + blockY. Example: cell size 64 and countY 2, x 130
    * and y 70 give 2 * 2 + 1 = 5.
    */
   private int cellIndex(int x, int y, int countX, int countY) {
      return x / this.cellWidth * countY + y / this.cellHeight;
   }

   /**
    * Blocks are created on first touch and filled with NaN, the empty marker every reader tests
    * for.
    */
   private double[] getOrCreateBlock(double[][] blocks, int x, int y, int countX, int countY) {
      int index = this.cellIndex(x, y, countX, countY);
      if (blocks[index] == null) {
         blocks[index] = new double[this.cellWidth * this.cellHeight * this.slotCount];
         Arrays.fill(blocks[index], Double.NaN);
      }

      return blocks[index];
   }

   /**
    * Makes room and creates the block on demand, so even reads through this method allocate.
    */
   protected double[] blockFor(int x, int y) {
      this.ensureCapacity(x, y);
      return this.getOrCreateBlock(this.cells, x, y, this.blockCountX, this.blockCountY);
   }

   /**
    * Offset of the cell's first slot inside its block; cells are x major and each takes slotCount
    * doubles. Example: cell size 64 and 10 slots, x 130 and y 70 give cellX 2, cellY 6 and offset
    * (2 * 64 + 6) * 10 = 1340.
    */
   protected int slotOffset(int x, int y) {
      int cellX = x % this.cellWidth;
      int cellY = y % this.cellHeight;
      return (cellX * this.cellHeight + cellY) * this.slotCount;
   }

   /**
    * Returns -1 when the field has no slot for that function.
    */
   protected int slotOf(int field, short function) {
      return this.slotIndex[field][function];
   }

   /**
    * Folds one cache record into the cell at (x, y) for every slot of a non-calculated field. In
    * the switch, continue finishes the slot, while break, reached only for error values, falls
    * through to record the error. A NaN slot takes the first value, blanks never start a slot, and
    * text or other non-numeric, non-error values start most running values at 0.0.
    */
   protected void accumulate(int x, int y, int record) {
      double[] block = this.blockFor(x, y);
      int offset = this.slotOffset(x, y);
      PivotCache cache = this.pivotModel.getCache();

      for(int slot = 0; slot < this.slotCount; ++slot) {
         CacheField field = cache.getField(this.slotField[slot]);
         if (!field.isCalculated()) {
            int function = this.slotFunction[slot];
            double current = block[offset + slot];
            CacheValue value = field.getValue(record);
            switch(function) {
               // Sum: later values that are neither numbers nor errors leave it unchanged.
               case 0:
                  if (Double.isNaN(current)) {
                     if (value instanceof DoubleValue || value instanceof LongValue) {
                        block[offset + slot] = value.getNumber();
                        continue;
                     }

                     if (value instanceof ErrorValue) {
                        break;
                     }

                     if (value instanceof BlankValue) {
                        continue;
                     }

                     block[offset + slot] = 0.0;
                  } else {
                     if (value instanceof DoubleValue || value instanceof LongValue) {
                        block[offset + slot] += value.getNumber();
                        continue;
                     }

                     if (value instanceof ErrorValue) {
                        break;
                     }
                  }
                  continue;
               // Count of non-blank values of any kind; errors are counted too and never reach the
               // error path.
               case 1:
                  if (Double.isNaN(current)) {
                     if (value instanceof BlankValue) {
                        continue;
                     }

                     block[offset + slot] = 1.0;
                  } else {
                     if (value instanceof BlankValue) {
                        continue;
                     }

                     block[offset + slot] += 1.0;
                  }
                  continue;
               // Maximum: a 0.0 seeded by a non-numeric value is replaced by the next number while
               // the field's numeric count in slot 5 is still 0.
               case 2:
                  if (Double.isNaN(current)) {
                     if (value instanceof DoubleValue || value instanceof LongValue) {
                        block[offset + slot] = value.getNumber();
                        continue;
                     }

                     if (value instanceof ErrorValue) {
                        break;
                     }

                     if (value instanceof BlankValue) {
                        continue;
                     }

                     block[offset + slot] = 0.0;
                  } else {
                     if (value instanceof DoubleValue || value instanceof LongValue) {
                        double number = value.getNumber();
                        if (current < number || current == 0.0 && block[offset + this.slotOf(this.slotField[slot], (short)5)] == 0.0) {
                           block[offset + slot] = number;
                        }
                        continue;
                     }

                     if (value instanceof ErrorValue) {
                        break;
                     }
                  }
                  continue;
               // Minimum, with the same 0.0 replacement rule as the maximum.
               case 3:
                  if (Double.isNaN(current)) {
                     if (value instanceof DoubleValue || value instanceof LongValue) {
                        block[offset + slot] = value.getNumber();
                        continue;
                     }

                     if (value instanceof ErrorValue) {
                        break;
                     }

                     if (value instanceof BlankValue) {
                        continue;
                     }

                     block[offset + slot] = 0.0;
                  } else {
                     if (value instanceof DoubleValue || value instanceof LongValue) {
                        if (current > value.getNumber() || current == 0.0 && block[offset + this.slotOf(this.slotField[slot], (short)5)] == 0.0) {
                           block[offset + slot] = value.getNumber();
                        }
                        continue;
                     }

                     if (value instanceof ErrorValue) {
                        break;
                     }
                  }
                  continue;
               // Product: the same test turns a 0.0 seed into the first number instead of
               // multiplying by it.
               case 4:
                  if (Double.isNaN(current)) {
                     if (value instanceof DoubleValue || value instanceof LongValue) {
                        block[offset + slot] = value.getNumber();
                        continue;
                     }

                     if (value instanceof ErrorValue) {
                        break;
                     }

                     if (value instanceof BlankValue) {
                        continue;
                     }

                     block[offset + slot] = 0.0;
                  } else {
                     if (value instanceof DoubleValue || value instanceof LongValue) {
                        if (current == 0.0 && block[offset + this.slotOf(this.slotField[slot], (short)5)] == 0.0) {
                           block[offset + slot] = value.getNumber();
                        } else {
                           block[offset + slot] *= value.getNumber();
                        }
                        continue;
                     }

                     if (value instanceof ErrorValue) {
                        break;
                     }
                  }
                  continue;
               // Count of numeric values: a first non-blank value that is not a number, errors
               // included, starts it at 0.0 and later ones leave it unchanged.
               case 5:
                  if (Double.isNaN(current)) {
                     if (value instanceof DoubleValue || value instanceof LongValue) {
                        block[offset + slot] = 1.0;
                        continue;
                     }

                     if (value instanceof BlankValue) {
                        continue;
                     }

                     block[offset + slot] = 0.0;
                  } else {
                     if (value instanceof DoubleValue || value instanceof LongValue) {
                        block[offset + slot] += 1.0;
                        continue;
                     }
                  }
                  continue;
               // Sum of squares; it shares slot 6 with the error code, so once an error has made
               // it negative, further squares are not added.
               case 6:
                  if (Double.isNaN(current)) {
                     if (value instanceof DoubleValue || value instanceof LongValue) {
                        double number = value.getNumber();
                        block[offset + slot] = number * number;
                        continue;
                     }

                     if (value instanceof ErrorValue) {
                        break;
                     }

                     if (value instanceof BlankValue) {
                        continue;
                     }

                     block[offset + slot] = 0.0;
                  } else {
                     if (current >= 0.0) {
                        if (value instanceof DoubleValue || value instanceof LongValue) {
                           double number = value.getNumber();
                           block[offset + slot] += number * number;
                           continue;
                        }

                        if (value instanceof ErrorValue) {
                           break;
                        }
                     }
                  }
                  continue;
            }

            // Errors are kept as negated error codes in the field's slot 6.
            int errorSlot = this.slotOf(this.slotField[slot], (short)6);
            current = block[offset + errorSlot];
            // Only the first error is kept, since a slot already negative is left alone; this
            // overwrites any sum of squares held in slot 6.
            if (Double.isNaN(current) || current >= 0.0) {
               block[offset + errorSlot] = (double)(-((ErrorValue)value).getErrorCode());
            }
         }
      }
   }

   /**
    * Combines one cell of source into one cell of target slot by slot, with the same rules as
    * accumulate: sums and counts add, maxima and minima compare, products multiply. A NaN source
    * leaves the target unchanged, and a NaN target simply takes the source value.
    */
   protected void mergeBlock(double[] target, int targetOffset, double[] source, int sourceOffset) {
      PivotCache cache = this.pivotModel.getCache();

      for(int slot = 0; slot < this.slotCount; ++slot) {
         if (!cache.getField(this.slotField[slot]).isCalculated()) {
            int function = this.slotFunction[slot];
            double targetValue = target[targetOffset + slot];
            double sourceValue = source[sourceOffset + slot];
            switch(function) {
               case 0:
               case 1:
               case 5:
                  if (Double.isNaN(targetValue)) {
                     if (!Double.isNaN(sourceValue)) {
                        target[targetOffset + slot] = sourceValue;
                     }
                  } else if (!Double.isNaN(sourceValue)) {
                     target[targetOffset + slot] += sourceValue;
                  }
                  break;
               case 2:
                  if (Double.isNaN(targetValue)) {
                     if (!Double.isNaN(sourceValue)) {
                        target[targetOffset + slot] = sourceValue;
                     }
                  } else if (!Double.isNaN(sourceValue) && targetValue < sourceValue) {
                     target[targetOffset + slot] = sourceValue;
                  }
                  break;
               case 3:
                  if (Double.isNaN(targetValue)) {
                     if (!Double.isNaN(sourceValue)) {
                        target[targetOffset + slot] = sourceValue;
                     }
                  } else if (!Double.isNaN(sourceValue) && targetValue > sourceValue) {
                     target[targetOffset + slot] = sourceValue;
                  }
                  break;
               case 4:
                  if (Double.isNaN(targetValue)) {
                     if (!Double.isNaN(sourceValue)) {
                        target[targetOffset + slot] = sourceValue;
                     }
                  } else if (!Double.isNaN(sourceValue)) {
                     target[targetOffset + slot] *= sourceValue;
                  }
                  break;
               // Slot 6: an error already in target, being negative, wins; otherwise an error in
               // source replaces the target, and two non-negative values add as sums of squares.
               case 6:
                  if (Double.isNaN(targetValue)) {
                     if (!Double.isNaN(sourceValue)) {
                        target[targetOffset + slot] = sourceValue;
                     }
                  } else if (targetValue < 0.0 || Double.isNaN(sourceValue)) {
                     continue;
                  } else if (sourceValue < 0.0) {
                     target[targetOffset + slot] = sourceValue;
                  } else {
                     target[targetOffset + slot] += sourceValue;
                  }
            }
         }
      }
   }

   /**
    * Turns a cell into a number used for ordering. Empty cells yield missing, the largest
    * magnitude double signed by direction, and error cells yield 0.999999999999999 of it, so in
    * ascending order errors sort after ordinary values and before empty cells.
    */
   protected double computeStatistic(int x, int y, int field, int function, boolean ascending) {
      double[] block = this.blockFor(x, y);
      int offset = this.slotOffset(x, y);
      int unused = 0;
      int valueSlot;
      // Picks the slot holding the function's running value; average (2) and the variance
      // functions 7 to 10 read the sum in slot 0.
      switch(function) {
         case 1:
            valueSlot = this.slotIndex[field][1];
            break;
         case 2:
         default:
            valueSlot = this.slotIndex[field][0];
            break;
         case 3:
            valueSlot = this.slotIndex[field][2];
            break;
         case 4:
            valueSlot = this.slotIndex[field][3];
            break;
         case 5:
            valueSlot = this.slotIndex[field][4];
            break;
         case 6:
            valueSlot = this.slotIndex[field][5];
      }

      // errorSlot and squareSlot are the same slot 6, and countSlot is slot 5, the numeric count.
      int errorSlot = this.slotIndex[field][6];
      int countSlot = this.slotIndex[field][5];
      int squareSlot = this.slotIndex[field][6];
      double missing = !ascending ? -1.7976931348623157E308 : Double.MAX_VALUE;
      switch(function) {
         case 0:
         case 3:
         case 4:
         case 5:
            if (Double.isNaN(block[offset + errorSlot])) {
               return missing;
            }

            if (block[offset + errorSlot] < 0.0) {
               return 0.999999999999999 * missing;
            }
            break;
         // Counts (1 and 6) ignore errors and test only their own value slot for emptiness.
         case 1:
         case 6:
            if (Double.isNaN(block[offset + valueSlot])) {
               return missing;
            }
            break;
         case 2:
            if (Double.isNaN(block[offset + errorSlot])) {
               return missing;
            }

            if (block[offset + errorSlot] < 0.0) {
               return 0.999999999999999 * missing;
            }

            // Average as sum divided by numeric count.
            return block[offset + valueSlot] / block[offset + countSlot];
         case 7:
            if (Double.isNaN(block[offset + errorSlot])) {
               return missing;
            }

            // With one value or fewer the sample forms have no result and sort like an error.
            if (block[offset + errorSlot] < 0.0 || block[offset + countSlot] <= 1.0) {
               return 0.999999999999999 * missing;
            }

            // Sample standard deviation sqrt((n * sumsq - sum * sum) / (n * (n - 1))). Example:
            // values 1, 2 and 3 give n 3, sum 6 and sumsq 14, so (42 - 36) / 6 = 1 and the result
            // is 1.
            return Math.sqrt(
               (block[offset + squareSlot] * block[offset + countSlot] - block[offset + valueSlot] * block[offset + valueSlot]) / (block[offset + countSlot] * (block[offset + countSlot] - 1.0))
            );
         case 8:
            if (Double.isNaN(block[offset + errorSlot])) {
               return missing;
            }

            if (block[offset + errorSlot] < 0.0) {
               return 0.999999999999999 * missing;
            }

            // Population standard deviation; the same values give (42 - 36) / 9, about 0.667, and
            // a root of about 0.816.
            return Math.sqrt(
               (block[offset + squareSlot] * block[offset + countSlot] - block[offset + valueSlot] * block[offset + valueSlot]) / (block[offset + countSlot] * block[offset + countSlot])
            );
         case 9:
            if (Double.isNaN(block[offset + errorSlot])) {
               return missing;
            }

            if (block[offset + errorSlot] < 0.0 || block[offset + countSlot] <= 1.0) {
               return 0.999999999999999 * missing;
            }

            // Sample variance, 1 for the values 1, 2 and 3.
            return (block[offset + squareSlot] * block[offset + countSlot] - block[offset + valueSlot] * block[offset + valueSlot])
               / (block[offset + countSlot] * (block[offset + countSlot] - 1.0));
         case 10:
            if (Double.isNaN(block[offset + errorSlot])) {
               return missing;
            }

            if (block[offset + errorSlot] < 0.0) {
               return 0.999999999999999 * missing;
            }

            // Population variance, about 0.667 for the values 1, 2 and 3.
            return (block[offset + squareSlot] * block[offset + countSlot] - block[offset + valueSlot] * block[offset + valueSlot])
               / (block[offset + countSlot] * block[offset + countSlot]);
      }

      // Sum, count, maximum, minimum, product and numeric count return their slot unchanged.
      return block[offset + valueSlot];
   }

   /**
    * Writes the displayed result of a cell into target: empty when the field's slot 6 is NaN, the
    * stored error for most functions when slot 6 is negative, otherwise the computed number. When
    * the field has no slot 6, state stays 0.0, so a value is always written.
    */
   protected void writeStatistic(CellValue target, int x, int y, int field, int function, boolean showErrors) {
      double[] block = this.blockFor(x, y);
      int offset = this.slotOffset(x, y);
      double state = 0.0;
      int errorSlot = this.slotIndex[field][6];
      if (errorSlot != -1) {
         state = block[offset + errorSlot];
      }

      if (Double.isNaN(state)) {
         target.setEmpty();
      } else {
         switch(function) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
               if (state < 0.0) {
                  target.setError((short)((int)(-state)));
                  return;
               }
               break;
            // Counts show a stored error only when showErrors is set; otherwise they show their
            // count.
            case 1:
            case 6:
               if (showErrors && state < 0.0) {
                  target.setError((short)((int)(-state)));
                  return;
               }
         }

         double value;
         double count;
         double sum;
         switch(function) {
            case 0:
               target.setNumber(block[offset + this.slotIndex[field][0]]);
               return;
            case 1:
               value = block[offset + this.slotIndex[field][1]];
               if (Double.isNaN(value)) {
                  target.setEmpty();
                  return;
               }

               target.setNumber(value);
               return;
            // Average with a zero numeric count writes error code 2 instead of dividing.
            case 2:
               count = block[offset + this.slotIndex[field][5]];
               if (count == 0.0) {
                  target.setError((short)2);
               } else {
                  target.setNumber(block[offset + this.slotIndex[field][0]] / count);
               }

               return;
            case 3:
               target.setNumber(block[offset + this.slotIndex[field][2]]);
               return;
            case 4:
               target.setNumber(block[offset + this.slotIndex[field][3]]);
               return;
            // An infinite product is written as error code 6.
            case 5:
               value = block[offset + this.slotIndex[field][4]];
               if (Double.isInfinite(value)) {
                  target.setError((short)6);
               } else {
                  target.setNumber(value);
               }

               return;
            case 6:
               value = block[offset + this.slotIndex[field][5]];
               if (Double.isNaN(value)) {
                  target.setEmpty();
               } else {
                  target.setNumber(value);
               }

               return;
            case 7:
            case 8:
            case 9:
            case 10:
               // Same formulas as computeStatistic, with error code 2 for no values and, for the
               // sample forms 7 and 9, also for exactly one value.
               count = block[offset + this.slotIndex[field][5]];
               if (count == 0.0 || count == 1.0 && (function == 7 || function == 9)) {
                  target.setError((short)2);
                  return;
               }

               sum = block[offset + this.slotIndex[field][0]];
               double sumOfSquares = block[offset + this.slotIndex[field][6]];
               switch(function) {
                  case 7:
                     target.setNumber(Math.sqrt((sumOfSquares * count - sum * sum) / (count * (count - 1.0))));
                     break;
                  case 8:
                     target.setNumber(Math.sqrt((sumOfSquares * count - sum * sum) / (count * count)));
                     break;
                  case 9:
                     target.setNumber((sumOfSquares * count - sum * sum) / (count * (count - 1.0)));
                     break;
                  case 10:
                     target.setNumber((sumOfSquares * count - sum * sum) / (count * count));
               }
         }
      }
   }

   /**
    * Evaluates a calculated field's formula for one cell and stores the result in its owner's
    * slots 0 and 6. mode picks the header nodes: 0 a row node at x and a column node at y, 1 a row
    * node at x only, 2 a column node at x only, 3 none, using x and y directly as block
    * coordinates. A cell that already holds an error or a value is left as is, so each cell is
    * worked out once until the grid is reset.
    */
   protected void computeCalculatedCell(int x, int y, FieldFormula formula, PivotField area, int mode) {
      HeaderNode firstNode;
      if (mode == 3) {
         firstNode = null;
      } else if (mode == 2) {
         firstNode = this.pivotModel.getColumnArea().getNode(x);
      } else {
         firstNode = this.pivotModel.getRowArea().getNode(x);
      }

      HeaderNode secondNode;
      if (mode == 0) {
         secondNode = this.pivotModel.getColumnArea().getNode(y);
      } else {
         secondNode = null;
      }

      int blockX = firstNode == null ? x : firstNode.getIndex();
      int blockY = secondNode == null ? y : secondNode.getIndex();
      IndexObj owner = ((CalculatedFieldFormula)formula).getOwner();
      double[] block = this.blockFor(blockX, blockY);
      int offset = this.slotOffset(blockX, blockY);
      int valueSlot = this.slotIndex[owner.getNewIndex()][0];
      int errorSlot = this.slotIndex[owner.getNewIndex()][6];
      if ((Double.isNaN(block[offset + errorSlot]) || !(block[offset + errorSlot] < 0.0)) && Double.isNaN(block[offset + valueSlot])) {
         boolean zeroResult = false;
         // Only mode 0 can force zeroResult, which makes every reference read 0 instead of the
         // cell's values; it is set at certain subtotal and grand-total crossings, depending on
         // the number of data fields, node kinds and calculated items of the data field.
         if (mode == 0) {
            if (firstNode.isSubtotal() && (secondNode.isSubtotal() && secondNode.getKind() != 1 || secondNode.isGrandTotal())) {
               if (this.pivotModel.getDataFields().getCount() == 1) {
                  zeroResult = firstNode.getKind() == 1;
               } else if (this.pivotModel.getRowArea().hasDataFields() && firstNode.getKind() == 1) {
                  zeroResult = true;
               }
            } else if (firstNode.isDataItem()
               && (this.pivotModel.getRowArea().hasDataFields() || this.pivotModel.getDataFields().getCount() == 1)
               && this.pivotModel.getDataFields().get(firstNode.getDataIndex()).getField().hasCalculatedItems()
               && (secondNode.isSubtotal() && secondNode.getKind() != 1 || secondNode.isGrandTotal())) {
               zeroResult = true;
            }
         }

         FormulaEngine engine = this.pivotModel.getBook().getFormulaEngine();
         ObjList references = formula.getReferences();
         // The context is borrowed from the model and handed back in finally, even when evaluation
         // throws.
         FormulaContext context = this.pivotModel.acquireFormulaContext(true, false, false, false);

         try {
            if (references != null && references.getSize() != 0) {
               context.setReferences(references);
            } else {
               context.clear();
            }

            for(int refIndex = 0; refIndex < context.getReferenceCount(); ++refIndex) {
               FormulaReference reference = context.getReference(refIndex);
               // Invalid references read 0 with offset 4; the offset carries a positive error
               // code, 0 meaning none.
               if (reference.isInvalid()) {
                  reference.setNumber(0.0);
                  reference.setOffset(4.0);
               } else {
                  CacheField field = reference.getField();
                  int fieldIndex = field.getNewIndex();
                  int fieldSlot;
                  // On expanded total lines a reference reads the slot of its field's summary
                  // function from fieldFunction; elsewhere it reads the sum in slot 0.
                  if (mode != 3
                     && (firstNode.isTotal() || secondNode != null && secondNode.isTotal())
                     && (secondNode == null || secondNode.isExpanded())
                     && firstNode.isExpanded()) {
                     fieldSlot = this.slotIndex[fieldIndex][this.fieldFunction[fieldIndex]];
                  } else {
                     fieldSlot = this.slotIndex[fieldIndex][0];
                  }

                  int fieldErrorSlot = this.slotIndex[fieldIndex][6];
                  if (zeroResult) {
                     reference.setNumber(0.0);
                     reference.setOffset(0.0);
                  } else {
                     // A referenced slot that is empty and error-free is filled first: a
                     // calculated field recursively for the same cell, a plain field as 0.
                     if ((Double.isNaN(block[offset + fieldErrorSlot]) || !(block[offset + fieldErrorSlot] < 0.0)) && Double.isNaN(block[offset + fieldSlot])) {
                        if (field.isCalculated()) {
                           this.computeCalculatedCell(x, y, ((CalculatedField)field).getFormula(), area, mode);
                           reference.setNumber(block[offset + fieldSlot]);
                           double fieldState = block[offset + fieldErrorSlot];
                           reference.setOffset(fieldState < 0.0 ? -fieldState : 0.0);
                        } else {
                           reference.setNumber(0.0);
                           reference.setOffset(0.0);
                        }
                     } else {
                        reference.setNumber(block[offset + fieldSlot]);
                        double fieldState = block[offset + fieldErrorSlot];
                        reference.setOffset(fieldState < 0.0 ? -fieldState : 0.0);
                     }
                  }
               }
            }

            // A nonzero context error is stored negated in slot 6 with value 0; success stores 0
            // in slot 6 and the result in slot 0.
            engine.evaluate(formula.getExpression(), this.pivotModel.getSheet(), context);
            if (context.getError() != 0.0) {
               block[offset + errorSlot] = -context.getError();
               block[offset + valueSlot] = 0.0;
            } else {
               block[offset + errorSlot] = 0.0;
               block[offset + valueSlot] = context.getResult();
            }
         } finally {
            this.pivotModel.releaseFormulaContext(context);
         }
      }
   }

   /**
    * Works out a calculated item's value for one cell and returns it in the shared resultBuffer.
    * Modes 0 and 1 use the row area for x, mode 0 adding the column area for y, mode 2 the column
    * area, mode 3 none. The data field is taken from the node carrying the data index or from
    * field, and a non-negative fieldIndex overrides it; a calculated data field is handled per
    * valid reference whose field has no area data.
    */
   protected CellValue computeItemValue(int x, int y, CalcExpression expression, int fieldIndex, AreaField field, int mode) {
      PivotField firstArea;
      if (mode != 0 && mode != 1) {
         if (mode == 2) {
            firstArea = this.pivotModel.getColumnArea();
         } else {
            firstArea = null;
         }
      } else {
         firstArea = this.pivotModel.getRowArea();
      }

      PivotField secondArea = mode == 0 ? this.pivotModel.getColumnArea() : null;
      HeaderNode firstNode = mode == 3 ? null : firstArea.getNode(x);
      HeaderNode secondNode = secondArea == null ? null : secondArea.getNode(y);
      int blockX = mode == 3 ? x : firstNode.getIndex();
      int blockY = secondArea == null ? y : secondNode.getIndex();
      FieldFormula formula = (FieldFormula.ItemFormula)expression.getFormula();
      CacheField cacheField = (mode == 0
            ? this.pivotModel.getDataFields().get(firstArea.hasDataFields() ? firstNode.getDataIndex() : (secondArea.hasDataFields() ? secondNode.getDataIndex() : 0))
            : (
               mode == 3
                  ? field.getDataField()
                  : (firstArea.hasDataFields() ? this.pivotModel.getDataFields().get(firstNode.getDataIndex()) : field.getDataField())
            ))
         .getField()
         .getCacheField();
      ObjList references = null;
      int referenceCount = 1;
      boolean calculated = false;
      if (fieldIndex >= 0) {
         cacheField = this.pivotModel.getCache().getField(fieldIndex);
         Object none = null;
      } else if (calculated = cacheField.isCalculated()) {
         CalculatedField calculatedField = (CalculatedField)cacheField;
         referenceCount = calculatedField.getFormula().getReferenceCount();
         // A calculated field with no references has nothing to compute and returns resultBuffer
         // as it stands.
         if (referenceCount <= 0) {
            return this.resultBuffer;
         }

         references = calculatedField.getFormula().getReferences();
      } else {
         fieldIndex = cacheField.getNewIndex();
      }

      for(int refIndex = 0; refIndex < referenceCount; ++refIndex) {
         if (references != null) {
            FormulaReference reference = (FormulaReference) references.elementAt(refIndex);
            if (reference.isInvalid()) {
               continue;
            }

            cacheField = reference.getField();
            if (this.fieldHasData != null && this.fieldHasData[cacheField.getNewIndex()]) {
               continue;
            }
         }

         double[] block = this.blockFor(blockX, blockY);
         int offset = this.slotOffset(blockX, blockY);
         int cacheIndex = cacheField.getNewIndex();
         int valueSlot = this.slotIndex[cacheIndex][this.fieldFunction[cacheIndex]];
         int sumSlot = this.slotIndex[cacheIndex][0];
         int errorSlot = this.slotIndex[cacheIndex][6];
         double state = block[offset + errorSlot];
         // A cell already holding an error or a value returns at once, so each cell is evaluated
         // only once; the stored state -1.23456789E8 additionally marks the data fields as failed
         // and asks the model to recalculate.
         if (!Double.isNaN(state) && state < 0.0 || !Double.isNaN(block[offset + valueSlot])) {
            if (state == -1.23456789E8) {
               this.resultBuffer.setError((short)4);
               this.pivotModel.getDataFields().setFailed(true);
               this.pivotModel.setNeedsRecalc(true);
            } else if (state < 0.0) {
               this.resultBuffer.setError((short)((int)(-state)));
            } else {
               this.resultBuffer.setNumber(block[offset + valueSlot]);
            }

            return this.resultBuffer;
         }

         // Once any cell has failed, this cell gets error 4 in both resultBuffer and slot 6, and
         // its formula is still evaluated afterwards.
         if (this.pivotModel.getDataFields().hasFailed()) {
            this.resultBuffer.setError((short)4);
            block[offset + errorSlot] = -4.0;
         }

         FormulaEngine engine = this.pivotModel.getBook().getFormulaEngine();
         ObjList formulaReferences = formula.getReferences();
         FormulaContext context = this.pivotModel.acquireFormulaContext(true, false, false, false);

         try {
            if (formulaReferences != null && formulaReferences.getSize() != 0) {
               context.setReferences(formulaReferences);
            } else {
               context.clear();
            }

            for(int index = 0; index < context.getReferenceCount(); ++index) {
               FormulaReference reference = context.getReference(index);
               if (reference.isInvalid()) {
                  reference.setNumber(0.0);
                  reference.setOffset(4.0);
               } else {
                  // The item's position is packed as (x << 32) | y.
                  long location;
                  if (mode == 3) {
                     // In mode 3 the reference's item index is used as the row position, with the
                     // column half 0.
                     location = (long)reference.getItemIndex() << 32;
                  } else {
                     location = this.locateReference(x, y, reference, mode);
                  }

                  // -1, no line shows the item, reads as error 4; -2, the field is on no axis,
                  // reads as 0.
                  if (location == -1L) {
                     reference.setNumber(0.0);
                     reference.setOffset(4.0);
                  } else if (location == -2L) {
                     reference.setNumber(0.0);
                     reference.setOffset(0.0);
                  } else {
                     int itemX = (int)(location >> 32);
                     int itemY = (int)location;
                     // The referenced item is brought up to date first: mode 3 builds and resolves
                     // a one-term expression naming it and recurses, other modes go through
                     // computeItem.
                     if (mode == 3) {
                        CacheValue item = reference.getItem();
                        PivotCache cache = this.pivotModel.getCache();
                        CalcExpression itemExpression = CalcExpression.create(cache, false, true);
                        ExpressionTerm term = new ExpressionTerm(itemExpression, field, true);
                        term.setType(1);
                        itemExpression.add(term);
                        ItemResolver resolver = cache.createResolver(this.pivotModel);
                        if (item.isResolvable()) {
                           term.setItem(item);
                           this.computeItemValue(itemX, 0, resolver.resolve(itemExpression), fieldIndex, field, mode);
                        }
                     } else {
                        this.computeItem(itemX, itemY, fieldIndex, field, mode);
                     }

                     double[] itemBlock;
                     int itemOffset;
                     // With field null the positions are header lines, mapped to block coordinates
                     // through their nodes; otherwise the item position serves as x with y 0.
                     if (field == null) {
                        int itemBlockX = firstArea.getNode(itemX).getIndex();
                        int itemBlockY = secondArea.getNode(itemY).getIndex();
                        itemBlock = this.blockFor(itemBlockX, itemBlockY);
                        itemOffset = this.slotOffset(itemBlockX, itemBlockY);
                     } else {
                        itemBlock = this.blockFor(itemX, 0);
                        itemOffset = this.slotOffset(itemX, 0);
                     }

                     double itemState = itemBlock[itemOffset + errorSlot];
                     // An empty, error-free item reads as 0.
                     if ((Double.isNaN(itemState) || !(itemState < 0.0)) && Double.isNaN(itemBlock[itemOffset + valueSlot])) {
                        reference.setNumber(0.0);
                        reference.setOffset(0.0);
                     } else {
                        reference.setNumber(itemBlock[itemOffset + valueSlot]);
                        reference.setOffset(itemState < 0.0 ? -itemState : 0.0);
                     }
                  }
               }
            }

            if (formula.getExpression() != null) {
               engine.evaluate(formula.getExpression(), this.pivotModel.getSheet(), context);
               // Results go to the value slot and slot 6 as in computeCalculatedCell and also to
               // resultBuffer; for a calculated field the sum slot gets the same value when it is
               // a separate slot.
               if (context.getError() != 0.0) {
                  block[offset + errorSlot] = -context.getError();
                  block[offset + valueSlot] = 0.0;
                  this.resultBuffer.setError((short)((int)context.getError()));
                  if (sumSlot != -1 && sumSlot != valueSlot && calculated) {
                     block[offset + sumSlot] = 0.0;
                  }
               } else {
                  block[offset + errorSlot] = 0.0;
                  block[offset + valueSlot] = context.getResult();
                  this.resultBuffer.setNumber(context.getResult());
                  if (sumSlot != -1 && sumSlot != valueSlot && calculated) {
                     block[offset + sumSlot] = context.getResult();
                  }
               }
            } else {
               // Without an expression only the context is reset; the cell's slots and
               // resultBuffer are left as they were.
               context.setError(0.0);
               context.setResult(0.0);
            }
         } finally {
            this.pivotModel.releaseFormulaContext(context);
         }
      }

      return this.resultBuffer;
   }

   /**
    * Seeds the cell at the crossing of two header lines from the items they show. It acts only
    * when calculated fields exist, the relevant data field has calculated items, and one of the
    * lines shows a calculated item at a non-data level. Each non-data field of both areas with
    * fieldHasData set then has its empty slot 6 filled from the line's item: a negated error code,
    * or 0 with the number times dataFieldCount in its fieldFunction slot.
    */
   protected void markSubtotalCells(HeaderNode first, HeaderNode second) {
      DataFieldList dataFields = this.pivotModel.getDataFields();
      if (dataFields.getCount() != 0 && this.pivotModel.getCache().getCalculatedFieldCount() != 0) {
         // The data field comes from the row node's data index, else the column node's, else the
         // first data field.
         DataField dataField = this.pivotModel.getRowArea().hasDataFields()
            ? dataFields.get(first.getDataIndex())
            : (this.pivotModel.getColumnArea().hasDataFields() ? dataFields.get(second.getDataIndex()) : dataFields.get(0));
         if (dataField.getField().hasCalculatedItems()) {
            boolean found = false;
            FieldArea area = this.pivotModel.getRowArea();
            HeaderNode node = first;
            int pass = 0;

            // Pass 0 scans the row node's levels and pass 1 the column node's; the labelled
            // continue switches over, and finding a calculated item leaves both loops.
            search:
            while(pass < 2) {
               int level = 0;

               while(true) {
                  if (level >= node.getLevelCount()) {
                     area = this.pivotModel.getColumnArea();
                     node = second;
                     ++pass;
                     continue search;
                  }

                  if (!area.getEntry(level).isDataEntry()) {
                     PivotItemImpl cell = (PivotItemImpl)node.getCell(level);
                     if (cell != null && cell.getValue() != null && cell.isCalculated()) {
                        found = true;
                        break;
                     }
                  }

                  ++level;
               }

               break;
            }

            if (found) {
               int blockX = first.getIndex();
               int blockY = second.getIndex();
               double[] block = this.blockFor(blockX, blockY);
               int offset = this.slotOffset(blockX, blockY);
               PivotField pivotArea = this.pivotModel.getRowArea();

               for(int areaPass = 0; areaPass < 2; ++areaPass) {
                  for(int entryIndex = 0; entryIndex < pivotArea.getEntryCount(); ++entryIndex) {
                     AreaEntry entry = pivotArea.getEntry(entryIndex);
                     if (!entry.isDataEntry()) {
                        AreaField areaField = (AreaField)entry;
                        if (this.fieldHasData[areaField.getCacheField().getNewIndex()]) {
                           int cacheIndex = areaField.getCacheField().getNewIndex();
                           int valueSlot = this.slotIndex[cacheIndex][this.fieldFunction[cacheIndex]];
                           int errorSlot = this.slotIndex[cacheIndex][6];
                           if (errorSlot != -1 && Double.isNaN(block[offset + errorSlot])) {
                              // Row-area entries read their item from the first node and
                              // column-area entries from the second.
                              PivotItemImpl cell = (PivotItemImpl)(pivotArea.isRowArea() ? first : second).getCell(entryIndex);
                              if (cell != null) {
                                 CacheValue value = cell.getValue();
                                 if (value != null) {
                                    if (value instanceof ErrorValue) {
                                       block[offset + errorSlot] = (double)(-((ErrorValue)value).getErrorCode());
                                    } else {
                                       block[offset + errorSlot] = 0.0;
                                       // Example: with dataFieldCount 2, an item value of 5 stores
                                       // 10, and a value that is neither number nor error stores
                                       // 0.
                                       block[offset + valueSlot] = value instanceof DoubleValue || value instanceof LongValue ? (double)this.dataFieldCount * value.getNumber() : 0.0;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }

                  // The second pass repeats the same seeding for the column area.
                  pivotArea = this.pivotModel.getColumnArea();
               }
            }
         }
      }
   }

   /**
    * One-axis form of markSubtotalCells for cells in block row 0, used when the data field has no
    * calculated items: if the line shows a calculated item at a non-data level, each placed
    * field's empty slot 6 is seeded from the line's item value.
    */
   protected void markSubtotalRows(PivotField area, HeaderNode node, DataField dataField) {
      if (this.pivotModel.getCache().getCalculatedFieldCount() != 0 && !dataField.getField().hasCalculatedItems()) {
         boolean found = false;

         for(int level = 0; level < node.getLevelCount(); ++level) {
            if (!area.getEntry(level).isDataEntry()) {
               PivotItemImpl cell = (PivotItemImpl)node.getCell(level);
               if (cell != null && cell.getValue() != null && cell.isCalculated()) {
                  found = true;
                  break;
               }
            }
         }

         if (found) {
            int blockX = node.getIndex();
            double[] block = this.blockFor(blockX, 0);
            int offset = this.slotOffset(blockX, 0);

            for(int entryIndex = 0; entryIndex < area.getEntryCount(); ++entryIndex) {
               AreaEntry entry = area.getEntry(entryIndex);
               if (!entry.isDataEntry()) {
                  AreaField areaField = (AreaField)entry;
                  if (this.fieldHasData[areaField.getCacheField().getNewIndex()]) {
                     int cacheIndex = areaField.getCacheField().getNewIndex();
                     int valueSlot = this.slotIndex[cacheIndex][this.fieldFunction[cacheIndex]];
                     int errorSlot = this.slotIndex[cacheIndex][6];
                     if (Double.isNaN(block[offset + errorSlot])) {
                        PivotItemImpl cell = (PivotItemImpl)node.getCell(entryIndex);
                        if (cell != null) {
                           CacheValue value = cell.getValue();
                           if (value != null) {
                              if (value instanceof ErrorValue) {
                                 block[offset + errorSlot] = (double)(-((ErrorValue)value).getErrorCode());
                              } else {
                                 block[offset + errorSlot] = 0.0;
                                 // Numbers are scaled by dataFieldCount as in markSubtotalCells;
                                 // other non-error values store 0.
                                 block[offset + valueSlot] = value instanceof DoubleValue || value instanceof LongValue ? (double)this.dataFieldCount * value.getNumber() : 0.0;
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Where the item a reference names sits for the cell at x, y: the position (x << 32 | y) of the
    * line that shows the same items as the cell's line except the referenced item at the
    * referenced field's level. -2 when the referenced field is on neither axis (it counts as 0),
    * -1 when no line shows that item.
    */
   protected long locateReference(int x, int y, FormulaReference reference, int mode) {
      // The column area is searched only in mode 0; every other mode searches the row area alone.
      PivotField[] areas = {this.pivotModel.getRowArea(), mode == 0 ? this.pivotModel.getColumnArea() : null};
      int[] positions = {x, y};
      for (int a = 0; a < areas.length; a++) {
         PivotField area = areas[a];
         // A position outside the area's lines skips that area.
         if (area == null || positions[a] < 0 || positions[a] >= area.getItemCount()) {
            continue;
         }

         // The first level holding the referenced cache field decides the answer for this area.
         for (int level = 0; level < area.getFieldCount(); level++) {
            AbstractPivotField field = area.getField(level);
            if (!(field instanceof PivotCell) || ((PivotCell) field).getCacheField() != reference.getField()) {
               continue;
            }

            HeaderNode line = area.getNode(positions[a]);
            for (int i = 0; i < area.getItemCount(); i++) {
               HeaderNode other = area.getNode(i);
               // Candidate lines must be non-total, as deep as the cell's line and deep enough to
               // reach the level.
               if (other.isTotal() || other.getLevelCount() != line.getLevelCount() || level >= other.getLevelCount()) {
                  continue;
               }

               boolean same = true;
               for (int k = 0; k < line.getLevelCount() && same; k++) {
                  PivotNode mine = line.getCell(k);
                  PivotNode theirs = other.getCell(k);
                  // At the field's level the candidate must show the referenced item; at every
                  // other level it must share the very same node as the cell's line.
                  same = k == level
                     ? theirs instanceof PivotItemImpl && ((PivotItemImpl) theirs).getCacheIndex() == reference.getItemIndex()
                     : mine == theirs;
               }

               if (same) {
                  return a == 0 ? (long) i << 32 | (y & 0xFFFFFFFFL) : (long) x << 32 | i;
               }
            }

            // The field is on this axis but no line shows the item.
            return -1L;
         }
      }

      return -2L;
   }

   /**
    * Fills the cell at x, y before a reference reads it: a cell whose line shows a calculated
    * item is worked out from that item's formula; other cells hold their accumulated values.
    */
   protected void computeItem(int x, int y, int fieldIndex, AreaField field, int mode) {
      // Only the row area is consulted, whatever the mode; positions outside its lines are
      // ignored.
      PivotField area = this.pivotModel.getRowArea();
      if (x < 0 || x >= area.getItemCount()) {
         return;
      }

      HeaderNode line = area.getNode(x);
      // Only the first calculated item on the line is evaluated, through a one-term expression
      // naming it; lines without one keep their accumulated values.
      for (int level = 0; level < line.getLevelCount(); level++) {
         PivotNode node = line.getCell(level);
         if (node instanceof PivotItemImpl && ((PivotItemImpl) node).isCalculated()) {
            PivotCache cache = this.pivotModel.getCache();
            CalcExpression expression = CalcExpression.create(cache, false, true);
            ExpressionTerm term = new ExpressionTerm(expression, (AreaField) area.getField(level), true);
            term.setType(1);
            term.setItem(((PivotItemImpl) node).getValue());
            expression.add(term);
            this.computeItemValue(x, y, cache.createResolver(this.pivotModel).resolve(expression), fieldIndex, field, mode);
            return;
         }
      }
   }
}
