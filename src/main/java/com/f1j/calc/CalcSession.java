package com.f1j.calc;

import com.f1j.mvc.SheetChartRef;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellEntry;
import com.f1j.spreadsheet.CellIterator;
import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.MultiSelection;
import com.f1j.spreadsheet.SheetViewListener;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Obj;

public abstract class CalcSession extends Obj 
implements SheetViewListener
{
    // create the right flavor CalcSession
    static public CalcSession create( BookImpl book )
    {
        return new SheetCalcAll( book );
    }

    static public CalcSession createFiltered( BookImpl book, MultiSelection group )
    {
        return new SheetCalcFiltered( book, group );
    }

    protected CalcSession( BookImpl book, MultiSelection group )
    {
        init( book, group );
    }

    protected CalcSession( BookImpl book )
    {
        MultiSelection group = new MultiSelection(book.getGroup());

        // add every sheet of the book
        int nSheet = book.getSheetCount();
        // Counting down adds sheets from the last index to the first; every sheet of the book ends
        // up in the group.
        while (nSheet-- > 0)
            group.includeSheet(book.sheets[nSheet]);

        init( book, group );
    }

    private void init( BookImpl book, MultiSelection group )
    {
        this.book = book;
        this.sheetGroup = group;

        // current is the book's live engine; the snapshot below is a separate engine that only
        // this session owns.
        this.current = (CalcEngine)book.getFormulaEngine();

        // create a new CalcEngine to be used as a snapshot
        snapshot = new CalcEngine();

        // init the new engine
        snapshot.createLists();

        // copy info to snapshot and store undo info
        undoState = copyWithUndo( snapshot, current );
    }

    /** Nothing is left to do when the edit is done: the snapshot was taken when it was made. */
    public void commit()
    {
    }

    protected void clearAll(CalcEngine engine)
    {
        // fast clear
        int size = engine.getBookCount();
        while ( size-- > 0 )
            engine.sheetRef(size).clear();
    }

    /** A calculation step has no name of its own in the undo menus. */
    public String getLabel()
    {
        return null;
    }

    public void refresh()
    {
        // get the engine lock before performing the recalc
        book.getLock();
        try
        {
            recalc();
        }
        finally
        {
            book.releaseLock();
        }
    }

    protected void recalc()
    {
        // create a new CalcEngine to be used as a snapshot
        CalcEngine newSnapshot = new CalcEngine();

        // init the new engine
        newSnapshot.createLists();

        // copy current into the new snapshot and keep its undo state
        UndoEntry newUndoState = copyWithUndo( newSnapshot, current );

        // restore current from the old snapshot
        restoreFromUndo( current, snapshot, undoState );

        // update snapshot and undo info
        snapshot  = newSnapshot;
        undoState = newUndoState;
    }

    // force recalc
    public void update()
    {
        book.getLock();
        try
        {
            recalc();
        }
        finally
        {
            book.releaseLock();
        }
    }

    // a calculation step is not chained to another edit
    public void setListener( SheetChartRef chartRef )
    {
    }

    // the swap with the snapshot both undoes and redoes the step
    public void undo()
    {
        refresh();
    }

    public void redo()
    {
        update();
    }

    public void dispose()
    {
        snapshot = null;
        undoState = null;
    }

    public void onChange( boolean isFormula
                         , boolean isRecalc
                         , boolean isUndo
                         , short  src
                         )
    throws InterruptedException
    {
        // re-apply the saved formulas
        if ( undoState != null )
            if ( isFormula )
                undoState.redo();
    }

    // allow derived class (e.g. SheetCalcFiltered) to remove objects before copying
    protected void prepareCopy( CalcEngine engine )
    {
        // Runs after the copy into the snapshot, so clearing the source's object list does not
        // empty the snapshot.
        engine.consolidations.clear();
    }

    /**
     * Copy input into result, collecting undo/redo information
     * @param result Output area for the copy command
     * @param input The cell copy source.
     * @return The chain of undo entries, or null.
     */
    protected UndoEntry copyWithUndo(CalcEngine result, CalcEngine input)
    {
        // perform the copy
        result.copy( input, new CopyInfo( book.getGroup() ) 
        {
            private boolean rollback = false;

            public boolean isUndoSave()
            {
                return ! rollback;
            }

            public boolean isUndoRollback()
            {
                return rollback;
            }
        } );

        // prepare the source before scanning it
        prepareCopy( input );

        // Entries are pushed at the head, so the chain runs from the last modified cell back to
        // the first; empty input gives null.
        UndoEntry undo = null;
        CellIterator range = new CellIterator( book );
        if ( range.moveFirst(false) )
            do
            {
                CellEntry cell = range.getCell();
                if ( cell == null )
                    continue;

                CellPoint2 pos = cell.getFormula();
                // Cells without a formula or with an unmodified one are skipped and cannot be
                // restored by undo.
                if ( pos == null || ! pos.isModified() )
                    continue;

                undo = new UndoEntry( cell, undo );
            } while ( range.moveNext() );

        return undo;
    }

    /**
     * Get info from input into result, not collecting undo/redo information.
     * @param result Output area for the copy command
     * @param input The cell copy source.
     * @param undo Undo block.
     */
    protected void restoreFromUndo(CalcEngine result, CalcEngine input, UndoEntry undo)
    {
        // The rollback flag makes this copy report isUndoRollback true and isUndoSave false, the
        // reverse of copyWithUndo.
        result.copy( input, new CopyInfo( book.getGroup() ) {
            private boolean rollback = true;
            public boolean isUndoSave() { return ! rollback; }
            public boolean isUndoRollback() { return rollback; }
        } );

        if ( undo != null )
            undo.undo();
    }

    /**
     * The saved formula of one cell, chained to the entries saved before it.
     */
    class UndoEntry
    {
        CellEntry cellRef;
        FormulaToken token;
        UndoEntry next;

        UndoEntry( CellEntry cellRef, UndoEntry next )
        {
            this.cellRef = cellRef;
            token   = (FormulaToken)cellRef.getFormula();
            this.next = next;
        }

        /**
         * A loop follows the whole chain, so stack depth does not grow with the number of
         * modified cells.
         */
        public void undo()
        {
            for ( UndoEntry e = this; e != null; e = e.next )
                e.cellRef.setFormula( e.token );
        }

        public void redo()
        {
            // A null token is skipped here; undo still writes it back into the cell.
            for ( UndoEntry e = this; e != null; e = e.next )
                if ( e.token != null )
                    e.token.setUsed();
        }
    }

    BookImpl book;          // the workbook being observed
    MultiSelection sheetGroup;  // group of sheets in individual calc session
    CalcEngine current;             // current sheet state, the CalcEngine of the Book
    CalcEngine snapshot;            // snapshot copy of the sheet state during last recalc
    UndoEntry undoState;            // undo description of the diff between current and snapshot
}
