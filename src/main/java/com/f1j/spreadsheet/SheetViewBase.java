/*
 * An undo step that keeps a full copy of a view's book. The constructor registers for the book's
 * change notices and copies the book into workingBook; undo and redo both call replaceBook, which
 * swaps the book's contents with that copy and the view's state with the saved one. Change notices
 * are also applied to the copy, and an optional parentView step refreshes or updates along with
 * this one. Subclasses pick the copy flags through getDefaultFlags, static factories build the
 * concrete steps, and close releases everything once.
 */
package com.f1j.spreadsheet;

import com.quavivan.drawing.DrawingAction;
import com.f1j.mvc.SheetChartRef;
import com.quavivan.util.Obj;

public abstract class SheetViewBase
extends Obj
implements SheetChartRef,
UpdateCallback {
    View view;
    BookImpl book;
    String name;
    MultiSelection viewState;
    DrawingAction[] drawings;
    SheetViewListener listener;
    BookImpl workingBook;
    Object savedState;
    private SheetChartRef parentView;
    private boolean closed;

    protected SheetViewBase(View view, String name) {
        this.view = view;
        this.name = name;
        this.book = this.view.book;
        // The selection is copied before copyBook, which passes it to the copy options.
        this.viewState = this.view.copySelection((MultiSelection)null);
        this.book.addUpdateCallback((UpdateCallback)this);
        this.workingBook = new BookImpl(this.book.getGroup(), true);
        this.copyBook(this.workingBook, this.book, false);
        this.savedState = this.view.getState();
    }

    /**
     * With no view, view, viewState and savedState stay null, so no edits are flushed and no view
     * state is swapped.
     */
    protected SheetViewBase(BookImpl bookImpl) {
        this.book = bookImpl;
        this.book.addUpdateCallback((UpdateCallback)this);
        this.workingBook = new BookImpl(this.book.getGroup(), true);
        this.copyBook(this.workingBook, this.book, false);
    }

    protected short getDefaultFlags(boolean restoring) {
        return restoring ? (short)16385 : (short)-32767;
    }

    protected void copyBook(BookImpl target, BookImpl source, boolean restoring) {
        BookCopyOptions bookCopyOptions = new BookCopyOptions(target, source);
        bookCopyOptions.setSelection(this.viewState);
        bookCopyOptions.setFlags(this.getDefaultFlags(restoring));
        if (!restoring && this.view != null) {
            // The view's pending edits are flushed before a copy is taken, but not when copying
            // back into the live book.
            this.view.flushEdits();
        }
        target.copy(source, bookCopyOptions);
    }

    // swaps the book contents with the saved copy
    protected void replaceBook() {
        // Example: taken with view state S0 and book B0, after an edit the book is B1 and the view
        // S1; refresh makes workingBook B1, the book B0 and the view S0, keeping S1 for the next
        // swap, so repeated calls alternate.
        Object object = this.view == null ? null : this.view.getState();
        BookImpl bookImpl = new BookImpl(this.book.getGroup(), true);
        this.copyBook(bookImpl, this.book, false);
        this.copyBook(this.book, this.workingBook, true);
        // The old copy is released before its replacement is kept.
        this.workingBook.quitGroup();
        this.workingBook = bookImpl;
        if (object != null) {
            this.view.restoreState(this.savedState);
            this.savedState = object;
        }
    }

    public void close() {
        // closed makes later calls do nothing, so dispose can be called more than once.
        if (!this.closed) {
            int count;
            this.closed = true;
            if (this.listener != null) {
                this.listener.dispose();
            }
            if (this.drawings != null) {
                int index = this.drawings.length;
                while ((count = index) > 0) {
                    index = count - 1;
                    DrawingAction drawingAction = this.drawings[index];
                    if (drawingAction == null) continue;
                    drawingAction.commitUpdater();
                }
            }
            this.book.removeUpdateCallback((UpdateCallback)this);
            this.workingBook.quitGroup();
        }
    }

    public String getName() {
        return this.name;
    }

    public void refresh() {
        // refresh swaps after parentView refreshes and then runs the drawings first to last;
        // update runs the drawings last to first, swaps, then updates parentView. The lock is
        // released in the finally block either way.
        this.book.getLock();
        try {
            if (this.listener != null) {
                this.listener.refresh();
            }
            if (this.parentView != null) {
                this.parentView.refresh();
            }
            this.replaceBook();
            if (this.drawings != null) {
                for (int index = 0; index < this.drawings.length; ++index) {
                    DrawingAction drawingAction = this.drawings[index];
                    if (drawingAction == null) continue;
                    drawingAction.runLocked();
                }
            }
        }
        finally {
            this.book.releaseLock();
        }
    }

    public void update() {
        this.book.getLock();
        try {
            int count;
            if (this.listener != null) {
                this.listener.update();
            }
            if (this.drawings != null) {
                int index = this.drawings.length;
                while ((count = index) > 0) {
                    index = count - 1;
                    DrawingAction drawingAction = this.drawings[index];
                    if (drawingAction == null) continue;
                    drawingAction.run();
                }
            }
            this.replaceBook();
            if (this.parentView != null) {
                this.parentView.update();
            }
        }
        finally {
            this.book.releaseLock();
        }
    }

    public void setListener(SheetChartRef sheetChartRef) {
        // Stores the step as parentView, not as listener.
        this.parentView = sheetChartRef;
    }

    @Override
    public void onChange(boolean all, boolean cells, boolean sheets, short flags) throws InterruptedException {
        // The working copy receives each change before the listener does.
        this.workingBook.applyChange(all, cells, null, true, false, sheets, flags);
        if (this.listener != null) {
            this.listener.onChange(all, cells, sheets, flags);
        }
    }

    public static SheetViewBase forBook(BookImpl bookImpl) {
        return new BookView(bookImpl);
    }

    public static SheetViewBase forView(View view, String name) {
        return new BookView(view, name);
    }

    public static SheetViewBase forResource(View view, int resourceId) {
        return SheetViewBase.createSheetDrawings(view, Resources.getResources(view.getGroup()).getString(resourceId));
    }

    public static SheetViewBase createSheetDrawings(View view, String name) {
        return new SheetDrawings(view, name);
    }

    public static SheetViewBase forResourceDrawings(View view, int resourceId) {
        return SheetViewBase.createTextView(view, Resources.getResources(view.getGroup()).getString(resourceId));
    }

    public static SheetViewBase createTextView(View view, String name) {
        return new TextView(view, name);
    }

    public static SheetViewBase forViewWithFlag(View view, String name, boolean flag) {
        return new FlaggedView(view, name, flag);
    }

    // The undo step of the window (SheetChartRef): the copy was taken when the step was made, so
    // undo and redo swap the book with it (refresh and update), and dispose closes the step.

    /**
     * Nothing is left to do when the command is done: the copy from before the change was taken
     * when this step was made.
     */
    public void commit() {
    }

    public void undo() {
        this.refresh();
    }

    public void redo() {
        this.update();
    }

    public String getLabel() {
        return this.getName();
    }

    public void dispose() {
        this.close();
    }
}
