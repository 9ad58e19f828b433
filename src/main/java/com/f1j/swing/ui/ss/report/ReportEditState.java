/*
 * Records, on each update call, what the book's current selection allows the report commands to
 * do. The fields keep their last values until update runs again, so it must be called before they
 * are read. Border flags are set only when cells rather than drawing objects are selected on an
 * unprotected sheet, and the first selected range starts inside a report range.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;
import com.f1j.spreadsheet.AreaRef;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.GridRef;
import com.f1j.spreadsheet.RangeSelection2;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.spreadsheet.View;
import com.f1j.ss.report.BandSpec;
import com.f1j.ss.report.ReportRange;
import com.f1j.swing.engine.ss.JBook;

/**
 * What the selection of the book allows the report edit commands to do: whether cells or
 * drawing objects are selected, whether the sheet is protected, and which report border lines
 * can be drawn. Lines along rows (masks 64 and 512) need the selected rows to lie in a report's
 * design; lines along columns (masks 32 and 256) need the selected columns to lie in the columns
 * of its detail band.
 */
class ReportEditState
{
    boolean cellsSelected;
    boolean objectsSelected;
    boolean readOnly;
    private int flags;
    private final JBook book;

    ReportEditState(JBook book)
    {
        this.book = book;
    }

    /** Reads the state of the selection again. */
    void update()
    {
        View view = book.getSSView();
        SheetImpl sheet = view.getCurrentSheet();
        RangeSelection2 selection = view.getSelection();
        objectsSelected = view.getSelectedObjectCount() > 0;
        // Drawing objects take precedence: with any object selected, cells count as unselected
        // even if a range exists.
        cellsSelected = !objectsSelected && selection.getRangeCount() > 0;
        readOnly = sheet.isProtected();
        // Cleared first so that a selection outside any report leaves every line disabled.
        flags = 0;
        if (cellsSelected && !readOnly)
        {
            AreaRef area = selection.getRange(0);
            // Only the first range is examined, and the report is looked up by that range's
            // top-left cell.
            DataRange range = sheet.getDataRangeCollection().find(area.getRow1(), area.getCol1());
            if (range instanceof ReportRange)
            {
                CellRange design = ((ReportRange) range).getDefinition().getRange();
                // Example: a design spanning rows 5 to 20 with a selection of rows 6 to 8 enables
                // the row lines, but a selection of rows 4 to 8 does not.
                if (area.getRow1() >= design.getRow1() && area.getRow2() <= design.getRow2())
                    flags |= 64 | 512;
                BandSpec detail = ((ReportRange) range).getBands().getDataBand();
                if (detail != null && detail.hasRange())
                {
                    GridRef band = detail.getArea();
                    if (area.getCol1() >= band.getCol1() && area.getCol2() <= band.getCol2())
                        flags |= 32 | 256;
                }
            }
        }
    }

    boolean isEnabled(int mask)
    {
        // True when any bit of the mask is set, so a mask combining several lines passes if just
        // one of them is enabled.
        return (flags & mask) != 0;
    }

    boolean canFormatCells()
    {
        return cellsSelected && !readOnly;
    }
}
