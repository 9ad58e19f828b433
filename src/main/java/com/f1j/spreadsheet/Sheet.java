package com.f1j.spreadsheet;

import com.f1j.data.DataRangeCollection;
import com.f1j.ss.filter.AutoFilter;
import com.f1j.ss.pivot.PivotRange;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ParseConstants;

/**
 * Range arguments are not ordered the same way across this interface. getRange, clearRange,
 * setHyperlink, setArrayFormula, copyDataFromArray and copyDataToArray take firstRow, firstCol,
 * lastRow, lastCol. copyRange, editCopy, editCut, editPaste and editPasteSpecial take
 * fromFirstRow/toFirstRow, lastRow, firstCol, lastCol. Swapping the two orders still compiles but
 * addresses a different range.
 */
public interface Sheet extends Constants, ParseConstants {
	public Book getBook();
	/**
	 * Corners are given as firstRow, firstCol, lastRow, lastCol, with rows and columns
	 * alternating.
	 */
	public Range getRange(int firstRow, int firstCol, int lastRow, int lastCol);
	public void setName(String name) throws F1Exception;
	public String getName();
	public int getProtectionFlags();
	/**
	 * Four checked exception types are declared, so callers must handle or declare each one.
	 */
	public void setProtection(boolean writePassEnable, String password, int readPermissions) throws AccessDeniedException, InvalidArgumentException, BookProtectionException, F1Exception;
	public boolean isPasswordProtected();
	public boolean isProtected();
	public boolean isAllowed(int access);
	public void setEnableProtection(boolean enable);
	/**
	 * This overload is the only setEnableProtection variant that takes a password, and it alone
	 * declares F1Exception.
	 */
	public void setEnableProtection(boolean enable, String password) throws F1Exception;
	public boolean isEnableProtection();
	public boolean isLotusEvaluation();
	public void setLotusEvaluation(boolean isLotus);
	public void setSheetType(short sheetType);
	public short getSheetType();
	public String getRowText(int row);
	public String getColText(int col);
	public void setRowText(int row, String label) throws F1Exception;
	public void setColText(int col, String label) throws F1Exception;
	public String getText(int row, int col);
	public String getDisplayText(boolean ignoreMask);
	public String getFormattedText(int row, int col) throws F1Exception;
	public short getType(int row, int col);
	public void setText(int row, int col, String text) throws F1Exception;
	public String getFormula(int row, int col) throws F1Exception;
	public void setFormula(int row, int col, String fla) throws F1Exception;
	public void setNumber(int row, int col, double num) throws F1Exception;
	public void setLogical(int row, int col, boolean log) throws F1Exception;
	public String getEntry(int row, int col);
	/**
	 * Unlike the row/column overload, this one parses a textual reference and declares
	 * F1Exception.
	 */
	public String getEntry(String reference) throws F1Exception ;
	public void setEntry(int row, int col, String entry) throws F1Exception;
	/**
	 * The reference is text, so a reference that cannot be parsed surfaces as the declared
	 * F1Exception.
	 */
	public void setEntry(String reference, String entry) throws F1Exception;
	/**
	 * No exception is declared here, unlike getLogical on the same cell.
	 */
	public double getNumber(int row, int col);
	public boolean getLogical(int row, int col) throws F1Exception;
	/**
	 * Corners are in firstRow, firstCol, lastRow, lastCol order. entryType is a short and selects
	 * what is cleared.
	 */
	public void clearRange(int firstRow, int firstCol, int lastRow, int lastCol, short entryType) throws F1Exception;
	public void addColPageBreak(int col);
	public void addRowPageBreak(int row);
	public String getHyperlinkText(int row, int col) throws F1Exception;
	public String getHyperlinkToolTipText(int row, int col) throws F1Exception;
	public int getHyperlinkType(int row, int col) throws F1Exception;
	public boolean isHyperlink(int row, int col);
	/**
	 * The hyperlink spans a rectangle given as firstRow, firstCol, lastRow, lastCol. The link type
	 * is an int, while most other type codes here are shorts.
	 */
	public void setHyperlink(int firstRow, int firstCol, int lastRow, int lastCol, String text, int type, String toolTipText) throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception;
	public GRObject getFirstGRObject();
	/**
	 * GRObjects can be looked up by position or by name. getFirstGRObject takes no argument.
	 */
	public GRObject getGRObject(int position);
	public GRObject getGRObject(String name);
	public void removeGRObject(GRObject grObject) throws F1Exception;
	public void setActiveCell(int row, int col);
	public int getLastRow();
	public int getLastCol();
	public RangeRef getActiveRange();
	public RangeRef getArrayFormulaRange(int row, int col);
	public boolean isArrayFormula(int row, int col);
	/**
	 * Corners are in firstRow, firstCol, lastRow, lastCol order, and one formula text covers the
	 * whole rectangle.
	 */
	public void setArrayFormula(int firstRow, int firstCol, int lastRow, int lastCol, String fla) throws F1Exception;
	public int getLastColForRow(int row);
	public int getLastDataRow();
	public int getLastDataCol();
	public int getLastDataColForRow(int row);
	public short getHiddenState();
	public void setHiddenState(short state) throws F1Exception;
	public int getHeaderWidth();
	public int getHeaderHeight();
	public void setViewInfo(SheetOptions viewInfo);
	public SheetOptions getViewInfo();
	public com.quavivan.drawing.Drawing getDrawing();
	/**
	 * The bounds are doubles ordered left, top, right, bottom, not rows and columns.
	 */
	public GRObject addGRObject(short type, double left, double top, double right, double bottom) throws F1Exception;
	public boolean hasDrawing();
        
	public void setTopLeftText(String topLeftText);
	public String getTopLeftText();


	/**
	 * Two overloads exist: this one targets a single cell, and the next one targets a set of
	 * AreaRef areas.
	 */
	public void setConditionalFormats(ConditionalFormat[] formats, int row, int col);
	public void setConditionalFormats(ConditionalFormat[] formats, AreaRef[] refs);
	public ConditionalFormat[] getConditionalFormats(int row, int col);
	public ConditionalFormat[] getConditionalFormats(AreaRef[] refs);

	public DataRangeCollection getDataRangeCollection();

	/**
	 * The rectangle is firstRow, firstCol, lastRow, lastCol. Its counterpart copyDataToArray fills
	 * a caller-supplied dest array instead.
	 */
	public void copyDataFromArray(int firstRow, int firstCol, int lastRow, int lastCol, double[][] source) throws F1Exception;
	public void copyDataToArray(int firstRow, int firstCol, int lastRow, int lastCol, double[][] dest) throws F1Exception;

	/**
	 * Both sides use from/to FirstRow, LastRow, FirstCol, LastCol order, which differs from
	 * getRange. The target sheet is passed explicitly and may differ from this one.
	 */
	public void copyRange(int fromFirstRow, int fromLastRow, int fromFirstCol, int fromLastCol, Sheet toSheet, int toFirstRow, int toLastRow, int toFirstCol, int toLastCol, short copyFlag) throws F1Exception;
        
        /**
        * Returns the identifying number of the current sheet within the book.
        * @return identifying number of the current sheet within the book.
        */
        public int getSheetNumber();
    
        /**
        * Returns a boolean value indicating whether the sheet is modified or not.
        */
        public boolean isModified();
    
        /**
        * Copies a range of data from one sheet to another with respect to specified flags.
        * @param fromRange specifies cell range for copying data from
        * @param fromSheet sheet to copy data from
        * @param toRange specifies cell range for copying data to
        * @param toSheet sheet to copy data to
        * @param copyFlag specifies copy types, can represent any combination of copy types
        * @param skipBlanks specifies whether blank cells are skipped
        * @param copyResultAs specifies how the result is copied
        * @param filteredOnly specifies whether only filtered cells are copied
        * @throws AccessDeniedException Thrown if the caller doesn't have permission to edit a ProtFormats-protected sheet
        * @throws DataConflictException Thrown if the caller attempts a write-lock on the file resource, but the file resource is already locked
        * @throws InvalidArgumentException Thrown if the argument cannot be recognized
        * @throws F1Exception If an error occurs
        */
        public void copyRangeWithOptions(AreaRef fromRange, Sheet fromSheet, AreaRef toRange, Sheet toSheet, short copyFlag, boolean skipBlanks, short copyResultAs, boolean filteredOnly) throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception;

        /**
         * Copies the selected cell or range.
         * @param fromFirstRow,fromLastRow specifies cell range for copying data from this sheet
         * @param fromFirstCol,fromLastCol specifies cell range for copying data from this sheet
         * @throws DataConflictException Thrown if the caller attempts a write-lock on the file resource, but the file resource is already locked
         * @throws F1Exception If an error occurs
         */
        public void editCopy(int fromFirstRow, int fromLastRow, int fromFirstCol, int fromLastCol) throws DataConflictException, F1Exception;

        /**
         * Cuts the selected cell or range.
         * @param fromFirstRow,fromLastRow specifies cell range for copying data from this sheet
         * @param fromFirstCol,fromLastCol specifies cell range for copying data from this sheet
         * @throws DataConflictException Thrown if the caller attempts a write-lock on the file resource, but the file resource is already locked
         * @throws F1Exception If an error occurs
         */
        public void editCut(int fromFirstRow, int fromLastRow, int fromFirstCol, int fromLastCol) throws DataConflictException, F1Exception;

        /**
         * Pastes the selected cell or range.
         * @param toFirstRow,toLastRow specifies cell range for pasting data
         * @param toFirstCol,toLastCol specifies cell range for pasting data
         * @throws AccessDeniedException Thrown if the caller doesn't have permission to edit a ProtFormats-protected sheet
         * @throws DataConflictException Thrown if the caller attempts a write-lock on the file resource, but the file resource is already locked
         * @throws InvalidArgumentException Thrown if the argument cannot be recognized
         * @throws F1Exception If an error occurs
         */
        public void editPaste(int toFirstRow, int toLastRow, int toFirstCol, int toLastCol, boolean skipBlanks) throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception;

        /**
         * Pastes the selected cell or range with the specified paste type of attributes.
         * @param toFirstRow,toLastRow specifies cell range for pasting data
         * @param toFirstCol,toLastCol specifies cell range for pasting data
         * @param pasteFlag specifies which part of the selected cell or range is to be pasted
         * @throws AccessDeniedException Thrown if the caller doesn't have permission to edit a ProtFormats-protected sheet
         * @throws DataConflictException Thrown if the caller attempts a write-lock on the file resource, but the file resource is already locked
         * @throws InvalidArgumentException Thrown if the argument cannot be recognized
         * @throws F1Exception If an error occurs
         */
        public void editPasteSpecial(int toFirstRow, int toLastRow, int toFirstCol, int toLastCol, short pasteFlag) throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception;

        /**
         * Returns all ranges in the spreadsheet that are hyperlinked.
         * @return all ranges in the spreadsheet that are hyperlinked
         */
        public Hyperlink[] getHyperlinks();
        
         /**
         * Returns the width of the column.
         * @param col specifies column
         * @return width of the column
         */
        public int getColWidth(int col);
    
        /**
         * Returns whether a column is hidden or not.
         * @param col specifies column
         * @return true, if column is hidden
         */
        public boolean isColHidden(int col);
    
        /**
         * Returns the outline level of the column.
         * @param col specifies column
         * @return outline level: 0 indicates none of the row or column outline levels, 1 is the first level, and so on
         */
        public int getColOutlineLevel(int col);
    
        /**
         * Returns the outline type of the column.
         * @param col specifies column
         * @return outline type
         */
        public short getColOutlineType(int col);
    
        /**
         * Returns the height of the row.
         * @param row specifies row
         * @return height of the row
         */
        public int getRowHeight(int row);
    
        /**
         * Returns whether a row is hidden or not.
         * @param row specifies row
         * @return true, if row is hidden
         */
        public boolean isRowHidden(int row);
    
        /**
         * Returns the outline level of the row.
         * @param row specifies row
         * @return outline level: 0 indicates none of the row or column outline levels, 1 is the first level, and so on
         */
        public int getRowOutlineLevel(int row);
    
        /**
         * Returns the outline type of the row.
         * @param row specifies row
         * @return outline type
         */
        public short getRowOutlineType(int row);
    
        /**
         * Returns the default row height of the sheet.
         * @return default row height of the sheet
         */
        public int getDefaultRowHeight();
    
        /**
         * Returns the default column width of the sheet.
         * @return default column width of the sheet
         */
        public int  getDefaultColWidth();
    
        /**
         * Returns status for automatic row height adjusting.
         * @param row specifies row
         * @return true, if the row height is set to adjust automatically
         */
        public boolean isRowHeightAutomatic(int row);
    
        /**
         * Returns status for automatic default row height adjusting.
         * @return true, if the default row height is set to adjust automatically
         */
        public boolean isDefaultRowHeightAutomatic();
    
        /**
         * Returns the column object with the corresponding column number.
         * @param col specifies column number
         * @return FormatRun object with the corresponding column number
         */
        public FormatRun getColumnInfo(int col);
    
        /**
         * Returns the row object with the corresponding row number.
         * @param row specifies row number
         * @return FormatRun object with the corresponding row number
         */
        public FormatRun getRowInfo(int row);
    
        /**
         * Returns the CellFormatState object for the specified cell.
         * @param cell CellRecord instance
         * @param row,col specifies cell
         * @param typeFlag specifies if borders of a range should be included 
         * @return the CellFormatState object for the specified cell
         */
        public CellFormatState getRangeForCell(CellRecord cell, int row, int col, int typeFlag);
    
        /**
         * Returns the CellFormatState object for the specified cell.
         * @param row, col specifies cell
         * @param typeFlag specifies if borders of a range should be included 
         * @return the CellFormatState object for the specified cell
         */
        public CellFormatState getRangeAt(int row, int col, int typeFlag);
    
        /**
         * Returns the CellRange object with the specified cell range reference.
         * @param row,col specifies cell range
         * @return the CellRange object with the specified cell range reference
         */
        public CellRange getCellStyle(int row, int col);
    
        /**
         * Returns the cell record at the specified cell.
         * @param row,col specifies cell
         * @return cell record object
         */
        public CellRecord getCell(int row, int col);

        /**
         * Returns the internal data of the sheet.
         * @return sheet data object
         */
        public SheetImpl getSheetData();
    
        /**
         * Sets the hidden columns status within the specified cell range.
         * @param col,lastCol specifies columns to be hidden or shown
         * @param hidden specifies if columns are hidden
         * @throws F1Exception If an error occurs
         */
        public void setColHidden(int col, int lastCol, boolean hidden) throws F1Exception;
    
	/**
	 * Arguments here are firstRow, lastRow, firstCol and a column count (numCols), not a last
	 * column. keyCols lists the sort-key columns.
	 */
	public void sort(int firstRow, int lastRow, int firstCol, int numCols, boolean ascending, int[] keyCols) throws F1Exception;
        
        /**
         * Set all outlining properties of a row in one function call
         * @param row
         * @param outlineLevel
         * @param outlineType
         * @param collapsed
         * @throws F1Exception
         */
        void setRowOutlineLevel(int row, int outlineLevel, int outlineType, boolean collapsed) throws F1Exception;

        /**
         * This changes only the collapsed state (the group's detail hides or shows again). Use
         * setRowOutlineLevel to set level, type and collapsed together.
         */
        void setRowOutlineCollapsed(int row, boolean collapsed) throws F1Exception;
        
        
        /**
         * Set all outlining properties of a column in one function call
         * @param col
         * @param outlineLevel
         * @param outlineType
         * @param collapsed
         * @throws F1Exception
         */
        void setColOutlineLevel(int col, int outlineLevel, int outlineType, boolean collapsed) throws F1Exception;

        /**
         * This changes only the collapsed state (the group's detail hides or shows again). Use
         * setColOutlineLevel to set level, type and collapsed together.
         */
        void setColOutlineCollapsed(int col, boolean collapsed) throws F1Exception;
        
        /**
         * Set the width of a range of columns to the optimum width and whether the column width is recalculated automatically
         * @param firstRow
         * @param firstCol
         * @param lastRow
         * @param lastCol
         * @param isAutomatic
         * @throws F1Exception
         */
        void setColWidthAuto(int firstRow, int firstCol, int lastRow, int lastCol, boolean isAutomatic) throws F1Exception;
        
        /**
         * This takes a column span and an explicit width. setColWidthAuto instead takes a full
         * row/column rectangle.
         */
        void setColWidth(int firstCol, int lastCol, int width, boolean isAutomatic) throws F1Exception;

    /**
     * Arguments are ordered row, lastRow, col, lastCol, with rows first and then columns.
     */
    CellFormat getCellFormat(int row, int lastRow, int col, int lastCol) throws F1Exception;
    
    public boolean hasAutoFilter();
    
    public AutoFilter getAutoFilter();
    
    public boolean isFiltering();
    
    public void showAllData() throws F1Exception;
	
    public PivotRange getPivotRange(int idx);
    public int getPivotRangeCount();
    
    /**
     * Despite the parameter names, only one row/column pair is passed, identifying a single cell.
     */
    public boolean isMergedCell(int firstRow, int firstCol);
    public boolean hasMergedCells();

	public CellRange getMergedRange(int row, int col);
	public SheetPrintSettings getPrintSettings();
	public int getRowCount();
	public boolean isCellLocked(int row, int col);
	public void autoFitRow(int row, int lastRow);
	public void clearNotes(int row1, int col1, int row2, int col2);
	/** Sorts the block by rows or columns; keys are 1-based key places, negative descending. */
	public void sort(int row1, int col1, int row2, int col2, boolean byRows, int[] keys, int keyCount) throws F1Exception;
	public void setRowCount(int count) throws F1Exception;
}
