package com.f1j.spreadsheet;

import com.quavivan.paint.AlignFormatImpl;
import com.quavivan.paint.BorderSpec;
import com.quavivan.paint.FillFormatImpl;
import com.quavivan.paint.FontFormat;
import com.quavivan.paint.FontFormatImpl;
import com.quavivan.paint.FormatRunList;
import com.quavivan.paint.FormatStyle;
import com.quavivan.paint.Palette;
import com.quavivan.paint.TextFont;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.FormatSections;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBase;
import com.quavivan.util.FormatBase;
import com.quavivan.util.Group;
import com.quavivan.util.NumberFormatImpl;
import com.quavivan.util.Obj;

/**
  * Cell formats; methods to manipulate spreadsheet cell formatting information.
 */
public class CellFormat extends FormatStyle implements BookHost {
	
    /**
     * No border.
     */
    public static final short eBorderNone = 0;

    /**
     * Thin line border.
     */
    public static final short eBorderThin = 1;

    /**
     * Medium line border.
     */
    public static final short eBorderMedium = 2;

    /**
     * Dashed line border.
     */
    public static final short eBorderDashed = 3;

    /**
     * Dotted line border.
     */
    public static final short eBorderDotted = 4;

    /**
     * Thick line border.
     */
    public static final short eBorderThick = 5;

    /**
     * Double line border.
     */
    public static final short eBorderDouble = 6;
    
    /**
     * Hairline border.
     */
    public static final short eBorderHair = 7;
      
    /**
     * Medium dashed line border.
     */
    public static final short eBorderMediumDash = 8;
      
    /**
     * Dash-dot line border.
     */
    public static final short eBorderDashDot = 9;

    /**
     * Medium dash-dot line border.
     */
    public static final short eBorderMediumDashDot = 10;

    /**
     * Dash-dot-dot line border.
     */
    public static final short eBorderDashDotDot = 11;
    
    /**
     * Medium dash-dot-dot line border.
     */
    public static final short eBorderMediumDashDotDot = 12;
    
    /**
     * Slanted dash-dot line border.
     */
    public static final short eBorderSlantedDashDot = 13;
        
    /**
     * The last border style value.
     */
    public static final short eBorderLast = eBorderSlantedDashDot;
    
    /*
     * Property identifiers of the cell format properties.
     */
    public static final short eMergeCells = 34;
    public static final short eValidationRule = 18;
    public static final short eValidationText = 19;
    public static final short eTopBorder = 20;
    public static final short eLeftBorder = 21;
    public static final short eBottomBorder = 22;
    public static final short eRightBorder = 23;
    public static final short eVerticalInsideBorder = 24;
    public static final short eHorizontalInsideBorder = 25;
    public static final short eDiagonalUpBorder = 35;
    public static final short eDiagonalDownBorder = 36;
    public static final short eTopBorderColor = 26;
    public static final short eLeftBorderColor = 27;
    public static final short eBottomBorderColor = 28;    
    public static final short eRightBorderColor = 29;    
    public static final short eVerticalInsideBorderColor = 30; 
    public static final short eHorizontalInsideBorderColor = 31;  
    public static final short eDiagonalUpBorderColor = 37;    
    public static final short eDiagonalDownBorderColor = 38;
    public static final short ePivotRangeButton = 39;    
    public static final short eHidden = 32;
    public static final short eLocked = 33;

	protected BookImpl book;
	SheetImpl sheet;
	
	int activeRow;
	int activeCol;
	
	int row1;
	int col1;
	int row2;
	int col2;
	
	int nRow;
	int nCol;
	
	CellRecordArray row;
	CellRecord cell;
	CellFormatState format;
	TextFont newFont;
	CellFormula newRule;	
	boolean updateRowHeight;
	int clearingBorders;
    private MergeAlignFormat m_align;
    private CellBorderFormat m_border;
    private BooleanFillFormat m_fill;
    private DefaultCellFormat m_font;
    private NumberFormatImpl m_number;
    private ProtectionFormatImpl m_protection;
    private ValidationRuleFormat m_validation;

	/**
	 * Gets array of CellFormats describing character formatting within the cell.
	 * @param SE sheet editor that controls the focus
	 * @param col column number of cell
	 * @return array of CellFormats for the cell, or null if they cannot be determined
	 * @throws F1Exception 
	 */
	public static CellFormat[] getTextFormats(SheetEditor SE, int col) throws F1Exception {
		int col1, row1;
		int index1, index2;
		CellFormat cellFormat, prevFormat;
		CellFormat[] formats, nextFormats;
		
		// A negative column returns null and the editor state is not touched.
		if (col < 0) 
			return null;
			
		SE.captureContext();
		
		RangeSelection2 areaList = SE.areaList;

		Sheet curSheet = areaList.owner.sheet;
		row1 = areaList.anchorRow;
		col1 = areaList.anchorCol;

		if (areaList.isOnSheet(curSheet)) {
			index1 = areaList.anchorRow;
			index2 = areaList.anchorCol;
		}
		else {	
			int status = areaList.computeStatus(curSheet);
			// A non-zero status means no text is being edited, so no runs can be reported.
			if (status != 0) 
				return null;	
				
			index1 = 0;
			index2 = col;
		}				

		
		formats = new CellFormat[1];
		areaList.anchorCol = index1;
		areaList.anchorRow = index1;
		CellFormat startFormat = new CellFormat(SE); 
		formats[0] = startFormat;
		prevFormat = startFormat;
		
		// The array grows by one for each font change, which keeps the result in position order.
		for (int i = index1 + 1; i <= index2; i++) {
			areaList.anchorCol = i;
			areaList.anchorRow = i;
			cellFormat = new CellFormat(SE);
			if (! equalFont(cellFormat,  prevFormat)) {
				nextFormats = new CellFormat[formats.length + 1];
				for (int j = 0; j < formats.length; j++)
					nextFormats[j] = formats[j];
				nextFormats[formats.length] = cellFormat;
				formats = nextFormats;
				prevFormat = cellFormat;
			}
		}

		areaList.anchorRow = row1;
		areaList.anchorCol = col1;
	    return formats;
	}
	
    /**
     * Compares only the font properties that mark a run boundary; fill, borders and the other
     * properties are ignored.
     */
    static private boolean equalFont(CellFormat cellFormat, CellFormat prevFormat) {
    	return cellFormat.getFontName().equals(prevFormat.getFontName()) &&
    		cellFormat.getFontColor() == prevFormat.getFontColor() &&
    		cellFormat.getFontSize() == prevFormat.getFontSize() &&
    		cellFormat.isFontBold() == prevFormat.isFontBold() &&
    		cellFormat.isFontItalic() == prevFormat.isFontItalic() &&
    		cellFormat.isFontOutline() == prevFormat.isFontOutline() &&
    		cellFormat.isFontShadow() == prevFormat.isFontShadow() &&
    		cellFormat.isFontStrikeout() == prevFormat.isFontStrikeout() &&
    		cellFormat.isFontUnderline() == prevFormat.isFontUnderline();
    }

	/**
	 * Gets array of offsets representing character formating within the cell.
	 * This function will place the offsets in same order as the array returned by getTextFormats().
	 * @param SE sheet editor that controls the focus
	 * @param col column number of cell
	 * @return array of offsets matching array of CellFormats, or null if they cannot be determined
	 * @throws F1Exception 
	 */
	public static int[] getTextFormatPositions(SheetEditor SE, int col) throws F1Exception {
		int col1, row1;
		int index1, index2;
		CellFormat cellFormat, prevFormat;
		int[] offsets_old;
		int[] offsets;
		
		if (col < 0)  
			return null;
			
		SE.captureContext();
		
		RangeSelection2 areaList = SE.areaList;

		Sheet curSheet = areaList.owner.sheet;
		row1 = areaList.anchorRow;
		col1 = areaList.anchorCol;
		if (areaList.isOnSheet(curSheet)) {
			index1 = areaList.anchorRow;
			index2 = areaList.anchorCol;
		}
		else {
			int status = areaList.computeStatus(curSheet);
			if (status != 0) 
				return null;
				
			index1 = 0;
			index2 = col;
		}				

		offsets= new int[1];
		areaList.anchorCol = index1;
		areaList.anchorRow = index1;
		CellFormat startFormat = new CellFormat(SE); 
		prevFormat = startFormat;
		offsets[0] = index1;
		
		for (int i = index1 + 1; i <= index2; i++) {
			areaList.anchorCol = i;
			areaList.anchorRow = i;
			cellFormat = new CellFormat(SE); 
			if (! equalFont(cellFormat, prevFormat)) {
				offsets_old = offsets;
				offsets = new int[offsets_old.length + 1];
				for (int j = 0; j < offsets_old.length; j++)
					offsets[j] = offsets_old[j];
				offsets[offsets_old.length] = i;
				prevFormat = cellFormat;
			}
		}

		areaList.anchorRow = row1;
		areaList.anchorCol = col1;										
	    return offsets;
	}
		
	/**
	 * Creates CellFormat for active cell in sheet.
	 * @param SE sheet editor that controls the focus
	 * @throws F1Exception 
	 */
	public CellFormat(SheetEditor SE) throws F1Exception {
		createFormats();
	    this.getCellFormats(SE);
	}
	
	/**
	 * Creates CellFormat for multiple selection.  For the ranges matching a
	 * CellFormat in the selection (eg., a range with all cells formatted with
	 * font bold and italic) as well as that range in the active sheet, <code>
	 * isUsed(index)</code> will return true.  For the ranges with various
	 * formats (eg., multiple fonts within the selection), <code>
	 * isUsed(index)</code> will return false.
	 * @param MS multiple selection to be checked against CellFormat
	 * @throws F1Exception 
	 */
	public CellFormat(MultiSelection MS) throws F1Exception {
		createFormats();
	    this.getCellFormats(MS);
	}
	
	/**
	 * Creates CellFormat for range at cell.  For the ranges matching a
	 * CellFormat in the selection (eg., a range with all cells formatted with
	 * font bold and italic) as well as that range in the active sheet, <code>
	 * isUsed(index)</code> will return true.  For the ranges with various
	 * formats (eg., multiple fonts within the selection), <code>
	 * isUsed(index)</code> will return false.
	 * @param MS multiple selection to be checked against CellFormat
	 * @throws F1Exception 
	 */
	public CellFormat(MultiSelection MS, int row, int col) throws F1Exception {
		createFormats();
	    this.getCellFormats(MS, row, col);
	}

	/**
	 * Creates CellFormat for range, indicating if cell formats represent a
	 * consistent format.
	 * @throws F1Exception 
	 */	
	public CellFormat(SheetImpl curSheet, int rowOne, int colOne, int rowTwo, int colTwo) throws F1Exception {
		createFormats();
	    this.getCellFormats(curSheet, rowOne, colOne, rowTwo, colTwo);
	}

	/**
	 * Creates CellFormat for range, indicating if cell formats represent a
	 * consistent format.
	 * @throws F1Exception 
	 */	
	public CellFormat(BookImpl curBook, int sheetOne, int rowOne, int colOne, int sheetTwo, int rowTwo, int colTwo) throws F1Exception {
		createFormats();
	    this.getCellFormats(curBook, sheetOne, rowOne, colOne, sheetTwo, rowTwo, colTwo);
	}
	
	public CellFormat(BookImpl book) {
		createFormats();
	    this.book = book;
	    this.init();
	}

	/**
	 * Every sub-format is created with this object as its owner before any read or init.
	 */
	private void createFormats() {
        m_align = new MergeAlignFormat(this);
        m_fill = new BooleanFillFormat(this);
        m_font = new DefaultCellFormat(this);
        m_number = new NumberFormatImpl(this);
        m_border = new CellBorderFormat(this);
        m_protection = new ProtectionFormatImpl(this, false);
        m_validation = new ValidationRuleFormat(this);
	}
	
    /**
     * Gets the format's bottom border style.
     * @return short integer specifying the style of the bottom border
     *@see #setBottomBorder(short) setBottomBorder
     */
    public short getBottomBorder() {
        return m_border.getStyle(BorderFormat.eBorderBottom).getCode();
    }

    /**
     * Gets the format's bottom border color.
     * @return int RGB color of the bottom border
     * @see #setBottomBorderColor(int) setBottomBorderColor
     */
    public int getBottomBorderColor() {
        return Palette.toArgb(m_border.getColor(BorderFormat.eBorderBottom));
    }

	public void getCellFormats(Sheet sheet, int rowOne, int colOne, int rowTwo, int colTwo) throws F1Exception {
		m_iter.applyToSheetRange((SheetImpl)sheet, rowOne, colOne, rowTwo, colTwo);
	}

	public void getCellFormats(Book book, int sheetOne, int rowOne, int colOne, int sheetTwo, int rowTwo, int colTwo)
	        throws F1Exception {
		m_iter.applyToBookRange(book, sheetOne, rowOne, colOne, sheetTwo, rowTwo, colTwo);
	}

	public void getCellFormats(SheetEditor SE) throws F1Exception {
		m_iter.readSelection(SE);
	}

	public void getCellFormats(MultiSelection MS) throws F1Exception {
		m_iter.readRangeList(MS);
	}

	public void getCellFormats(MultiSelection MS, int activeRow, int activeCol) throws F1Exception {
		m_iter.readRangeListAt(MS, activeRow, activeCol);
	}

	public void getCellFormats(int rowOne, int colOne, int rowTwo, int colTwo, int activeRow, int activeCol, boolean first)
	        throws F1Exception {
		m_iter.applyRange(rowOne, colOne, rowTwo, colTwo, activeRow, activeCol, first);
	}

    public Group getGroup() {
        return book.getGroup();
    }

    /**
     * Gets the format's inside horizontal border style.  This is applicable to multi-row
     * selections.
     * @return short integer specifying the style of the inside horizontal border
     *@see #setHorizontalInsideBorder(short) setHorizontalInsideBorder
     */
    public short getHorizontalInsideBorder() {
        return m_border.getStyle(BorderFormat.eBorderInsideHoriz).getCode();
    }

    /**
     * Gets the format's inside horizontal border color.  This is applicable to multi-row
     * selections.
     * @return int RGB color of the inside horizontal border
     * @see #setHorizontalInsideBorderColor(int) setHorizontalInsideBorderColor
     */
    public int getHorizontalInsideBorderColor() {
        return Palette.toArgb(m_border.getColor(BorderFormat.eBorderInsideHoriz));
    }

    /**
     * Gets the format's left border style.
     * @return short integer specifying the style of the left border
     *@see #setLeftBorder(short) setLeftBorder
     */
    public short getLeftBorder() {
        return m_border.getStyle(BorderFormat.eBorderLeft).getCode();
    }

    /**
     * Gets the format's left border color.
     * @return int RGB color of the left border
     * @see #setLeftBorderColor(int) setLeftBorderColor
     */
    public int getLeftBorderColor() {
        return Palette.toArgb(m_border.getColor(BorderFormat.eBorderLeft));
    }

    /**
     * Gets the color palette.
     * @return the color palette
     */
    public Palette getPalette() {
        return book.getPalette();
    }

    /**
     * Gets the format's right border style.
     * @return short integer specifying the style of the right border
     *@see #setRightBorder(short) setRightBorder
     */
    public short getRightBorder() {
        return m_border.getStyle(BorderFormat.eBorderRight).getCode();
    }

    /**
     * Gets the format's right border color.
     * @return int RGB color of the right border
     * @see #setRightBorderColor(int) setRightBorderColor
     */
    public int getRightBorderColor() {
        return Palette.toArgb(m_border.getColor(BorderFormat.eBorderRight));
    }

    /**
     * Gets the top border style of the format.
     * @return short integer specifying the style of the top border
     * @see #setTopBorder(short) setTopBorder
     */
    public short getTopBorder() {
        return m_border.getStyle(BorderFormat.eBorderTop).getCode();
    }

    /**
     * Gets the top border color of the format.
     * @return int RGB color of the top border
     * @see #setTopBorderColor(int) setTopBorderColor
     */
    public int getTopBorderColor() {
        return Palette.toArgb(m_border.getColor(BorderFormat.eBorderTop));
    }

    /**
     * Gets the ValidationRule attribute of the CellFormat object
     * @return the value
     */
    public String getValidationRule() {
        return m_validation.getRuleText();
    }

	/**
	 * Gets the ValidationRule attribute of the CellFormat object using local language
	 * @return the value
	 */	
    public String getValidationRuleLocal() {
        return m_validation.getRuleTextLocal();
    }

    /**
     * Gets the ValidationRuleFormula attribute of the CellFormat object
     * @return the value
     */
    public CellPoint2 getValidationRuleFormula() {
        return m_validation.getCompiledRule();
    }

    /**
     * Gets the ValidationText attribute of the CellFormat object
     * @return the value
     */
    public String getValidationText() {
        return m_validation.getText();
    }

    /**
     * Gets the format's inside vertical border style.  This is applicable to multi-column
     * selections.
     * @return short integer specifying the style of the inside vertical border
     *@see #setVerticalInsideBorder(short) setVerticalInsideBorder
     */
    public short getVerticalInsideBorder() {
        return m_border.getStyle(BorderFormat.eBorderInsideVert).getCode();
    }

    /**
     * Gets the format's inside vertical border color.  This is applicable to multi-column
     * selections.
     * @return int RGB color of the inside vertical border
     * @see #setVerticalInsideBorderColor(int) setVerticalInsideBorderColor
     */
    public int getVerticalInsideBorderColor() {
        return Palette.toArgb(m_border.getColor(BorderFormat.eBorderInsideVert));
    }

    @Override
    public void init() {
        // Sub-formats are reset before the base class, so super.init() sees cleared parts.
        m_align.resetToDefaults();
        m_fill.resetToDefaults();
        m_font.resetToDefaults();
        m_number.resetToDefaults();
        m_border.resetToDefaults();
        m_protection.resetToDefaults();
        m_validation.resetToDefaults();
        super.init();
    }

    /**
     * Gets status of the format's "hidden" property indicating if formulas are visible.
     * @return true if the CellFormat is defined to hide formulas
     */
    public boolean isHidden() {
        return m_protection.isHidden();
    }

    /**
     * Gets status of the format's "locked" property indicating if cell is protected.
     * @return true if the CellFormat is defined to protect cells
     */
    public boolean isLocked() {
        return m_protection.isLocked();
    }

    /**
     * Gets status of the format's "merge cells" property indicating if a cell is
     * merged with the adjacent cells.
     * @return true if cells are merged
     */
    public boolean isMergeCells() {
        return m_align.isMergeCells();
    }

    /**
     * Gets status of the format's "PivotRangeButton" property specifying whether pivot table
     * buttons are displayed in the range.
     * @return true if pivot range buttons are displayed.
     */
    public boolean isPivotRangeButton() {
        return m_fill.isEnabled();
    }

    @Override
    public boolean isUndefined(short sprop) throws F1Exception {
        return super.isUndefined(sprop);
    }

	/**
	 * Combines the current CellFormat with the CellFormat passed as a parameter,
	 * and updates the current CellFormat accordingly.  This is in contrast to setCellFormats(),
	 * which simply applies the CellFormat object passed in as the parameter.
	 * For the properties whose status is defined in both CellFormat objects,
	 * the property status retained by the updated CellFormat is that of
	 * the second CellFormat object.  The current CellFormat retains the
	 * property status for those properties which are not defined in the
	 * second CellFormat object.
	 *
	 * @param other the CellFormat that will be combined with this object
	 * @throws F1Exception 
	 */
    public void combine(CellFormat other) throws F1Exception {
        super.copyFrom(other);
        m_border.mergeFrom(other.getBorderFormat());
        m_protection.mergeFrom(other.getProtectionFormat());
        m_validation.mergeFrom(other.getValidationFormat());
    }

    @Override
    public int compare(Copyable other, CopyInfo info) {
        int ret;
        
        ret = super.compare(other, info);
        if (ret != 0) {
            return ret;
        }
        CellFormat cellFormat = (CellFormat) other;
        ret = m_border.compare(cellFormat.m_border, info);
        if (ret != 0) {
            return ret;
        }
        ret = m_protection.compare(cellFormat.m_protection, info);
        if (ret != 0) {
            return ret;
        }
        return m_validation.compare(cellFormat.m_validation, info);
        
    }

    /**
     * The clone belongs to the target book when copying across books, so that its indexes resolve
     * there.
     */
    public Copyable clone(CopyInfo info) {
        CellFormat cellFormat;
        BookCopyOptions options;
        BookImpl targetBook;
        
        options = (BookCopyOptions) info;
        targetBook = options.isCrossBook() ? options.getTargetBook() : book;
        cellFormat = new CellFormat(targetBook);
        cellFormat.copy(this, options);
        return cellFormat;
    }

    @Override
    public void copy(Copyable other, CopyInfo info) {
        super.copy(other, info);
        CellFormat cellFormat = (CellFormat) other;
        m_border.copy(cellFormat.m_border, info);
        m_protection.copy(cellFormat.m_protection, info);
        m_validation.copy(cellFormat.m_validation, info);
    }

    /**
     * The flag is pushed to every sub-format, so no part keeps its old defined state.
     */
    @Override
    public void setAllDefined(boolean allDefinedNew) {
        super.setAllDefined(allDefinedNew);
        m_align.setAllDefined(allDefinedNew);
        m_fill.setAllDefined(allDefinedNew);
        m_font.setAllDefined(allDefinedNew);
        m_number.setAllDefined(allDefinedNew);
        m_border.setAllDefined(allDefinedNew);
        m_protection.setAllDefined(allDefinedNew);
        m_validation.setAllDefined(allDefinedNew);
    }

    @Override
    public boolean isAnythingDefined() {
        return super.isAnythingDefined() ||
                m_border.isAnyDefined() ||
                m_protection.isAnyDefined() ||
                m_validation.isAnyDefined();
    }

    /**
     * Sets style of the format's bottom border.
     * @param style short integer specifying the style of the bottom border
     * @throws F1Exception illegal argument
     * @see #getBottomBorder() getBottomBorder
     */
    public void setBottomBorder(short style) throws F1Exception {
        try {
            m_border.setStyleByCode(BorderFormat.eBorderBottom, style);
        }
        catch (Exception e) {
        	throw new F1Exception(e);
        }
    }

    /**
     * Sets color of the format's bottom border.
     * @param color int RGB color of the bottom border
     * @throws F1Exception illegal argument
     * @see #getBottomBorderColor() getBottomBorderColor
     */
    public void setBottomBorderColor(int color) throws F1Exception {
        try {
            m_border.setColor(BorderFormat.eBorderBottom, color);
        }
        catch (Exception e) {
        	throw new F1Exception(e);
        }
    }

	/**
	 * Sets the CellFormats for the range.
	 *
	 * @param curBook the book containing the range specified by the coordinates
	 * @param rowOne top row of range.
	 * @param colOne left column of range.
	 * @param rowTwo bottom row of range.
	 * @param colTwo	 right column of range.
	 * @throws com.f1j.spreadsheet.AccessDeniedException 
	 * @throws com.f1j.spreadsheet.DataConflictException if a range has a partial array formula
	 * @throws com.f1j.spreadsheet.InvalidArgumentException illegal argument
	 * @throws F1Exception 
	 */
	public void setCellFormats(Book curBook, int sheetOne, int rowOne, int colOne, int sheetTwo, int rowTwo, int colTwo)
	        throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception {
		m_iter.writeBookRange(curBook, sheetOne, rowOne, colOne, sheetTwo, rowTwo, colTwo);
	}

	/**
	 * Sets the CellFormats for the range.
	 *
	 * @param curSheet the sheet containing the range specified by the coordinates
	 * @param rowOne top row of range.
	 * @param colOne left column of range.
	 * @param rowTwo bottom row of range.
	 * @param colTwo	 right column of range.
	 * @throws com.f1j.spreadsheet.AccessDeniedException 
	 * @throws com.f1j.spreadsheet.DataConflictException if a range has a partial array formula
	 * @throws com.f1j.spreadsheet.InvalidArgumentException illegal argument
	 * @throws F1Exception 
	 */
	public void setCellFormats(Sheet curSheet, int rowOne, int colOne, int rowTwo, int colTwo)
	        throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception {
		m_iter.writeSheetRange((SheetImpl) curSheet, rowOne, colOne, rowTwo, colTwo);
	}

	/**
	 * Sets the CellFormats for the range.
	 *
	 * @param curSheet the sheet containing the range
	 * @param curAreaRef the range
	 * @throws com.f1j.spreadsheet.AccessDeniedException 
	 * @throws com.f1j.spreadsheet.DataConflictException if a range has a partial array formula
	 * @throws com.f1j.spreadsheet.InvalidArgumentException illegal argument
	 * @throws F1Exception 
	 */
	public void setCellFormats(Sheet curSheet, AreaRef curAreaRef)
	        throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception {
	        m_iter.writeSheetRange((SheetImpl) curSheet, curAreaRef.getRow1(), curAreaRef.getCol1(), curAreaRef.getRow2(), curAreaRef.getCol2());
	}

	/**
	 * Sets the CellFormats for the range.
	 * <p>Example usage:
	 *
	 * <pre>cellFormat.setCellFormats(SE);
	 * </pre>
	 *
	 * @param SE sheet editor that controls the focus.
	 * @throws com.f1j.spreadsheet.AccessDeniedException 
	 * @throws com.f1j.spreadsheet.DataConflictException if a range has a partial
	 *     array formula
	 * @throws com.f1j.spreadsheet.SelectionException if cells are to be merged and the
	 *      selection cannot be merged
	 * @throws F1Exception 
	 */
	public void setCellFormats(SheetEditor SE) throws AccessDeniedException, DataConflictException, SelectionException, F1Exception {
		m_iter.writeSelection(SE);
	}

	/**
	 * Sets the CellFormats for the multiple area range list.
	 * <p>Example usage:
	 *
	 * <pre>cellFormat.setCellFormats(rangeList)</pre>
	 *
	 * @param MS a multiple selection object.
	 * @throws com.f1j.spreadsheet.AccessDeniedException 
	 * @throws com.f1j.spreadsheet.DataConflictException if a range has a partial array formula
	 * @throws com.f1j.spreadsheet.SelectionException if cells are to be merged and the selection cannot be merged
	 * @throws F1Exception 
	 */
	public void setCellFormats(MultiSelection MS) throws AccessDeniedException, DataConflictException, SelectionException, F1Exception {
		m_iter.writeRangeList(MS);
	}

    /**
     * Sets the format's pattern.
     * @param fillCode short integer specifying the style of the fill pattern
     */
    public void setPattern(short fillCode) {
    	// An invalid fill code is ignored, and the current pattern stays as it was.
    	try {
    		m_fill.setFillTypeCode(fillCode);
    	}
    	catch (com.quavivan.util.InvalidArgumentException e) {}
    }

    /**
     * Returns true when merging is requested and some area holds a non-empty cell other than its
     * top-left cell, whose content would be cleared by the merge.
     */
    public boolean wouldMergedCellsLoseData(SheetEditor SE) {
        if (isAlignmentUsed() && isMergeCellsDefined() && align().isMergeCells()) {
        	SE.captureContext();
        	while (SE.nextSheet()) {
	            for (int i = 0; i < SE.areaList.getRangeCount(); i++) {
	                AreaRef ap = SE.areaList.getRange(i);
	                ColumnIterator j = new ColumnIterator(SE.sheet, ap.getRow1(), ap.getCol1(), ap.getRow2(), ap.getCol2());
	                if (j.start()) {
	                    do {
	                        if (j.points.isEmpty()) {
	                            continue;
	                        }
	                        // Any point in the area that holds content away from the top-left
	                        // corner means that content would be lost.
	                        if (j.row != ap.getRow1() || j.col != ap.getCol1()) {
	                            return true;
	                        }
	                    } while (j.advance());
	                }
	            }
	        }
        }
        return false;
    }

    /**
     * Sets the format's "hidden" property indicating if cell formulas can be seen.
     * @param hidden boolean true to hide formulas
     */
    public void setHidden(boolean hidden) {
    	// A failure to set the flag is ignored.
    	try {
    		m_protection.setHidden(hidden);
    	} catch (F1Exception e) {}
    }

    /**
     * Sets style of the format's inside horizontal border.
     * @param style short integer specifying the style of the inside horizontal
     * border
     * @throws F1Exception illegal argument
     * @see #getHorizontalInsideBorder() getHorizontalInsideBorder
     */
    public void setHorizontalInsideBorder(short style) throws F1Exception {
        try {
            m_border.setStyleByCode(BorderFormat.eBorderInsideHoriz, style);
        }
        catch (Exception e) {
        	throw new F1Exception(e);
        }
    }

    /**
     * Sets the format's inside horizontal border color.  This is applicable to multi-row
     * selections.
     * @param color int RGB color of the inside horizontal border
     */
    public void setHorizontalInsideBorderColor(int color) {
        m_border.setColor(BorderFormat.eBorderInsideHoriz, color);
    }

    /**
     * Sets style of the format's left border.
     * @param style short integer specifying the style of the left border
     * @throws F1Exception illegal argument
     * @see #getLeftBorder() getLeftBorder
     */
    public void setLeftBorder(short style) throws F1Exception {
        try {
            m_border.setStyleByCode(BorderFormat.eBorderLeft, style);
        }
        catch (Exception e) {
        	throw new F1Exception(e);
        }
    }

    /**
     * Sets the format's left border color.
     * @param color int RGB color of the left border
     * @see #getLeftBorderColor() getLeftBorderColor
     */
    public void setLeftBorderColor(int color) {
        m_border.setColor(BorderFormat.eBorderLeft, color);
    }

    /**
     * Sets the format's "locked" property indicating if cell is protected.
     * @param locked boolean true to protect cells
     */
    public void setLocked(boolean locked) {
        m_protection.setLocked(locked);
    }

    /**
     * Sets the format's "mergeCells" alignment property indicating if the cell is
     * merged with the adjacent cells.
     * @param mergeCells boolean true to enable cell merging
     */
    public void setMergeCells(boolean mergeCells) {
        m_align.setMergeCells(mergeCells);
    }

    /**
     * Sets the format's "PivotRangeButton" property specifying whether pivot tables should
     * display buttons in the range.
     * @param enabled  true to display pivot buttons in the range
     */
    public void setPivotRangeButton(boolean enabled) {
        m_fill.setEnabled(enabled);
    }

    /**
     * Sets style of the format's right border.
     * @param style short integer specifying the style of the right border
     * @throws F1Exception illegal argument
     * @see #getRightBorder() getRightBorder
     */
    public void setRightBorder(short style) throws F1Exception {
        try {
            m_border.setStyleByCode(BorderFormat.eBorderRight, style);
        }
        catch (Exception e) {
        	throw new F1Exception(e);
        }
    }

    /**
     * Sets the format's right border color.
     * @param color int RGB color of the right border
     * @throws F1Exception illegal argument
     * @see #getRightBorderColor() getRightBorderColor
     */
    public void setRightBorderColor(int color) throws F1Exception {
        try {
            m_border.setColor(BorderFormat.eBorderRight, color);
        }
        catch (Exception e) {
        	throw new F1Exception(e);
        }
    }

    /**
     * Sets style of the format's top border.
     * @param style short integer specifying the style of the top border
     * @throws F1Exception illegal argument
     * @see #getTopBorder() getTopBorder
     */
    public void setTopBorder(short style) throws F1Exception {
        try {
            m_border.setStyleByCode(BorderFormat.eBorderTop, style);
        }
        catch (Exception e) {
        	throw new F1Exception(e);
        }
    }

    /**
     * Sets the format's top border color.
     * @param color int RGB color of the top border
     * @throws F1Exception illegal argument
     * @see #getTopBorderColor() getTopBorderColor
     */
    public void setTopBorderColor(int color) throws F1Exception {
        try {
            m_border.setColor(BorderFormat.eBorderTop, color);
        }
        catch (Exception e) {
        	throw new F1Exception(e);
        }
    }

    @Override
    public void setUndefined(short sprop, boolean allUsedNew) throws F1Exception {
        super.setUndefined(sprop, allUsedNew);
    }

    /**
     * Sets the ValidationRule attribute of the CellFormat object
     * @param b reference to book
     * @param value value of the rule
     * @param row row for range data validation
     * @param col col for range data validation
     * @throws F1Exception 
     */
    public void setValidationRule(Book b, String value, int row, int col) throws F1Exception {
    	try {
    		m_validation.setRule(value, row, col);
    	}
    	catch (Exception e) {
    		throw new F1Exception(e);
    	}
    }
    
	public void setValidationRule(Book b, CellPoint2 value, int row, int col) {
		m_validation.setCompiledRule(value, row, col);
	}
	
	/**
	 * Sets the ValidationRule attribute of the CellFormat object using local language
	 * @param b reference to book
	 * @param value value of the rule
	 * @param row row for range data validation
	 * @param col col for range data validation
	 * @throws F1Exception 
	 */      	    
	public void setValidationRuleLocal(Book b, String value, int row, int col) throws F1Exception {
		try {
			m_validation.setRuleLocal(value, row, col);
		}
		catch (Exception e) {
			throw new F1Exception(e);
		}
	}

    /**
     * Sets the ValidationText attribute of the CellFormat object
     * @param value the new text for the dialog box
     */
    public void setValidationText(String value) {
        m_validation.setText(value);
    }    
    
    /**
     * Sets style of the format's inside vertical border.
     * @param style short integer specifying the style of the inside vertical
     * border
     * @throws F1Exception illegal argument
     * @see #getVerticalInsideBorder() getVerticalInsideBorder
     */
    public void setVerticalInsideBorder(short style) throws F1Exception {
        try {
            m_border.setStyleByCode(BorderFormat.eBorderInsideVert, style);
        }
        catch (Exception e) {
        	throw new F1Exception(e);
        }
    }

    /**
     * Sets the format's inside vertical border color.  This is applicable to multi-column
     * selections.
     * @param color int RGB color of the inside vertical border
     * @throws F1Exception illegal argument
     * @see #getVerticalInsideBorderColor() getVerticalInsideBorderColor
     */
    public void setVerticalInsideBorderColor(int color) throws F1Exception {
        try {
            m_border.setColor(BorderFormat.eBorderInsideVert, color);
        }
        catch (Exception e) {
        	throw new F1Exception(e);
        }
    }

    /** 
     * Returns CellFormat object in text format.
     * @return Text describing cell format
     */   
    @Override
    public String toString() {
        return super.toString();
    }

    public void useAllFormats() {
        m_align.setAllFormatsUsed(true);
        m_fill.setAllFormatsUsed(true);
        m_font.setAllFormatsUsed(true);
        m_number.setAllFormatsUsed(true);
        m_border.setAllFormatsUsed(true);
        m_protection.setAllFormatsUsed(true);
        m_validation.setAllFormatsUsed(true);
    }

    /**
     * Resolves the format's values to book indexes before the format is applied.
     */
    @Override
    public void values2Indexes() {
        super.values2Indexes();
        // The && binds tighter than ||, so the row height is updated when font or alignment is
        // used, or when the hidden protection flag is used.
        updateRowHeight = isFontUsed() || isAlignmentUsed() 
        	|| m_protection.isAnyUsed() && m_protection.isUsed(ProtectionFormat.eHidden);
        // Border colors must be turned into palette indexes before any cell is written, because
        // applyFormat stores getColorIndex values.
        m_border.updateColorIndexes();
        if (isFontUsed()) {
            book.fonts.compact();
        }
        if (m_validation.isAnyUsed()) {
            book.formulas.compact();
        }
        // Number formats are resolved only when defined. An undefined format keeps its current
        // index untouched.
        if (m_number.isPropertyValid(com.quavivan.util.NumberFormat.eFormat)) {
            m_number.setFormatIndex(book.resolveNumberFormat(m_number.getFormatIndex()));
        }
    }

	/**
	 * Gets the alignment format so it can be queried or modified
	 * @return AlignFormat object
	 */
	public AlignFormat align() {
		return m_align;
	}

	/**
	 * Gets the borders format for the cell so it can be queried or modified
	 * @return BorderFormat object
	 */
	public BorderFormat border() {
		return m_border;
	}

	/**
	 * Gets the fill format for the cell so it can be queried or modified
	 * @return FillFormat object
	 */
	public FillFormat fill() {
		return m_fill;
	}

	/**
	 * Gets the font format for the cell so it can be queried or modified
	 * @return FontFormat object
	 */
	public FontFormat font() {
		return m_font;
	}

	/**
	 * Gets the number format for the cell so it can be queried or modified
	 * @return NumberFormat object
	 */
	public com.quavivan.util.NumberFormat number() {
		return m_number;
	}

	/**
	 * Gets the protection format for the cell so it can be queried or modified
	 * @return ProtectionFormat object
	 */
	public ProtectionFormat protection() {
		return m_protection;
	}

	/**
	 * Gets the validation format object for the cell so it can be queried or modified
	 * @return ValidationFormat object
	 */
	public ValidationFormat validation() {
		return m_validation;
	}

	/** The code of the number format (as the user writes it), taken from the book's value formats. */
	public String getFormatCode() {
		FormatSections sections = book == null ? null : book.getValueFormat(m_number.getFormatIndex());
		return sections == null ? "" : sections.format(book.getGroup());
	}

	public AlignFormatImpl getAlignFormat() {
		return m_align;
	}

	/**
	 * Gets the borders format object for the cell so it can be queried or modified
	 * @return CellBorderFormat object
	 */
	public CellBorderFormat getBorderFormat() {
		return m_border;
	}

	protected FillFormatImpl getFillFormat() {
		return m_fill;
	}

	public FontFormatImpl getFontFormat() {
		return m_font;
	}

	public NumberFormatImpl getNumberFormat() {
		return m_number;
	}

	public ProtectionFormatImpl getProtectionFormat() {
		return m_protection;
	}

	public ValidationRuleFormat getValidationFormat() {
		return m_validation;
	}
	
	/**
	 * The first format read initialises every property from it. Each later format only turns off
	 * properties that disagree with it, so the result holds only what all the visited cells share.
	 */
	void getFormat(CellFormatState fmt, boolean first) {
		format = fmt;
	
		if (first) {
			getCellFormat();
			getTopLeftBorder();
			getBottomRightBorder();
		}
		else
			addCellFormat();
	}

	/**
	 * Every property starts as defined here. addCellFormat then switches off whatever a later cell
	 * differs in.
	 */
	void getCellFormat() {
		try {
	        setAllDefined(true);
	        setFontFlagsWith(format.font, cell != null ? cell.getFormatRuns(): null);
	        setAlignment(format.halign, format.verticalAlignment,
	                format.orientation, format.wrapText, format.direction);
	        m_align.setMergeCells(format.merged);
	        m_fill.setEnabled(format.pivotRangeButton);
	        setFillFlags((short)format.pattern, 
	        		format.patternFgIndex, format.patternBgIndex);
	        setNumberFormatIndex(format.numberFormatIndex);
	    	applyCell(cell);
	    	CellFormula rule = format.validationRule;
			// nRow and nCol must already point at the cell, because the compiled rule is stored
			// relative to that position.
			m_validation.setCompiledRule(rule.formula, nRow, nCol);
			m_validation.setText(rule.text);
	        m_protection.setHidden(format.hidden);
	        m_protection.setLocked(format.locked);
		}
		catch (F1Exception e) {}
	}

	/**
	 * Used for text inside a single cell: every other property is cleared, and only the font flags
	 * for the given position are kept.
	 */
	void getCellFormat(int row, int col) {
		setAllFormatsUsed(false);
	    setAllDefined(false);
	    setFontFlagsRange(format.font, 
	    		cell != null ? cell.getFormatRuns(): null, row, col);
	}

	void getTopLeftBorder() {
		try {
			m_border.setStyleAndColorIndexByCode(BorderFormat.eBorderTop,
				(short)format.borders.topStyle,
		        format.borders.topColor);				
			m_border.setStyleAndColorIndexByCode(BorderFormat.eBorderLeft,
				(short)format.borders.leftStyle,
		        format.borders.leftColor);

		    // A cell with no top border of its own shows the bottom border of the cell above, so
		    // that border is read instead. Row 0 has no row above.
		    if (m_border.getStyle(BorderFormat.eBorderTop) == BorderFormat.eBorderNone && nRow > 0) {
		        CellFormatState tmpFormat = getTmpFormat(nRow - 1, nCol);
				m_border.setStyleAndColorIndexByCode(BorderFormat.eBorderTop,
					(short)tmpFormat.borders.bottomStyle,
		            tmpFormat.borders.bottomColor);
		    }
		    if (m_border.getStyle(BorderFormat.eBorderLeft) == BorderFormat.eBorderNone && nCol > 0) {
		        CellFormatState tmpFormat = getTmpFormat(nRow, nCol - 1);
				m_border.setStyleAndColorIndexByCode(BorderFormat.eBorderLeft,
					(short)tmpFormat.borders.rightStyle,
		            tmpFormat.borders.rightColor);
		    }

		    m_border.clear(BorderFormat.eBorderInsideHoriz);
		    m_border.clear(BorderFormat.eBorderInsideVert);
		
		    // Inside borders are used only when the range spans more than one row or column. In
		    // that case they are seeded from this cell's bottom and right borders.
		    m_border.setUsed(BorderFormat.eBorderInsideHoriz, row2 > row1);
		    if (row2 > row1) {
		    	m_border.setStyleAndColorIndexByCode(BorderFormat.eBorderInsideHoriz,
		        		(short)format.borders.bottomStyle,
		                format.borders.bottomColor);
		    }
		    m_border.setUsed(BorderFormat.eBorderInsideVert, col2 > col1);
		    if (col2 > col1) {
		    	m_border.setStyleAndColorIndexByCode(BorderFormat.eBorderInsideVert,
		    	    		(short)format.borders.rightStyle,
		    	            format.borders.rightColor);
		    }
		}
		catch (com.quavivan.util.InvalidArgumentException e) {}
	}

	void getBottomRightBorder() {
		try {
			m_border.setStyleAndColorIndexByCode(BorderFormat.eBorderBottom,
				(short)format.borders.bottomStyle,
		        format.borders.bottomColor);				
			m_border.setStyleAndColorIndexByCode(BorderFormat.eBorderRight,
				(short)format.borders.rightStyle,
		        format.borders.rightColor);

		    // Mirror of the top-left case: with no own bottom or right border, the facing border
		    // of the neighbour below or to the right is read.
		    if (m_border.getStyle(BorderFormat.eBorderBottom) == BorderFormat.eBorderNone && nRow < CellRange.MAX_ROW) {
		        CellFormatState tmpFormat = getTmpFormat(nRow + 1, nCol);
				m_border.setStyleAndColorIndexByCode(BorderFormat.eBorderBottom,
					(short)tmpFormat.borders.topStyle,
		            tmpFormat.borders.topColor);
		    }
		    if (m_border.getStyle(BorderFormat.eBorderRight) == BorderFormat.eBorderNone && nCol < CellRange.MAX_COL) {
		        CellFormatState tmpFormat = getTmpFormat(nRow, nCol + 1);
				m_border.setStyleAndColorIndexByCode(BorderFormat.eBorderRight,
					(short)tmpFormat.borders.leftStyle,
		            tmpFormat.borders.leftColor);
		    }
		}
		catch (com.quavivan.util.InvalidArgumentException e) {}
	}

	/**
	 * Each check below turns off a property's used or defined flag as soon as the current cell
	 * disagrees with the value gathered so far. A flag that has been turned off is never switched
	 * back on here.
	 */
	void addCellFormat() {
		try {
	        clearFontFlagsWith(format.font, 
	        		cell != null ? cell.getFormatRuns() : null);
	        setAlignmentFlags(format.halign, format.verticalAlignment,
	                format.orientation, format.wrapText, format.direction);
	        if (m_align.isMergeCells() != format.merged)
	            m_align.setDefined(AlignFormat.eMergeCells, false);
	        if (m_fill.isEnabled() != format.pivotRangeButton)
	            m_fill.setDefined(FillFormat.pivotRangeButton, false);
	        setFillFlags((short)format.pattern,
	        	    format.patternFgIndex, format.patternBgIndex);
	        clearNumberFormatIndex(format.numberFormatIndex);
	
	        CellFormula rule = format.validationRule;
			// Rules are compared as "both null" or "equal", so a null rule and a present rule
			// count as different.
			if (m_validation.isUsed(ValidationFormat.eRule))
				if ((m_validation.getCompiledRule() != null ? 1: 0) != (rule.formula != null ? 1: 0) ||
					(m_validation.getCompiledRule() != null && !m_validation.getCompiledRule().equals(rule.formula)))
					m_validation.setUsed(ValidationFormat.eRule, false);
			if (m_validation.isUsed(ValidationFormat.eText))
				if ((m_validation.getText() != null ? 1: 0) != (rule.text != null ? 1: 0) ||
					(m_validation.getText() != null && !m_validation.getText().equals(rule.text)))
					m_validation.setUsed(ValidationFormat.eText, false);
	        if (m_protection.isHidden() != format.hidden)
	        	m_protection.setUsed(ProtectionFormat.eHidden, false); 
	        if (m_protection.isLocked() != format.locked)
	        	m_protection.setUsed(ProtectionFormat.eLocked, false); 
	
	        BorderSpec borderSpec = format.borders;
	        // Cells on the range's top row are compared against the top border, with the cell
	        // above used as fallback when the cell has none. Cells on inner rows are compared
	        // against the inside-horizontal border, but only when they have a top style of their
	        // own.
	        if (nRow == row1) {
	            short style = (short)borderSpec.topStyle;
	            short color = (short)borderSpec.topColor;
	            if (style == eBorderNone && nRow > 0) { 
	                CellFormatState tmpFormat = getTmpFormat(nRow - 1, nCol);
	                style = (short)tmpFormat.borders.bottomStyle;
	                color = (short)tmpFormat.borders.bottomColor;
	            }
	            if (!m_border.hasStyle(BorderFormat.eBorderTop, style) ||
					m_border.getColorIndex(BorderFormat.eBorderTop) != color)
					    m_border.setUsed(BorderFormat.eBorderTop, false);
	        }
	        else {
	            if (borderSpec.topStyle != BorderSpec.NONE) {
	                if (!m_border.hasStyle(BorderFormat.eBorderInsideHoriz, (short)borderSpec.topStyle) ||
	                	m_border.getColorIndex(BorderFormat.eBorderInsideHoriz) != borderSpec.topColor)
	                    m_border.setUsed(BorderFormat.eBorderInsideHoriz, false);
	            }
	        }
	        // Rows above the last compare their bottom border with inside-horizontal. The last row
	        // compares it with the bottom border, falling back to the cell below.
	        if (nRow < row2) {
	            if (!m_border.hasStyle(BorderFormat.eBorderInsideHoriz, (short)borderSpec.bottomStyle) ||
	            		m_border.getColorIndex(BorderFormat.eBorderInsideHoriz) != borderSpec.bottomColor)
	                m_border.setUsed(BorderFormat.eBorderInsideHoriz, false);
	        }
	        else {
	            short style = (short)borderSpec.bottomStyle;
	            short color = (short)borderSpec.bottomColor;
	            if (style == eBorderNone && nRow < CellRange.MAX_ROW) {
	                CellFormatState tmpFormat = getTmpFormat(nRow + 1, nCol);
	                style = (short)tmpFormat.borders.topStyle;
	                color = (short)tmpFormat.borders.topColor;
	            }
	            if (!m_border.hasStyle(BorderFormat.eBorderBottom, style) ||
	            		m_border.getColorIndex(BorderFormat.eBorderBottom) != color)
	                m_border.setUsed(BorderFormat.eBorderBottom, false);
	        }
	        if (nCol == col1) {
	            short style = (short)borderSpec.leftStyle;
	            short color = (short)borderSpec.leftColor;
	            if (style == eBorderNone && nCol > 0) {
	                CellFormatState tmpFormat = getTmpFormat(nRow, nCol - 1);
	                style = (short)tmpFormat.borders.rightStyle;
	                color = (short)tmpFormat.borders.rightColor;
	            }
	            if (!m_border.hasStyle(BorderFormat.eBorderLeft, style) ||
	            		m_border.getColorIndex(BorderFormat.eBorderLeft) != color)
	                m_border.setUsed(BorderFormat.eBorderLeft, false);
	        }
	        else {
	            if (borderSpec.leftStyle != BorderSpec.NONE) {
	                if (!m_border.hasStyle(BorderFormat.eBorderInsideVert, (short)borderSpec.leftStyle) ||
	                		m_border.getColorIndex(BorderFormat.eBorderInsideVert) != borderSpec.leftColor)
	                    m_border.setUsed(BorderFormat.eBorderInsideVert, false);
	            }
	        }
	        if (nCol < col2) {
	            if (!m_border.hasStyle(BorderFormat.eBorderInsideVert, (short)borderSpec.rightStyle) ||
	            		m_border.getColorIndex(BorderFormat.eBorderInsideVert) != borderSpec.rightColor)
	                m_border.setUsed(BorderFormat.eBorderInsideVert, false);
	        }
	        else {
	            short style = (short)borderSpec.rightStyle;
	            short color = (short)borderSpec.rightColor;
	            if (style == eBorderNone && nCol < CellRange.MAX_COL) {
	                CellFormatState tmpFormat = getTmpFormat(nRow, nCol + 1);
	                style = (short)tmpFormat.borders.leftStyle;
	                color = (short)tmpFormat.borders.leftColor;
	            }
	            if (!m_border.hasStyle(BorderFormat.eBorderRight, style) ||
	            		m_border.getColorIndex(BorderFormat.eBorderRight) != color)
	                m_border.setUsed(BorderFormat.eBorderRight, false);
	        }
	        // A diagonal stays used only when every cell has that direction set with the same
	        // style and color.
	        if (!m_border.hasStyle(BorderFormat.eBorderDiagUp, (short)borderSpec.diagStyle) ||
					!borderSpec.diagUp || m_border.getColorIndex(BorderFormat.eBorderDiagUp) != borderSpec.diagColor)
	        	m_border.setUsed(BorderFormat.eBorderDiagUp, false);
	        if (!m_border.hasStyle(BorderFormat.eBorderDiagDown, (short)borderSpec.diagStyle) ||
					!borderSpec.diagDown || m_border.getColorIndex(BorderFormat.eBorderDiagDown) != borderSpec.diagColor)
	        	m_border.setUsed(BorderFormat.eBorderDiagDown, false);
		}
		catch (F1Exception e) {}
	}

    /**
     * row may be null when the sheet stores no cells for this row.
     */
    void setRow(int row) {
        SheetImpl curSheet = sheet;
        nRow = row;
        this.row = curSheet.getRowCells(nRow);
    }

    /**
     * The cell's own format state is used when a stored cell exists. Otherwise the format comes
     * from the row, column or sheet format through getRangeAt, and cell is left null.
     */
    void setCol(int col) {
        nCol = col;        
        if (row != null) {
            if ((cell = row.getCell(nCol)) != null) {
                format = cell.getFormat();
        		return;
            }
        }
        else
            cell = null;
        format = sheet.getRangeAt(nRow, nCol, 0);
    }

    /**
     * Reads a neighbour's format without changing the current row, cell or format fields.
     */
    CellFormatState getTmpFormat(int row, int col) {
        CellRecord cell = sheet.getCell(row, col);
        return cell != null ? cell.getFormat(): sheet.getRangeAt(row, col, 1);
    }

	/**
	 * Stored cells are visited one by one up to the last stored column. Beyond that, only one cell
	 * per column-format run is checked, since every cell in a run shares the same format.
	 */
	void addRow(int row) {
		setRow(row);
	    nCol = col1;
		if (this.row != null) {
		    int end = this.row.getSize() - 1;
		    if (end > col2) 
				end = col2;
		    for (; nCol <= end; nCol++) {
				setCol(nCol);
				addCellFormat();
		    }
		}
		// past the stored cells, step over whole column runs
		if (nCol <= col2)
			do {
				setCol(nCol);
				addCellFormat();
	            if (nCol == col2)
	                break;
	            else {
	                // Jump to the first column of the next run. The value is clamped so that
	                // col2 itself is always visited.
	                nCol = sheet.getColumnInfo(nCol).getLast() + 1;
				    if (nCol > col2)
	                    nCol = col2;
	            }
			} while (nCol <= col2);
	}

    /**
     * Advances nRow to the next row before row2 that must be inspected, skipping runs of rows that
     * hold no cells in col1..col2. Returns false at row2, which applyRange then handles with
     * addRow. The row left behind is marked dirty when it has no cells in the range.
     */
    boolean setNextRowAndSkipIfPossible() {
        if (row == null || !row.hasIndex(col1, col2))
            sheet.getRowInfo(nRow - 1).getFormat().markDirty();
        while (true) {
            if (++nRow >= row2)
                return false;
            else {
		        setRow(nRow);
                if (this.row != null && row.hasIndex(col1, col2))
                    break;
                else {
                    FormatRun fr = sheet.getRowInfo(nRow);
                    if (!fr.getFormat().isSkippable())
                    	break;
                    // skip the rows of this run that hold no cells in the column range
                    int end = fr.getLast();
                    if (end > row2 - 1)
                        end = row2 - 1;
                    // Stop at the sheet's row limit so the scan never reads past the last existing
                    // row.
                    int numRows = sheet.getRowLimit();
                    while (nRow < end) {
                        if (++nRow >= numRows) {
                            nRow = end;
                            break;
                        }
                        row = sheet.getRowCells(nRow);
                        if (row != null && row.hasIndex(col1, col2)) 
                            return true;
                    }
                }
            }
        }
        return true;
	}

	public void setSheet(SheetImpl sheet) {
		this.sheet = sheet;
		book = sheet.book;
	}
	
    /**
     * Gets status of the alignment property specifying whether alignment properties are used.
     * @return true if alignment properties are used
     */
    public boolean isAlignmentUsed() {
        return m_align.isAnyUsed();
    }

    /**
     * Returns false when the property cannot be mapped, instead of throwing.
     */
    private boolean isMergeCellsDefined() {
        try {
			return m_align.isDefined(getEProperty(eMergeCells));
		} catch (com.quavivan.util.InvalidArgumentException e) {
			return false;
		}
	}

    public BookImpl getBook() {
        return book;
    }
    
    /**
     * A border's style and its color map to the same property, so the defined or used state is
     * shared between them.
     */
    @Override
    protected FormatBase.EProperty getEProperty(short property) throws com.quavivan.util.InvalidArgumentException {
    	FormatBase.EProperty ep;
    	switch (property) {
    	case eValidationRule:
    		ep = ValidationFormat.eRule;
    		break;
    	case eValidationText:
    		ep = ValidationFormat.eText;
    		break;
    	case eTopBorder:
    	case eTopBorderColor:
    		ep = BorderFormat.eBorderTop;
    		break;
    	case eLeftBorder:
    	case eLeftBorderColor:
    		ep = BorderFormat.eBorderLeft;
    		break;
    	case eBottomBorder:
    	case eBottomBorderColor:
    		ep = BorderFormat.eBorderBottom;
    		break;
    	case eRightBorder:
    	case eRightBorderColor:
    		ep = BorderFormat.eBorderRight;
    		break;
    	case eVerticalInsideBorder:
    	case eVerticalInsideBorderColor:
    		ep = BorderFormat.eBorderInsideVert;
    		break;
    	case eHorizontalInsideBorder:
    	case eHorizontalInsideBorderColor:
    		ep = BorderFormat.eBorderInsideHoriz;
    		break;
    	case eDiagonalUpBorder:
    	case eDiagonalUpBorderColor:    		
    		ep = BorderFormat.eBorderDiagUp;
    		break;
    	case eDiagonalDownBorder:
    	case eDiagonalDownBorderColor:    		
    		ep = BorderFormat.eBorderDiagDown;
    		break;
    	case eHidden:
    		ep = ProtectionFormat.eHidden;
    		break;
    	case eLocked:
    		ep = ProtectionFormat.eLocked;
    		break;
    	case eMergeCells:
    		ep = AlignFormat.eMergeCells;
    		break;
    	case ePivotRangeButton:
    		ep = FillFormat.pivotRangeButton;
    		break;
    	default:
    		ep = super.getEProperty(property);
    	}
    	return ep;			
    }
    
    /**
     * Routes each property to the sub-format that owns it; any other property goes to the base
     * class.
     */
    @Override
    protected FormatBase getFormatObject(short property) {
    	FormatBase fo;
    	switch (property) {
    	case eMergeCells:
    		fo = m_align;
    		break;
    	case ePivotRangeButton:
    		fo = m_fill;
    		break;
    	case eValidationRule:
    	case eValidationText:
    		fo = m_validation;
    		break;
    	case eHidden:
    	case eLocked:
    		fo = m_protection;
    		break;
    	case eTopBorder:
    	case eTopBorderColor:
    	case eLeftBorder:
    	case eLeftBorderColor:
    	case eBottomBorder:
    	case eBottomBorderColor:
    	case eRightBorder:
    	case eRightBorderColor:
    	case eVerticalInsideBorder:
    	case eVerticalInsideBorderColor:
    	case eHorizontalInsideBorder:
    	case eHorizontalInsideBorderColor:
    	case eDiagonalUpBorder:
    	case eDiagonalUpBorderColor:    		
    	case eDiagonalDownBorder:
    	case eDiagonalDownBorderColor:
    		fo = m_border;
    		break;
    	default:
    		fo = super.getFormatObject(property);
    	}
    	return fo;			
    }
    
    /**
     * Each instance has its own iterator, because the iterator writes into this object's fields.
     */
    CellFormatIterator m_iter = new CellFormatIterator();

    class CellFormatIterator extends RangeFormatter {
        
        private final CellFormat outer = CellFormat.this;

        /** Applies the changes of this format to a copy of a format the range uses. */
        void resetFormat(CellFormatState format) {
            applyFormat(format);
        }

        /** As resetFormat, and the format records which of its parts were set. */
        void setFormat(CellFormatState format) {
            applyFormat(format);
            markDefined(format);
        }

        /**
         * Reads one area into this format. The active cell seeds the values on the first call, the
         * corners seed the borders, and then every cell in the area narrows the result.
         */
        void applyRange(int rowOne, int colOne, int rowTwo, int colTwo, int activeRow, int activeCol, boolean first)
                throws F1Exception {
            // Every read begins a batch on the book before cells are visited.
            outer.book.beginBatch();
            outer.row1 = rowOne;
            outer.col1 = colOne;
            outer.row2 = rowTwo;
            outer.col2 = colTwo;
            outer.activeRow = activeRow;
            outer.activeCol = activeCol;
            if (first) {
                outer.setRow(activeRow);
                outer.setCol(activeCol);
                outer.getCellFormat();
                outer.setRow(rowOne);
                outer.setCol(colOne);
                outer.getTopLeftBorder();
                outer.setRow(rowTwo);
                outer.setCol(colTwo);
                outer.getBottomRightBorder();
            }
            outer.addRow(rowOne);
            // Rows strictly between the first and last are handled here. The last row is added
            // separately at the end, so its bottom border is compared against the bottom edge.
            if (++outer.nRow < rowTwo) {
                outer.setRow(outer.nRow);
                if (colTwo > colOne) {
                    do {
                        outer.nCol = colOne;
                        {
                            int end = outer.row != null ? outer.row.getSize() - 1 : colOne - 1;
                            if (end > colTwo)
                                end = colTwo;
                            while (true) {
                                if (outer.nCol > end) {
                                    // past the stored cells, step over whole column runs
                                    while (true) {
                                        outer.setCol(outer.nCol);
                                        if (outer.nCol == colTwo) {
                                            outer.addCellFormat();
                                            break;
                                        }
                                        // A shared format is compared once and then marked, so the
                                        // other cells that use it are skipped. The last column is
                                        // always compared, because it must be checked against the
                                        // right edge.
                                        if (!outer.format.isShared()) {
                                            outer.addCellFormat();
                                            outer.format.markShared();
                                        }
                                        FormatRun colFmt = outer.sheet.getColumnInfo(outer.nCol);
                                        outer.nCol = colFmt.getLast() + 1;
                                        if (outer.nCol > colTwo)
                                            outer.nCol = colTwo;
                                    }
                                    break;
                                }
                                outer.setCol(outer.nCol);
                                if (outer.nCol == colTwo) {
                                    outer.addCellFormat();
                                    break;
                                }
                                if (!outer.format.isShared()) {
                                    outer.addCellFormat();
                                    outer.format.markShared();
                                }
                                outer.nCol++;
                            }
                        }
                    } while (outer.setNextRowAndSkipIfPossible());
                } else {
                    do {
                        outer.setCol(colOne);
                        outer.addCellFormat();
                    } while (outer.setNextRowAndSkipIfPossible());
                }
            }
            if (outer.nRow == rowTwo)
                outer.addRow(rowTwo);
            // The merge flag is only reported when the area exactly matches an existing merged
            // range. A second area always clears it, because several areas cannot form one merge.
            if (outer.isMergeCellsDefined() && outer.align().isMergeCells())
                if (first) {
                    CellRange oldContainer = outer.sheet.getCellStyle(rowOne, colOne);
                    if (oldContainer == null || oldContainer.getRow1() != rowOne || oldContainer.getCol1() != colOne || oldContainer.getRow2() != rowTwo || oldContainer.getCol2() != colTwo)
                        outer.m_align.setDefined(outer.getEProperty(eMergeCells), false);
                } else {
                    outer.m_align.setDefined(outer.getEProperty(eMergeCells), false);
                }
        }

        void readSelection(SheetEditor SE) throws F1Exception {
            RangeSelection2 areaList;
            boolean first;
            SE.captureContext();
            outer.book = (BookImpl)SE.book;
            outer.init();
            outer.book.prepareForEdit();
            areaList = SE.areaList;
            outer.activeRow = areaList.getAnchorRow();
            outer.activeCol = areaList.getAnchorColumn();
            Sheet curSheet = areaList.owner.sheet;
            // A normal selection walks every selected sheet and area, then the whole-row,
            // whole-column and whole-sheet formats, with only the first entry seeding the values.
            // The else branch is for text being edited inside the anchor cell.
            if (!areaList.isOnSheet(curSheet)) {
                first = true;
                while (SE.nextSheet()) {
                    outer.setSheet(SE.sheet);
                    for (int i = 0; i < areaList.getRangeCount(); i++) {
                        AreaRef ap = areaList.getRange(i);
                        applyRange(ap.getRow1(), ap.getCol1(), ap.getRow2(), ap.getCol2(), outer.activeRow, outer.activeCol, first);
                        first = false;
                    }

                    // Zero the range bounds so getFormat reads the row, column or sheet format as
                    // a single-cell range with no neighbours.
                    outer.col1 = outer.col2 = outer.row1 = outer.row2 = outer.nCol = outer.nRow = 0;
                    outer.cell = null;
                    if (areaList.hasRowFormat()) {
                        outer.getFormat(outer.sheet.getRowHeaderFormat(), first);
                        first = false;
                    }
                    if (areaList.hasColumnFormat()) {
                        outer.getFormat(outer.sheet.getColHeaderFormat(), first);
                        first = false;
                    }
                    if (areaList.hasSheetFormat()) {
                        outer.getFormat(outer.sheet.getCornerFormat(), first);
                        first = false;
                    }
                }
            } else {
                outer.setSheet((SheetImpl)curSheet);
                // The single-cell branch reads only the anchor cell's text runs.
                outer.book.beginBatch();
                outer.row1 = outer.row2 = outer.activeRow;
                outer.col1 = outer.col2 = outer.activeCol;
                outer.setRow(outer.activeRow);
                outer.setCol(outer.activeCol);
                outer.getCellFormat(areaList.anchorRow, areaList.anchorCol);
            }
        }

        void readRangeListAt(MultiSelection MS, int activeRow, int activeCol) throws F1Exception {
          outer.book = MS.sheetAt(0).book;
          outer.init();
          outer.book.prepareForEdit();
          boolean first = true;
          for (int sheet = 0; sheet < MS.sheetCount(); sheet++) {
              outer.setSheet(MS.sheetAt(sheet));
              for (int i = 0; i < MS.areaCount(); i++) {
                  AreaRef ap = MS.areaAt(i);
                  applyRange(ap.getRow1(), ap.getCol1(), 
                  		ap.getRow2(), ap.getCol2(), activeRow, activeCol, first);
        	      first = false;
              }
              outer.col1 = outer.col2 = outer.row1 = outer.row2 = outer.nCol = outer.nRow = 0;
              outer.cell = null;
		      if (MS.isRowHeader()) {
				  outer.getFormat(outer.sheet.getRowHeaderFormat(), first);
		          first = false;
		      }
		      if (MS.isColHeader()) {
				  outer.getFormat(outer.sheet.getColHeaderFormat(), first);
		          first = false;
		      }
		      if (MS.isTopLeftHeader()) {
				  outer.getFormat(outer.sheet.getCornerFormat(), first);
		          first = false;
		      }
          }
        }

        /**
         * An empty list uses 0, 0 as the active cell.
         */
        void readRangeList(MultiSelection MS) throws F1Exception {
			if (MS.areaCount() > 0) {
				AreaRef ap = MS.areaAt(0);
				readRangeListAt(MS, ap.getRow1(), ap.getCol1());
			}
			else
				readRangeListAt(MS, 0, 0);
        }

        void applyToSheetRange(SheetImpl curSheet, int rowOne, int colOne, int rowTwo, int colTwo) throws F1Exception {
            outer.setSheet(curSheet);
            // The range is normalised before use, so reversed corners are accepted.
            RangeReferenceFormatter.checkArea(rowOne, colOne, rowTwo, colTwo);
            outer.init();
            outer.book.prepareForEdit();
            applyRange(rowOne, colOne, rowTwo, colTwo, rowOne, colOne, true);
        }

        void applyToBookRange(Book curBook, int sheetOne, int rowOne, int colOne, int sheetTwo, int rowTwo, int colTwo)
                throws F1Exception {
            BookImpl bookCopy = (BookImpl)curBook;
            RangeReferenceFormatter.checkArea(rowOne, colOne, rowTwo, colTwo);
            bookCopy.checkSheetRange(sheetOne, sheetTwo);
            outer.setSheet(bookCopy.sheets[sheetOne]);
            outer.init();
            bookCopy.prepareForEdit();

            // The first sheet seeds the values; every later sheet only narrows them.
            for (int i = sheetOne; i <= sheetTwo; i++) {
                outer.setSheet(bookCopy.sheets[i]);
                applyRange(rowOne, colOne, rowTwo, colTwo, rowOne, colOne, i == sheetOne);
            }
        }

        void writeSelection(SheetEditor SE) throws AccessDeniedException, DataConflictException,
                SelectionException, F1Exception {
            SE.applyFormatToAreas((short) 32);
            SE.captureContext();
            RangeSelection2 areaList = SE.areaList;
            SheetImpl curSheet = (SheetImpl)areaList.owner.sheet;
            if (!areaList.isOnSheet(areaList.owner.sheet)) {
            	// A merge is rejected when the selection includes row, column or sheet formats, an
            	// area the sheet does not allow, a full row or column, or two areas that overlap.
            	if (outer.isAlignmentUsed() && outer.isMergeCellsDefined() && outer.align().isMergeCells()) {
            		if (areaList.hasRowFormat() || areaList.hasColumnFormat() || areaList.hasSheetFormat())
            			throw new SelectionException();
			        for (int i = 0; i < areaList.getRangeCount(); i++) {
			            AreaRef ar = areaList.getRange(i);
			            if (!SE.sheet.allowsArea(ar))
			                throw new SelectionException();
			            if (ar.isFullRows() || ar.isFullColumns())
			            	throw new SelectionException();
			            for (int j = i + 1; j < areaList.getRangeCount(); j++) {								
							CellRange half = new CellRange();									
							half.set(ar);							
							if (half.intersects(areaList.getRange(j)))
			            		throw new SelectionException();
			            }
			        }
				}
				SE.captureContext();
				boolean first = true;
				while (SE.nextSheet()) {
					outer.setSheet(SE.sheet);
                    if (first)
                        outer.values2Indexes();
                    first = false;
                    for (int i = 0; i < areaList.getRangeCount(); i++) {
                        AreaRef ap = areaList.getRange(i);
                        setRange(ap.getRow1(), ap.getCol1(), ap.getRow2(), ap.getCol2());
                    }

                    outer.col1 = outer.col2 = outer.row1 = outer.row2 = outer.nCol = outer.nRow = 0;
                    boolean update = false;
                    if (areaList.hasRowFormat()) {
                        outer.sheet.rowFormat = applyTo(outer.sheet, outer.sheet.getRowHeaderFormat(), outer.updateRowHeight);
                        update = true;
                    }
                    if (areaList.hasColumnFormat()) {
                        outer.sheet.columnFormat = applyTo(outer.sheet, outer.sheet.getColHeaderFormat(), outer.updateRowHeight);
                        update = true;
                    }
                    if (areaList.hasSheetFormat()) {
                        outer.sheet.sheetFormat = applyTo(outer.sheet, outer.sheet.getCornerFormat(), outer.updateRowHeight);
                        update = true;
                    }
                    if (update)
                        outer.sheet.updateFormats(false, false);
				}
                return;
            }
            outer.values2Indexes();
            // Applies the format to part of the text in the anchor cell. anchorRow and anchorCol
            // hold the first and last character positions, so the run length is anchorCol -
            // anchorRow + 1. For example, positions 2 and 5 give a run of 4 characters.
            int row = areaList.getAnchorRow();
            int col = areaList.getAnchorColumn();
            CellRecord cell = curSheet.getCell(row, col);
            int size = curSheet.getEntry(row, col).length();
            TextFont f = outer.format.font;
            FormatRunList runs = cell.getFormatRuns();
            FormatRunList runsNew = new FormatRunList();
            if (runs != null) {
                runsNew.copyFrom(runs);
                f = runsNew.getItem(runsNew.runIndexAt(areaList.anchorRow));
            } else {
                runsNew.setFont(f);
            }
            f = internFont(f);
            // The run's font comes from the existing run at the start position when the cell has
            // runs. Otherwise it comes from the cell font.
            runsNew.setFontRun(f, areaList.anchorRow, ((areaList.anchorCol - areaList.anchorRow) + 1), size);
            runsNew.normalize();
            cell.setFormatRuns(runsNew);
            curSheet.updateRows(row, row, false, true);
        }

        void writeRangeList(MultiSelection MS) throws AccessDeniedException, DataConflictException,
                SelectionException, F1Exception {
            // The same merge preconditions apply as for an editor selection, checked against every
            // sheet in the list.
            MS.applyFlags((short) 32);
			if (outer.isAlignmentUsed() && outer.isMergeCellsDefined() && outer.align().isMergeCells()) {
        		if (MS.isRowHeader() || MS.isColHeader() || MS.isTopLeftHeader())
        			throw new SelectionException();
		        for (int i = 0; i < MS.areaCount(); i++) {
		            AreaRef ar = MS.areaAt(i);
		            for (int sheet = 0; sheet < MS.sheetCount(); sheet++)
		            	if (!MS.sheetAt(sheet).allowsArea(ar))
		                	throw new SelectionException();
		            if (ar.isFullRows() || ar.isFullColumns())
		            	throw new SelectionException();
		            for (int j = i + 1; j < MS.areaCount(); j++) {								
						CellRange half = new CellRange();									
						half.set(ar);							
						if (half.intersects(MS.areaAt(j)))
		            		throw new SelectionException();
		            }
		        }
			}
            boolean first = true;
            for (int sheet = 0; sheet < MS.sheetCount(); sheet++) {
                outer.setSheet(MS.sheetAt(sheet));
                // Values are resolved to book indexes once, before the first sheet is written.
                if (first)
                    outer.values2Indexes();
                for (int i = 0; i < MS.areaCount(); i++) {
                    AreaRef ap = MS.areaAt(i);
                	setRange(ap.getRow1(), ap.getCol1(), ap.getRow2(), ap.getCol2());
                }

                outer.col1 = outer.col2 = outer.row1 = outer.row2 = outer.nCol = outer.nRow = 0;
                boolean update = false;
                
                if (MS.isRowHeader()) {
                    outer.sheet.rowFormat = applyTo(outer.sheet, outer.sheet.getRowHeaderFormat(), outer.updateRowHeight);
                    update = true;
                }
                if (MS.isColHeader()) {
                    outer.sheet.columnFormat = applyTo(outer.sheet, outer.sheet.getColHeaderFormat(), outer.updateRowHeight);
                    update = true;
                }
                if (MS.isTopLeftHeader()) {
                    outer.sheet.sheetFormat = applyTo(outer.sheet, outer.sheet.getCornerFormat(), outer.updateRowHeight);
                    update = true;
                }
                if (update)
                    outer.sheet.updateFormats(false, false);
                first = false;
            }
        }

        void writeSheetRange(SheetImpl curSheet, int rowOne, int colOne, int rowTwo, int colTwo)
                throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception {
            outer.setSheet(curSheet);
            RangeReferenceFormatter.checkArea(rowOne, colOne, rowTwo, colTwo);
            outer.values2Indexes();
            setRange(rowOne, colOne, rowTwo, colTwo);
        }

        void writeBookRange(Book curBook, int sheetOne, int rowOne, int colOne, int sheetTwo, int rowTwo, int colTwo)
                throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception {
            RangeReferenceFormatter.checkArea(rowOne, colOne, rowTwo, colTwo);
            for (int i = sheetOne; i <= sheetTwo; i++) {
                outer.setSheet((SheetImpl)curBook.getSheet(i));
                if (i == sheetOne)
                    outer.values2Indexes();
                setRange(rowOne, colOne, rowTwo, colTwo);
            }
        }

        /**
         * Maps a font to the book's font table, adding it when needed, and caches the resulting
         * index on the source font. Once the index is cached, later calls skip the lookup and
         * return the stored font directly.
         */
        TextFont internFont(TextFont fontSrc) {
            if (fontSrc.isNewIndexUnused()) {
                if (outer.newFont == null)
                    outer.newFont = new TextFont(outer.book.getGroup());
                outer.newFont.copyFrom(fontSrc);
                // Font flags are cleared on the copy before it is added, so the stored font does
                // not carry this format's used or defined state.
                outer.clearFontFlags(outer.newFont);
                int size = outer.book.getFontCount();
                int index = outer.book.fonts.addFont(outer.newFont);
                fontSrc.setNewIndex(index);
                // Same ownership rule as for validation rules: newFont becomes part of the book
                // when it is added as a new entry, so it must not be reused afterwards.
                if (index >= size) {
                    outer.newFont.setNewIndex(index);
                    outer.newFont = null;
                }
            }
            return outer.book.getFont(fontSrc.getNewIndex());
        }

        void markDefined(CellFormatState fmt) {
            fmt.alignmentSet |= outer.isAlignmentUsed();
            fmt.bordersSet |= outer.m_border.isAnyUsed();
            fmt.fontSet |= outer.isFontUsed();
            fmt.numberSet |= outer.isNumberUsed();
            fmt.protectionSet |= outer.m_protection.isAnyUsed();
            fmt.fillSet |= outer.isFillUsed();
        }

        /**
         * When clearingBorders is non-zero this call only blanks the neighbour's border styles
         * that face the range, then returns without applying any other property. The bits are 1
         * for top, 2 for left, 4 for bottom and 8 for right. For example, when a top border is set
         * on rows 5 to 7, setRange passes 4 for row 4, so row 4's bottom style becomes 0 and the
         * range's own top border is the only one drawn.
         */
        void applyFormat(CellFormatState fmt) {
            // clear the neighbouring cells' borders that face the range
            if (outer.clearingBorders != 0) {
                if ((outer.clearingBorders & 1) != 0)
                    fmt.borders.topStyle = 0;
                if ((outer.clearingBorders & 2) != 0)
                    fmt.borders.leftStyle = 0;
                if ((outer.clearingBorders & 4) != 0)
                    fmt.borders.bottomStyle = 0;
                if ((outer.clearingBorders & 8) != 0) {
                    fmt.borders.rightStyle = 0;
                }
                return;
            }
            if (outer.isFontUsed()) {
                fmt.setFont(internFont(fmt.font));
                fmt.fontSet = true;
                if (currentCell != null) {
                    FormatRunList styles = currentCell.getFormatRuns();
                    if (styles != null) {
                        FormatRunList runsNew = null;
                        // Walk the text runs from last to first, interning each font. The run list
                        // is copied only when at least one font actually changes, so cells that
                        // are already interned keep their existing runs object.
                        int i = styles.size();
                        while (i-- > 0) {
                            TextFont f = styles.getItem(i);
                            TextFont fInterned = internFont(f);
                            if (fInterned != f) {
                                if (runsNew == null) {
                                    runsNew = new FormatRunList();
                                    runsNew.copyFrom(styles);
                                }
                                runsNew.setFontAt(i, fInterned);
                            }
                        }
                        if (runsNew != null) {
                            runsNew.normalize();
                            currentCell.setFormatRuns(runsNew);
                        }
                    }
                }
            }
            if (outer.isAlignmentUsed()) {
                if (outer.isPropertyUsed((short) 9))
                    fmt.halign = outer.getHorizontalAlignment();
                if (outer.isPropertyUsed((short) 10))
                    fmt.verticalAlignment = outer.getVerticalAlignment();
                if (outer.isPropertyUsed((short) 11))
                    fmt.wrapText = outer.isWordWrap();
                if (outer.isPropertyUsed((short) 12))
                    fmt.orientation = outer.getOrientation();
                if (outer.isPropertyUsed((short) 39))
                    fmt.direction = outer.getReadingOrder();
                if (outer.isMergeCellsDefined())
                    fmt.merged = outer.align().isMergeCells();
                fmt.alignmentSet = true;
            }
            if (outer.isFillUsed()) {
                // Any fill change resets the pivot button flag. It is set again below only when
                // that property is both used and defined.
                fmt.pivotRangeButton = false;
                if (outer.isPropertyUsed((short) 13))
                    fmt.pattern = (byte)outer.getPattern();
                if (outer.isPropertyUsed((short) 14))
                    fmt.patternFgIndex = (byte)outer.getPatternFGIndex();
                if (outer.isPropertyUsed((short) 15))
                    fmt.patternBgIndex = (byte)outer.getPatternBGIndex();
                fmt.fillSet = true;
            }
            if (outer.isNumberUsed()) {
                if (outer.isPropertyUsed((short) 16)) {
                    fmt.numberFormatIndex = outer.getNumberFormatIndex();
                    fmt.numberFormat = outer.book.getValueFormat(fmt.numberFormatIndex);
                }
                fmt.numberSet = true;
            }
			// The pivot button is written only when it is both used and defined.
			if (outer.m_fill.isUsed(FillFormat.pivotRangeButton) && outer.m_fill.isDefined(FillFormat.pivotRangeButton))
				fmt.pivotRangeButton = outer.m_fill.isEnabled();
			if (outer.m_validation.isAnyUsed()) {
				CellFormula rule = fmt.validationRule;
				// The validation rule is interned once per source rule. Later cells that share the
				// same source reuse the stored index rather than adding the rule again.
				if (rule.isNewIndexUnused()) {
					if (outer.newRule == null) 
						outer.newRule = new CellFormula();
					// Only the parts of the rule marked used are taken from this format; the
					// cell's existing formula or text fills in the rest.
					outer.newRule.formula =
						outer.m_validation.isUsed(ValidationFormat.eRule) ?
					   		outer.m_validation.getCompiledRule() : rule.formula;
					outer.newRule.text =
						outer.m_validation.isUsed(ValidationFormat.eText) ?
							outer.m_validation.getText() : rule.text;
					int size = outer.book.getFormulaCount();
					int index = outer.book.formulas.add(outer.newRule);
	                rule.setNewIndex(index);
					// An index at or beyond the old count means the scratch rule was stored as a
					// new entry. A fresh scratch object is then needed, because the next call
					// would otherwise overwrite a stored rule. A smaller index means an equal rule
					// already existed, so the scratch object can be reused.
					if (index >= size)
						outer.newRule = null;
				}
				fmt.validationRule = outer.book.getFormula(rule.getNewIndex());
			}
	        if (outer.m_border.isAnyUsed()) {
                // Top border from the format applies only to the range's first row. On the other
                // rows a used inside-horizontal border removes the cell's own top style, so that
                // the bottom style of the cell above is the single line between them.
                if (currentRow == range.getRow1()) {
                    if (outer.m_border.isUsed(BorderFormat.eBorderTop)) {
                        fmt.borders.topStyle = (byte)outer.m_border.getStyle(BorderFormat.eBorderTop).getCode();
                        fmt.borders.topColor = (byte)outer.m_border.getColorIndex(BorderFormat.eBorderTop);
                    }
                }
                else {
                    if (outer.m_border.isUsed(BorderFormat.eBorderInsideHoriz))
                        fmt.borders.topStyle = (byte)BorderFormat.eBorderNone.getCode();
                }
                if (currentRow < range.getRow2()) {
                    if (outer.m_border.isUsed(BorderFormat.eBorderInsideHoriz)) {
                    	fmt.borders.bottomStyle = (byte)outer.m_border.getStyle(BorderFormat.eBorderInsideHoriz).getCode();
                        fmt.borders.bottomColor = (byte)outer.m_border.getColorIndex(BorderFormat.eBorderInsideHoriz);
                    }
                }
                else {
                    if (outer.m_border.isUsed(BorderFormat.eBorderBottom)) {
                        fmt.borders.bottomStyle = (byte)outer.m_border.getStyle(BorderFormat.eBorderBottom).getCode();
                        fmt.borders.bottomColor = (byte)outer.m_border.getColorIndex(BorderFormat.eBorderBottom);
                    }
                }
                // Same rule for columns: the left border applies only at the left edge of the
                // range. Inner cells lose their left style when inside-vertical is used.
                if (this.currentCol == range.getCol1()) {
                    if (outer.m_border.isUsed(BorderFormat.eBorderLeft)) {
                    	fmt.borders.leftStyle = (byte)outer.m_border.getStyle(BorderFormat.eBorderLeft).getCode();
                        fmt.borders.leftColor = (byte)outer.m_border.getColorIndex(BorderFormat.eBorderLeft);
                    }
                }
                else {
                    if (outer.m_border.isUsed(BorderFormat.eBorderInsideVert))
                        fmt.borders.leftStyle = (byte)BorderFormat.eBorderNone.getCode();
                }
                if (this.currentCol < range.getCol2()) {
                    if (outer.m_border.isUsed(BorderFormat.eBorderInsideVert)) {
                    	fmt.borders.rightStyle = (byte)outer.m_border.getStyle(BorderFormat.eBorderInsideVert).getCode();
                        fmt.borders.rightColor = (byte)outer.m_border.getColorIndex(BorderFormat.eBorderInsideVert);
                    }
                }
                else {
                    if (outer.m_border.isUsed(BorderFormat.eBorderRight)) {
                        fmt.borders.rightStyle = (byte)outer.m_border.getStyle(BorderFormat.eBorderRight).getCode();
                        fmt.borders.rightColor = (byte)outer.m_border.getColorIndex(BorderFormat.eBorderRight);
                    }
                }
                // Up and down diagonals share one style and one color slot. When both are used,
                // the down diagonal's style and color win, because it is written last.
                if (outer.m_border.isUsed(BorderFormat.eBorderDiagUp)) {
					fmt.borders.diagStyle = (byte)outer.m_border.getStyle(BorderFormat.eBorderDiagUp).getCode();
					fmt.borders.diagUp = true;
		            fmt.borders.diagColor = (byte)outer.m_border.getColorIndex(BorderFormat.eBorderDiagUp);
				}
                if (outer.m_border.isUsed(BorderFormat.eBorderDiagDown)) {
                	fmt.borders.diagStyle = (byte)outer.m_border.getStyle(BorderFormat.eBorderDiagDown).getCode();
                	fmt.borders.diagDown = true;
                    fmt.borders.diagColor = (byte)outer.m_border.getColorIndex(BorderFormat.eBorderDiagDown);
                }						
                fmt.bordersSet = true;
			}
			// Protection flags are written one at a time, so a used but unchanged flag keeps the
			// cell's other value.
			if (outer.m_protection.isAnyUsed()) {
		        if (outer.m_protection.isUsed(ProtectionFormat.eHidden))
		        	fmt.hidden = outer.m_protection.isHidden();
		        if (outer.m_protection.isUsed(ProtectionFormat.eLocked))
		        	fmt.locked = outer.m_protection.isLocked();
		        fmt.protectionSet = true;
	        }
        }

        void setRange(int rowOne, int colOne, int rowTwo, int colTwo) throws AccessDeniedException, DataConflictException, F1Exception {
      	  try {        
	            if (outer.isAlignmentUsed() && outer.isMergeCellsDefined()) {
	                // Prepare the range before the merged-area index is queried, so the query sees
	                // its current state.
	                outer.sheet.prepareRange(rowOne, colOne, rowTwo, colTwo, (short) 4);
	                AreaIndex.Query iter = outer.sheet.mergedIndex.query(null, rowOne, colOne, rowTwo, colTwo);
	                try {
		                while (iter.hasNext()) {
		                    MergeAreaHandler handler = (MergeAreaHandler)iter.next();
		                    // A merge handler that reports the range as handled ends the whole
		                    // write, so none of the following steps run.
		                    if (handler.handle(rowOne, colOne, rowTwo, colTwo, outer))
		                        return;
		                }
	                } finally {
	                	iter.close();
	                }
	                if (outer.m_align.isMergeCells()) {
	                    ColumnIterator j = new ColumnIterator(outer.sheet, rowOne, colOne, rowTwo, colTwo);
	                    if (j.start()) {
	                        do {
	                            CellPoint2 ref = ((CellRecord) j.points).getFormula();
	                            if (ref != null && ref.isRange()) {
	                                int topRow = ref.topRow();
	                                int leftCol = ref.leftCol();
	                                int bottomRow = ref.bottomRow();
	                                int rightCol = ref.rightCol();
	                                // Throw when an array formula overlaps the range and either
	                                // extends outside it or starts at its top-left cell. For
	                                // example, an array over rows 2 to 3 blocks a merge of rows 3
	                                // to 4. An array that lies entirely inside the range without
	                                // starting at its corner passes.
	                                if (bottomRow >= rowOne && topRow <= rowTwo && rightCol >= colOne && leftCol <= colTwo && (topRow < rowOne || bottomRow > rowTwo || leftCol < colOne || rightCol > colTwo || topRow == rowOne && leftCol == colOne))
	                                    throw new DataConflictException(DataConflictException.ePartialArrayFormula);
	                            }
	                        } while (j.advance());
	                    }
	                }
	            }
			    // Force per-cell copies while borders are applied, because each cell gets
			    // different edge and inside borders depending on its position in the range.
			    forceCopy = outer.m_border.isAnyUsed();
	            outer.row1 = rowOne;
	            outer.col1 = colOne;
	            outer.row2 = rowTwo;
	            outer.col2 = colTwo;
	            applyRange(outer.sheet, rowOne, colOne, rowTwo, colTwo, outer.updateRowHeight);
	            forceCopy = false;
			    if (outer.m_border.isAnyUsed()) {
			        if (rowOne > 0 && outer.m_border.isUsed(BorderFormat.eBorderTop)) {
			            // Clear the bottom border of the row above so it does not compete with the
			            // new top border. Only the style is reset; the color index is kept.
			            outer.clearingBorders = 4;
			            applyRange(outer.sheet, rowOne - 1, colOne, rowOne - 1, colTwo, false);
			        }
			        if (colOne > 0 && outer.m_border.isUsed(BorderFormat.eBorderLeft)) {
			            // Clear the right border of the column to the left, for the same reason as
			            // the top edge.
			            outer.clearingBorders = 8;
			            applyRange(outer.sheet, rowOne, colOne - 1, rowTwo, colOne - 1, false);
			        }
			        // Only clear the row below when one exists past rowTwo. The same limit guards
			        // nRow + 1 in the border readers.
			        if (rowTwo < CellRange.MAX_ROW && outer.m_border.isUsed(BorderFormat.eBorderBottom)) {
			            outer.clearingBorders = 1;
			            applyRange(outer.sheet, rowTwo + 1, colOne, rowTwo + 1, colTwo, false);
			        }
			        // Only clear the column to the right when one exists past colTwo. The same
			        // limit guards nCol + 1 in the border readers.
			        if (colTwo < CellRange.MAX_COL && outer.m_border.isUsed(BorderFormat.eBorderRight)) {
			            outer.clearingBorders = 2;
			            applyRange(outer.sheet, rowOne, colTwo + 1, rowTwo, colTwo + 1, false);
			        }
			    }
	            if (outer.isAlignmentUsed() && outer.isMergeCellsDefined()) {
	            	DrawingAnchor first = null;
	                try {
	                	// Anchors are gathered into a linked list first and updated afterwards, so
	                	// the index iterator is closed before any anchor changes. The list comes
	                	// out in reverse query order.
	                	AreaIndex.Query iter = outer.sheet.anchorIndex.query(DrawingAnchor.CELL_KIND, rowOne, colOne, rowTwo, colTwo);
	                    try {
	                        while (iter.hasNext()) {
	                            DrawingAnchor curr = (DrawingAnchor)iter.next();
	                            curr.setNext(first);
	                            first = curr;
	                        }
	                    } finally {
	                    	iter.close();
	                    }
	                    for (DrawingAnchor anchor = first; anchor != null; anchor = anchor.getNext())
	                    	anchor.updateFor(outer.sheet, false);
	                } finally {
	                	// Release the anchors in finally so the chain is freed even when an update
	                	// throws.
	                	DrawingAnchorBuilder.releaseAnchors(first);
	                }
	                if (outer.m_align.isMergeCells()) {
	                	// A merge keeps only the top-left cell's content. Everything right of the
	                	// first column, and everything below the first row, is cleared before the
	                	// merged range is recorded.
	                	if (colTwo > colOne)
	                		outer.sheet.clearRange(rowOne, colOne + 1, rowTwo, colTwo, (short) 2);
	                	if (rowTwo > rowOne)
	                		outer.sheet.clearRange(rowOne + 1, colOne, rowTwo, colTwo, (short) 2);
	                    outer.sheet.addMergedArea(rowOne, colOne, rowTwo, colTwo);
	                }
	            }
        	  }
        	  finally {
        	      // The reset in finally ensures that a later applyFormat is never left in
        	      // border-clearing mode, even when a neighbour pass throws.
        	      outer.clearingBorders = 0;
        	  }
        }
    }

	// The font, alignment, fill and number parts as the cell-format code reads them

	public String getFontName() {
		return m_font.getName();
	}

	public int getFontColor() {
		return m_font.getColor();
	}

	public int getFontSize() {
		return m_font.getSizeTwips();
	}

	public boolean isFontBold() {
		return m_font.isBold();
	}

	public boolean isFontItalic() {
		return m_font.isItalic();
	}

	public boolean isFontStrikeout() {
		return m_font.isStrikethrough();
	}

	public boolean isFontUnderline() {
		return m_font.getUnderline() != FontFormat.eUnderlineNone;
	}

	public boolean isFontOutline() {
		return m_font.outline;
	}

	public boolean isFontShadow() {
		return m_font.shadow;
	}

	public boolean isFontUsed() {
		return m_font.isAnyUsed();
	}

	public boolean isFillUsed() {
		return m_fill.isAnyUsed();
	}

	public boolean isNumberUsed() {
		return m_number.isAnyUsed();
	}

	public int getHorizontalAlignment() {
		return m_align.getHorizontalAlignment().getCode();
	}

	public int getVerticalAlignment() {
		return m_align.getVerticalAlignment().getCode();
	}

	/** The orientation code; a custom orientation gives its rotation angle. */
	public int getOrientation() {
		com.quavivan.paint.AlignFormat.Orientation o = m_align.getOrientation();
		return o == com.quavivan.paint.AlignFormat.eOrientationCustom ? m_align.getRotation() : o.getCode();
	}

	public int getReadingOrder() {
		return m_align.getReadingOrder().getCode();
	}

	public boolean isWordWrap() {
		return m_align.isWordWrap();
	}

	public int getNumberFormatIndex() {
		return m_number.getFormatIndex();
	}

	/** The line colour of a cell format is the colour of its bottom border. */
	public int getLineColor() {
		return m_border.getColor(BorderFormat.eBorderBottom);
	}

	/**
	 * Whether the property (by the ids the cell writer uses: 9 horizontal, 10 vertical alignment,
	 * 11 wrap, 12 orientation, 39 reading order, 13-15 pattern and its colours, 16 number format)
	 * is used.
	 */
	public boolean isPropertyUsed(short property) {
		switch (property) {
		case 9:
			return m_align.isUsed(com.quavivan.paint.AlignFormat.eHorizontalAlignment);
		case 10:
			return m_align.isUsed(com.quavivan.paint.AlignFormat.eVerticalAlignment);
		case 11:
			return m_align.isUsed(com.quavivan.paint.AlignFormat.eWordWrap);
		case 12:
			return m_align.isUsed(com.quavivan.paint.AlignFormat.eOrientation);
		case 39:
			return m_align.isUsed(com.quavivan.paint.AlignFormat.eReadingOrder);
		case 16:
			return m_number.isUsed(com.quavivan.util.NumberFormat.eFormat);
		default:
			try {
				FormatBase part = getFormatObject(property);
				return part != null && part.isUsed(getEProperty(property));
			} catch (com.quavivan.util.InvalidArgumentException e) {
				return false;
			}
		}
	}

	/** Takes the alignment of the first cell. */
	void setAlignment(int halign, int valign, int orientation, boolean wrap, int direction) throws F1Exception {
		m_align.setAlignmentCodes((short) halign, (short) valign, (short) orientation, wrap, (short) direction);
	}

	/** Keeps each alignment property only while the cell agrees with it. */
	void setAlignmentFlags(int halign, int valign, int orientation, boolean wrap, int direction) throws F1Exception {
		m_align.applyAlignmentCodes((short) halign, (short) valign, (short) orientation, wrap, (short) direction);
	}

	/** Takes the fill of a cell; after the first cell a fill property stays only while cells agree. */
	void setFillFlags(short pattern, int fgIndex, int bgIndex) throws F1Exception {
		m_fill.applyFillCode(pattern, fgIndex, bgIndex);
	}

	void setNumberFormatIndex(int index) {
		m_number.setFormatIndex(index);
	}

	/** The number format stays defined only while the cell has the same one. */
	void clearNumberFormatIndex(int index) {
		if (m_number.getFormatIndex() != index)
			m_number.setUndefined(com.quavivan.util.NumberFormat.eFormat);
	}

	/** The cell's value is the sample the number format pages show. */
	void applyCell(CellRecord cell) {
		if (cell != null)
			m_number.setValueFormatSampleValue(cell);
	}

	/**
	 * Takes the font of the first cell; where the cell's text has runs in other fonts, the
	 * properties the runs disagree on are undefined.
	 */
	void setFontFlagsWith(TextFont font, FormatRunList runs) {
		m_font.readFrom(font);
		m_font.outline = font.outline;
		m_font.shadow = font.shadow;
		if (runs != null)
			for (int i = 0; i < runs.size(); i++)
				narrowFont(runs.getItem(i));
	}

	/** Keeps each font property only while the cell's font (and its runs) agree with it. */
	void clearFontFlagsWith(TextFont font, FormatRunList runs) {
		narrowFont(font);
		if (runs != null)
			for (int i = 0; i < runs.size(); i++)
				narrowFont(runs.getItem(i));
	}

	/** Takes the font of the text from position start to end of a cell. */
	void setFontFlagsRange(TextFont font, FormatRunList runs, int start, int end) {
		if (runs == null || runs.size() == 0) {
			setFontFlagsWith(font, null);
			m_font.setAllFormatsUsed(true);
			return;
		}
		int first = runs.runIndexAt(start), last = runs.runIndexAt(Math.max(start, end));
		setFontFlagsWith(runs.getItem(first), null);
		for (int i = first + 1; i <= last; i++)
			narrowFont(runs.getItem(i));
		m_font.setAllFormatsUsed(true);
	}

	private void narrowFont(TextFont f) {
		if (f == null)
			return;
		if (m_font.getName() == null ? f.name != null : !m_font.getName().equals(f.name))
			m_font.setUndefined(FontFormat.eName);
		if (m_font.getSizeTwips() != f.size)
			m_font.setUndefined(FontFormat.eSize);
		if (m_font.isBold() != f.bold)
			m_font.setUndefined(FontFormat.eBold);
		if (m_font.isItalic() != f.italic)
			m_font.setUndefined(FontFormat.eItalic);
		if (m_font.isStrikethrough() != f.strikeout)
			m_font.setUndefined(FontFormat.eStrikethrough);
		if ((m_font.getUnderline() != FontFormat.eUnderlineNone) != f.underline)
			m_font.setUndefined(FontFormat.eUnderline);
		if (m_font.getColorIndex() != f.color)
			m_font.setUndefined(FontFormat.eColor);
	}

	/**
	 * Puts the font properties this format sets into a font the book is about to keep, so that
	 * the kept font carries the change.
	 */
	void clearFontFlags(TextFont font) {
		if (!m_font.isAnyUsed())
			return;
		if (m_font.isUsed(FontFormat.eName) && m_font.isDefined(FontFormat.eName))
			font.name = m_font.getName();
		if (m_font.isUsed(FontFormat.eSize) && m_font.isDefined(FontFormat.eSize))
			font.size = m_font.getSizeTwips();
		if (m_font.isUsed(FontFormat.eBold) && m_font.isDefined(FontFormat.eBold))
			font.bold = m_font.isBold();
		if (m_font.isUsed(FontFormat.eItalic) && m_font.isDefined(FontFormat.eItalic))
			font.italic = m_font.isItalic();
		if (m_font.isUsed(FontFormat.eStrikethrough) && m_font.isDefined(FontFormat.eStrikethrough))
			font.strikeout = m_font.isStrikethrough();
		if (m_font.isUsed(FontFormat.eUnderline) && m_font.isDefined(FontFormat.eUnderline))
			font.underline = m_font.getUnderline() != FontFormat.eUnderlineNone;
		if (m_font.isUsed(FontFormat.eColor) && m_font.isDefined(FontFormat.eColor))
			font.color = m_font.getColorIndex();
	}

	/**
	 * A copy of a cell's format with the properties this format sets put over it, as the cell at
	 * row, col shows it (the format of a conditional format whose test holds).
	 */
	CellFormatState applyOver(CellFormatState base, int row, int col) {
		book.prepareForEdit();
		m_fill.remapColorIndices();
		m_border.updateColorIndexes();
		CellFormatState copy = (CellFormatState) base.clone(book.getCopyInfo());
		m_iter.range.set(row, col, row, col);
		m_iter.currentRow = row;
		m_iter.currentCol = col;
		m_iter.currentCell = null;
		m_iter.resetFormat(copy);
		return copy;
	}

	/**
	 * Sets the number format from its code written in the locale: the code is kept in the
	 * book's value formats and the format refers to it.
	 */
	public void applyNumberFormat(String code, com.quavivan.util.BasicLocaleInfo locale) throws F1Exception {
		FormatSections sections = new FormatSections();
		if (!sections.parse(book.getGroup(), book.getGroup().getStringParser(code), new int[1], locale))
			throw new com.quavivan.util.InvalidArgumentException();
		sections = book.internValueFormat(sections);
		m_number.setFormatIndex(book.indexOfValueFormat(sections));
	}
}
