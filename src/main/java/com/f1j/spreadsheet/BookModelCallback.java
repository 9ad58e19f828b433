package com.f1j.spreadsheet;

/**
 * Marks a class a book may name as its report callback (Book.setReportCallback): the book loads
 * it by name and accepts it only when it implements this interface (or the report callback
 * interface). Its public methods are then called by name.
 */
public interface BookModelCallback
{
}
