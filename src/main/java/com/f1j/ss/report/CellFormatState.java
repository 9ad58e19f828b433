package com.f1j.ss.report;

import com.f1j.data.DataRangeImpl.OutputCursor;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellFormula;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.CellSelection;
import com.f1j.spreadsheet.ConditionalFormat;
import com.f1j.spreadsheet.DataConflictException;
import com.f1j.spreadsheet.FormulaEngine;
import com.f1j.spreadsheet.InvalidArgumentException;
import com.f1j.spreadsheet.RangeReferenceFormatter;
import com.f1j.spreadsheet.RangeSelection;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CellValue;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;
import com.quavivan.paint.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects format aspects of a cell and applies them to a target
 * output range.
 */
public class CellFormatState extends Obj {

    private final CellRecord cell;
    private final int row;
    private final int column;
    private Collection rowListeners;
    private Collection namedRanges;
    private String key;
    private OutputCursor rangeIterator;
    private ConditionalFormat[] formats;
    /** the cells of the report's detail band by key, each with a holder of the cells it was written to */
    private Map detailCells;
    /** per holder, how many of its cells this cell's formula had taken when it was last written */
    private final Map taken = new HashMap();
    private static final Pattern REFERENCE = Pattern.compile("(?<![A-Za-z0-9_.$:!\\[])\\$?([A-Za-z]{1,3})\\$?([0-9]{1,10})(?![A-Za-z0-9_(!:\\]])");

    /**
     * Capture the formatting aspects of a cell on a form's [template] sheet.
     *
     * @param row          The row position of the cell.
     * @param column       The column position of the cell.
     * @param cell         The cell the contains the style to apply to the output.
     * @param rangeIterator Iterator specifying the target for the output format.
     */
    public CellFormatState(int row, int column, CellRecord cell, OutputCursor rangeIterator) {
        this.row = row;
        this.column = column;
        this.cell = cell;
        this.rangeIterator = rangeIterator;
        loadFormats();
    }

    private void loadFormats() {
        // An empty array is turned into null so later code only has to test for null.
        this.formats = this.cell == null ? null : cell.sheet.getConditionalFormats(row, column);
        formats = (formats != null && formats.length == 0) ? null : formats;
        // The rules are parsed at the first cell of the areas they were given, so that their
        // relative references move with each output cell.
        for (int i = cell == null ? 0 : cell.sheet.getConditionalFormatListCount(); formats != null && i-- > 0;) {
            if (cell.sheet.getConditionalFormatList(i).covers(row, column)) {
                Rect base = cell.sheet.getConditionalFormatList(i).getRegion().getRect(0);
                for (int f = 0; f < formats.length; f++) {
                    compile(formats[f].m_formula1, base);
                    compile(formats[f].m_formula2, base);
                }
                break;
            }
        }
    }

    private void compile(CellFormula formula, Rect base) {
        if (formula.formula == null && formula.text != null && formula.text.length() > 0) {
            try {
                formula.formula = cell.sheet.book.getFormulaEngine().parse(formula.text.charAt(0) == '=' ? formula.text.substring(1) : formula.text,
                        cell.sheet.book, cell.sheet, base.top, base.left, 0, null, cell.sheet.book.getGroup().getBasicLocaleInfo());
            } catch (F1Exception e) {
            }
        }
    }

    /**
     * Separates the cell from the template book and returns this
     * new cell copied to the iterators current cell. The caller must
     * add the cell to it's storage.
     *
     * @return CellRecord | null A copy of the cell at this.row, this.column
     *         (may be null).
     * @throws AccessDeniedException
     * @throws DataConflictException
     * @throws InvalidArgumentException
     * @throws F1Exception
     */
    public CellRecord cloneCell() throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception {
        // The cursor advances even for a null cell, so every template position uses up one output
        // column.
        rangeIterator.advance(1);
        CellRecord clone = null;
        if (cell != null) {
            // The copy options tie the output sheet to the template sheet, so references in the
            // clone are translated between the two books.
            BookCopyOptions options = new BookCopyOptions(rangeIterator.getSheet(), cell.sheet);
            clone = (CellRecord) cell.clone(options);
            if (cell.isFormula()) {
                // the output keeps the value alone: a formula cell's own copy keeps its formula
                clone = new CellRecord();
                clone.copyFrom(cell, options);
                // The output takes the value the template's formula has for the row the fields
                // hold now; one naming cells of the detail band takes the cells written for them.
                FormulaEngine engine = ((BookImpl) cell.sheet.getBook()).getFormulaEngine();
                BasicLocaleInfo locale = ((BookImpl) cell.sheet.getBook()).getGroup().getBasicLocaleInfo(536870912);
                String span = spanFormula(locale);
                RangeSelection value = span == null ? engine.evaluate(cell.getFormula(), cell.sheet, row, column, false)
                        : engine.evaluate(span, rangeIterator.getSheet(), rangeIterator.getRow(), rangeIterator.getColumn(), false, locale);
                if (value instanceof CellValue) {
                    clone.copyFrom((CellValue) value);
                }
            }
            clone.setPosition(rangeIterator.getRow(), rangeIterator.getColumn());
        }
        return clone;
    }

    /**
     * The formula's text with each cell of the detail band it names replaced by the cells that cell
     * was written to since this cell was last written (a footer takes the rows of its group); null
     * when it names none.
     */
    private String spanFormula(BasicLocaleInfo locale) {
        String formula = cell.sheet.getFormulaText(cell, row, column, locale);
        StringBuffer text = new StringBuffer();
        int end = 0;
        for (Matcher m = REFERENCE.matcher(formula); detailCells != null && m.find();) {
            Collection holders = (Collection) detailCells.get((m.group(1) + m.group(2)).toUpperCase());
            CellSelection cells = holders == null ? null : ((ReportSelectionHolder) holders.iterator().next()).getSelection();
            Integer from = cells == null ? null : (Integer) taken.put(cells, Integer.valueOf(cells.getAreaCount()));
            if (cells == null || cells.getAreaCount() == (from == null ? 0 : from.intValue())) {
                continue;
            }
            text.append(formula, end, m.start());
            end = m.end();
            for (int i = from == null ? 0 : from.intValue(), j; i < cells.getAreaCount(); i = j + 1) {
                // a run of cells one below the other is one range
                for (j = i; j + 1 < cells.getAreaCount() && cells.get(j + 1).getCol1() == cells.get(i).getCol1()
                        && cells.get(j + 1).getRow1() == cells.get(j).getRow1() + 1; ++j) {
                }
                TextBuffer range = new TextBuffer(16);
                RangeReferenceFormatter.formatRange(cells.get(i).getRow1(), cells.get(i).getCol1(), cells.get(j).getRow1(),
                        cells.get(i).getCol1(), false, false, false, false, false, range);
                text.append(i == (from == null ? 0 : from.intValue()) ? "" : ",").append(range.toString());
            }
        }
        return end == 0 ? null : text.append(formula.substring(end)).toString();
    }

    public void setDetailCells(Map detailCells) {
        this.detailCells = detailCells;
    }

    /**
     * Returns the reference text of the cell, used as a lookup key.
     */
    public String getKey() {
        // The key is built lazily and cached; row and column never change after construction.
        if (key == null) {
            TextBuffer tb = new TextBuffer(10);
            RangeReferenceFormatter.format(row, column, false, false, tb);
            key = tb.toString();
        }
        return key;
    }

    /**
     * Notify the row listeners and named ranges of the cell's new position.
     *
     * @param row
     * @param column
     */
    public void moveTo(int row, int column) {
        notifyRowListeners(row, column);
        notifyNamedRanges(row, column);
    }

    /**
     * Get the conditional formats that apply to this cell, copied for
     * sheet when it is not the cell's own sheet.
     *
     * @param sheet
     */
    public ConditionalFormat[] formatsFor(SheetImpl sheet) {
        ConditionalFormat[] result;
        if (formats == null) {
            result = null;
        } else if (sheet != cell.sheet) {
            result = new ConditionalFormat[formats.length];
            BookCopyOptions copyOptions = new BookCopyOptions(sheet, cell.sheet);
            for (int loc = 0; loc < formats.length; loc++) {
                result[loc] = (ConditionalFormat) formats[loc].clone(copyOptions);
            }
        } else {
            result = formats;
        }
        return result;
    }

    private void notifyRowListeners(int row, int column) {
        if (rowListeners != null) {
            for (Iterator listeners = rowListeners.iterator(); listeners.hasNext();) {
                ((ReportSelectionHolder) listeners.next()).selectCell(row, column);
            }
        }
    }

    private void notifyNamedRanges(int row, int column) {
        if (namedRanges != null) {
            for (Iterator selections = namedRanges.iterator(); selections.hasNext();) {
                ((ReportSelectionHolder) selections.next()).selectCell(row, column);
            }
        }
    }

    public void setRowListeners(Collection rowListeners) {
        if (rowListeners != null) {
            // The listeners are copied, so later changes to the caller's collection do not reach
            // this cell; a null argument leaves the previous value in place.
            this.rowListeners = new ArrayList(rowListeners);
        }
    }

    public void setNamedRanges(ReportSelectionHolder[] namedRanges) {
        if (namedRanges != null) {
            this.namedRanges = Arrays.asList((Object[]) namedRanges);
        }
    }
}
