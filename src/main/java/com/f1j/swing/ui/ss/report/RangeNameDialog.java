/*
 * Drives the name and reference fields and two radio buttons on a DialogPage to create or relocate
 * a data range. initComponents must run before open, which fills the fields from an existing range
 * or from the book's selection. createRange validates the fields and either creates a new report
 * range or renames and moves the existing one, and returns it. Radio clicks go through
 * onRadioAction, which adds or strips the sheet prefix of the reference. replaceExisting decides
 * whether choosing a new sheet discards the existing range, keeping its query, and creates a new
 * one.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.DataRangeCollectionImpl;
import com.f1j.data.query.DataQuery;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.RangeRef;
import com.f1j.spreadsheet.RangeReferenceFormatter;
import com.f1j.spreadsheet.Sheet;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ReportException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.TextBuffer;

import java.awt.event.ActionEvent;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class RangeNameDialog
{
    private DialogPage factory;
    private JTextField nameField;
    private JTextField referenceField;
    private JRadioButton rangeRadio;
    private JRadioButton newSheetRadio;
    /**
     * Sheet name of the current reference. It is set by open, createRange and radio switches, and
     * cleared if updateSheetSelection fails.
     */
    private String sheetName;
    private JBook book;
    private DataRangeCollection rangeCollection;
    private DataRange dataRange;
    private final boolean replaceExisting;
    static Class resourcesClass;
    
    RangeNameDialog(final DialogPage factory, final boolean replaceExisting) {
        this.factory = factory;
        this.replaceExisting = replaceExisting;
    }
    
    void initComponents() {
        this.referenceField = this.factory.getTextField(1073872962);
        this.rangeRadio = this.factory.getRadioButton(1073872961);
        this.newSheetRadio = this.factory.getRadioButton(1073872963);
        this.nameField = this.factory.getTextField(1073872957);
    }
    
    private String getString(final int n) {
        return this.factory.getResourceString(n);
    }
    
    /**
     * The last argument only controls whether the name field takes focus with its text selected.
     */
    void open(final DataRange dataRange, final JBook book, final DataRangeCollection rangeCollection, final DataQuery dataQuery, final boolean b) throws Throwable {
        this.dataRange = dataRange;
        this.book = book;
        this.rangeCollection = rangeCollection;
        int row1;
        int col1;
        int row2;
        int col2;
        // An existing range supplies its own bounds, sheet and name.
        if (dataRange != null) {
            final CellRange range = dataRange.getRange();
            row1 = range.getRow1();
            col1 = range.getCol1();
            row2 = range.getRow2();
            col2 = range.getCol2();
            this.sheetName = dataRange.getSheet().getName();
            this.nameField.setText(dataRange.getName());
        }
        else {
            // Without a range, the book's single selection gives the bounds, the current sheet
            // gives the sheet name, and DataManagerDlg generates an unused name from a
            // resource-string base.
            final CellRange singleSelectedRange = book.getSingleSelectedRange();
            row1 = singleSelectedRange.getRow1();
            col1 = singleSelectedRange.getCol1();
            row2 = singleSelectedRange.getRow2();
            col2 = singleSelectedRange.getCol2();
            final String newRangeName = DataManagerDlg.getNewRangeName(rangeCollection, dataQuery, this.getString(1073741924));
            this.sheetName = book.getSheetName(book.getSheet());
            this.nameField.setText(newRangeName);
        }
        // Open always starts on the existing-sheet radio, with a sheet-qualified reference.
        this.newSheetRadio.setSelected(false);
        this.rangeRadio.setSelected(true);
        this.referenceField.setText(this.formatReference(false, this.sheetName, row1, col1, row2, col2));
        if (b) {
            this.nameField.requestFocus();
            this.nameField.selectAll();
        }
    }
    
    JTextField getReferenceField() {
        return this.referenceField;
    }
    
    /**
     * The four ints are the top-left row and column, then the bottom-right row and column. With
     * the flag set, the prefix is a resource string and '!'. Otherwise a non-null sheet name is
     * written quoted, as 'name'!, and a null name gives no prefix.
     */
    private String formatReference(final boolean b, final String s, final int n, final int n2, final int n3, final int n4) {
        final TextBuffer textBuffer = new TextBuffer();
        if (b) {
            textBuffer.appendString(this.getString(1073741890));
            textBuffer.appendChar('!');
        }
        else if (s != null) {
            textBuffer.appendChar('\'');
            textBuffer.appendString(s);
            textBuffer.appendChar('\'');
            textBuffer.appendChar('!');
        }
        // A missing or inverted end corner is written as a single cell
        if (n3 == -1 || n4 == -1 || n3 < n || n4 < n2) {
            RangeReferenceFormatter.format(n, n2, true, true, textBuffer);
        }
        else {
            RangeReferenceFormatter.formatRange(n, n2, n3, n4, true, true, true, true, false, textBuffer);
        }
        return textBuffer.toString();
    }
    
    private Sheet getActiveSheet() {
        return this.book.getBook().getSheet(this.book.getSheet());
    }
    
    /**
     * Builds "sheet!name", using the sheet named in the reference or else the active sheet. It
     * compares this case-insensitively with defined names 1 to count. A new sheet has no names
     * yet, so that choice returns false. An F1Exception is treated as "not defined".
     */
    private boolean isNameDefined(final String s) {
        try {
            if (this.newSheetRadio.isSelected()) {
                return false;
            }
            final String sheetName = extractSheetName(this.referenceField.getText());
            StringBuffer sb;
            if (sheetName == null) {
                sb = new StringBuffer(this.getActiveSheet().getName());
            }
            else {
                sb = new StringBuffer(sheetName);
            }
            sb.append("!");
            sb.append(s);
            for (int definedNameCount = this.book.getDefinedNameCount(), i = 1; i <= definedNameCount; ++i) {
                if (this.book.getBook().getGroup().equalsIgnoreCase(this.book.getDefinedName(i), sb.toString())) {
                    return true;
                }
            }
        }
        catch (F1Exception ex) {}
        return false;
    }
    
    DataRange createRange() throws Throwable {
        final String fieldText = ReportDialogBase.getFieldText(this.nameField);
        // A missing name and a missing reference each raise an error on their own field.
        if (fieldText == null) {
            throw new ReportException(this.nameField, (RangeNameDialog.resourcesClass == null) ? (RangeNameDialog.resourcesClass = classForName("com.f1j.stdgui.ui.ss.report.Resources")) : RangeNameDialog.resourcesClass, 1073741925);
        }
        final String fieldText2 = ReportDialogBase.getFieldText(this.referenceField);
        if (fieldText2 == null) {
            throw new ReportException(this.referenceField, (RangeNameDialog.resourcesClass == null) ? (RangeNameDialog.resourcesClass = classForName("com.f1j.stdgui.ui.ss.report.Resources")) : RangeNameDialog.resourcesClass, 1073741926);
        }
        // The reference is parsed against the book; its sheet, if it names one, picks the target
        // sheet below.
        final RangeRef formulaToRangeRefLocal = this.book.formulaToRangeRefLocal(fieldText2);
        Sheet sheet = this.getActiveSheet();
        DataQuery query = null;
        if (this.newSheetRadio.isSelected()) {
            // When replacing, the old range's query is kept and the range is deleted. Clearing
            // dataRange makes the code below create a fresh range on the new sheet, which then
            // receives that query.
            if (this.dataRange != null && this.replaceExisting) {
                query = this.dataRange.getQuery();
                sheet.getDataRangeCollection().delete(this.dataRange);
                this.dataRange = null;
            }
            // A sheet is inserted at index 0, and whichever sheet is active afterwards becomes the
            // target.
            this.book.insertSheets(0, 1);
            sheet = this.getActiveSheet();
        }
        else if (formulaToRangeRefLocal.getSheet1() != null) {
            sheet = formulaToRangeRefLocal.getSheet1();
        }
        // From here, rangeCollection belongs to the target sheet, not to the one passed to open.
        this.rangeCollection = sheet.getDataRangeCollection();
        // Only the top-left cell of the reference is checked for an existing data range; a cell of
        // the existing range being edited holds its own data and does not count.
        final boolean ownCell = this.dataRange != null && !this.replaceExisting && this.dataRange.getSheet() == sheet && this.dataRange.getRange().contains(formulaToRangeRefLocal.getRow1(), formulaToRangeRefLocal.getCol1());
        if (!ownCell && ((SheetImpl)sheet).isRangeOccupied(formulaToRangeRefLocal.getRow1(), formulaToRangeRefLocal.getCol1(), formulaToRangeRefLocal.getRow1(), formulaToRangeRefLocal.getCol1())) {
            throw new ReportException(this.referenceField, (RangeNameDialog.resourcesClass == null) ? (RangeNameDialog.resourcesClass = classForName("com.f1j.stdgui.ui.ss.report.Resources")) : RangeNameDialog.resourcesClass, 1073741912);
        }
        // A new range must not clash with a defined name on the target sheet. An F1Exception with
        // error 31 is shown as a name error on the name field; other failures are shown on the
        // reference field.
        if (this.dataRange == null) {
            if (this.isNameDefined(fieldText)) {
                throw new ReportException(this.nameField, (RangeNameDialog.resourcesClass == null) ? (RangeNameDialog.resourcesClass = classForName("com.f1j.stdgui.ui.ss.report.Resources")) : RangeNameDialog.resourcesClass, 1073741900);
            }
            try {
                this.dataRange = this.rangeCollection.createReportRange(fieldText, formulaToRangeRefLocal.getRow1(), formulaToRangeRefLocal.getCol1(), formulaToRangeRefLocal.getRow2(), formulaToRangeRefLocal.getCol2());
            }
            catch (F1Exception ex) {
                if (ex.getError() == 31) {
                    throw new ReportException(this.nameField, (RangeNameDialog.resourcesClass == null) ? (RangeNameDialog.resourcesClass = classForName("com.f1j.stdgui.ui.ss.report.Resources")) : RangeNameDialog.resourcesClass, 1073742029);
                }
                throw new ReportException(this.referenceField, ex);
            }
            catch (Throwable t) {
                throw new ReportException(this.referenceField, t);
            }
            if (query != null) {
                this.rangeCollection.setDataQuery(this.dataRange, query);
            }
            // New ranges get fixed defaults: no column width adjustment, formatting mode 5, insert
            // mode 1, and auto column widths reset after the first refresh.
            this.dataRange.setAdjustColWidth(false);
            this.dataRange.setCellFormattingMode((short)5);
            this.dataRange.setInsertMode((short)1);
            this.dataRange.setResetAutoColumnWidthsAfterFirstRefresh(true);
        }
        else {
            try {
                // The rename happens before the move is checked, so a failed move leaves the new
                // name in place.
                this.dataRange.setName(fieldText);
            }
            catch (Throwable t2) {
                throw new ReportException(this.nameField, (RangeNameDialog.resourcesClass == null) ? (RangeNameDialog.resourcesClass = classForName("com.f1j.stdgui.ui.ss.report.Resources")) : RangeNameDialog.resourcesClass, 1073742029);
            }
            try {
                ((DataRangeCollectionImpl)this.rangeCollection).checkMove(this.dataRange, formulaToRangeRefLocal.getRow1(), formulaToRangeRefLocal.getCol1(), formulaToRangeRefLocal.getRow1(), formulaToRangeRefLocal.getCol1());
                this.dataRange = this.dataRange.move(sheet, formulaToRangeRefLocal.getRow1(), formulaToRangeRefLocal.getCol1());
            }
            catch (Throwable t3) {
                throw new ReportException(this.referenceField, t3);
            }
        }
        // After success, the existing-sheet radio is selected and the reference is rewritten with
        // the final, quoted sheet name.
        this.newSheetRadio.setSelected(false);
        this.rangeRadio.setSelected(true);
        this.sheetName = sheet.getName();
        this.referenceField.setText(this.formatReference(false, this.sheetName, formulaToRangeRefLocal.getRow1(), formulaToRangeRefLocal.getCol1(), formulaToRangeRefLocal.getRow2(), formulaToRangeRefLocal.getCol2()));
        return this.dataRange;
    }
    
    // Returns the sheet part before '!', without surrounding quotes, or null if there is none
    private static final String extractSheetName(final String s) {
        // Character codes 33 and 39 are '!' and the single quote. For example, 'My Sheet'!A1 gives
        // My Sheet, and Data!B2 gives Data.
        final int index = s.indexOf(33);
        if (index < 0) {
            return null;
        }
        String substring = s.substring(0, index);
        if (substring.startsWith("'")) {
            substring = substring.substring(1, substring.lastIndexOf(39));
        }
        return substring;
    }
    
    /**
     * Drops everything up to and including the first '!'; for example, 'S'!A1 becomes A1. Text
     * without '!' is returned unchanged.
     */
    private static final String stripSheetName(final String s) {
        final int index = s.indexOf(33);
        if (index < 0) {
            return s;
        }
        return s.substring(index + 1);
    }
    
    private void updateSheetSelection() {
        // Choosing a new sheet remembers the sheet part of the reference and leaves only the cell
        // part in the field.
        if (this.newSheetRadio.isSelected()) {
            this.sheetName = extractSheetName(this.referenceField.getText());
            this.referenceField.setText(stripSheetName(this.referenceField.getText()));
        }
        else {
            try {
                // Only a reference without '!' is changed; one that already names a sheet is left
                // as it is.
                if (this.referenceField.getText().indexOf(33) < 0) {
                    String s = null;
                    if (this.referenceField.getText() != null) {
                        // Inside this branch the text has no '!', so this lookup yields null, and
                        // the name comes from sheetName or else the book's current sheet.
                        s = extractSheetName(this.referenceField.getText());
                    }
                    if (s == null) {
                        s = this.sheetName;
                    }
                    if (s == null) {
                        s = this.book.getSheetName(this.book.getSheet());
                    }
                    final TextBuffer textBuffer = new TextBuffer('\'');
                    textBuffer.appendString(s);
                    textBuffer.appendChar('\'');
                    textBuffer.appendChar('!');
                    textBuffer.appendString(this.referenceField.getText());
                    // The field becomes the quoted sheet name, '!', and the bare reference, and
                    // that name is remembered.
                    this.referenceField.setText(textBuffer.toString());
                    this.sheetName = s;
                }
            }
            catch (Exception ex) {
                // Any failure here forgets the remembered sheet name.
                this.sheetName = null;
            }
        }
    }
    
    /**
     * Returns true when the event came from any radio button, telling the caller it was handled
     * here.
     */
    boolean onRadioAction(final ActionEvent actionEvent) {
        if (actionEvent.getSource() instanceof JRadioButton) {
            this.updateSheetSelection();
            return true;
        }
        return false;
    }
    
    static Class classForName(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
