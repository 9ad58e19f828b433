package com.f1j.swing.engine.ss;

import com.f1j.spreadsheet.BookModel;

import javax.swing.JTextField;

/**
 * Text field for a formula of a book (a report parameter given as a formula); the flags tell how
 * the book parses it.
 */
public class FormulaTextField extends JTextField {
    public static final long serialVersionUID = 1L;
    private final BookModel model;
    private final int flags;

    /**
     * columns is the width in characters, as for JTextField.
     */
    public FormulaTextField(final BookModel model, final int flags, final int columns) {
        super(columns);
        this.model = model;
        this.flags = flags;
    }


}
