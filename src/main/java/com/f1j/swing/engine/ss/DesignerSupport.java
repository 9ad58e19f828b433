package com.f1j.swing.engine.ss;

import com.f1j.swing.designer.Designer;
import com.f1j.swing.designer.DesignerContext;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Joins the spreadsheet component to the designer application: starts the designer, opens books
 * in it, and answers for its current document and folder.
 */
public class DesignerSupport {

    /**
     * Starts the designer with the files named, or a blank book when none is named (the last file
     * when the options say to reopen it).
     */
    public static void main(final String[] argv) {
        // The designer's components are built on the event thread, not on the launching thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final Designer designer = Designer.createInstance();
                designer.setVisible(true);
                final String[] recent = Designer.getOptions().getRecentFiles();
                // The last file is reopened only when no file is named.
                if (argv.length == 0 && Designer.getOptions().isReopenLast() && recent.length > 0) {
                    openFile(designer, recent[0]);
                }
                for (int i = 0; i < argv.length; i++) {
                    openFile(designer, argv[i]);
                }
                // A blank book is opened only when no file was named or every named file failed.
                if (designer.getDocumentCount() == 0) {
                    designer.newDocument();
                }
            }
        });
    }

    private static void openFile(final Designer designer, final String file) {
        try {
            designer.openDocument(file);
        }
        catch (Throwable t) {
            designer.showError(file, t);
        }
    }

    /**
     * Opens the designer on the book: with share set the designer edits the book itself, else a
     * copy of it.
     */
    public static void launch(final JBook book, final boolean share) {
        final Designer designer = Designer.createInstance();
        final JBook view;
        if (share) {
            view = new JBook(book);
        }
        else {
            view = new JBook();
            try {
                view.copyAll(book);
            }
            catch (Exception e) {
                // A failed copy is reported, and the view is still added below.
                designer.showError(null, e);
            }
        }
        view.initDesignerQueryCanceler();
        // The read results come from the caller's book, for a copy as well.
        designer.addDocument(view, book.getReadResults(), null);
        designer.setVisible(true);
        designer.toFront();
    }

    /**
     * Opens the file in the designer and returns its book, or null when it cannot be read.
     */
    public static JBook openBook(final JBook from, final String fileName) {
        final Designer designer = Designer.createInstance();
        designer.setVisible(true);
        try {
            return designer.openDocument(fileName).getSpreadsheet();
        }
        catch (Throwable t) {
            designer.showError(fileName, t);
            return null;
        }
    }

    /**
     * Saves the designer's active document; false when there is none or it was not saved.
     */
    public static boolean saveCurrentBook() {
        final Designer designer = Designer.getInstance();
        // No designer yet, or no document: there is nothing to save.
        if (designer == null || designer.getDocumentCount() == 0) {
            return false;
        }
        final DesignerContext dc = designer.getActiveDocument();
        return dc != null && dc.getCommandHandler().ensureSaved();
    }

    /**
     * The folder the designer's file chooser shows, or the working folder before the designer runs.
     */
    public static File getCurrentDirectory() {
        final Designer designer = Designer.getInstance();
        return designer != null ? designer.fileChooser.getCurrentDirectory() : new File(System.getProperty("user.dir"));
    }
}
