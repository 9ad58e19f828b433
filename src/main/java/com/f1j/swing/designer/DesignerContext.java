package com.f1j.swing.designer;

import com.f1j.spreadsheet.ReadResults;
import com.f1j.spreadsheet.WriteParams;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.engine.ss.ModifiedEvent;
import com.f1j.swing.engine.ss.ModifiedListener;
import com.f1j.swing.engine.ss.SelectionChangedEvent;
import com.f1j.swing.engine.ss.SelectionChangedListener;

import java.awt.BorderLayout;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * One document of the designer: an internal frame holding a JBook and the three command handlers
 * that work on it (sheet, drawing, pivot).
 */
public class DesignerContext extends JInternalFrame implements ModifiedListener, SelectionChangedListener {
    public static final long serialVersionUID = 1L;
    private final Designer designer;
    private final JBook book;
    private final SheetActionHandler sheetHandler;
    private final DrawingCommandHandler drawingHandler;
    private final PivotCommandHandler pivotHandler;
    private boolean modified;

    DesignerContext(Designer designer, JBook book, ReadResults results, WriteParams params, String password) {
        // The title comes from updateTitle; the frame is resizable, closable, maximizable and
        // iconifiable.
        super("", true, true, true, true);
        this.designer = designer;
        this.book = book;
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(book, BorderLayout.CENTER);
        // Closing goes through close, which can keep the frame open.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // The handlers exist before the listeners below are added, since those events reach them.
        this.sheetHandler = new SheetActionHandler(this, results, params, password);
        this.drawingHandler = new DrawingCommandHandler(this);
        this.pivotHandler = new PivotCommandHandler(this);
        this.addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosing(InternalFrameEvent e) {
                close();
            }

            public void internalFrameActivated(InternalFrameEvent e) {
                // Whenever this frame is activated it becomes the designer's active document.
                DesignerContext.this.designer.documentActivated(DesignerContext.this);
            }
        });
        this.updateTitle();
        book.addModifiedListener(this);
        book.addSelectionChangedListener(this);
    }

    /**
     * An edit of the book marks the document as changed, so closing it asks to save.
     */
    public void modified(ModifiedEvent e) {
        this.setModified();
    }

    /**
     * The commands act on the selection as it is now, so the handlers read its state again.
     */
    public void selectionChanged(SelectionChangedEvent e) {
        try {
            this.refreshHandlers();
        } catch (Throwable t) {
            // the state is read again after the next command
        }
    }

    void refreshHandlers() throws Throwable {
        // Order: sheet, drawing, pivot; a failure in one skips the handlers after it.
        this.sheetHandler.refreshState();
        this.drawingHandler.refreshState();
        this.pivotHandler.refreshState();
    }

    public JBook getSpreadsheet() {
        return this.book;
    }

    public SheetActionHandler getCommandHandler() {
        return this.sheetHandler;
    }

    DrawingCommandHandler getDrawingHandler() {
        return this.drawingHandler;
    }

    PivotCommandHandler getPivotHandler() {
        return this.pivotHandler;
    }

    Designer getDesigner() {
        return this.designer;
    }

    /**
     * Closes the document; a modified book is saved first when the user asks for it, and canceling
     * keeps it open. Returns whether it was closed.
     */
    public boolean close() {
        if (this.modified) {
            String name = this.book.getBook().getName();
            int answer = JOptionPane.showConfirmDialog(this, this.designer.formatString(1073741917, name), this.designer.getAppTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Cancel, or closing the dialog, keeps the document open.
            if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
                return false;
            }
            // Yes saves first, and a save that does not return 1 keeps the document open; No
            // closes without saving.
            if (answer == JOptionPane.YES_OPTION && this.sheetHandler.saveBook(false) != 1) {
                return false;
            }
        }
        // The designer drops the document and picks the next active one before the frame and book
        // are disposed.
        this.designer.documentClosed(this);
        this.dispose();
        this.book.destroy();
        return true;
    }

    /**
     * Asks a yes/no question; returns 0 for yes and 1 for no. defaultButton is the button chosen
     * by Enter.
     */
    public int confirm(String message, int defaultButton) {
        Object[] options = { javax.swing.UIManager.getString("OptionPane.yesButtonText"), javax.swing.UIManager.getString("OptionPane.noButtonText") };
        // defaultButton 1 makes No the default; any other value makes it Yes.
        int answer = JOptionPane.showOptionDialog(this, message, this.designer.getAppTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[defaultButton == 1 ? 1 : 0]);
        // Closing the dialog counts as no.
        return answer == 0 ? 0 : 1;
    }

    public void showMessage(String message) {
        JOptionPane.showMessageDialog(this, message, this.designer.getAppTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    public void showError(String message) {
        JOptionPane.showMessageDialog(this, message, this.designer.getAppTitle(), JOptionPane.ERROR_MESSAGE);
    }

    public void showError(Throwable t) {
        this.showError(t.getMessage() != null ? t.getMessage() : t.toString());
    }

    public boolean isModified() {
        return this.modified;
    }

    public void setModified() {
        this.modified = true;
        this.updateTitle();
    }

    public void setSaved() {
        this.modified = false;
        this.updateTitle();
    }

    /**
     * The title is the book's name, with a star while it has unsaved changes.
     */
    void updateTitle() {
        String name = this.book.getBook().getName();
        // Example: a modified book named "a.xls" shows "a.xls *"; a book with no name shows an
        // empty title, or " *" once modified.
        this.setTitle((name == null ? "" : name) + (this.modified ? " *" : ""));
    }
}
