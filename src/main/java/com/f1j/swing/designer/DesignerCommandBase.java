package com.f1j.swing.designer;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.BookModel;
import com.f1j.spreadsheet.RangeSelection2;
import com.f1j.spreadsheet.ReadResults;
import com.f1j.spreadsheet.Sheet;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.spreadsheet.SheetController;
import com.f1j.spreadsheet.View;
import com.f1j.spreadsheet.ViewUndoEdit;
import com.f1j.stdgui.designer.Resources;
import com.f1j.spreadsheet.WriteParams;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.CommandState;
import com.f1j.swing.tools.UndoEdit;
import com.f1j.swing.tools.UndoHistory;
import com.quavivan.drawing.DrawingAction;
import com.quavivan.drawing.DrawingModel;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;

import java.awt.Component;
import java.awt.Dialog;

import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Base of the designer's command handlers for one document: it reaches the document's book, view,
 * selection, resources and undo history, and opens the dialogs and popups of the commands.
 */
public abstract class DesignerCommandBase {
    /** the document */
    protected final DesignerContext frame;
    /**
     * Null for a book that was not read from a file.
     */
    protected ReadResults readResults;
    protected WriteParams writeParams;
    protected String fileName;
    /** true once the book was saved in the native format */
    protected boolean saved;
    /**
     * Set by getPopupMenu; showPopup shows this one.
     */
    private JPopupMenu popup;

    DesignerCommandBase(DesignerContext context) {
        this.frame = context;
    }

    /**
     * Runs the command; returns false when this handler does not know it.
     */
    abstract boolean executeCommand(int command, int extra, Component source) throws Throwable;

    /**
     * Fills in the state of state.id; returns false when this handler does not know it.
     */
    abstract boolean updateCommand(CommandState state, Component source);

    /**
     * Recomputes the values the handler's updateCommand reads; the designer calls it after each
     * command and when the document changes.
     */
    abstract void refreshState() throws Throwable;

    public JBook getSpreadsheet() {
        return this.frame.getSpreadsheet();
    }

    public BookModel getBookModel() {
        return this.getSpreadsheet().getBookModel();
    }

    public BookImpl getBook() {
        return (BookImpl)this.getSpreadsheet().getBook();
    }

    public View getView() {
        return (View)this.getSpreadsheet().getView();
    }

    public SheetImpl getSheet() {
        return this.getView().getCurrentSheet();
    }

    public RangeSelection2 getSelection() {
        return this.getView().getSelection();
    }

    public SheetController getController() {
        return (SheetController)this.getSpreadsheet().getController();
    }

    public DrawingModel getDrawingModel() {
        return this.getSpreadsheet().getDrawingDrawing();
    }

    public Designer getDesigner() {
        return this.frame.getDesigner();
    }

    public Resources getResources() {
        return Resources.lockAndGetResources(this.getBook().getGroup());
    }

    public String getMessage(int id) {
        return this.getResources().getString(id);
    }

    public String formatMessage(int id, String arg) {
        return this.getResources().formatString(id, arg);
    }

    public int getActiveRow() {
        return this.getSpreadsheet().getActiveRow();
    }

    public int getActiveCol() {
        return this.getSpreadsheet().getActiveCol();
    }

    public boolean isReadOnly() {
        // A book not read from a file is never read-only.
        return this.readResults != null && this.readResults.isReadOnly();
    }

    public void acquireLock() {
        this.getSpreadsheet().getLock();
    }

    public void releaseLock() {
        this.getSpreadsheet().releaseLock();
    }

    /**
     * Gives up the book's lock for a modal dialog; returns the count restoreState takes back.
     */
    public int saveState() {
        // Each saveState needs one restoreState with the count it returned; showDialog pairs them
        // in a finally.
        return this.getSpreadsheet().unwindLock();
    }

    public void restoreState(int lockCount) {
        this.getSpreadsheet().rewindLock(lockCount);
    }

    public UndoHistory getUndoManager() {
        return this.getDesigner().getUndoHistory();
    }

    /**
     * Records an undo step for a change of the whole book.
     */
    public void beginBookEdit(int command) {
        // Nothing is recorded while the history is not recording; the step is named by the
        // command's short presentation string.
        if (this.getUndoManager().isRecording()) {
            this.getUndoManager().addEdit(ViewUndoEdit.forView(this.getView(), this.getResources().getShortPresentationString(command), false));
        }
    }

    /**
     * Records an undo step for a change of the selected cells.
     */
    public void beginSheetEdit(int command) {
        // Same rule as beginBookEdit, with a step for the selection only.
        if (this.getUndoManager().isRecording()) {
            this.getUndoManager().addEdit(ViewUndoEdit.forSelection(this.getView(), this.getResources().getShortPresentationString(command)));
        }
    }

    /**
     * Records a drawing change as an undo step; null (no drawing) records nothing.
     */
    public void runAction(DrawingAction action) {
        if (action != null) {
            // The action is committed whether or not undo records it; when recorded the history
            // keeps it, otherwise it is disposed here.
            action.commit();
            if (this.getUndoManager().isRecording()) {
                this.getUndoManager().addEdit(new UndoEdit(action, this.frame));
            } else {
                action.dispose();
            }
        }
    }

    public void refreshView() {
        this.getSpreadsheet().repaint();
        this.getDesigner().refreshState();
    }

    public void throwError(short code) throws F1Exception {
        throw new F1Exception(code);
    }

    /**
     * Opens a dialog of the sheet: its class takes the book in its constructor.
     */
    public void openDialog(Class dialogClass) throws Throwable {
        // The class needs a constructor taking the JBook as its only argument.
        this.showDialog((Dialog)ObjConst.newInstance(dialogClass, new Object[] { this.getSpreadsheet() }));
    }

    /**
     * Shows a modal dialog with the book's lock given up while it is open.
     */
    public void showDialog(Dialog dialog) {
        // The lock comes back in the finally even when the dialog throws; refreshView runs only
        // when the dialog returned normally.
        int count = this.saveState();
        try {
            dialog.setVisible(true);
        } finally {
            this.restoreState(count);
        }
        this.refreshView();
    }

    /**
     * A new empty popup menu, shown by showPopup.
     */
    public JPopupMenu getPopupMenu() {
        // Each call replaces the previous popup, so fill the returned menu before calling
        // showPopup.
        this.popup = new JPopupMenu();
        return this.popup;
    }

    /**
     * Shows the popup from getPopupMenu below the button, and releases the button when the popup
     * closes.
     */
    public void showPopup(final JToggleButton sender) {
        // Needs getPopupMenu first; before that the menu is null.
        final JPopupMenu menu = this.popup;
        menu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            // Closing and canceling both release the toggle button, so it does not stay pressed
            // once the menu is gone.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                sender.setSelected(false);
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
                sender.setSelected(false);
            }
        });
        // The popup's top left corner sits at the button's bottom left corner.
        menu.show(sender, 0, sender.getHeight());
    }

    /** The edit bar (formula bar) switch of the document: shown or hidden. */
    protected EditMode getEditMode() {
        // A new object on each call; it keeps no state of its own.
        return new EditMode();
    }

    /** Shows whether the document's edit bar is shown, and shows or hides it. */
    protected class EditMode {
        public boolean isOn() {
            return getBookModel().isShowEditBar();
        }

        public void setOn(boolean on) {
            getSpreadsheet().setShowEditBar(on);
        }
    }
}
