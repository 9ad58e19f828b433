package com.f1j.swing.engine.ss;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.FormulaEngine;
import com.quavivan.util.F1Exception;

import javax.swing.JTextField;

/**
 * Text field for a cell range of a book, such as a pivot table's source or location; the text is
 * read and written as a formula of the book, relative to its active sheet.
 */
public class RangeField extends JTextField {
    public static final long serialVersionUID = 1L;
    private final JBook book;
    private final int flags;

    /**
     * flags are the parse flags of the range formula.
     */
    public RangeField(final JBook book, final int flags) {
        this.book = book;
        this.flags = flags;
    }

    /**
     * Parses the text as a range relative to the book's current sheet, holding the book lock while
     * the engine and view are read. A parse error leaves as F1Exception, and the lock is still
     * released.
     */
    public CellPoint2 getRange() throws F1Exception {
        this.book.getLock();
        try {
            final BookImpl impl = this.book.getBookImpl();
            final FormulaEngine engine = impl.getFormulaEngine();
            return engine.parse(this.getText(), impl, this.book.view.getCurrentSheet(), 0, 0, this.flags, null, impl.getGroup().getBasicLocaleInfo());
        }
        finally {
            this.book.releaseLock();
        }
    }

    /**
     * A null range empties the field. Otherwise the range is written in the book's locale,
     * relative to the current sheet.
     */
    public void setRange(final CellPoint2 range) {
        this.book.getLock();
        try {
            final BookImpl impl = this.book.getBookImpl();
            this.setText(range == null ? "" : impl.getFormulaEngine().unparse(range, impl, this.book.view.getCurrentSheet(), 0, 0, impl.getGroup().getBasicLocaleInfo()).toString());
        }
        finally {
            this.book.releaseLock();
        }
    }
}
