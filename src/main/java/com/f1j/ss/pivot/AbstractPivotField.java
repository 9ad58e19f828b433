/*
 * Base class for the fields of one pivot range. It holds the field's label, the area it sits in, a
 * data-area mark, a bit set of flags and a pending selection undo, and it moves, reorients and
 * hides the field, re-laying out the pivot after each change. Kind-specific operations such as
 * settings, summaries, calculated items, grouping, items and page selection throw here until a
 * subclass overrides them. The inner API class is the public Field view: each call takes the pivot
 * lock, rejects a deleted field and hands off to the owner's matching method, and calls that
 * change the table also run inside a ChangeScope. NullFieldItem is an inert item that each field
 * owns once.
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.RangeSpec;
import com.f1j.spreadsheet.SelectionImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.spreadsheet.UndoAction;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.DeletedObjectException;
import com.quavivan.util.Element2;
import com.quavivan.util.F1Exception;
import com.quavivan.util.F1UnsupportedOperationException;
import com.quavivan.util.FormatBase2;
import com.quavivan.util.FormatSections;
import com.quavivan.util.Group;
import com.quavivan.util.InvalidIndexException;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;

/**
 * The pivot passed at construction stays fixed for the field's life and supplies the book, sheet
 * data, areas, lock and update calls used throughout. Subclasses supply update, reset, validate
 * and the four area checks, and override whichever unsupported operations fit their kind.
 */
public abstract class AbstractPivotField extends FormatBase2 implements
       PivotNode
  {
   /**
    * Label buffer returned by getLabel. It stays null until the two-argument constructor or
    * mergeRange sets it.
    */
   private TextBuffer           range; // Field name
   /**
    * Set when the field belongs to the pivot's data area. getPosition2, hide2 and
    * API.getOrientation consult it when area alone does not place the field.
    */
   private boolean              dataArea;
   /**
    * Area holding the field, or null when it is in none.
    */
   private FieldArea            area;
   /**
    * Undo record of the last selection made by selectRange, which clearUndoAction reverts and
    * drops.
    */
   private UndoAction           undoAction;
   private boolean              deleted = false;
   /**
    * One inert item per field, handed out by getNullItem.
    */
   private final NullFieldItem  nullItem = new NullFieldItem();
   /**
    * Each set bit is one flag number. setFlag(f) turns on bit f, so setFlag(3) adds 8, and
    * setAllFlags sets the low 16 bits.
    */
   private int                  flags;
   private final PivotRange2    pivot;
   /**
    * Scratch buffer that API.getItem(String) fills with the looked-up label. It is shared, so it
    * is only written while the pivot lock is held.
    */
   private final TextBuffer     settings;
   /**
    * Created on the first getField call. It is transient, so it is not serialized with the field.
    */
   private transient API        fieldHandle;

   /**
    * Starts with no label, no area, no undo action and an empty scratch buffer; only the pivot is
    * required.
    */
   AbstractPivotField(PivotRange2 pivot)
     {
      super();
      this.pivot = pivot;
      area = null;
      dataArea = false;
      range = null;
      undoAction = null;
      settings = new TextBuffer();
     }
   /**
    * Keeps the given buffer itself as the label rather than a copy, so later edits to rng show
    * through getLabel.
    */
   AbstractPivotField(PivotRange2 pivot, TextBuffer rng)
     {
      this(pivot);
      this.range = rng;
     }

   /**
    * Copies the state of another field into this one
    **/
   public void copyFrom(
      Copyable src,
      CopyInfo info)
     {
      // The cast fails with ClassCastException if src is not a pivot field.
      AbstractPivotField other = (AbstractPivotField) src;

      // Copies the label text into a fresh buffer, so the two fields never share one label.
      range = (other.range == null) ? null : new TextBuffer(other.range);
      dataArea = other.dataArea;
      // Flags, the deleted mark and the settings buffer keep this field's own values and are not
      // taken from src.
      super.copyFrom(src, info);
      {
       FieldArea f1 = other.getArea();
       // The area is looked up by its type in this field's own pivot instead of copying the
       // reference. A copy placed in another pivot therefore points into that pivot's areas.
       area = (f1 == null) ? null : getPivot().findArea(f1.getType());
      }

      // Only undo copies carry over the pending undo action; other copies keep whatever this field
      // already held.
      if (info.isUndo())
         undoAction = other.undoAction;

     }

   public boolean isDeleted2()
     {
      return deleted;
     }

   // Marks this field deleted and revalidates the pivot range
   public void markDeleted()
     {
      // The mark is set before validate, so the pivot already sees the field as deleted while it
      // revalidates. From then on every API call except isDeleted throws DeletedObjectException.
      this.deleted = true;
      pivot.validate();
     }

   protected final PivotRange2 getPivot()
     {
      return pivot;
     }

   protected final BookImpl getBookImpl()
     {
      return pivot.getBookImpl();
     }

   public final Group getSheetData()
     {
      return getPivot().getSheetData();
     }

   /**
    * Returns null in this class. Subclasses that keep their own styles override this and
    * getTrackedStyle.
    */
   protected FormatSections getStyleData()
     {
      return null;
     }

   protected FormatSections getTrackedStyle(boolean local)
     {
      return null;
     }

   /** The value of the item with the given index (the code a record stores), null if none. */
   public CacheValue getValue(short code)
     {
      // A negative code means no item and yields null without calling getItem2. getItem2 throws
      // F1UnsupportedOperationException here unless a subclass overrides it.
      PivotItem item = (code < 0) ? null : getItem2(code);
      // Items that are not PivotItemImpl, such as the null item, also give null.
      return (item instanceof PivotItemImpl) ? ((PivotItemImpl) item).getValue() : null;
     }

   protected PivotItem getNullItem()
     {
      return nullItem;
     }

   abstract void update();

   public abstract void reset();

   abstract boolean validate();

   /**
    * Replaces the whole bit set. setFlag and isFlagSet take bit numbers, not masks.
    */
   public final void setFlags(int flags)
     {
      this.flags = flags;
     }

   public final void setFlag(short f)
     {
      // f should be 0 to 31 to name a distinct bit. Java masks the shift count, so setFlag(32)
      // sets bit 0 again.
      this.flags |= (1 << f);

     }

   public final void setAllFlags()
     {
      // Sets bits 0 to 15 only, which clears any bit above 15 that setFlag had turned on.
      this.flags = 0xFFFF;
     }

   public final void clearFlags()
     {
      this.flags = 0;
     }

   public final int getFlags()
     {
      return flags;
     }

   public final boolean hasFlags()
     {
      return (flags != 0);
     }

   public final boolean isFlagSet(short f)
     {
      // Example: after setFlags(0x9), isFlagSet(0) and isFlagSet(3) are true and isFlagSet(1) is
      // false.
      return ((flags & (1 << f)) != 0);
     }

   public boolean isIndexHidden(int index)
     {
      return false;
     }

   protected boolean isMoveable()
     {
      return true;
     }

   protected boolean isDataArea()
     {
      return dataArea;
     }

   protected void setDataArea(boolean bln)
     {
      this.dataArea = bln;
     }

   protected FieldArea getArea()
     {
      return area;
     }

   protected void setArea(FieldArea area)
     {
      this.area = area;
     }

   /**
    * A summary field in the data area takes its index from the pivot's indexer rather than from an
    * area. Any other field reports its index in its area, or 0 when it has no area, which equals
    * the first slot.
    */
   public int getPosition2()
     {
      if (isSummaryField() && isDataArea())
         return getPivot().getIndexer().indexOf((SummaryField) this);
      else
         return area == null ? 0 : area.indexOf(this);
     }

   /**
    * Example: in an area of 3 fields, the field at position 2 may move toward the beginning but
    * not toward the end, and position 0 may only move toward the end. A field with no area can
    * move nowhere, and any other move type is refused.
    */
   protected boolean canMoveTo(Range.EMoveType where)
     {
      FieldArea a = getArea();

      if (a == null)
         return false;
      int k = a.getCount();
      int m = getPosition2();
      if (where == Range.EMoveType.eToBeginning || where == Range.EMoveType.eToPrevious)
         return (m > 0);
      else
         if (where == Range.EMoveType.eToEnd || where == Range.EMoveType.eToNext)
            return (m < k - 1);
      return false;
     }

   protected void selectRange(
      SheetImpl sht,
      int firstRow,
      int firstCol,
      int lastRow,
      int lastCol,
      boolean recordUndo) throws AccessDeniedException, F1Exception
     {
      // Builds an active range spec with the given corners for the selection undo.
      RangeSpec addr = new RangeSpec();

      addr.set(firstRow, firstCol, lastRow, lastCol);
      addr.active = true;
      UndoAction undo = new UndoAction(sht, addr, recordUndo);
      SelectionImpl sel = undo.getSelection();

      // The mode and option flag values are passed through as they stand.
      sel.setMode(2);
      sel.getOptions().setFlag((short) 1);
      // The undo is recorded with the sheet's undo manager before it is kept here, so both refer
      // to the same action.
      sht.getUndoManager().record(undo);
      // setUndoAction replaces a non-null action without undoing the one held before.
      setUndoAction(undo);
     }

   protected void clearUndoAction()
      throws AccessDeniedException,
      F1Exception
     {
      // Skips the undo when the action was already undone, so a second call never reverts twice.
      // The reference is dropped either way.
      if (undoAction != null && !undoAction.isUndone())
         undoAction.undo();
      undoAction = null;

     }

   protected void setUndoAction(UndoAction undoAction)
      throws AccessDeniedException,
      F1Exception
     {
      // Passing null reverts the pending action rather than merely forgetting it.
      if (undoAction == null)
         clearUndoAction();
      else
         this.undoAction = undoAction;
     }

   protected UndoAction getUndoAction()
     {
      return undoAction;
     }

   protected boolean isSummaryField()
     {
      return false;
     }

   protected boolean isDataField2()
     {
      return false;
     }

   protected boolean isCalculated2()
     {
      return false;
     }

   protected boolean isNumeric3()
     {
      return true;
     }

   public TextBuffer getLabel()
     {
      return range;
     }

   /**
    * Writes into the existing buffer when one exists, so anyone holding the buffer from getLabel
    * sees the new text. A fresh copy is made only when no label exists yet.
    */
   protected void mergeRange(TextBuffer rng)
     {
      if (range == null)
         range = new TextBuffer(rng);
      else
         range.copyFrom(rng);
     }

   /**
    * Empty hooks for subclasses to fill.
    */
   protected void onInit()
      throws AccessDeniedException,
      F1Exception
     {}

   protected void onReset()
     {}

   protected boolean isLocked()
     {
      return false;
     }

   protected abstract boolean isRowAllowed();

   protected abstract boolean isColumnAllowed();

   protected abstract boolean isDataAllowed();

   protected abstract boolean isDefaultAllowed();

   /**
    * A null area asks isDefaultAllowed. Types 1, 2 and 3 ask the row, column and data checks, and
    * any other type is allowed.
    */
   protected boolean isAllowedIn(FieldArea a)
     {
      if (a == null)
         return isDefaultAllowed();
      switch (a.getType())
        {
         case 1:
            return isRowAllowed();
         case 2:
            return isColumnAllowed();
         case 3:
            return isDataAllowed();
         default:
            return true;
        }
     }

   /**
    * Example: a field at position 1 moved to 3 in an area of five fields passes 4 to moveField; in
    * an area of four fields, 4 is out of range and becomes -1. A backward move passes the index
    * unchanged.
    */
   public void moveTo(int where) throws
      AccessDeniedException,
      DataConflictException,
      SelectionException,
      F1Exception
     {
      int m;
      FieldArea a;

      m = getPosition2();

      // Asking for the current position does nothing and skips the pivot update.
      if (m == where)
         return;

      // Forward moves add one to the target before the range check.
      if (m < where)
         where++;
 
      // A summary field can only be reordered while it is in the data area, and it moves within
      // the pivot's data area. Other fields move within their own area.
      if (isSummaryField())
        {
         if (!isDataArea())
            throw new SelectionException(SelectionException.eCannotReorder);
         a = getPivot().getDataArea();
        }
      else
        {
         a = getArea();
        }
 
      if (a == null)
         throw new SelectionException(SelectionException.eCannotReorder);

      m = a.getCount();

      // Any index outside 0 to count-1, including the -1 from moveLast, is passed on as -1.
      if (where < 0 || where >= m)
         where = -1;

      a.moveField(a, this, where);

      // The pivot is laid out again after every actual move.
      getPivot().update();
     }

   protected void moveFirst()
      throws AccessDeniedException,
      DataConflictException,
      SelectionException,
      F1Exception
     {
      moveTo(0);
     }

   protected void moveLast()
      throws AccessDeniedException,
      DataConflictException,
      SelectionException,
      F1Exception
     {
      // moveTo turns -1 into a forward target only when the position is below -1, which never
      // happens, so -1 reaches moveField unchanged.
      moveTo(-1);
     }

   protected void moveNext()
      throws AccessDeniedException,
      DataConflictException,
      SelectionException,
      F1Exception
     {
      // From position 2, moveTo receives 3 and raises it to 4 before checking it against the
      // area's count.
      moveTo(getPosition2() + 1);
     }

   protected void movePrevious()
      throws AccessDeniedException,
      DataConflictException,
      SelectionException,
      F1Exception
     {
      // Clamped at 0, so a field already first stays where it is through moveTo's no-change check.
      moveTo(Math.max(getPosition2() - 1, 0));
     }

   /**
    * Unless a subclass overrides it, this and each following method up to getItemCount2 throws
    * F1UnsupportedOperationException. The one exception is hasCalculatedItem2, which answers
    * false.
    */
   protected RowColumnFieldSettings getDataSettings()
     {
      throw new F1UnsupportedOperationException();
     }

   protected void setDataSettings(RowColumnFieldSettings info)
      throws DataConflictException
     {
      throw new F1UnsupportedOperationException();
     }

   protected SummaryField getSummary2(int index)
     {
      throw new F1UnsupportedOperationException();
     }

   protected int getSummaryCount2()
     {
      throw new F1UnsupportedOperationException();
     }

   protected SummaryFieldSettings getSummarySettings()
     {
      throw new F1UnsupportedOperationException();
     }

   protected void setSummarySettings(SummaryFieldSettings settings)
      throws F1Exception
     {
      throw new F1UnsupportedOperationException();
     }

   protected PivotItemImpl createCalculatedItem(
      String name,
      String formula,
      BasicLocaleInfo lci)
      throws DataConflictException,
      DuplicateNameException,
      F1Exception
     {
      throw new F1UnsupportedOperationException();
     }

   protected void applyFieldGroup(FieldGroupImpl grp)
      throws DataConflictException,
      SelectionException,
      F1Exception
     {
      throw new F1UnsupportedOperationException();
     }

   protected void checkCanAddCalculated()
      throws DataConflictException
     {
      throw new F1UnsupportedOperationException();
     }

   protected FieldGroupImpl createFieldGroup()
     {
      throw new F1UnsupportedOperationException();
     }

   protected FieldGroupImpl getFieldGroup()
     {
      throw new F1UnsupportedOperationException();
     }

   protected void deleteCalculatedItem2(String name)
      throws
      F1Exception
     {
      throw new F1UnsupportedOperationException();
     }

   protected int getCalculatedCount()
      throws DataConflictException
     {
      throw new F1UnsupportedOperationException();
     }

   protected PivotItemImpl getCalculatedItem2(int index)
      throws DataConflictException
     {
      throw new F1UnsupportedOperationException();
     }

   protected String getFormula2(BasicLocaleInfo lci)
     {
      throw new F1UnsupportedOperationException();
     }

   /**
    * Answers false rather than throwing, so API.hasCalculatedItem works on every field kind.
    */
   protected boolean hasCalculatedItem2()
      throws DataConflictException
     {
      return false;
     }

   protected void setFormula2(String formula, BasicLocaleInfo lci)
      throws AccessDeniedException,
      DataConflictException,
      DuplicateNameException,
      F1Exception
     {
      throw new F1UnsupportedOperationException();
     }

   protected FieldSettingsImpl getFieldSettings2()
     {
      throw new F1UnsupportedOperationException();
     }

   protected void setFieldSettings2(FieldSettingsImpl settings)
      throws
      DataConflictException,
      F1Exception
     {
      throw new F1UnsupportedOperationException();
     }

   public PivotItem getItem2(int index)
     {
      throw new F1UnsupportedOperationException();
     }

   protected PivotItem findItem(TextBuffer name)
     {
      throw new F1UnsupportedOperationException();
     }

   protected int getItemCount2()
      throws DataConflictException
     {
      throw new F1UnsupportedOperationException();
     }

   protected void hide2()
      throws
      AccessDeniedException,
      SelectionException,
      F1Exception
     {
      // A summary field with no area but with the data-area mark is removed from the pivot's data
      // area. A field with no area at all is left alone, and the pivot is not updated.
      PivotRange2 rng = getPivot();
      FieldArea a = getArea();

      if (isSummaryField() && a == null && isDataArea())
         a = rng.getDataArea();
      if (a != null)
        {
         a.removeField(this);
         rng.update();
        }
     }

   /**
    * Puts the field in the area of the type (1 rows, 2 columns, 3 page), makes a data field of
    * it (4: its sum, or its count when its values are not all numbers), or takes it out of its
    * area (0); the table is laid out again.
    */
   protected void setOrientation2(short type)
      throws
      SelectionException,
      F1Exception
     {
      PivotRange2 rng = getPivot();
      // Asking again for a summary field does nothing. Only a PivotCell can be turned into a new
      // data item.
      if (type == 4)
        {
         if (isSummaryField())
            return;
         if (!(this instanceof PivotCell))
            throw new SelectionException(SelectionException.eCannotReorder);
         PivotCell cell = (PivotCell) this;
         // The new summary is registered with the data item list first, then placed in the data
         // area.
         SummaryField data = rng.getDataItems().addDataItem(cell, (short) 0, cell.isNumericField() ? 0 : 1, null);
         rng.getDataArea().addField(data);
        }
      else if (type == 0)
        {
         // A summary field leaves both the data area and the data item list; any other field
         // leaves its area if it has one.
         if (isSummaryField())
           {
            rng.getDataArea().removeField(this);
            rng.getDataItems().remove((SummaryField) this);
           }
         else if (area != null)
            area.removeField(this);
        }
      else
        {
         // Every other type is looked up as an area with findArea, and summary fields are refused
         // for all of them.
         if (isSummaryField())
            throw new IllegalPivotException(IllegalPivotException.eCannotMoveDataToPage);
         rng.findArea(type).addField(this);
        }
      // Every path that gets this far re-lays out the pivot, including a type 0 request for a
      // field with no area.
      rng.update();
     }

   protected boolean isGrouped2()
     {
      return false;
     }

   /**
    * Fields outside the page area reject every page query and change with eFieldNotInPageArea;
    * subclasses override these.
    */
   protected PivotItem getPage2()
      throws
      DataConflictException
     {
      throw new DataConflictException(
         DataConflictException.eFieldNotInPageArea);
     }

   protected void setPage2(String itemLabel)
      throws
      DataConflictException
     {
      throw new DataConflictException(
         DataConflictException.eFieldNotInPageArea);
     }

   protected void setPageItem(PivotItemImpl item)
      throws DataConflictException
     {
      throw new DataConflictException(
         DataConflictException.eFieldNotInPageArea);
     }

   protected PageItemList getPageItems2()
      throws
      DataConflictException
     {
      throw new DataConflictException(
         DataConflictException.eFieldNotInPageArea);
     }

   /**
    * Only fields in areas of type 1 or 2 can be inner. The test compares the field's position with
    * the area's getIndex value.
    */
   protected boolean isInner2()
     {
      FieldArea a = getArea();

      if (a != null)
        {
         short type = a.getType();
         if (type == 1 || type == 2)
            return (getPosition2() == a.getIndex());
        }
      return false;
     }

   protected String getSourceName2()
     {
      throw new F1UnsupportedOperationException();
     }

   public Field getField()
     {
      // Made on first use and reused after, so repeated calls return the same handle for this
      // field.
      if (fieldHandle == null)
         fieldHandle = new API();
      return fieldHandle;
     }

   /**
    * Works only on handles made by getField; any other Field implementation fails the cast with
    * ClassCastException.
    */
   public static AbstractPivotField fromField(Field f)
     {
      return ((API) f).getOwner();
     }

   /**
    * Each public method takes the pivot lock, calls checkDeleted, calls the owner and releases the
    * lock in a finally block, so the lock is freed even when a call throws. Calls that change the
    * table also refuse an invalid range with InvalidPivotRangeException and run inside a
    * ChangeScope: the change happens first, begin is called only if it returns normally, and end
    * always runs.
    */
   protected class API extends Obj implements Field
     {
      /**
       * Fixed to the enclosing field when the handle is built.
       */
      private final AbstractPivotField owner;
      protected API()
        {
         super();
         owner = AbstractPivotField.this;
        }
      protected final AbstractPivotField getOwner()
        {
         return owner;
        }

      public void getLock()
        {
         getOwner().getPivot().lock();
        }

      public void releaseLock()
        {
         getOwner().getPivot().unlock();
        }

      /**
       * Callers already hold the lock and have called checkDeleted; this method adds the
       * invalid-range check and the scope.
       */
      private Item addItemInternal(String name, String formula,
                                   BasicLocaleInfo lci)
         throws
         DataConflictException,
         DuplicateNameException,
         InvalidPivotRangeException,
         F1Exception
        {
         if (getOwner().getPivot().isInvalidRange())
            throw new InvalidPivotRangeException(
               InvalidPivotRangeException.eInvalidPivotRange);

         ChangeScope cs =
            ChangeScope.open(getOwner().getPivot().getSheet(),
                             getOwner().getPivot().getBookImpl());

         try
           {
            // If creation throws, begin is skipped, but end still runs in the finally block.
            PivotItemImpl item = getOwner().createCalculatedItem(name,
                  formula, lci);
            cs.begin();
            return item.toItem();
           }
         finally
           {
            cs.end();
           }
        }

      private void checkDeleted()
        {
         if (getOwner().isDeleted2())
            throw new DeletedObjectException();
        }

      public Item addCalculatedItem(String name, String formula)
         throws DataConflictException,
         DuplicateNameException,
         InvalidPivotRangeException,
         F1Exception
        {
         getLock();
         try
           {
            checkDeleted();
            // The formula is read with locale info fetched using a fixed argument, while
            // addCalculatedItemLocal uses the no-argument form. Both go through addItemInternal.
            return addItemInternal(
               name,
               formula,
               getOwner().getSheetData().getBasicLocaleInfo(
                  536870912));
           }
         finally
           {
            releaseLock();
           }
        }

      public Item addCalculatedItemLocal(String name, String formula)
         throws DataConflictException,
         DuplicateNameException,
         InvalidPivotRangeException,
         F1Exception
        {
         getLock();
         try
           {
            checkDeleted();
            return addItemInternal(name, formula,
                                   getOwner().getSheetData().getBasicLocaleInfo());
           }
         finally
           {
            releaseLock();
           }
        }

      public void applyFieldGroupDef( FieldGroupDef def)
         throws InvalidPivotRangeException,
         DataConflictException,
         SelectionException,
         F1Exception
        {
         getLock();
         try
           {
            checkDeleted();
            if (getOwner().getPivot().isInvalidRange())
               throw new InvalidPivotRangeException(
                  InvalidPivotRangeException.eInvalidPivotRange);
            ChangeScope cs =
               ChangeScope.open(getOwner().getPivot().getSheet(),
                                getOwner().getPivot().getBookImpl());
            try
              {
               // The cast accepts only definitions implemented by FieldGroupImpl; any other
               // FieldGroupDef throws ClassCastException.
               getOwner().applyFieldGroup((FieldGroupImpl) def);
               cs.begin();
              }
            finally
              {
               cs.end();
              }
           }
         finally
           {
            releaseLock();
           }
        }

      public boolean canAddToArea( Area a)
        {
         getLock();
         try
           {
            checkDeleted();
            // The public area is mapped back to its FieldArea and checked against the subclass's
            // area rules.
            return getOwner().isAllowedIn(FieldArea.fromArea(a));
           }
         finally
           {
            releaseLock();
           }
        }

      public void checkCanAddCalculatedItem()
         throws DataConflictException,
         InvalidPivotRangeException
        {
         getLock();
         try
           {
            checkDeleted();
            if (getOwner().getPivot().isInvalidRange())
               throw new InvalidPivotRangeException(
                  InvalidPivotRangeException.eInvalidPivotRange);
            getOwner().checkCanAddCalculated();
           }
         finally
           {
            releaseLock();
           }
        }

      /**
       * This and the three dialog checks that follow only confirm that the field is not deleted
       * and the range is valid. They return normally when both hold.
       */
      public void checkCanShowDateGroupDialog()
         throws InvalidPivotRangeException
        {
         getLock();
         try
           {
            checkDeleted();
            if (getOwner().getPivot().isInvalidRange())
               throw new InvalidPivotRangeException(
                  InvalidPivotRangeException.eInvalidPivotRange);
           }
         finally
           {
            releaseLock();
           }
        }

      public void checkCanShowFieldSettings()
         throws InvalidPivotRangeException
        {
         getLock();
         try
           {
            checkDeleted();
            if (getOwner().getPivot().isInvalidRange())
               throw new InvalidPivotRangeException(
                  InvalidPivotRangeException.eInvalidPivotRange);
           }
         finally
           {
            releaseLock();
           }
        }

      public void checkCanShowItemFilterDlg()
         throws InvalidPivotRangeException
        {
         getLock();
         try
           {
            checkDeleted();
            if (getOwner().getPivot().isInvalidRange())
               throw new InvalidPivotRangeException(
                  InvalidPivotRangeException.eInvalidPivotRange);
           }
         finally
           {
            releaseLock();
           }
        }

      public void checkCanShowNumericGroupDialog()
         throws InvalidPivotRangeException
        {
         getLock();
         try
           {
            checkDeleted();
            if (getOwner().getPivot().isInvalidRange())
               throw new InvalidPivotRangeException(
                  InvalidPivotRangeException.eInvalidPivotRange);
           }
         finally
           {
            releaseLock();
           }
        }

      public FieldGroupDef createFieldGroupDef()
         throws InvalidPivotRangeException
        {
         getLock();
         try
           {
            checkDeleted();
            if (getOwner().getPivot().isInvalidRange())
               throw new InvalidPivotRangeException(
                  InvalidPivotRangeException.eInvalidPivotRange);
            // The FieldGroupImpl from the owner is handed out directly as the definition.
            return (getOwner().createFieldGroup());
           }
         finally
           {
            releaseLock();
           }
        }

      public void deleteCalculatedItem(String calculatedItem)
         throws InvalidPivotRangeException,
         F1Exception
        {
         getLock();
         try
           {
            checkDeleted();
            if (getOwner().getPivot().isInvalidRange())
               throw new InvalidPivotRangeException(
                  InvalidPivotRangeException.eInvalidPivotRange);
            ChangeScope cs =
               ChangeScope.open(getOwner().getPivot().getSheet(),
                                getOwner().getPivot().getBookImpl());
            try
              {
               getOwner().deleteCalculatedItem2(calculatedItem);
               cs.begin();
              }
            finally
              {
               cs.end();
              }
           }
         finally
           {
            releaseLock();
           }
        }

      public int getCalculatedItemCount()
        {
         getLock();
         try
           {
            checkDeleted();
            // A DataConflictException from the owner is reported as a count of 0 rather than
            // thrown.
            return getOwner().getCalculatedCount();
           }
         catch (DataConflictException ex)
           {
            return 0;
           }
         finally
           {
            releaseLock();
           }
        }

      public Item getCalculatedItem(int index)
        {
         getLock();
         try
           {
            checkDeleted();
            // A DataConflictException yields null instead of an item.
            return getOwner().getCalculatedItem2(index).toItem();
           }
         catch (DataConflictException ex)
           {
            return null;
           }
         finally
           {
            releaseLock();
           }
        }

      public boolean hasCalculatedItem()
        {
         getLock();
         try
           {
            checkDeleted();
            return getOwner().hasCalculatedItem2();
           }
         catch (DataConflictException ex)
           {
            // A DataConflictException yields false.
            return false;
           }
         finally
           {
            releaseLock();
           }
        }

      public RowColumnFieldSettings getDataFieldSettings()
        {
         getLock();
         try
           {
            checkDeleted();
            // In this class the owner throws F1UnsupportedOperationException here. That exception
            // is not caught, but the lock is still released.
            return getOwner().getDataSettings();
           }
         finally
           {
            releaseLock();
           }
        }

      public FieldGroupDef getFieldGroupDef()
        {
         getLock();
         try
           {
            checkDeleted();
            FieldGroupImpl grp = getOwner().getFieldGroup();

            return grp;
           }
         finally
           {
            releaseLock();
           }
        }

      /**
       * Shared by getFormula and getFormulaLocal, which differ only in the locale info they pass.
       */
      private String getFormulaText(BasicLocaleInfo lci)
        {
         return getOwner().getFormula2(lci);
        }

      public String getFormula()
        {
         getLock();
         try
           {
            checkDeleted();
            return getFormulaText(
               getOwner().getSheetData().getBasicLocaleInfo(
                  536870912));
           }
         finally
           {
            releaseLock();
           }
        }

      public String getFormulaLocal()
        {
         getLock();
         try
           {
            checkDeleted();
            return getFormulaText(getOwner().getSheetData().getBasicLocaleInfo());
           }
         finally
           {
            releaseLock();
           }
        }

      public FieldSettings getFieldSettings()
        {
         getLock();
         try
           {
            checkDeleted();
            return getOwner().getFieldSettings2();
           }
         finally
           {
            releaseLock();
           }
        }

      public Item getItem( int index)
              throws InvalidIndexException
        {
         getLock();
         try
           {
            checkDeleted();

            // Example: with 3 items, indexes 0 to 2 pass and 3 throws InvalidIndexException. When
            // getItemCount reports 0 after a DataConflictException, every index throws.
            if (index < 0 || index >= getItemCount())
               throw new InvalidIndexException();
            return getOwner().getItem2(index).toItem();
           }
         finally
           {
            releaseLock();
           }
        }

      public Item getItem(
         String itemLabel)
        {
         PivotItem item;
         getLock();
         try
           {
            checkDeleted();
            // The label goes into the owner's shared scratch buffer, which is written only while
            // the pivot lock is held.
            getOwner().settings.setString(itemLabel);
            item = getOwner().findItem(getOwner().settings);
            // A label with no matching item gives null.
            return (item == null) ? null : item.toItem();
           }
         finally
           {
            releaseLock();
           }
        }

      public int getItemCount()
        {
         getLock();
         try
           {
            checkDeleted();
            return getOwner().getItemCount2();
           }
         catch (DataConflictException ex)
           {
            return 0;
           }
         finally
           {
            releaseLock();
           }
        }

      public String getName()
        {
         getLock();
         try
           {
            checkDeleted();
            // The label buffer is turned into a new String on each call.
            return getOwner().getLabel().toString();
           }
         finally
           {
            releaseLock();
           }
        }

      public void setOrientation(PivotRange.EArea area)
         throws AccessDeniedException,
         DataConflictException,
         InvalidPivotRangeException,
         SelectionException,
         F1Exception
        {
         getLock();
         try
           {
            checkDeleted();
            // The area's resource id is the type code that setOrientation2 branches on.
            getOwner().setOrientation2(area.getResourceId());
           }
         finally
           {
            releaseLock();
           }
        }

      public PivotRange.EArea getOrientation()
        {
         getLock();
         PivotRange.EArea myarea;
         try
           {
            checkDeleted();
            // Starts from type 0 for a field in no area. An attached area's type wins over the
            // data-area mark, which gives 4 only for a field with no area.
            myarea = PivotRange.EArea.get((short) 0);
            FieldArea a = getOwner().getArea();
            if (a != null)
                myarea = PivotRange.EArea.get(a.getType());
            else if (getOwner().isDataArea())
                myarea = PivotRange.EArea.get((short) 4);

            return myarea;
           }
         finally
           {
            releaseLock();
           }
        }

      public int getPosition()
        {
         getLock();
         try
           {
            checkDeleted();
            return getOwner().getPosition2();
           }
         finally
           {
            releaseLock();
           }
        }

      public String getSourceName()
        {
         getLock();
         try
           {
            checkDeleted();
            return getOwner().getSourceName2();
           }
         finally
           {
            releaseLock();
           }
        }

      public Field getSummary(int index)
              throws DataConflictException, InvalidIndexException
        {
         getLock();
         try
           {
            checkDeleted();
            // The summary index is bounded by getSummaryCount.
            if (index < 0 || index >= getSummaryCount())
               throw new InvalidIndexException();

            // Returns the public handle of the indexed summary field, obtained from that summary's
            // own getField.
            return getOwner().getSummary2(index).getField();
           }
         finally
           {
            releaseLock();
           }
        }

      public int getSummaryCount()
        {
         getLock();
         try
           {
            checkDeleted();
            // getSummaryCount2 throws F1UnsupportedOperationException in this class, so
            // getSummary's bounds check also throws it for fields that do not override it.
            return getOwner().getSummaryCount2();
           }
         finally
           {
            releaseLock();
           }
        }

      public SummaryFieldSettings getSummaryFieldSettings()
        {
         getLock();
         try
           {
            checkDeleted();
            return getOwner().getSummarySettings();
           }
         finally
           {
            releaseLock();
           }
        }

      public void hide()
         throws AccessDeniedException,
         InvalidPivotRangeException,
         SelectionException,
         F1Exception
        {
         getLock();
         try
           {
            checkDeleted();
            if (getOwner().getPivot().isInvalidRange())
               throw new InvalidPivotRangeException(
                  InvalidPivotRangeException.eInvalidPivotRange);

            // This scope is opened on the pivot itself, like the settings, page and position
            // changes below. Item, group and formula changes open it on the pivot's sheet.
            ChangeScope cs = ChangeScope.open(getOwner().getPivot(),
                                              getOwner().getPivot().getBookImpl());

            try
              {
               getOwner().hide2();
               cs.begin();
              }
            finally
              {
               cs.end();
              }
           }
         finally
           {
            releaseLock();
           }
        }

      public boolean isCalculated()
        {
         getLock();
         try
           {
            checkDeleted();
            return getOwner().isCalculated2();
           }
         finally
           {
            releaseLock();
           }
        }

      public boolean isDataField()
        {
         getLock();
         try
           {
            checkDeleted();
            return getOwner().isDataField2();
           }
         finally
           {
            releaseLock();
           }
        }

      public boolean isDeleted()
        {
         getLock();
         try
           {
            // The only API call without checkDeleted, so it can still be asked of a deleted field.
            return getOwner().isDeleted2();
           }
         finally
           {
            releaseLock();
           }
        }

      public boolean isGrouped()
        {
         getLock();
         try
           {
            checkDeleted();
            return getOwner().isGrouped2();
           }
         finally
           {
            releaseLock();
           }
        }

      public boolean isInner()
        {
         getLock();
         try
           {
            checkDeleted();
            return getOwner().isInner2();
           }
         finally
           {
            releaseLock();
           }
        }

      public boolean isNumeric()
        {
         getLock();
         try
           {
            checkDeleted();
            return getOwner().isNumeric3();
           }
         finally
           {
            releaseLock();
           }
        }

      public boolean isSummary()
        {
         getLock();
         try
           {
            checkDeleted();
            return getOwner().isSummaryField();
           }
         finally
           {
            releaseLock();
           }
        }

      public void setDataFieldSettings( RowColumnFieldSettings info)
         throws
         DataConflictException,
         InvalidPivotRangeException,
         F1Exception
        {
         getLock();
         try
           {
            checkDeleted();
            if (getOwner().getPivot().isInvalidRange())
               throw new InvalidPivotRangeException(
                  InvalidPivotRangeException.eInvalidPivotRange);

            ChangeScope cs = ChangeScope.open(getOwner().getPivot(),
                                              getOwner().getPivot().getBookImpl());

            try
              {
               getOwner().setDataSettings(info);
               cs.begin();
              }
            finally
              {
               cs.end();
              }
           }
         finally
           {
            releaseLock();
           }
        }

      public void setFieldSettings( FieldSettings info)
         throws
         DataConflictException,
         InvalidPivotRangeException,
         F1Exception
        {
         getLock();
         try
           {
            checkDeleted();
            if (getOwner().getPivot().isInvalidRange())
               throw new InvalidPivotRangeException(
                  InvalidPivotRangeException.eInvalidPivotRange);

            ChangeScope cs = ChangeScope.open(getOwner().getPivot(),
                                              getOwner().getPivot().getBookImpl());

            try
              {
               // The cast requires settings implemented by FieldSettingsImpl; others throw
               // ClassCastException.
               getOwner().setFieldSettings2( (FieldSettingsImpl) info);

               cs.begin();
              }
            finally
              {
               cs.end();
              }
           }
         finally
           {
            releaseLock();
           }
        }

      /**
       * Shared by setFormula and setFormulaLocal. Callers hold the lock and have already called
       * checkDeleted.
       */
      private void setFormulaText(String formula, BasicLocaleInfo lci)
         throws
         AccessDeniedException,
         DataConflictException,
         DuplicateNameException,
         InvalidPivotRangeException,
         F1Exception
        {
         if (getOwner().getPivot().isInvalidRange())
            throw new InvalidPivotRangeException(
               InvalidPivotRangeException.eInvalidPivotRange);

         ChangeScope cs =
            ChangeScope.open(getOwner().getPivot().getSheet(),
                             getOwner().getPivot().getBookImpl());

         try
           {
            getOwner().setFormula2(formula, lci);
            cs.begin();
           }
         finally
           {
            cs.end();
           }
        }

      public void setFormula(
         String formula)
         throws
         AccessDeniedException,
         DataConflictException,
         DuplicateNameException,
         InvalidPivotRangeException,
         F1Exception
        {
         getLock();
         try
           {
            checkDeleted();

            setFormulaText(formula,
                           getOwner().getSheetData().getBasicLocaleInfo(
                              536870912));
           }
         finally
           {
            releaseLock();
           }
        }

      public void setFormulaLocal( String formula)
         throws
         AccessDeniedException,
         DataConflictException,
         DuplicateNameException,
         InvalidPivotRangeException,
         F1Exception
        {
         getLock();
         try
           {
            checkDeleted();

            setFormulaText(formula, getOwner().getSheetData().getBasicLocaleInfo());
           }
         finally
           {
            releaseLock();
           }
        }

      public void setSummaryFieldSettings( SummaryFieldSettings info)
         throws InvalidPivotRangeException, F1Exception
        {
         getLock();
         try
           {
            checkDeleted();
            if (getOwner().getPivot().isInvalidRange())
               throw new InvalidPivotRangeException(
                  InvalidPivotRangeException.eInvalidPivotRange);

            ChangeScope cs = ChangeScope.open(getOwner().getPivot(),
                                              getOwner().getPivot().getBookImpl());

            try
              {
               getOwner().setSummarySettings(info);
               cs.begin();
              }
            finally
              {
               cs.end();
              }
           }
         finally
           {
            releaseLock();
           }
        }

      public Item getPage()
        throws DataConflictException
        {
         getLock();
         try
           {
            checkDeleted();
            PivotItem item;

            item = getOwner().getPage2();
            // A null page item gives null. For fields outside the page area, getPage2 throws
            // DataConflictException, which passes through to the caller.
            return (item == null) ? null : item.toItem();
           }
         finally
           {
            releaseLock();
           }
        }

      public void setPage(String itemLabel)
         throws
         InvalidPivotRangeException,
         DataConflictException,
         F1Exception
        {
         getLock();
         try
           {
            checkDeleted();
            if (getOwner().getPivot().isInvalidRange())
               throw new InvalidPivotRangeException(
                  InvalidPivotRangeException.eInvalidPivotRange);

            ChangeScope cs = ChangeScope.open(getOwner().getPivot(),
                                              getOwner().getPivot().getBookImpl());

            try
              {
               getOwner().setPage2(itemLabel);

               cs.begin();
              }
            finally
              {
               cs.end();
              }
           }
         finally
           {
            releaseLock();
           }
        }

      public void setPage(Item item)
         throws
         InvalidPivotRangeException,
         DataConflictException,
         F1Exception
        {
         getLock();
         try
           {
            checkDeleted();
            if (getOwner().getPivot().isInvalidRange())
               throw new InvalidPivotRangeException(
                  InvalidPivotRangeException.eInvalidPivotRange);

            ChangeScope cs = ChangeScope.open(getOwner().getPivot(),
                                              getOwner().getPivot().getBookImpl());

            try
              {
               // The public item is mapped back to its implementation before the owner sets it.
               getOwner().setPageItem(PivotItemImpl.fromItem(item));
               cs.begin();
              }
            finally
              {
               cs.end();
              }
           }
         finally
           {
            releaseLock();
           }
        }

      public Item[] getPageItems()
        throws DataConflictException
        {
         getLock();
         try
           {
            checkDeleted();
            PageItemList items = getOwner().getPageItems2();

            // Unlike getPage, a DataConflictException here becomes a null array.
            return PivotItemImpl.toItems(items);
           }
         catch (DataConflictException ex)
           {
            return null;
           }
         finally
           {
            releaseLock();
           }
        }

      public void setPosition(int pos)
         throws
         AccessDeniedException,
         InvalidPivotRangeException,
         DataConflictException,
         SelectionException,
         F1Exception
        {
         getLock();
         try
           {
            checkDeleted();
            if (getOwner().getPivot().isInvalidRange())
               throw new InvalidPivotRangeException(
                  InvalidPivotRangeException.eInvalidPivotRange);

            ChangeScope cs = ChangeScope.open(getOwner().getPivot(),
                                              getOwner().getPivot().getBookImpl());

            try
              {
               // moveTo already updates the pivot, so begin comes after a finished re-layout.
               getOwner().moveTo(pos);
               cs.begin();
              }
            finally
              {
               cs.end();
              }
           }
         finally
           {
            releaseLock();
           }
        }
     }
/**
 * Null item of a field. Every operation on it returns immediately with a
 * neutral result (<code>null</code>, -1 or <code>false</code>) and has no
 * effect.
 *
 * @see PivotItem
 * @see PivotItemImpl
 ***************************************************************************/
   private class NullFieldItem extends FormatBase2 implements PivotItem
     {
      private final AbstractPivotField owner;
      /**
       * A single boolean stands in for all flags: setAllFlags sets it, clearFlags clears it and
       * hasFlags reports it.
       */
      private boolean flag;

      private NullFieldItem()
        {
         owner = AbstractPivotField.this;
         flag = false;
        }

      /**
       * Returns null, so copying the null item yields no new element.
       */
      public Element2 newInstance(CopyInfo info)
        {
         return null;
        }

      public TextBuffer getLabel()
        {
         return null;
        }

      public String getSourceName2()
        {
         return null;
        }

      public boolean isCalculated2()
        {
         return false;
        }

      public boolean hasFlags()
        {
         return flag;
        }

      public boolean isEnabled()
        {
         return true;
        }

      public boolean isHidden()
        {
         return false;
        }

      public boolean isSummaryField()
        {
         return false;
        }

      public boolean isVisible()
        {
         return false;
        }

      public String getFormula2(BasicLocaleInfo lci)
        {
         return null;
        }

      public Item toItem()
        {
         return null;
        }

      public int getPosition2()
        {
         return -1;
        }

      public void setFormula2( String txt, BasicLocaleInfo lci)
        {
         ;
        }

      public void setAllFlags()
        {
         flag = true;
        }

      public void clearFlags()
        {
         flag = false;
        }

      public void moveTo( int where)
        {
         ;
        }

      public void setVisible(boolean bln)
        {
         ;
        }

      public void setEnabled(boolean bln)
        {
         ;
        }
     }

   static Class cachedClass;

   /**
    * Turns a missing class into NoClassDefFoundError with the same message, so callers need not
    * handle the checked ClassNotFoundException.
    */
   public static Class loadClass(
      String name)
     {
      try
        {
         return Class.forName(name);
        }
      catch (ClassNotFoundException ex)
        {
         throw new NoClassDefFoundError(ex.getMessage());
        }
     }

  }
