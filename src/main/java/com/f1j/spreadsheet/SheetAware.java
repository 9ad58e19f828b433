package com.f1j.spreadsheet;

/**
 * A designer part that works on the sheet the view shows, so it must be told when the view
 * shows another sheet.
 */
public interface SheetAware
{
}
