/*
 * Event describing an entry that broke its cell's validation rule: the entry text, the rule text,
 * the sheet, column and row of the cell, and an action for the book to take. Every value is fixed
 * at construction except the action, which listeners may replace.
 */
package com.f1j.swing.engine.ss;

import com.quavivan.util.TextBuffer;

import java.util.EventObject;

/**
 * Sent when an entry breaks the validation rule of its cell; a listener may change the action the
 * book takes.
 */
public class ValidationFailedEvent extends EventObject {
    public static final long serialVersionUID = 1L;
    /**
     * The entry and rule are kept as buffers and turned into strings on each get; a null buffer
     * gives null.
     */
    private final transient TextBuffer entry;
    private final int sheet;
    private final int col;
    private final int row;
    private final transient TextBuffer rule;
    /**
     * The only field that can change: setAction overwrites it, so getAction returns the last value
     * any listener set.
     */
    private short action;

    public ValidationFailedEvent(final JBook book, final TextBuffer entry, final int sheet, final int col, final int row, final TextBuffer rule, final short action) {
        super(book);
        this.entry = entry;
        this.sheet = sheet;
        this.col = col;
        this.row = row;
        this.rule = rule;
        this.action = action;
    }

    public String getEntry() {
        return this.entry == null ? null : this.entry.toString();
    }

    public String getRule() {
        return this.rule == null ? null : this.rule.toString();
    }

    public int getSheet() {
        return this.sheet;
    }

    public int getCol() {
        return this.col;
    }

    public int getRow() {
        return this.row;
    }

    public short getAction() {
        return this.action;
    }

    public void setAction(final short action) {
        this.action = action;
    }
}
