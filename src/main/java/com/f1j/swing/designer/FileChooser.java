/*
 * Wraps a Swing file chooser with one extension filter per book file type, and adds static rules
 * that classify file type codes. The constructor installs the filters in TYPES order and starts on
 * the native one. chooseFile shows the dialog, and when saving it appends the extension of the
 * filter that getSelectedFilter resolves. TYPES and EXTENSIONS are parallel arrays and must keep
 * the same length and order, since every loop indexes both with the same i.
 */
package com.f1j.swing.designer;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * The designer's file chooser for books: one filter per file type the designer writes, and the
 * rules of the file types (Excel, native, conversion, write test, companion .vtf).
 */
public class FileChooser extends JFileChooser {
    public static final long serialVersionUID = 1L;
    /** the native format */
    static final short NATIVE = 17;
    /** the types the book writes, with the extension of each */
    private static final short[] TYPES = { NATIVE, 11, 4, 14, 3, 6, 15, 16, 101, 102 };
    /**
     * Several types share an extension, so a lookup by extension always returns the first match:
     * xls gives 11, txt gives 3 and htm gives 101.
     */
    private static final String[] EXTENSIONS = { "vts", "xls", "xls", "xls", "txt", "csv", "txt", "txt", "htm", "htm" };
    private final Component parent;

    /**
     * A filter of one book file type.
     */
    public static class BookFilter extends FileFilter {
        private final short fileType;
        private final String extension;

        BookFilter(short fileType, String extension) {
            this.fileType = fileType;
            this.extension = extension;
        }

        public short getFileType() {
            return this.fileType;
        }

        public String getExtension() {
            return this.extension;
        }

        public boolean accept(File f) {
            // Directories always pass so the user can navigate. The name is lowercased, so FOO.XLS
            // matches xls.
            return f.isDirectory() || f.getName().toLowerCase().endsWith("." + this.extension);
        }

        public String getDescription() {
            return "*." + this.extension;
        }
    }

    public FileChooser(Component parent) {
        this.parent = parent;
        this.setAcceptAllFileFilterUsed(true);
        for (int i = 0; i < TYPES.length; i++) {
            this.addChoosableFileFilter(new BookFilter(TYPES[i], EXTENSIONS[i]));
        }
        // The accept-all filter comes first in the chooser's list, so index 1 is the first
        // BookFilter added, the native one.
        this.setFileFilter(this.getChoosableFileFilters()[1]);
    }

    /**
     * Shows the open (open true) or save dialog; returns the chosen file or null. A saved file
     * without an extension gets the one of the chosen filter.
     */
    public File chooseFile(boolean open) {
        int result = open ? this.showOpenDialog(this.parent) : this.showSaveDialog(this.parent);
        if (result != APPROVE_OPTION) {
            return null;
        }
        File f = this.getSelectedFile();
        // Only saved names are extended, and only those with no dot at all. Under the xls filter,
        // budget becomes budget.xls, while v1.0 budget is kept as typed.
        if (!open && f.getName().indexOf('.') < 0) {
            // getSelectedFilter(true) never returns null, so this line always has an extension to
            // append.
            f = new File(f.getPath() + "." + this.getSelectedFilter(true).getExtension());
        }
        return f;
    }

    /**
     * The filter chosen; when all files are shown, the filter of the file's extension, else the
     * native one when forSave is set.
     */
    public BookFilter getSelectedFilter(boolean forSave) {
        FileFilter f = this.getFileFilter();
        if (f instanceof BookFilter) {
            return (BookFilter)f;
        }
        // Reached only when the accept-all filter is chosen; the type is then inferred from the
        // selected file's name.
        File file = this.getSelectedFile();
        String name = file == null ? "" : file.getName().toLowerCase();
        for (int i = 0; i < TYPES.length; i++) {
            if (name.endsWith("." + EXTENSIONS[i])) {
                return new BookFilter(TYPES[i], EXTENSIONS[i]);
            }
        }
        // When opening, an unknown extension yields null, so callers passing false must check for
        // it.
        return forSave ? new BookFilter(NATIVE, EXTENSIONS[0]) : null;
    }

    public static boolean isExcelType(short fileType) {
        return fileType == 4 || fileType == 11 || fileType == 14;
    }

    public static boolean isNativeType(short fileType) {
        return fileType == NATIVE;
    }

    /**
     * Types that may not hold all of a book, so a test write comes first.
     */
    public static boolean needsWriteTest(short fileType) {
        // True for the Excel types and for any code that is neither native nor text, including
        // codes that are not in TYPES.
        return !isNativeType(fileType) && !isTextType(fileType);
    }

    /**
     * Types the book can be read from but not written to; the book is saved as native instead.
     */
    public static boolean isConvertedOnSave(short fileType) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == fileType) {
                return false;
            }
        }
        return true;
    }

    /**
     * Excel files can get a companion .vtf file that keeps what Excel files cannot hold.
     */
    public static boolean supportsVtf(short fileType) {
        return isExcelType(fileType);
    }

    private static boolean isTextType(short fileType) {
        return fileType == 3 || fileType == 6 || fileType == 15 || fileType == 16 || fileType == 101 || fileType == 102;
    }
}
