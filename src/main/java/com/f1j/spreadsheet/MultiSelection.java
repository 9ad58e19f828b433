/*
 * Keeps a spreadsheet selection, whose areas and sheets are held by its superclass, and exposes it
 * through range views that are built on demand. SelectionRangeView works on the selection
 * directly. LockingRangeView wraps each range call in the selection lock, checks its arguments,
 * and forwards either to that plain view or, for entry, format, setArea and setSheet, to a
 * composite range. refresh rebuilds the composite lazily from the registered Dirtyable entries:
 * the plain view, an OverrideRange forwarding to one entry's range, or a RangeList passing entries
 * to several ranges before the plain view. An access counter is raised by batches, by copyFrom and
 * by entry switches, and while it is nonzero refreshIfIdle and commitPendingEntry do nothing.
 * During copyFrom the source points copyTarget at the copy, so inner views cloned from the source
 * attach to that copy.
 */
package com.f1j.spreadsheet;

import com.f1j.spreadsheet.SheetController;
import com.quavivan.paint.FormatRunList;
import com.quavivan.paint.FormattedText;
import com.f1j.ss.filter.AutoFilter;
import com.f1j.ss.filter.FilterSettings;
import com.f1j.ss.pivot.PivotRange3;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CopyElement;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Element2;
import com.quavivan.util.ElementBase;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.InvalidIndexException;
import com.quavivan.util.Lockable;
import com.quavivan.util.TextBuffer;

import java.util.Arrays;

/**
 * A selection of areas on one or more sheets.
 *
 * Range operations are dispatched through {@link #getLockingRange()}, which locks the selection
 * and forwards to either the plain selection range or to a range provided by the registered
 * entries.
 */
public class MultiSelection extends SheetAreaList implements Constants
{
    /**
     * Fills the superclass from the group, then initDefaults registers a pivot range as the first
     * entry, so a new selection already has entryCount 1 before any sheet or area is added.
     */
    public MultiSelection(Group book)
    {
        super(book);
        initDefaults();
    }


    /**
     * Creates a selection on a given sheet.
     *
     * @see #MultiSelection(SheetImpl, CellRange)
     * @param sheet the sheet to display the selection.
     */
    public MultiSelection(SheetImpl sheet)
    {
        // The sheet's book group becomes the selection's group, and the sheet becomes the first
        // selected sheet.
        this(sheet.book.group);
        includeSheet(sheet);
    }

    /**
     * Creates a Selection on a given sheet and range.
     *
     * @param sheet the sheet to display the selection.
     * @param range the initial area of the selection.
     */
    public MultiSelection(SheetImpl sheet, CellRange range)
    {
        // The range is added as the first area only after the sheet is in place; includeArea is
        // the same call that setArea and setBounds use.
        this(sheet);
        includeArea(range);
    }

    /**
     * Only the empty shell is made here, on the same group, and copyFrom fills it. Committing
     * first means that, when no access is held, the current entry is recomputed and
     * hasPendingEntry is false before copyFrom copies it.
     */
    @Override
    public Element2 createCopy(CopyInfo info)
    {
        // commit a pending entry before copying
        commitPendingEntry();

        return new MultiSelection(getGroup()); // empty copy, filled by copyFrom
    }

    /**
     * The source's views, entries and flags are cloned into this selection under one raised access
     * depth. The order matters: the inner views ask their owner's copy(info) for the selection to
     * live in, and that call returns this one only while copyTarget is set.
     */
    @Override
    public void copyFrom(Copyable other, CopyInfo info)
    {
        // info must be a BookCopyOptions; any other CopyInfo fails this cast before anything is
        // changed.
        BookCopyOptions options = (BookCopyOptions) info;

        // While the depth is raised on this copy, its refreshIfIdle and commitPendingEntry do
        // nothing, so no half-filled state is rebuilt or committed.
        beginAccess();

        try
        {
            MultiSelection selection = (MultiSelection) other;

            // From here until the finally block, copy(info) on the source returns this selection,
            // so the OverrideRange, RangeList and lockable views cloned below are created on this
            // copy and not on a second one.
            selection.copyTarget = this;
            // The view and controller are shared, not cloned; attach's rule that a stored
            // controller is enabled is not checked again here.
            view = selection.view;
            controller = selection.controller;
            // copyInto does nothing, so these two calls only make sure this copy has its own plain
            // and locking views whenever the source had them; getPlainRange and getLockingRange
            // create them.
            if(selection.plainRange != null)
                selection.plainRange.copyInto(getPlainRange(), info);
            if(selection.lockingRange != null)
                selection.lockingRange.copyInto(getLockingRange(), info);
            // Each optional view stays null when the source's is null; a cloned OverrideRange also
            // clones the range it forwards to.
            pivotRange = selection.pivotRange == null
                ? null
                : (PivotRange3) selection.pivotRange.clone(info);
            overrideRange = selection.overrideRange == null
                ? null
                : (OverrideRange) selection.overrideRange.clone(info);
            areaList = selection.areaList == null
                ? null
                : (RangeList) selection.areaList.clone(info);

            // Flags are copied as they are; with needsRefresh true the copy rebuilds its composite
            // range on first use.
            needsRefresh = selection.needsRefresh;
            hasPendingEntry = selection.hasPendingEntry;

            super.copyFrom(other, info);

            // The array takes the source's capacity, not its count, so later addEntry calls grow
            // from the same size; slots from entryCount on stay null.
            entries = new Dirtyable[selection.entries.length]; // may be more entries than we need
            entryCount = selection.entryCount;

            // Each entry is cloned in order, keeping the indexes that refresh walks.
            for(int index = 0; index < entryCount; ++index)
                entries[index] = (Dirtyable) selection.entries[index].clone(info);

            // When the source's composite range is its plain view, SelectionRangeView.createCopy
            // hands back this copy's own plain view rather than a new object.
            compositeRange = selection.compositeRange == null
                ? null
                : (AreaSelection) selection.compositeRange.clone(info);
            currentEntry = selection.currentEntry == null
                ? null
                : (Dirtyable) selection.currentEntry.clone(info);
        }
        finally
        {
            ((MultiSelection) other).copyTarget = null;
            // copyTarget on the source is cleared just before this, even when cloning throws, so
            // later copy(info) calls on the source clone again.
            endAccess();
        }
    }

    /**
     * The copy of this selection under info: while copyFrom fills one from this selection, that
     * one, so the inner views of a copy belong to it; else a new copy.
     */
    public Copyable copy(CopyInfo info)
    {
        return copyTarget != null ? copyTarget : clone(info);
    }

    /**
     * Invalidates all selection components if not started in batch mode.
     */
    protected void refreshIfIdle()
    {
        // The depth check makes this a no-op inside a batch: nothing is reset and no refresh is
        // recorded. Outside a batch, reset already rebuilds once and leaves needsRefresh false, so
        // it is set true again and the next getCompositeRange or getPivotRange rebuilds once more.
        if(!isAccessed())
        {
            reset();
            needsRefresh = true;
        }
    }


    /**
     * Checks if a cell is in the multiselection.
     *
     * @param row the row index to check.
     * @param col the column index to check.
     * @return {@code true} if {@code row} and {@code col} are in the selection.
     */
    public boolean containsCell(int row, int col)
    {
        // Areas hold only rows and columns, so the same test holds for every selected sheet; the
        // first area that contains the cell ends the scan.
        for(int i = 0; i < areaCount(); i++)
            if(areaAt(i).contains(row, col))
                return true;

        return false;
    }

    /**
     * Checks if a sheet is in the selection.
     *
     * @param sheet the sheet to check.
     * @return {@code true} if the sheet is in the selection.
     */
    public boolean containsSheet(SheetImpl sheet)
    {
        // Sheets are compared by identity, scanning from the last index down; with no sheets the
        // loop never runs and the result is false.
        int i = sheetCount();

        while(i-- > 0)
            if(sheetAt(i) == sheet)
                return true;

        return false;
    }

    /**
     * A new CellFormat is built from the whole selection on each call; nothing is cached here.
     */
    public CellFormat getCellFormat2() throws F1Exception
    {
        return new CellFormat(MultiSelection.this);
    }

    /**
     * As getCellFormat2, but for the one cell at row and col.
     */
    public CellFormat getCellFormatAt(int row, int col) throws F1Exception
    {
        return new CellFormat(MultiSelection.this, row, col);
    }

    /**
     * Smallest first column over all areas: areas starting at columns 4 and 2 give 2. With no
     * areas the start value 32767 comes back, which is larger than the 0 that getMaxCol returns
     * for the same empty selection.
     */
    public int getMinCol()
    {
        int minCol = 32767;

        for(int i = areaCount(); i-- > 0; )
        {
            AreaRef range = areaAt(i);

            if(range.getCol1() < minCol)
                minCol = range.getCol1();
        }

        return minCol;
    }

    /**
     * Largest last column over all areas, 0 when there are none: areas ending at columns 3 and 9
     * give 9.
     */
    public int getMaxCol()
    {
        int maxCol = 0;

        for(int i = areaCount(); i-- > 0; )
        {
            AreaRef range = areaAt(i);

            if(range.getCol2() > maxCol)
                maxCol = range.getCol2();
        }

        return maxCol;
    }

    /**
     * Searches the selection for a given cell.
     *
     * @param row the row index to search.
     * @param col the column index to search.
     * @return the index of the area which includes the row and column index, or -1 if the cell
     *     is not in the selection.
     */
    public int findAreaContaining(int row, int col)
    {
        // The scan runs from the last area down, so when areas overlap the highest index wins: a
        // cell lying in both area 0 and area 2 gives 2.
        for(int i = areaCount(); i-- > 0; )
            if(areaAt(i).contains(row, col))
                return i;

        return -1;
    }

    /**
     * Reads the entry of the top left cell of the first area into the given buffer.
     */
    public void enterEntryText(TextBuffer text)
    {
        // Needs at least one area and one sheet. Only sheet 0 is read, even when several sheets
        // are selected, and only the top-left cell of area 0.
        AreaRef range = areaAt(0);

        sheetAt(0).readEntry(range.getRow1(), range.getCol1(), true, text);
    }

    /**
     * Smallest first row over all areas, or the start value 1073741823 when there are none: areas
     * starting at rows 10 and 7 give 7.
     */
    public int getMinRow()
    {
        int minRow = 1073741823;

        for(int i = areaCount(); i-- > 0; )
        {
            AreaRef range = areaAt(i);

            if(range.getRow1() < minRow)
                minRow = range.getRow1();
        }

        return minRow;
    }

    /**
     * Largest last row over all areas, 0 when there are none.
     */
    public int getMaxRow()
    {
        int maxRow = 0;

        for(int i = areaCount(); i-- > 0; )
        {
            AreaRef range = areaAt(i);

            if(range.getRow2() > maxRow)
                maxRow = range.getRow2();
        }

        return maxRow;
    }

    /**
     * The format object applies itself to this selection; the selection only passes itself in.
     */
    public void setCellFormat2(CellFormat format) throws AccessDeniedException,
        DataConflictException, SelectionException, F1Exception
    {
        format.setCellFormats(MultiSelection.this);
    }

    /**
     * With no format runs, plain text takes the same path as a formatted entry.
     */
    public int enterEntry(TextBuffer text) throws SelectionException, F1Exception
    {
        return enterEntryFormatted(text, null);
    }

    /**
     * Stores one entry into the top-left cell of area 0 on each selected sheet and records it as
     * one undoable edit. Returns 1 when storeEntry reports true for at least one sheet, else 0;
     * once an exception leaves the loop, later sheets are not reached.
     */
    public int enterEntryFormatted(TextBuffer text, FormatRunList formatSpan)
        throws SelectionException, F1Exception
    {
        // beginEdit returns null when no enabled controller is attached. In that case nothing is
        // recorded, and the catch blocks have no edit to close.
        SheetViewBase rc = beginEdit(1073741897);

        try
        {
            BasicLocaleInfo locale = getGroup().getBasicLocaleInfo();
            // Only the top-left cell of area 0 is written; the rest of that area and any other
            // areas are left alone.
            AreaRef    range  = areaAt(0);
            int        row    = range.getRow1();
            int        col    = range.getCol1();
            int        result = 0;

            // Access to that one cell is checked on every sheet before anything is stored. Mask 11
            // has no 0x20 bit and passes the 0xfff test in applyCellFlags, so checkAccess runs
            // even when only one sheet is selected.
            this.applyCellFlags(row, col, row, col, (short) 11);

            // Each font in the run list is replaced in place by the font interned in sheet 0's
            // book, so the caller's list is changed. The text is then wrapped so that storeEntry
            // sees the text and its runs together.
            if(formatSpan != null)
            {
                for(int i = 0; i < formatSpan.size(); i++)
                    formatSpan.setFontAt(i, ((BookImpl) sheetAt(0).getBook()).internFont(formatSpan.getItem(i)));

                text = new FormattedText(text, formatSpan);
            }

            // enter the entry in all selected sheets
            for(int i = 0; i < sheetCount(); i++)
                result |= sheetAt(i).storeEntry(getView(), locale, row, col, text) ? 1 : 0;

            // result is OR'd per sheet: three sheets reporting false, true, false end as 1.
            return result;
        }
        catch(SelectionException e)
        {
            // A failed edit is closed and rc set to null so that the finally block does not hand
            // it to the undo list; the same exception is then rethrown.
            if(rc != null)
                rc.close();
            rc = null;

            throw e;
        }
        catch(F1Exception e)
        {
            // Same close-and-rethrow for an F1Exception.
            if(rc != null)
                rc.close();
            rc = null;

            throw e;
        }
        finally
        {
            // Only an edit that got through without a caught exception reaches the undo list.
            if(rc != null)
                endEdit(rc);
        }
    }


    /**
     * Applies a filter to the selected area.
     *
     * Only one area in one sheet is supported.
     *
     * @throws SelectionException if more than one sheet is selected, or if the selection has
     *     more than one area.
     */
    public void applyFilter(final CellPoint2 header, boolean rowExpandable,
        final boolean showButtons, final CellPoint2 autoExpansionRange)
        throws SelectionException, F1Exception
    {
        // The sheet count is tested before the area count, so a selection with two sheets and two
        // areas reports eNoMultipleSheets.
        if(sheetCount() > 1)
            throw new SelectionException(SelectionException.eNoMultipleSheets);
        else if(areaCount() > 1)
            throw new SelectionException(SelectionException.eOnlyOneArea);

        SheetImpl        sheet      = sheetAt(0);
        FilterSettings   filterState = sheet.getFilterSettings();
        final CellRange range       = new CellRange();

        // With at most one area left after the checks, the bounding box from the four min and max
        // getters is that area.
        range.set(getMinRow(), getMinCol(), getMaxRow(), getMaxCol());

        final BookImpl       book    = (BookImpl) sheet.getBook();
        // The area becomes a formula token through the book's formula engine, built against the
        // sheet and book together.
        CellPoint2    token   = book.getFormulaEngine().areaToFormula(sheet, book, range);

        // apply takes autoExpansionRange before showButtons and rowExpandable last, not the order
        // of this method's parameters.
        filterState.apply(token, header, autoExpansionRange, showButtons, rowExpandable);
    }

    /**
     * Creates a new autofilter with the current selection.
     *
     * @return An AutoFilter object.
     * @throws SelectionException if more than one sheet is selected, or if the selection has more
     *     than one area.
     */
    public AutoFilter createAutoFilter() throws F1Exception
    {
        // auto filters don't support multiple sheets and multiple areas
        if(sheetCount() > 1)
            throw new SelectionException(SelectionException.eNoMultipleSheets);
        else if(areaCount() > 1)
            throw new SelectionException(SelectionException.eOnlyOneArea);

        // At this point there is at most one area and one sheet. Area 0 is copied into a separate
        // range, so the expansion below does not change the selection.
        SheetImpl  sheet      = sheetAt(0);
        FilterSettings filterState = sheet.getFilterSettings();
        CellRange  range      = new CellRange();

        copyArea(0, range);

        // A single cell is grown by sheet.expandArea, and the filter is refused when the grown
        // range is blank. A larger area must instead lie inside the sheet's used area; any area
        // reaching past it is refused.
        if(range.isSingleCell())
        {
            sheet.expandArea(range, 0);

            if(sheet.isBlank(range))
                throw new SelectionException();
        }
        else
        {
            CellRange rc = new CellRange();

            sheet.getUsedArea(rc);

            if(!range.isWithin(rc))
                throw new SelectionException();
        }

        // More than 32767 columns is refused after either path, since expansion can widen a single
        // cell.
        if(range.getColCount() > 32767)
            throw new SelectionException();

        // remove current auto filter if exists
        AutoFilter autoFilter = sheet.getAutoFilter();
        // An existing auto filter on the sheet is stopped before the new one starts on range.
        if(autoFilter != null)
            autoFilter.stop();
        filterState.start(range);

        // The filter object comes from the settings after start, not from the earlier
        // getAutoFilter call.
        return filterState.getAutoFilter();
    }

    /**
     * Checks access to the given block on every selected sheet. With one sheet, bit 0x20 is
     * dropped first: mask 0x21 becomes 0x01 and is checked, while mask 0x20 becomes 0 and the
     * method returns without any check. Only the low twelve bits decide whether a check runs, and
     * the first sheet to refuse throws, so later sheets are not checked.
     */
    public void applyCellFlags(int row1, int col1, int row2, int col2, short mask)
        throws AccessDeniedException, DataConflictException
    {
        if(sheetCount() == 1)
            mask &= ~0x20;

        if((mask & 0xfff) == 0)
            return;

        for(int i = 0; i < sheetCount(); i++)
            sheetAt(i).checkAccess(row1, col1, row2, col2, mask);
    }


    /**
     * Checks every area in turn with the same mask; the first refused area stops the loop.
     */
    public void applyFlags(short mask) throws AccessDeniedException, DataConflictException
    {
        for(int i = 0; i < areaCount(); i++)
        {
            AreaRef range = areaAt(i);

            applyCellFlags(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), mask);
        }
    }

    /**
     * With no controller, beginEdit returns null, and edits made afterwards are not recorded for
     * undo.
     */
    public void clearView()
    {
        controller = null;
        view       = null;
    }

    /**
     * A controller that is null or disabled is stored as null, so hasController tells whether
     * edits are recorded; the view is stored as given in either case.
     */
    public final void attach(SheetController newController, View newView)
    {
        controller = (newController != null) && newController.isEnabled()
            ? newController
            : null;

        view = newView;
    }

    /**
     * enterEntryFormatted passes this view to each sheet's storeEntry.
     */
    SheetWindow getView()
    {
        return view;
    }

    public final boolean hasController()
    {
        return (controller != null);
    }

    /**
     * Returns null when no controller is attached. enterEntryFormatted either closes the record on
     * a caught exception or hands it to endEdit.
     */
    public final SheetViewBase beginEdit(int flags)
    {
        return hasController()
            ? SheetViewBase.forResource(view, flags)
            : null;
    }

    /**
     * A null record is ignored, so callers can pass beginEdit's result straight through.
     */
    public final void endEdit(SheetViewBase rc)
    {
        if(rc != null)
            controller.addUndo(rc);
    }


    /**
     * Adds an entry that provides range information to the selection.
     *
     * @param entry the entry to add into the selection.
     */
    public void addEntry(Dirtyable entry)
    {
        // Capacity doubles when full, 4 to 8 to 16, so appends stay cheap on average; entries are
        // neither deduplicated nor checked for null.
        if(entryCount == entries.length)
        {
            Dirtyable[] newArray = new Dirtyable[entries.length * 2];

            System.arraycopy(entries, 0, newArray, 0, entries.length);
            entries = newArray;
        }

        entries[entryCount++] = entry;
    }

    /**
     * Called from the constructor, so createPivotRange runs before a subclass's own field
     * initializers, and an override must not depend on them.
     */
    private void initDefaults()
    {
        addEntry(setPivotRange(createPivotRange()));
    }

    /**
     * Creates a new instance of {@link PivotRange3}.
     *
     * @return the new instance.
     */
    protected PivotRange3 createPivotRange()
    {
        return new PivotRange3(MultiSelection.this);
    }

    /**
     * Sets the instance to a field.
     *
     * @param range the instance of the {@link PivotRange3} to set.
     * @return the instance.
     */
    protected PivotRange3 setPivotRange(PivotRange3 range)
    {
        // Only stores the field; initDefaults also registers the range as an entry, which this
        // method does not do.
        pivotRange = range;
        return range;
    }

    /**
     * Refreshes first, so a pending rebuild has already cleared or dirtied the pivot entry before
     * the caller sees it.
     */
    public PivotRange3 getPivotRange()
    {
        refresh();
        return pivotRange;
    }

    /**
     * Rebuilds the composite range only when needsRefresh is set; otherwise it only leaves the
     * flag false. The result is the plain view, the OverrideRange or the RangeList, depending on
     * the current entry and the kinds of the entries.
     */
    public final void refresh()
    {
        if(needsRefresh) // rebuild the composite range
        {
            // Starts from the plain view and drops what the last rebuild left in the override and
            // the list.
            compositeRange = getPlainRange();

            getOverrideRange().clear();
            getAreaList().clear();

            // An entry under edit wins outright: the composite forwards to its range, and all
            // other entries are cleared, whatever their kind.
            if(currentEntry != null) // current entry set -> only use its range
            {
                OverrideRange override = getOverrideRange();

                override.setDelegate(currentEntry.getOwnerSheet());
                compositeRange = override;

                for(int i = 0; i < entryCount; ++i)
                {
                    Dirtyable entry = entries[i];

                    if(entry != currentEntry)
                        entry.clear();
                }
            }
            else // concatenate all ranges
            {
                // Without a current entry, the kinds decide. The first kind 2 entry seen while the
                // composite is still plain becomes the override, and every other non-zero entry
                // joins the list, which then replaces the override. Example kinds [1, 2]: entry 0
                // fills the list, and entry 1 finds the composite no longer plain, so it joins the
                // list too and both feed the RangeList.
                for(int i = 0; i < entryCount; ++i)
                {
                    Dirtyable entry = entries[i];
                    short     kind  = entry.getKind();

                    if((kind == 2) && (compositeRange == getPlainRange()))
                    {
                        OverrideRange override = getOverrideRange();

                        override.setDelegate(entry.getOwnerSheet());
                        compositeRange = override;
                    }
                    else if(kind != 0)
                    {
                        RangeList list = getAreaList();

                        list.add(entry.getOwnerSheet());
                        compositeRange = list;
                        getOverrideRange().clear();
                    }

                    // Entries that joined the override or the list are marked dirty; kind 0
                    // entries are cleared.
                    if(kind == 0)
                        entry.clear();
                    else
                        entry.markDirty();
                }
            }
        }

        // Set outside the if, so calling refresh twice rebuilds at most once.
        needsRefresh = false;
    }

    /**
     * Every read of the composite range goes through refresh, so a pending rebuild is never
     * skipped.
     */
    protected final AreaSelection getCompositeRange()
    {
        refresh();
        return compositeRange;
    }

    /**
     * The flag stays set until commitPendingEntry runs with no access held, or until resetInternal
     * drops it.
     */
    public void markEdited()
    {
        hasPendingEntry = true;
    }

    public Dirtyable getCurrentEntry()
    {
        return currentEntry;
    }

    /**
     * Sets an entry as the current entry for editor purpose.
     *
     * @param entry The entry that is under editing, may be {@code null} while no entry is
     *     edited.
     */
    public void setCurrentEntry(Dirtyable entry)
    {
        // The whole switch runs under raised access, so commitPendingEntry calls reached from it
        // do nothing until endAccess.
        beginAccess();

        try
        {
            Dirtyable oldEntry = currentEntry;

            // currentEntry is null while the old entry is touched, so code reached from touch sees
            // no current entry; setting the same entry again skips touch.
            currentEntry = null;

            if((oldEntry != null) && (oldEntry != entry))
                oldEntry.touch();

            currentEntry = entry;
            needsRefresh = true;

            // The rebuild happens at once, not lazily: with an entry, the composite becomes the
            // override on its range, and with null the kinds decide again. The markEdited call
            // after it sets the pending flag even when entry is null, in which case
            // commitPendingEntry only clears it.
            refresh();

            // mark for recompute
            markEdited();
        }
        finally
        {
            endAccess();
        }
    }


    /**
     * Invalidates all selection components.
     *
     * Commits the pending entry and drops the current entry.
     */
    public final void reset()
    {
        // Committed before access is raised, because commitPendingEntry does nothing while access
        // is held; inside resetInternal the second commit is then a no-op.
        commitPendingEntry();

        beginAccess();

        try
        {
            resetInternal();
        }
        finally
        {
            endAccess();
        }
    }


    /**
     * When reached through reset, the commit here does nothing because access is held; it takes
     * effect only when resetInternal is called with no access held. The pending flag is cleared
     * afterwards either way, and the current entry is touched only after it has been unset.
     */
    void resetInternal()
    {
        commitPendingEntry();

        Dirtyable entry = currentEntry;

        currentEntry = null;

        if(entry != null)
            entry.touch();

        hasPendingEntry = false;
        // needsRefresh is forced so that refresh rebuilds with no current entry and lets the kinds
        // decide again.
        needsRefresh    = true;

        refresh();
    }

    protected void commitPendingEntry()
    {
        // Skipped while access is held, and the flag then stays set so that a later call can
        // commit. The depth is raised while recomputing, so a nested call made from recompute does
        // not enter again. If recompute throws, the flag stays set and the depth is still
        // restored.
        if(hasPendingEntry && !isAccessed())
        {
            beginAccess();

            try
            {
                if(currentEntry != null)
                    currentEntry.recompute();

                hasPendingEntry = false;
            }
            finally
            {
                endAccess();
            }
        }
    }

    // ---- areas, as the view's selection (RangeSelection2) works on them ---------------------

    /** Area number index. */
    public AreaRef getArea(int index)
    {
        return areaAt(index);
    }

    /** Copies area number index into target. */
    void loadArea(int index, CellRange target)
    {
        copyArea(index, target);
    }

    /** Area number index becomes range. */
    void storeArea(int index, CellRange range)
    {
        // The area object is changed in place, then onChanged reports it.
        areaAt(index).set(range);
        onChanged();
    }

    /** Adds the block from topLeft to bottomRight as a new area. */
    void setBounds(CellPoint topLeft, CellPoint bottomRight)
    {
        // The corners are set and normalized on a new range, which is then added as a further
        // area; existing areas stay.
        CellRange range = new CellRange();
        range.setCorners(topLeft, bottomRight);
        range.normalize();
        includeArea(range);
        onChanged();
    }

    /** The selection is the one cell: one area of one cell. */
    public boolean isSingleCell()
    {
        // Sheets are not considered; checkSingleCell is the throwing form, which tests row and
        // column counts instead.
        return areaCount() == 1 && areaAt(0).isSingleCell();
    }

    void clearRanges()
    {
        clearAreas();
        onChanged();
    }

    /** Only the cell at point is selected. */
    void setAnchorPoint(CellPoint point)
    {
        // All areas are replaced by one area whose two corners are both the point.
        clearAreas();
        appendArea(point.getRow(), point.getColumn(), point.getRow(), point.getColumn());
        onChanged();
    }

    /** Only range is selected. */
    void setArea(CellRange range)
    {
        clearAreas();
        includeArea(range);
        onChanged();
    }

    /** Area number index becomes the cell at point (added when there are fewer areas). */
    public void setPointAt(int index, CellPoint point)
    {
        // An index at or past the count appends one area at the end, not at index: with two areas,
        // index 5 yields a new area 2.
        if (index < areaCount())
            areaAt(index).set(point.getRow(), point.getColumn(), point.getRow(), point.getColumn());
        else
            appendArea(point.getRow(), point.getColumn(), point.getRow(), point.getColumn());
        onChanged();
    }

    /**
     * A merged area that an area of whole rows or columns cuts: its cells are selected with the
     * area, as one more area.
     */
    void applyCell(MergedArea merged)
    {
        // Nothing is added when any area already contains the whole merged area; otherwise the
        // merged area becomes one more area.
        for (int i = 0; i < areaCount(); i++)
            if (areaAt(i).contains(merged))
                return;
        includeArea(merged);
    }

    /** Clears the marks of selected headers; true when one was set. */
    boolean resetFlags()
    {
        // The old state is read before clearing, so the result is true when at least one of the
        // three marks was set.
        boolean changed = isRowHeader() || isColHeader() || isTopLeftHeader();
        setRowHeader(false);
        setColHeader(false);
        setTopLeftHeader(false);
        return changed;
    }

    /** A pending entry is committed so that a copy holds it. */
    void prepareCopy()
    {
        // Does nothing while access is held.
        commitPendingEntry();
    }

    /** True while someone holds access to the selection: the change is theirs to report. */
    boolean beginAccessCheck()
    {
        // Only reports whether the depth is nonzero; it changes nothing.
        return isAccessed();
    }

    /** The group the selection's ranges are made in. */
    Group getSelectionGroup()
    {
        return getGroup();
    }

    /** The areas changed; the view's selection reports it to its window. */
    protected void onChanged()
    {
    }

    /**
     * A selection of area index alone, on the sheets of this one: into when given (it is cleared
     * first), else a new one.
     */
    MultiSelection areaSelection(MultiSelection into, int index)
    {
        // into is reused when given, so getArea(Range, index) can refill the selection behind an
        // earlier result. index is not checked here; LockingRangeView.getArea checks it first.
        MultiSelection result = into != null ? into : new MultiSelection(getGroup());
        result.clearAreas();
        result.clearSheets();
        for (int i = 0; i < sheetCount(); i++)
            result.includeSheet(sheetAt(i));
        result.includeArea(areaAt(index));
        return result;
    }

    void beginAccess()
    {
        // A plain counter with no bound: every beginAccess needs one endAccess, or the selection
        // stays accessed and refreshIfIdle and commitPendingEntry keep doing nothing.
        ++accessDepth;
    }

    void endAccess()
    {
        // Not checked against zero; an extra call makes the depth negative, which isAccessed also
        // reports as accessed.
        --accessDepth;
    }

    boolean isAccessed()
    {
        return accessDepth != 0;
    }

    /**
     * Starts a batch of selection changes.
     */
    public void beginBatch()
    {
        // Nested batches count up: two beginBatch calls need two endBatch calls before
        // refreshIfIdle acts again.
        beginAccess();
    }

    /**
     * Ends a batch of selection changes.
     */
    public void endBatch()
    {
        endAccess();
    }

    /**
     * Creates the override range on demand.
     *
     * @return the instance.
     */
    protected final OverrideRange getOverrideRange()
    {
        // Created on first use and kept; refresh clears it but does not replace it.
        if(overrideRange == null)
            overrideRange = new OverrideRange();

        return overrideRange;
    }

    /**
     * Creates the area list on demand.
     */
    protected final RangeList getAreaList()
    {
        // Created on first use and kept; refresh clears it but does not replace it.
        if(areaList == null)
            areaList = new RangeList();

        return areaList;
    }
    /**
     * Created on first use and reused, so every DelegatingRange and the locking view reach the
     * same plain view.
     */
    public AreaSelection getPlainRange()
    {
        if(plainRange == null)
            plainRange = new SelectionRangeView();

        return plainRange;
    }

    /**
     * Checks if a given area index is valid.
     *
     * @param index the index to check.
     * @throws InvalidIndexException if the index is invalid.
     */
    public final void checkColIndex(int index) throws InvalidIndexException
    {
        // Valid area indexes run from 0 to areaCount() - 1: with three areas, both 3 and -1 throw.
        if((index < 0) || (index >= areaCount()))
            throw new InvalidIndexException();
    }

    /**
     * Checks if a given sheet index is valid.
     *
     * @param index the index to check.
     * @throws InvalidIndexException if the index is invalid.
     */
    public final void checkRowIndex(int index) throws InvalidIndexException
    {
        // Same bounds, checked against sheetCount().
        if((index < 0) || (index >= sheetCount()))
            throw new InvalidIndexException();
    }

    /**
     * Checks that the selection is a single cell.
     *
     * @throws SelectionException if the selection is not a single cell.
     */
    public final void checkSingleCell() throws SelectionException
    {
        // Zero areas fails here as well as several.
        if(areaCount() != 1)
            throw new SelectionException(SelectionException.eOnlyOneCell);

        AreaRef ref = areaAt(0);

        // One area that spans more than one row or column fails the same way.
        if((ref.getRowCount() != 1) || (ref.getColCount() != 1))
            throw new SelectionException(SelectionException.eOnlyOneCell);
    }

    public AreaSelection getLockingRange()
    {
        // Created once and reused; fromRange relies on the ranges handed out being of this class.
        if(lockingRange == null)
            lockingRange = new LockingRangeView();

        return lockingRange;
    }

    public static MultiSelection fromRange(Range range)
    {
        // null maps to null. Any Range that is not a LockingRangeView fails the cast, so only
        // ranges from getLockingRange or getArea can be passed in.
        return (range == null) ? null : ((LockingRangeView) range).getOwner();
    }

    /**
     * Nesting depth of access and batch calls.
     */
    private int accessDepth;

    // the element ranges

    /**
     * Range view of the whole selection.
     */
    private SelectionRangeView plainRange;

    /**
     * Locking range view of the whole selection.
     */
    private LockingRangeView lockingRange;

    /**
     * Pivot range view of the whole selection.
     */
    private PivotRange3 pivotRange;

    /**
     * Range view delegating to the range of a single entry.
     */
    private OverrideRange overrideRange;

    /**
     * Range view combining the ranges of several entries.
     */
    private RangeList areaList;

    // the composite information

    /**
     * Whether the composite range must be rebuilt.
     */
    private boolean needsRefresh = true;

    /**
     * Whether the current entry must be recomputed.
     */
    private boolean hasPendingEntry = false;

    /**
     * The list of all entries of this selection.
     */
    private Dirtyable[] entries = new Dirtyable[4];

    /**
     * Number of entries in the selection.
     */
    private int entryCount = 0;

    /**
     * Range view used for entry and format operations.
     */
    private AreaSelection compositeRange;

    /**
     * If not {@code null} this is the entry which is under edit and provides range information.
     */
    private Dirtyable currentEntry;

/**
    * Whether this.delegate.xyz() has delegated xyz() to this.xyz().
    */
    private boolean delegating;

   /**
    * Reusable string buffer for transferring data to and from the cells.
    */
    private final transient TextBuffer entryBuffer = new TextBuffer();

    /**
     * Non-null only when attach got an enabled controller; endEdit hands undo records to it.
     */
    private SheetController controller;

    /**
     * The window handed to storeEntry and to SheetViewBase.forResource; setSheet clears it when it
     * shows a different book.
     */
    private View view;

    /** The selection that copyFrom is filling from this one, while it runs. */
    private transient MultiSelection copyTarget;

    /**
     * Composite range for one entry. Filter, format and entry calls go to the delegate first, and
     * also to the owner's plain view unless code reached from the delegate set the owner's
     * delegating flag. All other calls go to the plain view through DelegatingRange; sheet here is
     * the inherited field, the owning selection.
     */
    class OverrideRange extends DelegatingRange implements AreaSelection
    {
        /**
         * sheet.copy(info) returns the selection being filled while copyFrom runs, so the new view
         * is bound to that copy.
         */
        protected Element2 createCopy(CopyInfo info)
        {
            return ((MultiSelection) sheet.copy(info)).new OverrideRange();
        }

        /**
         * Only the delegate is copied, as a clone of its own.
         */
        protected void copyFrom(Copyable other, CopyInfo info)
        {
            OverrideRange override = (OverrideRange) other;

            delegate = (override.delegate == null)
                ? null
                : (AreaSelection) override.delegate.clone(info);
        }

        /**
         * refresh calls this before each rebuild; a cleared override needs setDelegate before its
         * forwarding methods are used.
         */
        void clear()
        {
            delegate = null;
        }

        /**
         * Current view range.
         */
        AreaSelection delegate;

        void setDelegate(AreaSelection aDelegate)
        {
            delegate = aDelegate;
        }

        /**
         * Bound to the enclosing selection, which becomes sheet.
         */
        OverrideRange()
        {
            super(MultiSelection.this);
        }

        /**
         * The flag is reset before the call, so a true value left by an earlier call cannot hold
         * back the plain view; after the delegate returns, a true flag means the delegate covered
         * the call.
         */
        public void applyFormulaFilter(CellPoint2 header, boolean rowExpandable, boolean showButtons,
            CellPoint2 autoExpansionRange) throws SelectionException, F1Exception
        {
            setDelegating(sheet, false);

            delegate.applyFormulaFilter(header, rowExpandable, showButtons, autoExpansionRange);

            if(!isDelegating(sheet))
                sheet.getPlainRange().applyFormulaFilter(header, rowExpandable, showButtons, autoExpansionRange);
        }

        /**
         * When the plain view runs, its filter replaces the delegate's result.
         */
        public AutoFilter autoFilter() throws F1Exception
        {
            setDelegating(sheet, false);

            AutoFilter rc = delegate.autoFilter();

            if(!isDelegating(sheet))
                rc = sheet.getPlainRange().autoFilter();

            return rc;
        }

        /**
         * Same pattern; the plain view's result replaces the delegate's when the flag stays false.
         */
        public CellFormat getCellFormat() throws F1Exception
        {
            setDelegating(sheet, false);

            CellFormat rc = delegate.getCellFormat();

            if(!isDelegating(sheet))
                rc = sheet.getPlainRange().getCellFormat();

            return rc;
        }

        /**
         * Same pattern for the format of one cell.
         */
        public CellFormat getCellFormat(int row, int col) throws F1Exception
        {
            setDelegating(sheet, false);

            CellFormat rc = delegate.getCellFormat(row, col);

            if(!isDelegating(sheet))
                rc = sheet.getPlainRange().getCellFormat(row, col);

            return rc;
        }

        /**
         * Same pattern; the plain view's entry replaces the delegate's when the flag stays false.
         */
        public String getEntry() throws SelectionException, F1Exception
        {
            setDelegating(sheet, false);

            String rc = delegate.getEntry();

            if(!isDelegating(sheet))
                rc = sheet.getPlainRange().getEntry();

            return rc;
        }

        /**
         * Same pattern with no result, so both the delegate and the plain view may apply the
         * format.
         */
        public void setCellFormat(CellFormat format) throws DataConflictException,
            SelectionException, F1Exception
        {
            setDelegating(sheet, false);

            delegate.setCellFormat(format);

            if(!isDelegating(sheet))
                sheet.getPlainRange().setCellFormat(format);
        }

        /**
         * Results are OR'd: a delegate returning 0 and a plain view returning 1 give 1.
         */
        public int setEntryText(TextBuffer entry) throws SelectionException, F1Exception
        {
            int rc = 0;

            setDelegating(sheet, false);

            rc |= delegate.setEntryText(entry);
            if(!isDelegating(sheet))
                rc |= sheet.getPlainRange().setEntryText(entry);

            return rc;
        }

        /**
         * As setEntryText, with the format runs passed to both.
         */
        public int setFormattedEntry(TextBuffer entry, FormatRunList span) throws SelectionException, F1Exception
        {
            int rc = 0;

            setDelegating(sheet, false);

            rc |= delegate.setFormattedEntry(entry, span);
            if(!isDelegating(sheet))
                rc |= sheet.getPlainRange().setFormattedEntry(entry, span);

            return rc;
        }
    }

    /**
     * Composite range for several entries: only setEntryText and setFormattedEntry go to each
     * listed range and then to the owner's plain view; every other call goes to the plain view
     * alone.
     */
    class RangeList extends DelegatingRange implements AreaSelection
    {
        protected Element2 createCopy(CopyInfo info)
        {
            // Built on the copy that sheet.copy(info) returns.
            return ((MultiSelection) sheet.copy(info)).new RangeList();
        }

        public void copyFrom(Copyable other, CopyInfo info)
        {
            RangeList list = (RangeList) other;

            // grow the array until it holds all ranges of the source
            if(ranges.length < list.count)
            {
                // The length doubles from its current value until it fits: length 4 and a source
                // count of 9 give 8, then 16.
                int size = ranges.length * 2;

                while(size < list.count)
                    size *= 2;

                // A fresh array; nothing from the old one is carried over, since every used slot
                // is written below.
                ranges = new AreaSelection[size];
            }

            for(int i = 0; i < list.count; ++i)
            {
                CopyElement element = list.ranges[i];

                // Null slots stay null; the others are cloned.
                ranges[i] = (element == null)
                    ? null
                    : (AreaSelection) element.clone(info);
            }

            // clear the unused slots
            Arrays.fill(ranges, list.count, ranges.length, null);

            // Slots from count up were nulled just before.
            count = list.count;
        }

        void clear()
        {
            // Only count matters for reads; nulling the slots drops the references.
            count = 0;

            // allow garbage collector to remove referenced areas
            Arrays.fill(ranges, null);
        }

        void add(AreaSelection range)
        {
            // Doubles like addEntry, with no duplicate check.
            if(count == ranges.length)
            {
                AreaSelection[] newArray = new AreaSelection[ranges.length * 2];

                System.arraycopy(ranges, 0, newArray, 0, ranges.length);
                ranges = newArray;
            }

            ranges[count++] = range;
        }

        /**
         * Slots 0 to count - 1 are in use; the array starts with four.
         */
        AreaSelection[] ranges;

        /**
         * Number of ranges in the list.
         */
        int count;

        RangeList()
        {
            super(MultiSelection.this);
            ranges = new AreaSelection[4];
        }

        /**
         * Filters, formats and reads ignore the listed ranges and use the plain view only.
         */
        public void applyFormulaFilter(CellPoint2 header, boolean rowExpandable, boolean showButtons,
            CellPoint2 autoExpansionRange) throws SelectionException, F1Exception
        {
            sheet.getPlainRange().applyFormulaFilter(header, rowExpandable, showButtons, autoExpansionRange);
        }

        public AutoFilter autoFilter() throws F1Exception
        {
            return sheet.getPlainRange().autoFilter();
        }

        public CellFormat getCellFormat() throws F1Exception
        {
            return sheet.getPlainRange().getCellFormat();
        }

        public CellFormat getCellFormat(int row, int col) throws F1Exception
        {
            return sheet.getPlainRange().getCellFormat(row, col);
        }

        public String getEntry() throws SelectionException, F1Exception
        {
            return sheet.getPlainRange().getEntry();
        }

        public void setCellFormat(CellFormat format) throws DataConflictException,
            SelectionException, F1Exception
        {
            sheet.getPlainRange().setCellFormat(format);
        }

        /**
         * Every listed range gets the entry first, then the plain view; results are OR'd, so any 1
         * gives 1.
         */
        public int setEntryText(TextBuffer entry) throws SelectionException, F1Exception
        {
            int rc = 0;

            for(int i = 0; i < count; ++i)
                rc |= ranges[i].setEntryText(entry);

            rc |= sheet.getPlainRange().setEntryText(entry);

            return rc;
        }

        /**
         * As setEntryText, with the format runs.
         */
        public int setFormattedEntry(TextBuffer entry, FormatRunList span) throws SelectionException, F1Exception
        {
            int rc = 0;

            for(int i = 0; i < count; ++i)
                rc |= ranges[i].setFormattedEntry(entry, span);

            rc |= sheet.getPlainRange().setFormattedEntry(entry, span);

            return rc;
        }
    }

    /**
     * Base of the two lockable views: the lock calls go to the selection's lockSelection and
     * unlockSelection, and copyInto is what copyFrom calls on the source's views.
     */
    protected abstract class LockableRangeBase extends ElementBase implements Lockable
    {
        public void getLock()
        {
            sheet.lockSelection();
        }

        public void releaseLock()
        {
            sheet.unlockSelection();
        }

        /**
         * The selection this view belongs to; each subclass declares its own field with the same
         * value.
         */
        private final MultiSelection sheet = MultiSelection.this;

        /**
         * A view holds no state of its own, only the selection it shows; the target view of a
         * copied selection shows the copy already, so nothing is left to copy.
         */
        void copyInto(AreaSelection target, CopyInfo info)
        {
        }
    }

    /**
     * Works on the selection directly, with no lock and no argument checks. LockingRangeView adds
     * those and forwards here, and DelegatingRange forwards here for everything it does not handle
     * itself.
     */
    protected class SelectionRangeView extends LockableRangeBase implements AreaSelection
    {
        /** The copy is the same view of a copy of the selection. */
        protected Element2 createCopy(CopyInfo info)
        {
            // While copyFrom runs, copy(info) is the selection being filled, so this returns that
            // copy's plain view and not a new object.
            return (Element2) ((MultiSelection) MultiSelection.this.copy(info)).getPlainRange();
        }

        public int addArea(int row1, int col1, int row2, int col2)
        {
            // The new area is appended last, so its index is count - 1: with two areas before the
            // call, the result is 2.
            sheet.appendArea(row1, col1, row2, col2);

            return getAreaCount() - 1;
        }

        public void addSheet(Sheet sheet)
        {
            // this.sheet is the selection; the parameter shadows it.
            this.sheet.includeSheet(SheetImpl.fromSheet(sheet));
        }


        public void advancedFilter(Range area, boolean copyToOtherLocation,
            boolean uniqueRecordsOnly, Range filterCriteria) throws F1Exception
        {
            // A non-null Range argument must come from a LockingRangeView, since fromRange casts
            // it; a null criteria range stays null.
            BookImpl      book    = (BookImpl) sheet.sheetAt(0).getBook();
            FormulaEngine engine = book.getFormulaEngine();

            applyFormulaFilter(engine.rangeToFormula(book, MultiSelection.fromRange(area)),
                copyToOtherLocation, uniqueRecordsOnly,
                (filterCriteria == null)
                ? null
                : engine.rangeToFormula(book, MultiSelection.fromRange(filterCriteria)));
        }

        public void applyFormulaFilter(CellPoint2 header, boolean rowExpandable, boolean showButtons,
            CellPoint2 autoExpansionRange) throws SelectionException, F1Exception
        {
            // Needs one sheet and at most one area, as applyFilter checks.
            sheet.applyFilter(header, rowExpandable, showButtons, autoExpansionRange);
        }

        public AutoFilter autoFilter() throws F1Exception
        {
            return sheet.createAutoFilter();
        }

        public boolean contains(int row, int col)
        {
            return sheet.containsCell(row, col);
        }

        public boolean contains(Sheet sheet)
        {
            return this.sheet.containsSheet(SheetImpl.fromSheet(sheet));
        }

        public Range getArea(int index)
        {
            return getArea((Range) null, index);
        }

        public Range getArea(Range range, int index)
        {
            // The selection behind range, or a new one when range is null, is refilled with area
            // index alone and returned as its locking view.
            return sheet.areaSelection(MultiSelection.fromRange(range), index).getLockingRange();
        }

        public int getAreaCount()
        {
            return sheet.areaCount();
        }

        public CellFormat getCellFormat() throws F1Exception
        {
            return sheet.getCellFormat2();
        }

        public CellFormat getCellFormat(int row, int col) throws F1Exception
        {
            return sheet.getCellFormatAt(row, col);
        }

        public String getEntry()
        {
            // The entry is read into the shared buffer and copied out as a String, so later calls
            // that reuse the buffer do not change the result.
            sheet.enterEntryText(getEntryBuffer(sheet));
            return getEntryBuffer(sheet).toString();
        }

        public com.f1j.ss.pivot.Range getPivotRangeRange()
        {
            // getPivotRange refreshes the composite first.
            return sheet.getPivotRange().getRange();
        }

        public Sheet getSheet(int index)
        {
            return sheet.sheetAt(index).asSheet();
        }

        public int getSheetCount()
        {
            return sheet.sheetCount();
        }

        public int getCol1()
        {
            // The bounding box of all areas, not of any one area.
            return sheet.getMinCol();
        }

        public int getCol2()
        {
            return sheet.getMaxCol();
        }

        public int getContainingArea(int row, int col)
        {
            return sheet.findAreaContaining(row, col);
        }

        public int getRow1()
        {
            return sheet.getMinRow();
        }

        public int getRow2()
        {
            return sheet.getMaxRow();
        }

        public boolean isColHeaderSelected()
        {
            return sheet.isColHeader();
        }

        public boolean isRowHeaderSelected()
        {
            return sheet.isRowHeader();
        }

        public boolean isTopLeftHeaderSelected()
        {
            return sheet.isTopLeftHeader();
        }

        public void setCellFormat(CellFormat format) throws AccessDeniedException,
            DataConflictException, SelectionException, F1Exception
        {
            sheet.setCellFormat2(format);
        }

        public int setEntry(String entry) throws SelectionException, F1Exception
        {
            // The shared buffer is filled and passed on; enterEntry reads it during the call.
            getEntryBuffer(sheet).setString(entry);

            return sheet.enterEntry(getEntryBuffer(sheet));
        }

        public void removeArea(int index)
        {
            sheet.deleteArea(index);
        }

        public void removeSheet(int index)
        {
            sheet.deleteSheet(index);
        }

        public void setArea(int row1, int col1, int row2, int col2)
        {
            // All areas are replaced by the one given.
            sheet.clearAreas();
            sheet.appendArea(row1, col1, row2, col2);
        }

        public void setColHeaderSelected(boolean selected)
        {
            sheet.setColHeader(selected);
        }

        public int setEntryText(TextBuffer entry) throws SelectionException, F1Exception
        {
            return sheet.enterEntry(entry);
        }

        public int setFormattedEntry(TextBuffer entry, FormatRunList span) throws SelectionException, F1Exception
        {
            return sheet.enterEntryFormatted(entry, span);
        }

        public void setRowHeaderSelected(boolean selected)
        {
            sheet.setRowHeader(selected);
        }

        public void setSheet(Sheet s)
        {
            // Sheets are cleared first, but areas are kept. The view and controller are dropped
            // when the view shows a book other than the one s belongs to; getViewOf reads the
            // selection's view field.
            sheet.clearSheets();

            if((getViewOf(sheet) != null) && (getViewOf(sheet).getViewBook() != s.getBook()))
                sheet.clearView();

            sheet.includeSheet(SheetImpl.fromSheet(s));
        }

        public void setTopLeftHeaderSelected(boolean selected)
        {
            sheet.setTopLeftHeader(selected);
        }

        private final MultiSelection sheet = MultiSelection.this;
    }

    /**
     * Each call takes the selection lock, checks its arguments, forwards, and releases the lock in
     * finally, also on a throw. Reads, header flags and area or sheet changes go to the plain
     * view; format, entry, setArea and setSheet go to getCompositeRange, which refreshes first, so
     * an entry under edit can take them.
     */
    protected class LockingRangeView extends LockableRangeBase implements AreaSelection
    {
        /** The copy is the same view of a copy of the selection. */
        protected Element2 createCopy(CopyInfo info)
        {
            // While copyFrom runs, copy(info) is the selection being filled, so this returns that
            // copy's locking view.
            return (Element2) ((MultiSelection) MultiSelection.this.copy(info)).getLockingRange();
        }

        public int addArea(int row1, int col1, int row2, int col2)
            throws InvalidArgumentException, F1Exception
        {
            getLock();

            try
            {
                // Bounds are checked before the area is added, so a bad area leaves the selection
                // unchanged.
                RangeReferenceFormatter.checkArea(row1, col1, row2, col2);

                return sheet.getPlainRange().addArea(row1, col1, row2, col2);
            }
            finally
            {
                releaseLock();
            }
        }

        public void addSheet(Sheet spreadsheet) throws InvalidArgumentException, F1Exception
        {
            getLock();

            try
            {
                // Only sheets of sheet 0's book may join, which needs at least one sheet already
                // selected.
                if(spreadsheet.getBook() != sheet.sheetAt(0).getBook())
                    throw new InvalidArgumentException(com.quavivan.util.InvalidArgumentException.eGeneric);

                sheet.getPlainRange().addSheet(spreadsheet);
            }
            finally
            {
                releaseLock();
            }
        }

        public void advancedFilter(Range range, boolean copyToOtherLocation,
            boolean uniqueRecordsOnly, Range filterCriteria) throws F1Exception
        {
            getLock();

            try
            {
                SheetImpl      worksheet = sheet.sheetAt(0);
                BookImpl       book      = (BookImpl) worksheet.getBook();
                MultiSelection r         = MultiSelection.fromRange(range);

                // The filtered range must be one area on one sheet, and that sheet must be the
                // same object as this selection's sheet 0.
                if((r.areaCount() != 1) || (r.sheetCount() != 1) || (r.sheetAt(0) != worksheet))
                    throw new InvalidArgumentException(InvalidArgumentException.eIllegalRange);

                MultiSelection fc = MultiSelection.fromRange(filterCriteria);

                // Criteria are optional; when given, they must meet the same rule.
                if(fc != null)
                {
                    if((fc.areaCount() != 1) || (fc.sheetCount() != 1) || (fc.sheetAt(0) != worksheet))
                        throw new InvalidArgumentException(InvalidArgumentException.eIllegalRange);
                }

                FormulaEngine engine = book.getFormulaEngine();

                // This view's applyFormulaFilter takes the lock again while it is already held.
                applyFormulaFilter(engine.rangeToFormula(book, r), copyToOtherLocation, uniqueRecordsOnly,
                    (fc == null) ? null : engine.rangeToFormula(book, fc));
            }
            finally
            {
                releaseLock();
            }
        }

        public void applyFormulaFilter(CellPoint2 header, boolean rowExpandable, boolean showButtons,
            CellPoint2 autoExpansionRange) throws SelectionException, F1Exception
        {
            getLock();

            try
            {
                sheet.getPlainRange().applyFormulaFilter(header, rowExpandable, showButtons, autoExpansionRange);
            }
            finally
            {
                releaseLock();
            }
        }

        public AutoFilter autoFilter() throws F1Exception
        {
            getLock();

            try
            {
                return sheet.getPlainRange().autoFilter();
            }
            finally
            {
                releaseLock();
            }
        }

        public boolean contains(int row, int col) throws InvalidArgumentException, F1Exception
        {
            getLock();

            try
            {
                // The cell is checked before the read.
                RangeReferenceFormatter.checkCell(row, col);

                return sheet.getPlainRange().contains(row, col);
            }
            finally
            {
                releaseLock();
            }
        }

        public boolean contains(Sheet sheet)
        {
            getLock();

            try
            {
                return this.sheet.getPlainRange().contains(sheet);
            }
            finally
            {
                releaseLock();
            }
        }

        public Range getArea(int index) throws InvalidIndexException, F1Exception
        {
            getLock();

            try
            {
                // An area index outside 0 to areaCount() - 1 throws InvalidIndexException before
                // the plain view is reached.
                this.sheet.checkColIndex(index);

                return sheet.getPlainRange().getArea(index);
            }
            finally
            {
                releaseLock();
            }
        }

        public Range getArea(Range owner, int index) throws InvalidIndexException, F1Exception
        {
            getLock();

            try
            {
                sheet.checkColIndex(index);

                return sheet.getPlainRange().getArea(owner, index);
            }
            finally
            {
                releaseLock();
            }
        }

        public int getAreaCount()
        {
            getLock();

            try
            {
                return sheet.getPlainRange().getAreaCount();
            }
            finally
            {
                releaseLock();
            }
        }

        public CellFormat getCellFormat() throws F1Exception
        {
            getLock();

            try
            {
                return sheet.getCompositeRange().getCellFormat();
            }
            finally
            {
                releaseLock();
            }
        }

        public CellFormat getCellFormat(int row, int col) throws F1Exception
        {
            getLock();

            try
            {
                return sheet.getCompositeRange().getCellFormat(row, col);
            }
            finally
            {
                releaseLock();
            }
        }

        public String getEntry() throws SelectionException, F1Exception
        {
            getLock();

            try
            {
                // A selection of more than one cell, or of none, throws eOnlyOneCell before the
                // composite range is consulted.
                sheet.checkSingleCell();

                return sheet.getCompositeRange().getEntry();
            }
            finally
            {
                releaseLock();
            }
        }

        public com.f1j.ss.pivot.Range getPivotRangeRange()
        {
            getLock();

            try
            {
                return sheet.getPlainRange().getPivotRangeRange();
            }
            finally
            {
                releaseLock();
            }
        }

        public Sheet getSheet(int index) throws InvalidIndexException, F1Exception
        {
            getLock();

            try
            {
                // The sheet index is checked against sheetCount().
                sheet.checkRowIndex(index);

                return sheet.getPlainRange().getSheet(index);
            }
            finally
            {
                releaseLock();
            }
        }

        public int getSheetCount()
        {
            getLock();

            try
            {
                return sheet.getPlainRange().getSheetCount();
            }
            finally
            {
                releaseLock();
            }
        }

        public int getCol1()
        {
            getLock();

            try
            {
                return sheet.getPlainRange().getCol1();
            }
            finally
            {
                releaseLock();
            }
        }

        public int getCol2()
        {
            getLock();

            try
            {
                return sheet.getPlainRange().getCol2();
            }
            finally
            {
                releaseLock();
            }
        }

        public int getContainingArea(int row, int col) throws InvalidArgumentException,
            F1Exception
        {
            getLock();

            try
            {
                RangeReferenceFormatter.checkCell(row, col);

                return sheet.getPlainRange().getContainingArea(row, col);
            }
            finally
            {
                releaseLock();
            }
        }

        public int getRow1()
        {
            getLock();

            try
            {
                return sheet.getPlainRange().getRow1();
            }
            finally
            {
                releaseLock();
            }
        }

        public int getRow2()
        {
            getLock();

            try
            {
                return sheet.getPlainRange().getRow2();
            }
            finally
            {
                releaseLock();
            }
        }

        public boolean isColHeaderSelected()
        {
            getLock();

            try
            {
                return sheet.getPlainRange().isColHeaderSelected();
            }
            finally
            {
                releaseLock();
            }
        }

        public boolean isRowHeaderSelected()
        {
            getLock();

            try
            {
                return sheet.getPlainRange().isRowHeaderSelected();
            }
            finally
            {
                releaseLock();
            }
        }

        public boolean isTopLeftHeaderSelected()
        {
            getLock();

            try
            {
                return sheet.getPlainRange().isTopLeftHeaderSelected();
            }
            finally
            {
                releaseLock();
            }
        }

        public void removeArea(int index) throws InvalidIndexException, F1Exception
        {
            getLock();

            try
            {
                sheet.checkColIndex(index);

                sheet.getPlainRange().removeArea(index);
            }
            finally
            {
                releaseLock();
            }
        }

        public void removeSheet(int index) throws SelectionException, InvalidIndexException,
            F1Exception
        {
            getLock();

            try
            {
                // The index check comes first: with one sheet, index 1 throws
                // InvalidIndexException and index 0 throws eLastSheet, so the last sheet is never
                // removed.
                sheet.checkRowIndex(index);

                if(sheet.sheetCount() == 1)
                    throw new SelectionException(SelectionException.eLastSheet);

                sheet.getPlainRange().removeSheet(index);
            }
            finally
            {
                releaseLock();
            }
        }

        public void setArea(int row1, int col1, int row2, int col2) throws InvalidArgumentException,
            F1Exception
        {
            getLock();

            try
            {
                RangeReferenceFormatter.checkArea(row1, col1, row2, col2);

                // The composite range decides. For a RangeList or OverrideRange this still ends at
                // the plain view, since DelegatingRange.setArea is final and forwards there.
                sheet.getCompositeRange().setArea(row1, col1, row2, col2);
            }
            finally
            {
                releaseLock();
            }
        }

        public void setCellFormat(CellFormat format) throws DataConflictException,
            SelectionException, F1Exception
        {
            getLock();

            try
            {
                // Goes to the composite, so an entry under edit or the listed entries can take the
                // format.
                sheet.getCompositeRange().setCellFormat(format);
            }
            finally
            {
                releaseLock();
            }
        }

        public void setColHeaderSelected(boolean selected)
        {
            getLock();

            try
            {
                sheet.getPlainRange().setColHeaderSelected(selected);
            }
            finally
            {
                releaseLock();
            }
        }

        public int setEntry(String entry) throws F1Exception
        {
            getLock();

            try
            {
                // Goes through this view's setEntryText, so the single-cell check applies and the
                // lock is taken a second time.
                return setEntryText(new TextBuffer(entry));
            }
            finally
            {
                releaseLock();
            }
        }

        public int setEntryText(TextBuffer entry) throws SelectionException, F1Exception
        {
            getLock();

            try
            {
                // Same single-cell rule as getEntry.
                sheet.checkSingleCell();

                return sheet.getCompositeRange().setEntryText(entry);
            }
            finally
            {
                releaseLock();
            }
        }

        public int setFormattedEntry(TextBuffer entry, FormatRunList span) throws SelectionException, F1Exception
        {
            getLock();

            try
            {
                sheet.checkSingleCell();

                return sheet.getCompositeRange().setFormattedEntry(entry, span);
            }
            finally
            {
                releaseLock();
            }
        }

        public void setRowHeaderSelected(boolean selected)
        {
            getLock();

            try
            {
                sheet.getPlainRange().setRowHeaderSelected(selected);
            }
            finally
            {
                releaseLock();
            }
        }

        public void setSheet(Sheet s)
        {
            getLock();

            try
            {
                // Ends at the plain view's setSheet for every composite kind, since
                // DelegatingRange.setSheet is final and forwards there.
                sheet.getCompositeRange().setSheet(s);
            }
            finally
            {
                releaseLock();
            }
        }

        public void setTopLeftHeaderSelected(boolean selected)
        {
            getLock();

            try
            {
                sheet.getPlainRange().setTopLeftHeaderSelected(selected);
            }
            finally
            {
                releaseLock();
            }
        }

        private final MultiSelection sheet = MultiSelection.this;

        /**
         * Used by fromRange to get from a handed-out range back to its selection.
         */
        final MultiSelection getOwner()
        {
            return sheet;
        }
    }

    /**
     * Common base of OverrideRange and RangeList: the lock and all area, sheet, header and
     * advanced-filter calls go to the owning selection's plain view. Most are final, so subclasses
     * can supply only the format, entry and formula-filter calls, plus the three header setters
     * that are left open.
     */
    public abstract static class DelegatingRange extends ElementBase implements AreaSelection
    {
        protected DelegatingRange(MultiSelection sheet)
        {
            this.sheet = sheet;
        }

        /**
         * Locking goes through the plain view, so it takes the same lock as the lockable views.
         */
        public final void getLock()
        {
            sheet.getPlainRange().getLock();
        }

        public final void releaseLock()
        {
            sheet.getPlainRange().releaseLock();
        }

        public final int addArea(int row1, int col1, int row2, int col2) throws F1Exception
        {
            return sheet.getPlainRange().addArea(row1, col1, row2, col2);
        }

        public final void addSheet(Sheet spreadsheet) throws F1Exception
        {
            sheet.getPlainRange().addSheet(spreadsheet);
        }

        public final void advancedFilter(Range range, boolean copyToOtherLocation,
            boolean uniqueRecordsOnly, Range filterCriteria) throws F1Exception
        {
            sheet.getPlainRange().advancedFilter(range, copyToOtherLocation, uniqueRecordsOnly,
                filterCriteria);
        }

        public final boolean contains(int row, int col) throws F1Exception
        {
            return sheet.getPlainRange().contains(row, col);
        }

        public final boolean contains(Sheet sheet)
        {
            return this.sheet.getPlainRange().contains(sheet);
        }

        public final Range getArea(int index) throws InvalidIndexException, F1Exception
        {
            return sheet.getPlainRange().getArea(index);
        }

        public final Range getArea(Range owner, int index) throws InvalidIndexException, F1Exception
        {
            return sheet.getPlainRange().getArea(owner, index);
        }

        public final int getAreaCount()
        {
            return sheet.getPlainRange().getAreaCount();
        }

        public final com.f1j.ss.pivot.Range getPivotRangeRange()
        {
            return sheet.getPlainRange().getPivotRangeRange();
        }

        public final Sheet getSheet(int index) throws InvalidIndexException, F1Exception
        {
            return sheet.getPlainRange().getSheet(index);
        }

        public final int getSheetCount()
        {
            return sheet.getPlainRange().getSheetCount();
        }

        public final int getCol1()
        {
            return sheet.getPlainRange().getCol1();
        }

        public final int getCol2()
        {
            return sheet.getPlainRange().getCol2();
        }

        public final int getContainingArea(int row, int col) throws F1Exception
        {
            return sheet.getPlainRange().getContainingArea(row, col);
        }

        public final int getRow1()
        {
            return sheet.getPlainRange().getRow1();
        }

        public final int getRow2()
        {
            return sheet.getPlainRange().getRow2();
        }

        public final boolean isColHeaderSelected()
        {
            return sheet.getPlainRange().isColHeaderSelected();
        }

        public final boolean isRowHeaderSelected()
        {
            return sheet.getPlainRange().isRowHeaderSelected();
        }

        public final boolean isTopLeftHeaderSelected()
        {
            return sheet.getPlainRange().isTopLeftHeaderSelected();
        }

        public final void removeArea(int index) throws InvalidIndexException, F1Exception
        {
            sheet.getPlainRange().removeArea(index);
        }

        public final void removeSheet(int index) throws SelectionException, F1Exception
        {
            sheet.getPlainRange().removeSheet(index);
        }

        public final int setEntry(String entry) throws F1Exception
        {
            return sheet.getPlainRange().setEntry(entry);
        }

        public final void setArea(int row1, int col1, int row2, int col2) throws F1Exception
        {
            sheet.getPlainRange().setArea(row1, col1, row2, col2);
        }

        public void setColHeaderSelected(boolean selected)
        {
            sheet.getPlainRange().setColHeaderSelected(selected);
        }

        public void setRowHeaderSelected(boolean selected)
        {
            sheet.getPlainRange().setRowHeaderSelected(selected);
        }

        public final void setSheet(Sheet s)
        {
            sheet.getPlainRange().setSheet(s);
        }

        public void setTopLeftHeaderSelected(boolean selected)
        {
            sheet.getPlainRange().setTopLeftHeaderSelected(selected);
        }

        /**
         * Set once by the constructor; protected so that the subclasses reach it as sheet.
         */
        protected MultiSelection sheet;
    }

    /**
     * Returns value unchanged, so the call can be used inside an expression.
     */
    static boolean setDelegating(MultiSelection other, boolean value)
    {
        other.delegating = value;

        return value;
    }

    /**
     * Read by OverrideRange after forwarding; true means code reached from the delegate set it.
     */
    static boolean isDelegating(MultiSelection other)
    {
        return other.delegating;
    }

    /**
     * The buffer is one per selection and is reused by getEntry and setEntry.
     */
    static TextBuffer getEntryBuffer(MultiSelection other)
    {
        return other.entryBuffer;
    }

    /**
     * A direct read of the view field, which is null after clearView.
     */
    static View getViewOf(MultiSelection other)
    {
        return other.view;
    }
}
