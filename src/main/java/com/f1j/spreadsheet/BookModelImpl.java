package com.f1j.spreadsheet;

import com.f1j.data.DataRangeCollection;
import com.f1j.data.DataSourceCollection;
import com.f1j.ss.filter.AutoFilter;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.ss.pivot.PivotRangeModel;
import com.f1j.ss.report.ReportParameterCollection;
import com.quavivan.util.F1Exception;
import com.quavivan.util.UnsupportedFeatureException;
import com.quavivan.util.WaitListener;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The workbook model behind a spreadsheet component: the book, the view that shows it and the
 * controller that edits it. Calls on the active sheet go to the sheet the view shows; calls on
 * the book go to the book.
 */
public class BookModelImpl implements BookModel
{
	/** The designer is started by name, so that the model does not depend on the Swing layer. */
	static final String DESIGNER_CLASS = "com.f1j.swing.engine.ss.DesignerSupport";

	final View view;
	final SheetController controller;
	BookImpl book;

	public BookModelImpl(View view, SheetController controller)
	{
		this.view = view;
		this.controller = controller;
		this.book = (BookImpl) view.getBook();
		view.bookModel = this;
	}

	/**
	 * Starts the designer application: its window, with each file named in argv opened in it (a
	 * new blank book when none is named). The designer is reached by name.
	 */
	public static void main(String[] argv)
	{
		try
		{
			Class designer = Class.forName(DESIGNER_CLASS);
			designer.getMethod("main", new Class[] { String[].class }).invoke(null, new Object[] { argv == null ? new String[0] : argv });
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			e.getTargetException().printStackTrace();
			System.exit(1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}

	/** The sheet the view shows. */
	SheetImpl getActiveSheet()
	{
		return view.getCurrentSheet();
	}

	public BookModel getBookModelImpl()
	{
		return this;
	}

	/** The book this model (and its view) is attached to. */
	public BookImpl getAttachedBook()
	{
		return book;
	}

	/** The print switches of the active sheet. */
	public SheetPrintFlags getPrintFlags()
	{
		return getActiveSheet().getPrintOptions();
	}

	/** Sets what is asked whether a long-running data query may go on (null: nothing asks). */
	public void setQueryCanceler(WaitListener canceler)
	{
		book.setWaitListener(canceler);
	}

	public View getSSView()
	{
		return view;
	}

	public SheetController getSSController()
	{
		return controller;
	}

	public void getLock()
	{
		book.getLock();
	}

	public void releaseLock()
	{
		book.releaseLock();
	}

	public void addColPageBreak(int col) throws F1Exception
	{
		getActiveSheet().addColPageBreak(col);
	}

	public void addRowPageBreak(int row) throws F1Exception
	{
		getActiveSheet().addRowPageBreak(row);
	}

	public void checkRecalc()
	{
		book.checkRecalc();
	}

	public void clearRange(int topRow, int leftCol, int rightRow, int bottomCol, short type) throws F1Exception
	{
		getActiveSheet().clearRange(topRow, leftCol, rightRow, bottomCol, type);
	}

	public void deleteDefinedName(String name) throws F1Exception
	{
		book.deleteDefinedName(name);
	}

	public void deleteSheets(int startSheet, int endSheet) throws F1Exception
	{
		book.deleteSheets(startSheet, endSheet);
	}

	public Book getBook()
	{
		return getActiveSheet().getBook();
	}

	public BookViewInfo getBookViewInfo()
	{
		return book.getBookViewInfo();
	}

	/** sheet and type are the first and the last sheet of the block (here and in the overloads below). */
	public CellFormat getCellFormat(int topRow, int leftCol, int bottomRow, int rightCol, int sheet, int type) throws F1Exception
	{
		return book.getCellFormat(sheet, topRow, leftCol, type, bottomRow, rightCol);
	}

	public CellFormat getCellFormat(int topRow, int leftCol, int bottomRow, int rightCol) throws F1Exception
	{
		return getActiveSheet().getCellFormat(topRow, bottomRow, leftCol, rightCol);
	}

	public int getColOutlineLevel(int col) throws F1Exception
	{
		return getActiveSheet().getColOutlineLevel(col);
	}

	public String getColText(int col) throws F1Exception
	{
		return getActiveSheet().getColText(col);
	}

	public int getColWidth(int col) throws F1Exception
	{
		return getActiveSheet().getColWidth(col);
	}

	public short getColWidthUnits()
	{
		return book.getColWidthUnits();
	}

	public DataSourceCollection getDataSourceCollection()
	{
		return book.getDataSourceCollection();
	}

	public int getDefaultColWidth()
	{
		return getActiveSheet().getDefaultColWidth();
	}

	public int getDefaultRowHeight()
	{
		return getActiveSheet().getDefaultRowHeight();
	}

	public int getDefinedNameCount()
	{
		return book.getDefinedNameCount();
	}

	public DrawingModel getDrawing()
	{
		return getActiveSheet().getDrawing();
	}

	public String getEntry(int row, int col) throws SelectionException, F1Exception
	{
		return getActiveSheet().getEntry(row, col);
	}

	public String getEntry(String address) throws SelectionException, F1Exception
	{
		return getActiveSheet().getEntry(address);
	}

	public String getFormattedText(int row, int col) throws F1Exception
	{
		return getActiveSheet().getFormattedText(row, col);
	}

	public String getFormula(int row, int col) throws F1Exception
	{
		return getActiveSheet().getFormula(row, col);
	}

	public int getHeaderHeight()
	{
		return getActiveSheet().getHeaderHeight();
	}

	public int getHeaderWidth()
	{
		return getActiveSheet().getHeaderWidth();
	}

	public String getHyperlinkBase()
	{
		return book.getHyperlinkBase();
	}

	public int getIterationMax()
	{
		return book.getIterationMax();
	}

	public double getIterationMaxChange()
	{
		return book.getIterationMaxChange();
	}

	public int getLastCol()
	{
		return getActiveSheet().getLastCol();
	}

	public int getLastColForRow(int row) throws F1Exception
	{
		return getActiveSheet().getLastColForRow(row);
	}

	public int getLastRow()
	{
		return getActiveSheet().getLastRow();
	}

	public double getNumber(int row, int col) throws F1Exception
	{
		return getActiveSheet().getNumber(row, col);
	}

	public ReadResults getReadResults()
	{
		return book.getReadResults();
	}

	public ReportParameterCollection getReportParameterCollection()
	{
		return book.getReportParameterCollection();
	}

	public int getRowHeight(int row) throws F1Exception
	{
		return getActiveSheet().getRowHeight(row);
	}

	public int getRowOutlineLevel(int row) throws F1Exception
	{
		return getActiveSheet().getRowOutlineLevel(row);
	}

	public String getRowText(int row) throws F1Exception
	{
		return getActiveSheet().getRowText(row);
	}

	public String getText(int row, int col) throws F1Exception
	{
		return getActiveSheet().getText(row, col);
	}

	public String getTopLeftText()
	{
		return getActiveSheet().getTopLeftText();
	}

	public short getType(int row, int col) throws F1Exception
	{
		return getActiveSheet().getType(row, col);
	}

	public boolean hasDrawing()
	{
		return getActiveSheet().hasDrawing();
	}

	public boolean hasPivotGroup()
	{
		return book.hasPivotGroup();
	}

	public void insertSheets(int pos, int count) throws F1Exception
	{
		book.insertSheets(pos, count);
	}

	public boolean isAutoRecalc()
	{
		return book.isAutoRecalc();
	}

	public boolean isColHidden(int col) throws F1Exception
	{
		return getActiveSheet().isColHidden(col);
	}

	public boolean isDefaultRowHeightAutomatic()
	{
		return getActiveSheet().isDefaultRowHeightAutomatic();
	}

	public boolean isEnableProtection()
	{
		return getActiveSheet().isEnableProtection();
	}

	public boolean isIterationEnabled()
	{
		return book.isIterationEnabled();
	}

	public boolean isLotusEvaluation()
	{
		return getActiveSheet().isLotusEvaluation();
	}

	public boolean isPrecisionAsDisplayed()
	{
		return book.isPrecisionAsDisplayed();
	}

	public boolean isRowHeightAutomatic(int row) throws F1Exception
	{
		return getActiveSheet().isRowHeightAutomatic(row);
	}

	public boolean isRowHidden(int row) throws F1Exception
	{
		return getActiveSheet().isRowHidden(row);
	}

	public short read(String filename) throws java.io.IOException, F1Exception
	{
		return book.read(filename);
	}

	public ReadResults read(String filename, ReadParams params) throws java.io.IOException, F1Exception
	{
		return book.read(filename, params);
	}

	public short readFromBlob(byte byteArray[]) throws F1Exception, java.io.IOException
	{
		return book.readFromBlob(byteArray);
	}

	public ReadResults readFromBlob(byte byteArray[], ReadParams params) throws F1Exception, java.io.IOException
	{
		return book.readFromBlob(byteArray, params);
	}

	public void recalc() throws F1Exception
	{
		book.recalc();
	}

	public void setActiveCell(int row, int col) throws F1Exception
	{
		// the view keeps the selection in its own sheet options, not in the sheet's
		setSelection(row, col, row, col);
	}

	public void setAutoRecalc(boolean recalc)
	{
		book.setAutoRecalc(recalc);
	}

	public void setColHidden(int leftCol, int rightCol, boolean hidden) throws F1Exception
	{
		getActiveSheet().setColHidden(leftCol, rightCol, hidden);
	}

	public void setColOutlineLevel(int leftCol, int rightCol, int level, boolean collapsed) throws F1Exception
	{
		SheetImpl sheet = getActiveSheet();
		for (int col = leftCol; col <= rightCol; col++)
			sheet.setColOutlineLevel(col, level, sheet.getColOutlineType(col), collapsed);
	}

	public void setColText(int col, String value) throws F1Exception
	{
		getActiveSheet().setColText(col, value);
	}

	public void setColWidth(int leftCol, int rightCol, int width, boolean suppressCallback) throws F1Exception
	{
		getActiveSheet().setColWidth(leftCol, rightCol, width, false);
	}

	public void setColWidthAuto(int topRow, int leftCol, int bottomRow, int rightCol, boolean rowByRow) throws F1Exception
	{
		getActiveSheet().setColWidthAuto(topRow, leftCol, bottomRow, rightCol, rowByRow);
	}

	public void setEnableProtection(boolean enable)
	{
		getActiveSheet().setEnableProtection(enable);
	}

	public void setEntry(int row, int col, String value) throws SelectionException, F1Exception
	{
		getActiveSheet().setEntry(row, col, value);
	}

	public void setEntry(String address, String value) throws SelectionException, F1Exception
	{
		getActiveSheet().setEntry(address, value);
	}

	public void setFormula(int row, int col, String value) throws F1Exception
	{
		getActiveSheet().setFormula(row, col, value);
	}

	public void setHyperlinkBase(String linkBase)
	{
		book.setHyperlinkBase(linkBase);
	}

	public void setIterationEnabled(boolean iterationEnabled)
	{
		book.setIterationEnabled(iterationEnabled);
	}

	public void setIterationMax(int iterationMax)
	{
		book.setIterationMax(iterationMax);
	}

	public void setIterationMaxChange(double iterationMaxChange)
	{
		book.setIterationMaxChange(iterationMaxChange);
	}

	public void setLogical(int row, int col, boolean state) throws F1Exception
	{
		getActiveSheet().setLogical(row, col, state);
	}

	public void setLotusEvaluation(boolean enabled)
	{
		getActiveSheet().setLotusEvaluation(enabled);
	}

	public void setNumber(int row, int col, double value) throws F1Exception
	{
		getActiveSheet().setNumber(row, col, value);
	}

	public void setNumSheets(int numSheets) throws F1Exception
	{
		book.setNumSheets(numSheets);
	}

	public void setPrecisionAsDisplayed(boolean useDisplayed)
	{
		book.setPrecisionAsDisplayed(useDisplayed);
	}

	public void setRowOutlineLevel(int topRow, int bottomRow, int level, boolean collapsed) throws F1Exception
	{
		SheetImpl sheet = getActiveSheet();
		for (int row = topRow; row <= bottomRow; row++)
			sheet.setRowOutlineLevel(row, level, sheet.getRowOutlineType(row), collapsed);
	}

	public void setRowText(int row, String value) throws F1Exception
	{
		getActiveSheet().setRowText(row, value);
	}

	public void setText(int row, int col, String value) throws F1Exception
	{
		getActiveSheet().setText(row, col, value);
	}

	public void setTopLeftText(String text) throws F1Exception
	{
		getActiveSheet().setTopLeftText(text);
	}

	public void sort(int topRow, int leftCol, int bottomRow, int rightCol, boolean rowMode, int keyPos[]) throws F1Exception
	{
		getActiveSheet().sort(topRow, leftCol, bottomRow, rightCol, rowMode, keyPos, keyPos.length);
	}

	public String getReportCallback()
	{
		return book.getReportCallback();
	}

	public void setReportCallback(String fileName) throws F1Exception
	{
		book.setReportCallback(fileName);
	}

	public String getCallbackDir()
	{
		return book.getCallbackDir();
	}

	public void setCallbackDir(String dirName) throws F1Exception
	{
		book.setCallbackDir(dirName);
	}

	public boolean getPromptForReportParameters()
	{
		return book.getPromptForReportParameters();
	}

	public void setPromptForReportParameters(boolean prompt)
	{
		book.setPromptForReportParameters(prompt);
	}

	public byte[] writeToBlob() throws java.io.IOException, F1Exception
	{
		return book.writeToBlob();
	}

	public Range getRange(int minRow, int minCol, int maxRow, int maxCol)
	{
		return getActiveSheet().getRange(minRow, minCol, maxRow, maxCol);
	}

	public AutoFilter getAutoFilter()
	{
		return getActiveSheet().getAutoFilter();
	}

	public boolean hasAutoFilter()
	{
		return getActiveSheet().hasAutoFilter();
	}

	public boolean isFiltering()
	{
		return getActiveSheet().isFiltering();
	}

	public void showAllData() throws F1Exception
	{
		getActiveSheet().showAllData();
	}

	public short getReportMode()
	{
		return book.getReportMode();
	}

	public boolean isReportModeDesign()
	{
		return book.isReportModeDesign();
	}

	// The active sheet and cell of the view

	public int getSheet()
	{
		return getActiveSheet().getSheetNumber();
	}

	public void setSheet(int sheet) throws F1Exception
	{
		book.checkSheetRange(sheet, sheet);
		view.setSheet(book.getSheet(sheet));
	}

	public int getNumSheets()
	{
		return book.getSheetCount();
	}

	public String getSheetName(int sheet) throws F1Exception
	{
		book.checkSheetRange(sheet, sheet);
		return book.getSheet(sheet).getName();
	}

	public int getActiveRow()
	{
		return view.getActiveRow();
	}

	public int getActiveCol()
	{
		return view.getActiveCol();
	}

	public int getRow() throws F1Exception
	{
		return view.getActiveRow();
	}

	public int getCol() throws F1Exception
	{
		return view.getActiveCol();
	}

	/** Makes row the active row; the active column stays. */
	public void setRow(int row) throws F1Exception
	{
		SheetImpl.checkRow(row);
		view.selectCells(row, getActiveCol(), row, getActiveCol(), row, getActiveCol(), row, getActiveCol());
	}

	public void setCol(int col) throws F1Exception
	{
		SheetImpl.checkCol(col);
		view.selectCells(getActiveRow(), col, getActiveRow(), col, getActiveRow(), col, getActiveRow(), col);
	}

	public String getEntry() throws SelectionException, F1Exception
	{
		return getActiveSheet().getEntry(getActiveRow(), getActiveCol());
	}

	public void setEntry(String value) throws SelectionException, F1Exception
	{
		getActiveSheet().setEntry(getActiveRow(), getActiveCol(), value);
	}

	public String getFormula() throws F1Exception
	{
		return getActiveSheet().getFormula(getActiveRow(), getActiveCol());
	}

	public void setFormula(String value) throws F1Exception
	{
		getActiveSheet().setFormula(getActiveRow(), getActiveCol(), value);
	}

	public double getNumber() throws F1Exception
	{
		return getActiveSheet().getNumber(getActiveRow(), getActiveCol());
	}

	public void setNumber(double value) throws F1Exception
	{
		getActiveSheet().setNumber(getActiveRow(), getActiveCol(), value);
	}

	public short getType() throws F1Exception
	{
		return getActiveSheet().getType(getActiveRow(), getActiveCol());
	}

	public int getTopRow() throws F1Exception
	{
		return view.getSheetOptions().getTopRow();
	}

	public int getLeftCol() throws F1Exception
	{
		return view.getSheetOptions().getLeftCol();
	}

	public void setTopRow(int topRow) throws F1Exception
	{
		SheetImpl.checkRow(topRow);
		SheetOptions options = view.getSheetOptions();
		options.setTopRow(options.activePane, topRow);
		view.invalidateView();
		view.viewChanged();
	}

	public void setLeftCol(int leftCol) throws F1Exception
	{
		SheetImpl.checkCol(leftCol);
		SheetOptions options = view.getSheetOptions();
		options.setLeftCol(options.activePane, leftCol);
		view.invalidateView();
		view.viewChanged();
	}

	// ---- Cells addressed by sheet, and the active cell

	/** Sheet number sheet of the book, checked. */
	SheetImpl sheetAt(int sheet) throws F1Exception
	{
		book.checkSheetRange(sheet, sheet);
		return book.getSheetImpl(sheet);
	}

	/** The program (English) and the local (user interface) forms of formulas and references. */
	static final int PROGRAM_LOCALE = 536870912;
	static final int LOCAL_LOCALE = 1610612736;

	com.quavivan.util.BasicLocaleInfo localeInfo(boolean local)
	{
		return book.getGroup().getBasicLocaleInfo(local ? LOCAL_LOCALE : PROGRAM_LOCALE);
	}

	public String getEntry(int row, int col, int sheet) throws SelectionException, F1Exception
	{
		return sheetAt(sheet).getEntry(row, col);
	}

	public void setEntry(int row, int col, int sheet, String value) throws SelectionException, F1Exception
	{
		sheetAt(sheet).setEntry(row, col, value);
	}

	public String getFormattedText(int row, int col, int sheet) throws F1Exception
	{
		return sheetAt(sheet).getFormattedText(row, col);
	}

	public String getFormattedText() throws F1Exception
	{
		return getActiveSheet().getFormattedText(getActiveRow(), getActiveCol());
	}

	public String getFormula(int row, int col, int sheet) throws F1Exception
	{
		return sheetAt(sheet).getFormula(row, col);
	}

	public void setFormula(int row, int col, int sheet, String value) throws F1Exception
	{
		sheetAt(sheet).setFormula(row, col, value);
	}

	public String getFormulaLocal(int row, int col) throws F1Exception
	{
		return getActiveSheet().getFormula(row, col, localeInfo(true));
	}

	public String getFormulaLocal(int row, int col, int sheet) throws F1Exception
	{
		return sheetAt(sheet).getFormula(row, col, localeInfo(true));
	}

	public String getFormulaLocal() throws F1Exception
	{
		return getFormulaLocal(getActiveRow(), getActiveCol());
	}

	public void setFormulaLocal(int row, int col, String value) throws F1Exception
	{
		getActiveSheet().setFormula(row, col, value, localeInfo(true));
	}

	public void setFormulaLocal(int row, int col, int sheet, String value) throws F1Exception
	{
		sheetAt(sheet).setFormula(row, col, value, localeInfo(true));
	}

	public void setFormulaLocal(String value) throws F1Exception
	{
		setFormulaLocal(getActiveRow(), getActiveCol(), value);
	}

	public double getNumber(int row, int col, int sheet) throws F1Exception
	{
		return sheetAt(sheet).getNumber(row, col);
	}

	public void setNumber(int row, int col, int sheet, double value) throws F1Exception
	{
		sheetAt(sheet).setNumber(row, col, value);
	}

	public String getText(int row, int col, int sheet) throws F1Exception
	{
		return sheetAt(sheet).getText(row, col);
	}

	public void setText(int row, int col, int sheet, String value) throws F1Exception
	{
		sheetAt(sheet).setText(row, col, value);
	}

	public short getType(int row, int col, int sheet) throws F1Exception
	{
		return sheetAt(sheet).getType(row, col);
	}

	public boolean isLogical() throws F1Exception
	{
		return isLogical(getActiveRow(), getActiveCol());
	}

	public boolean isLogical(int row, int col) throws F1Exception
	{
		return getActiveSheet().getLogical(row, col);
	}

	public boolean isLogical(int row, int col, int sheet) throws F1Exception
	{
		return sheetAt(sheet).getLogical(row, col);
	}

	public void setLogical(int row, int col, int sheet, boolean state) throws F1Exception
	{
		sheetAt(sheet).setLogical(row, col, state);
	}

	public void setLogical(boolean state) throws F1Exception
	{
		getActiveSheet().setLogical(getActiveRow(), getActiveCol(), state);
	}

	public String getCellText() throws F1Exception
	{
		return getActiveSheet().getText(getActiveRow(), getActiveCol());
	}

	public void setCellText(String text) throws F1Exception
	{
		getActiveSheet().setText(getActiveRow(), getActiveCol(), text);
	}

	public Sheet checkSheet(int key) throws com.quavivan.util.InvalidArgumentException
	{
		if (key < 0 || key >= book.getSheetCount())
			throw new com.quavivan.util.InvalidArgumentException();
		return book.getSheet(key);
	}

	public void copyDataFromArray(int topRow, int leftCol, int rowCount, int colCount, int format, double Data[][]) throws F1Exception
	{
		getActiveSheet().copyDataFromArray(topRow, leftCol, topRow + rowCount - 1, leftCol + colCount - 1, Data);
	}

	public void copyDataToArray(int topRow, int leftCol, int rowCount, int colCount, int format, double Data[][]) throws F1Exception
	{
		getActiveSheet().copyDataToArray(topRow, leftCol, topRow + rowCount - 1, leftCol + colCount - 1, Data);
	}

	// ---- Tabbed text: cells as text, tab between columns and a line break between rows

	public String getTabbedText(int topRow, int leftCol, int bottomRow, int rightCol, boolean formulas) throws F1Exception
	{
		SheetImpl sheet = getActiveSheet();
		StringBuffer text = new StringBuffer();
		for (int row = topRow; row <= bottomRow; row++)
		{
			if (row > topRow)
				text.append("\r\n");
			for (int col = leftCol; col <= rightCol; col++)
			{
				if (col > leftCol)
					text.append('\t');
				text.append(formulas ? sheet.getEntry(row, col) : sheet.getFormattedText(row, col));
			}
		}
		return text.toString();
	}

	/** Enters the text from topRow, leftCol on and returns the block it filled. */
	public RangeRef setTabbedText(int topRow, int leftCol, boolean formulas, String value) throws F1Exception
	{
		SheetImpl sheet = getActiveSheet();
		String[] lines = value.split("\r\n|\n|\r", -1);
		int rows = lines.length;
		if (rows > 1 && lines[rows - 1].length() == 0)
			rows--;
		int maxCol = leftCol;
		for (int i = 0; i < rows; i++)
		{
			String[] fields = lines[i].split("\t", -1);
			for (int j = 0; j < fields.length; j++)
			{
				if (formulas)
					sheet.setEntry(topRow + i, leftCol + j, fields[j]);
				else
					sheet.setText(topRow + i, leftCol + j, fields[j]);
			}
			maxCol = Math.max(maxCol, leftCol + fields.length - 1);
		}
		return new RangeRef(sheet, topRow, leftCol, topRow + Math.max(rows, 1) - 1, maxCol);
	}

	public String getClip() throws F1Exception
	{
		CellRange r = selectedBlock();
		return getTabbedText(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2(), true);
	}

	public void setClip(String value) throws F1Exception
	{
		CellRange r = selectedBlock();
		setTabbedText(r.getRow1(), r.getCol1(), true, value);
	}

	public String getClipValues() throws F1Exception
	{
		CellRange r = selectedBlock();
		return getTabbedText(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2(), false);
	}

	public void setClipValues(String value) throws F1Exception
	{
		CellRange r = selectedBlock();
		setTabbedText(r.getRow1(), r.getCol1(), false, value);
	}

	// ---- Defined names

	public String getDefinedName(String name) throws F1Exception
	{
		return book.getDefinedName(name, getActiveRow(), getActiveCol());
	}

	public String getDefinedName(int valueNr) throws F1Exception
	{
		return book.getDefinedNameAt(valueNr).getName();
	}

	public String getDefinedNameLocal(String name) throws F1Exception
	{
		return book.getDefinedNameText(name, getActiveRow(), getActiveCol(), localeInfo(true));
	}

	public void setDefinedName(String name, String value) throws F1Exception
	{
		book.setDefinedName(name, value, getActiveRow(), getActiveCol());
	}

	public void setDefinedName(String name, String value, short scope) throws F1Exception
	{
		book.setDefinedName(name, value, getActiveRow(), getActiveCol(), scope);
	}

	public void setDefinedName(String name, String value, boolean virtual, boolean showDialog, short scope) throws F1Exception
	{
		book.setDefinedName(name, value, getActiveRow(), getActiveCol(), virtual, showDialog, scope);
	}

	public void setDefinedNameLocal(String name, String value) throws F1Exception
	{
		book.defineName(null, null, getActiveRow(), getActiveCol(), name, value, localeInfo(true));
	}

	public void setDefinedNameLocal(String name, String value, short scope) throws F1Exception
	{
		book.defineNameWithOptions(null, null, getActiveRow(), getActiveCol(), name, value, localeInfo(true), scope);
	}

	public void setDefinedNameLocal(String name, String value, boolean virtual, boolean showDialog, short scope) throws F1Exception
	{
		book.defineNameWithFlags(null, null, getActiveRow(), getActiveCol(), name, value, localeInfo(true), virtual, showDialog, scope);
	}

	public boolean isVirtualDefinedName(int valueNr) throws F1Exception
	{
		return book.getDefinedNameAt(valueNr).isParameter();
	}

	public boolean isShowDefinedNameInDlg(int valueNr) throws F1Exception
	{
		return book.getDefinedNameAt(valueNr).isPrompted();
	}

	public boolean isParameter(int valueNr) throws F1Exception
	{
		return book.getDefinedNameAt(valueNr).isParameter();
	}

	public boolean isParameterStripped(int valueNr) throws F1Exception
	{
		return book.getDefinedNameAt(valueNr).command;
	}

	public boolean isSystemParameter(int valueNr) throws F1Exception
	{
		return book.getDefinedNameAt(valueNr).isSystem();
	}

	public short getParameterType(int valueNr) throws F1Exception
	{
		return book.getDefinedNameAt(valueNr).getParamType();
	}

	public String formatRCNr(int row, int col, boolean isAbsolute) throws F1Exception
	{
		return book.formatRCNr(row, col, isAbsolute, isAbsolute);
	}

	public RangeRef formulaToRangeRef(String ref) throws F1Exception
	{
		return book.parseReference(ref, getSheet(), getActiveRow(), getActiveCol(), localeInfo(false));
	}

	public RangeRef formulaToRangeRefLocal(String ref) throws F1Exception
	{
		return book.parseReference(ref, getSheet(), getActiveRow(), getActiveCol(), localeInfo(true));
	}

	public String errorNumberToText(short err) throws F1Exception
	{
		return new F1Exception(err).getMessage();
	}

	// ---- Formats

	public void getCellFormat(CellFormat Format)
	{
		try
		{
			Format.getCellFormats(controller.getEditor());
		}
		catch (F1Exception e)
		{
			view.reportError(e);
		}
	}

	public void getCellFormat(CellFormat Format, int topRow, int leftCol, int bottomRow, int rightCol) throws F1Exception
	{
		Format.getCellFormats(getActiveSheet(), topRow, leftCol, bottomRow, rightCol);
	}

	public void getCellFormat(CellFormat Format, int topRow, int leftCol, int bottomRow, int rightCol, int sheet, int type) throws F1Exception
	{
		Format.getCellFormats(book, sheet, topRow, leftCol, type, bottomRow, rightCol);
	}

	/** The format the selection has in common (null when it cannot be read). */
	public CellFormat getCellFormat()
	{
		try
		{
			return view.getSelection().getCellFormat2();
		}
		catch (F1Exception e)
		{
			return null;
		}
	}

	public CellFormat getAppliedCellFormat(int row, int col, int sheet) throws F1Exception
	{
		return sheetAt(sheet).getCellFormat(row, row, col, col);
	}

	public void setCellFormat(CellFormat format, int topRow, int leftCol, int bottomRow, int rightCol) throws F1Exception
	{
		format.setCellFormats(getActiveSheet(), topRow, leftCol, bottomRow, rightCol);
	}

	public void setCellFormat(CellFormat format, int topRow, int leftCol, int bottomRow, int rightCol, int sheet, int type) throws F1Exception
	{
		format.setCellFormats(book, sheet, topRow, leftCol, type, bottomRow, rightCol);
	}

	public void setCellFormat(CellFormat format) throws com.quavivan.util.AccessDeniedException, SelectionException, F1Exception
	{
		view.getSelection().setCellFormat2(format);
	}

	public CellFormat[] getTextFormats() throws F1Exception
	{
		return CellFormat.getTextFormats(controller.getEditor(), getActiveCol());
	}

	public int[] getTextFormatPositions() throws F1Exception
	{
		return CellFormat.getTextFormatPositions(controller.getEditor(), getActiveCol());
	}

	public int getTextSelectionStart() throws F1Exception
	{
		return controller.getEditState().getTextArea().getSelectionStart();
	}

	public int getTextSelectionEnd() throws F1Exception
	{
		return controller.getEditState().getTextArea().getSelectionEnd();
	}

	public void setTextSelection(int start, int end) throws F1Exception
	{
		controller.getEditState().getTextArea().select(start, end);
	}

	public NumberFormat getFirstNumberFormat() throws F1Exception
	{
		return book.getNumberFormat(0);
	}

	public NumberFormat getNextNumberFormat(NumberFormat prevFormat) throws F1Exception
	{
		return book.getNumberFormat(prevFormat.getIndex() + 1);
	}

	public ConditionalFormat[] getConditionalFormats() throws F1Exception
	{
		return getActiveSheet().getConditionalFormats(selectedAreas());
	}

	public void setConditionalFormats(ConditionalFormat[] formats) throws F1Exception
	{
		getActiveSheet().setConditionalFormats(formats, selectedAreas());
	}

	public String getDefaultFontName()
	{
		return book.getDefaultFont().name;
	}

	public int getDefaultFontSize()
	{
		return book.getDefaultFont().size / 20;
	}

	public void setDefaultFont(String name, int size)
	{
		com.quavivan.paint.TextFont f = book.getDefaultFont();
		int attrs = (f.italic ? com.quavivan.paint.TextFont.ATTR_ITALIC : 0) | (f.bold ? com.quavivan.paint.TextFont.ATTR_BOLD : 0)
				| (f.underline ? com.quavivan.paint.TextFont.ATTR_UNDERLINE : 0) | (f.strikeout ? com.quavivan.paint.TextFont.ATTR_STRIKEOUT : 0);
		book.setDefaultFont(name, size * 20, attrs);
	}

	public void setDefaultFontName(String name)
	{
		setDefaultFont(name, getDefaultFontSize());
	}

	public void setDefaultFontSize(int size)
	{
		setDefaultFont(getDefaultFontName(), size);
	}

	public int getPaletteRGB(int colorNr) throws F1Exception
	{
		return book.getPalette().getColor(colorNr);
	}

	public void setPaletteRGB(int colorNr, int r, int g, int b) throws F1Exception
	{
		book.setPaletteColor(colorNr, r, g, b);
	}

	public void setPaletteRGB(int colorNr, int RGBVal) throws F1Exception
	{
		book.setPaletteColor(colorNr, (RGBVal >> 16) & 0xFF, (RGBVal >> 8) & 0xFF, RGBVal & 0xFF);
	}

	// ---- Rows and columns

	public void setColHidden(int col, boolean hidden) throws F1Exception
	{
		getActiveSheet().setColHidden(col, col, hidden);
	}

	public void setRowHidden(int topRow, int bottomRow, boolean hidden) throws F1Exception
	{
		SheetImpl sheet = getActiveSheet();
		for (int row = topRow; row <= bottomRow; row++)
			sheet.setRowHidden(row, hidden);
	}

	public void setRowHidden(int row, boolean hidden) throws F1Exception
	{
		getActiveSheet().setRowHidden(row, hidden);
	}

	public void setColWidth(int col, int width) throws F1Exception
	{
		getActiveSheet().setColWidth(col, col, width, false);
	}

	public int getColWidthTwips(int col) throws F1Exception
	{
		int width = getActiveSheet().getColWidth(col);
		return book.isColWidthInTwips() ? width : book.convertColWidth(width, true);
	}

	public void setColWidthTwips(int leftCol, int rightCol, int twips, boolean suppressCallback) throws F1Exception
	{
		int width = book.isColWidthInTwips() ? twips : book.convertColWidth(twips, false);
		getActiveSheet().setColWidth(leftCol, rightCol, width, false);
	}

	public void setColWidthTwips(int col, int twips) throws F1Exception
	{
		setColWidthTwips(col, col, twips, false);
	}

	public int charWidthToTwips(int nrOfChars) throws F1Exception
	{
		return book.convertColWidth(nrOfChars * 256, true);
	}

	public int twipsToCharWidth(int twips) throws F1Exception
	{
		return book.convertColWidth(twips, false) / 256;
	}

	public void setColWidthUnits(short units) throws F1Exception
	{
		book.setColWidthInTwips(units == 1);
	}

	public void setRowHeight(int topRow, int bottomRow, int height, boolean savePath, boolean suppressCallback) throws F1Exception
	{
		getActiveSheet().setRowHeight(topRow, bottomRow, height, false);
	}

	public void setRowHeight(int row, int twips) throws F1Exception
	{
		getActiveSheet().setRowHeight(row, row, twips, false);
	}

	public void setRowHeightAuto(int topRow, int leftCol, int bottomRow, int rightCol, boolean rowByRow) throws F1Exception
	{
		getActiveSheet().setRowHeightAuto(topRow, leftCol, bottomRow, rightCol, rowByRow);
	}

	public void setRowHeightAutomatic(int row, boolean automatic) throws F1Exception
	{
		SheetImpl sheet = getActiveSheet();
		sheet.setRowHeight(row, row, sheet.getRowHeight(row), automatic);
	}

	public void setDefaultColWidth(int width) throws F1Exception
	{
		getActiveSheet().setDefaultColWidth(width);
	}

	public void setDefaultRowHeight(int height) throws F1Exception
	{
		getActiveSheet().setDefaultRowHeight(height);
	}

	public void setDefaultRowHeightAutomatic(boolean automatic) throws F1Exception
	{
		getActiveSheet().setDefaultRowHeightAutomatic(automatic);
	}

	public void setHeaderHeight(int rowHdrHeight) throws F1Exception
	{
		getActiveSheet().setHeaderHeight(rowHdrHeight);
	}

	public void setHeaderWidth(int colHdrWidth) throws F1Exception
	{
		getActiveSheet().setHeaderWidth(colHdrWidth);
	}

	public boolean isRowSummaryBeforeDetail()
	{
		return getActiveSheet().isRowSummaryBeforeDetail();
	}

	public void setRowSummaryBeforeDetail(boolean before)
	{
		getActiveSheet().setRowSummaryBeforeDetail(before);
	}

	public boolean isColSummaryBeforeDetail()
	{
		return getActiveSheet().isColSummaryBeforeDetail();
	}

	public void setColSummaryBeforeDetail(boolean before)
	{
		getActiveSheet().setColSummaryBeforeDetail(before);
	}

	public void sort3(int topRow, int leftCol, int bottomRow, int rightCol, boolean rowMode, int keyPos0, int keyPos1, int keyPos2) throws F1Exception
	{
		// A key of 0 is no key.
		int[] given = { keyPos0, keyPos1, keyPos2 };
		int[] keys = new int[3];
		int n = 0;
		for (int i = 0; i < 3; i++)
			if (given[i] != 0)
				keys[n++] = given[i];
		getActiveSheet().sort(topRow, leftCol, bottomRow, rightCol, rowMode, keys, n);
	}

	public void insertRange(int topRow, int leftCol, int rightRow, int bottomCol, short orientation) throws F1Exception
	{
		controller.getEditor().insertCells(topRow, leftCol, rightRow, bottomCol, true, (short) 0, orientation, true);
	}

	public void deleteRange(int topRow, int leftCol, int rightRow, int bottomCol, short orientation) throws F1Exception
	{
		// insertShift pulls the cells past the block back over it (shiftCells moves source cells by the offset)
		controller.getEditor().insertShift(topRow, leftCol, rightRow, bottomCol, orientation);
	}

	public void moveRange(int topRow, int leftCol, int rightRow, int bottomCol, int rowCount, int colCount) throws F1Exception
	{
		controller.getEditor().moveRange(new CellRange(topRow, leftCol, rightRow, bottomCol),
				new CellRange(topRow + rowCount, leftCol + colCount, rightRow + rowCount, bottomCol + colCount), (short) 15, false, (short) 7);
	}

	public DataRangeCollection getDataRangeCollection(int sheet) throws F1Exception
	{
		return sheetAt(sheet).getDataRangeCollection();
	}

	public Hyperlink[] getHyperlinks(int sheet) throws F1Exception
	{
		return sheetAt(sheet).getHyperlinks();
	}

	public void addHyperlink(int row, int col, int rowSpan, int colSpan, int type, String address, int window, String bookmark) throws com.quavivan.util.AccessDeniedException, com.quavivan.util.InvalidArgumentException, F1Exception
	{
		// JBook and the hyperlink dialog pass end row, end column, sheet, address, link type and tip here
		sheetAt(type).setHyperlink(row, col, rowSpan, colSpan, address, window, bookmark);
	}

	public void removeHyperlink(Hyperlink hyperlink) throws F1Exception
	{
		getActiveSheet().removeHyperlink(hyperlink);
	}

	// ---- Selection

	/** The active block of the selection. */
	CellRange selectedBlock()
	{
		return view.getSelection().getActiveRange();
	}

	/** The blocks of the selection. */
	AreaRef[] selectedAreas()
	{
		RangeSelection2 selection = view.getSelection();
		AreaRef[] areas = new AreaRef[selection.getRangeCount()];
		for (int i = 0; i < areas.length; i++)
			areas[i] = selection.getRange(i);
		return areas;
	}

	public CellRef getActiveCell() throws F1Exception
	{
		return new CellRef(getSheet(), getActiveRow(), getActiveCol());
	}

	public Range getActiveCellEx() throws SelectionException, F1Exception
	{
		return getActiveSheet().getRange(getActiveRow(), getActiveCol(), getActiveRow(), getActiveCol());
	}

	public Range getActiveCellEx(Range oldRange) throws SelectionException, F1Exception
	{
		if (oldRange == null)
			return getActiveCellEx();
		oldRange.setSheet(getActiveSheet());
		oldRange.setArea(getActiveRow(), getActiveCol(), getActiveRow(), getActiveCol());
		return oldRange;
	}

	public void setActiveCell(Range range) throws SelectionException, F1Exception
	{
		view.setSheet(range.getSheet(0));
		setActiveCell(range.getRow1(), range.getCol1());
	}

	public int getActivePane()
	{
		return view.getActivePane();
	}

	public void setActivePane(int pane) throws F1Exception
	{
		view.setActivePane(pane);
	}

	public Range getSelectedRange()
	{
		return getSelectedRange(null);
	}

	/** The selection as a Range: every block of it, on the active sheet. */
	public Range getSelectedRange(Range oldRange)
	{
		Range range = oldRange;
		if (range == null)
		{
			// a selection of this view (setSheet reads the view it is attached to)
			MultiSelection selection = new MultiSelection(getActiveSheet());
			selection.attach(null, view);
			range = selection.getLockingRange();
		}
		range.setSheet(getActiveSheet());
		AreaRef[] areas = selectedAreas();
		try
		{
			for (int i = range.getAreaCount(); --i > 0;)
				range.removeArea(i);
			for (int i = 0; i < areas.length; i++)
			{
				if (i == 0)
					range.setArea(areas[i].getRow1(), areas[i].getCol1(), areas[i].getRow2(), areas[i].getCol2());
				else
					range.addArea(areas[i].getRow1(), areas[i].getCol1(), areas[i].getRow2(), areas[i].getCol2());
			}
		}
		catch (F1Exception e)
		{
			throw new IllegalStateException(e); // the selection's own areas are always valid
		}
		return range;
	}

	public void setSelection(Range range) throws InvalidArgumentException, F1Exception
	{
		setSelectedCells(range);
	}

	public void setSelectedCells(Range range)
	{
		int count = range.getAreaCount();
		try
		{
			for (int i = 0; i < count; i++)
			{
				Range area = range.getArea(i);
				if (i == 0)
					view.selectCells(area.getRow1(), area.getCol1(), area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), area.getRow1(), area.getCol1());
				else
					view.getSelection().getCompositeRange().addArea(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
			}
		}
		catch (F1Exception e)
		{
			throw new IllegalArgumentException(e); // the interface declares nothing here
		}
	}

	public void setSelection(int topRow, int leftCol, int bottomRow, int rightCol) throws F1Exception
	{
		SheetImpl.checkRow(topRow);
		SheetImpl.checkRow(bottomRow);
		SheetImpl.checkCol(leftCol);
		SheetImpl.checkCol(rightCol);
		view.selectCells(topRow, leftCol, topRow, leftCol, bottomRow, rightCol, topRow, leftCol);
	}

	public void addSelection(int topRow, int leftCol, int bottomRow, int rightCol) throws F1Exception
	{
		SheetImpl.checkRow(topRow);
		SheetImpl.checkRow(bottomRow);
		SheetImpl.checkCol(leftCol);
		SheetImpl.checkCol(rightCol);
		view.getSelection().getCompositeRange().addArea(topRow, leftCol, bottomRow, rightCol);
	}

	public void setSelection(RangeRef range) throws F1Exception
	{
		if (range.sheet != null)
			view.setSheet(range.sheet);
		setSelection(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
	}

	public void setSelection(String range) throws F1Exception
	{
		setSelectionText(range, false);
	}

	public void setSelectionLocal(String range) throws F1Exception
	{
		setSelectionText(range, true);
	}

	/**
	 * Selects the blocks of a reference such as "A1:B2,D4": each block between list separators
	 * (outside quoted sheet names) is parsed on its own; a sheet name moves the view to it.
	 */
	void setSelectionText(String text, boolean local) throws F1Exception
	{
		char separator = local ? localeInfo(true).m_ctListSeparator.ch : ',';
		boolean quoted = false;
		int start = 0;
		boolean first = true;
		for (int i = 0; i <= text.length(); i++)
		{
			if (i < text.length())
			{
				char c = text.charAt(i);
				if (c == '\'')
					quoted = !quoted;
				if (quoted || c != separator)
					continue;
			}
			ParsedReference ref = book.parseReference(text.substring(start, i).trim(), getSheet(), getActiveRow(), getActiveCol(), localeInfo(local));
			if (first && ref.sheet != null)
				view.setSheet(ref.sheet);
			if (first)
				setSelection(ref.getRow1(), ref.getCol1(), ref.getRow2(), ref.getCol2());
			else
				addSelection(ref.getRow1(), ref.getCol1(), ref.getRow2(), ref.getCol2());
			first = false;
			start = i + 1;
		}
	}

	public String getSelection()
	{
		return selectionText(false);
	}

	public String getSelectionLocal()
	{
		return selectionText(true);
	}

	/** The blocks of the selection as a reference, blocks separated by the list separator. */
	String selectionText(boolean local)
	{
		char separator = local ? localeInfo(true).m_ctListSeparator.ch : ',';
		AreaRef[] areas = selectedAreas();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < areas.length; i++)
		{
			if (i > 0)
				text.append(separator);
			text.append(book.formatRCNr(areas[i].getRow1(), areas[i].getCol1(), false, false));
			if (areas[i].getRow1() != areas[i].getRow2() || areas[i].getCol1() != areas[i].getCol2())
				text.append(':').append(book.formatRCNr(areas[i].getRow2(), areas[i].getCol2(), false, false));
		}
		return text.toString();
	}

	public RangeRef getSelection(int selNr) throws F1Exception
	{
		AreaRef[] areas = selectedAreas();
		if (selNr < 0 || selNr >= areas.length)
			throw new com.quavivan.util.InvalidArgumentException();
		return new RangeRef(getActiveSheet(), areas[selNr].getRow1(), areas[selNr].getCol1(), areas[selNr].getRow2(), areas[selNr].getCol2());
	}

	public int getSelectionCount()
	{
		return view.getSelection().getRangeCount();
	}

	public int getSelStartRow() throws F1Exception
	{
		return selectedBlock().getRow1();
	}

	public int getSelStartCol() throws F1Exception
	{
		return selectedBlock().getCol1();
	}

	public int getSelEndRow() throws F1Exception
	{
		return selectedBlock().getRow2();
	}

	public int getSelEndCol() throws F1Exception
	{
		return selectedBlock().getCol2();
	}

	public void setSelStartRow(int row) throws F1Exception
	{
		CellRange r = selectedBlock();
		setSelection(row, r.getCol1(), Math.max(row, r.getRow2()), r.getCol2());
	}

	public void setSelStartCol(int col) throws F1Exception
	{
		CellRange r = selectedBlock();
		setSelection(r.getRow1(), col, r.getRow2(), Math.max(col, r.getCol2()));
	}

	public void setSelEndRow(int row) throws F1Exception
	{
		CellRange r = selectedBlock();
		setSelection(Math.min(row, r.getRow1()), r.getCol1(), row, r.getCol2());
	}

	public void setSelEndCol(int col) throws F1Exception
	{
		CellRange r = selectedBlock();
		setSelection(r.getRow1(), Math.min(col, r.getCol1()), r.getRow2(), col);
	}

	public boolean isColHeaderSelected()
	{
		return view.getSelection().getCompositeRange().isColHeaderSelected();
	}

	public boolean isRowHeaderSelected()
	{
		return view.getSelection().getCompositeRange().isRowHeaderSelected();
	}

	public boolean isTopLeftHeaderSelected()
	{
		return view.getSelection().getCompositeRange().isTopLeftHeaderSelected();
	}

	public void setColHeaderSelected(boolean select)
	{
		view.getSelection().getCompositeRange().setColHeaderSelected(select);
	}

	public void setRowHeaderSelected(boolean select)
	{
		view.getSelection().getCompositeRange().setRowHeaderSelected(select);
	}

	public void setTopLeftHeaderSelected(boolean select)
	{
		view.getSelection().getCompositeRange().setTopLeftHeaderSelected(select);
	}

	public void setHeaderSelection(boolean col, boolean row, boolean topLeft)
	{
		setColHeaderSelected(col);
		setRowHeaderSelected(row);
		setTopLeftHeaderSelected(topLeft);
	}

	public CellRange getSingleSelectedRange() throws F1Exception
	{
		if (view.getSelection().getRangeCount() != 1)
			throw new SelectionException(SelectionException.eOnlyOneArea);
		return selectedBlock();
	}

	public boolean isSheetSelected(int sheet) throws F1Exception
	{
		book.checkSheetRange(sheet, sheet);
		return view.getBookViewInfo().isSheetSelected(sheet);
	}

	public void setSheetSelected(int sheet, boolean select) throws F1Exception
	{
		book.checkSheetRange(sheet, sheet);
		view.getBookViewInfo().setSheetSelected(sheet, select);
		view.invalidateView();
	}

	public void showActiveCell() throws F1Exception
	{
		view.showActiveCell();
	}

	public SheetOptions getSheetViewInfo()
	{
		return view.getSheetOptions();
	}

	/** Keeps the view state (panes, scrolling, selection) with the sheet, to be restored with it. */
	public void saveViewInfo()
	{
		getActiveSheet().setViewInfo(view.getSheetOptions());
	}

	public int getTopRow(int sheet) throws F1Exception
	{
		return sheetOptions(sheet).getTopRow();
	}

	public int getLeftCol(int sheet) throws F1Exception
	{
		return sheetOptions(sheet).getLeftCol();
	}

	public void setTopRow(int topRow, int sheet) throws F1Exception
	{
		SheetImpl.checkRow(topRow);
		SheetOptions options = sheetOptions(sheet);
		options.setTopRow(options.activePane, topRow);
		view.invalidateView();
		view.viewChanged();
	}

	public void setLeftCol(int leftCol, int sheet) throws F1Exception
	{
		SheetImpl.checkCol(leftCol);
		SheetOptions options = sheetOptions(sheet);
		options.setLeftCol(options.activePane, leftCol);
		view.invalidateView();
		view.viewChanged();
	}

	/** The view state of sheet: the view's own for the sheet it shows, else the one kept with the sheet. */
	SheetOptions sheetOptions(int sheet) throws F1Exception
	{
		SheetImpl s = sheetAt(sheet);
		if (s == getActiveSheet() || s.getViewInfo() == null)
			return view.getSheetOptions();
		return s.getViewInfo();
	}

	// ---- Panes

	public boolean isFrozenPanes()
	{
		return view.getSheetOptions().frozen;
	}

	/** Freezes the rows above topRow + rowSplit and the columns left of leftCol + colSplit. */
	public void freezePanes(int topRow, int leftCol, int rowSplit, int colSplit, boolean largeSplit) throws F1Exception
	{
		SheetImpl.checkRow(topRow + rowSplit);
		SheetImpl.checkCol(leftCol + colSplit);
		SheetOptions options = view.getSheetOptions();
		options.setTopRow(0, topRow);
		options.setLeftCol(0, leftCol);
		options.setFreeze(rowSplit > 0 ? topRow + rowSplit : 0, colSplit > 0 ? leftCol + colSplit : 0);
		options.setTopRow(1, topRow + rowSplit);
		options.setLeftCol(2, leftCol + colSplit);
		view.invalidateView();
	}

	public void autoFreezePanes() throws F1Exception
	{
		SheetOptions options = view.getSheetOptions();
		int top = options.getTopRow(0);
		int left = options.getLeftCol(0);
		freezePanes(top, left, Math.max(0, getActiveRow() - top), Math.max(0, getActiveCol() - left), false);
	}

	public void unfreezePanes()
	{
		view.getSheetOptions().setFreeze(0, 0);
		view.invalidateView();
	}

	public int getFixedRow()
	{
		SheetOptions options = view.getSheetOptions();
		return options.hasFreeze ? options.getTopRow(0) : 0;
	}

	public int getFixedRows()
	{
		SheetOptions options = view.getSheetOptions();
		return options.hasFreeze ? Math.max(0, options.getFreezeRow() - options.getTopRow(0)) : 0;
	}

	public int getFixedCol()
	{
		SheetOptions options = view.getSheetOptions();
		return options.hasFreeze ? options.getLeftCol(0) : 0;
	}

	public int getFixedCols()
	{
		SheetOptions options = view.getSheetOptions();
		return options.hasFreeze ? Math.max(0, options.getFreezeCol() - options.getLeftCol(0)) : 0;
	}

	public void setFixedRow(int row) throws F1Exception
	{
		freezePanes(row, getFixedCol(), getFixedRows(), getFixedCols(), false);
	}

	public void setFixedRows(int rows) throws F1Exception
	{
		freezePanes(getFixedRow(), getFixedCol(), rows, getFixedCols(), false);
	}

	public void setFixedRows(int rows, int repeatCol) throws F1Exception
	{
		freezePanes(getFixedRow(), repeatCol, rows, getFixedCols(), false);
	}

	public void setFixedCol(int col) throws F1Exception
	{
		freezePanes(getFixedRow(), col, getFixedRows(), getFixedCols(), false);
	}

	public void setFixedCols(int cols) throws F1Exception
	{
		freezePanes(getFixedRow(), getFixedCol(), getFixedRows(), cols, false);
	}

	public void setFixedCols(int cols, int repeatRow) throws F1Exception
	{
		freezePanes(repeatRow, getFixedCol(), getFixedRows(), cols, false);
	}

	public void splitView(int row, int col) throws F1Exception
	{
		SheetOptions options = view.getSheetOptions();
		options.splitPanes = row > 0 || col > 0;
		options.panes.rowSplit = row;
		options.panes.colSplit = col;
		view.invalidateView();
	}

	public void autoSplitView(boolean useCurrentRow, boolean useCurrentCol) throws F1Exception
	{
		SheetOptions options = view.getSheetOptions();
		splitView(useCurrentRow ? Math.max(0, getActiveRow() - options.getTopRow()) : 0,
				useCurrentCol ? Math.max(0, getActiveCol() - options.getLeftCol()) : 0);
	}

	public void removeSplit()
	{
		SheetOptions options = view.getSheetOptions();
		options.splitPanes = false;
		options.panes.rowSplit = 0;
		options.panes.colSplit = 0;
		view.invalidateView();
	}

	public boolean isSplitView()
	{
		return view.getSheetOptions().splitPanes;
	}

	public boolean getSplitPos(Point pos)
	{
		SheetOptions options = view.getSheetOptions();
		pos.x = options.panes.colSplit;
		pos.y = options.panes.rowSplit;
		return options.splitPanes;
	}

	public int getViewScale()
	{
		return view.getSheetOptions().zoom;
	}

	public void setViewScale(int viewScale) throws F1Exception
	{
		if (viewScale < 10 || viewScale > 400)
			throw new com.quavivan.util.InvalidArgumentException();
		view.getSheetOptions().zoom = viewScale;
		view.invalidateView();
		view.viewChanged();
	}

	// ---- Twips, pixels and cells

	/** The block in twips from the top left of the sheet: x, y, width and height. */
	public short rangeToTwips(int topRow, int leftCol, int rightRow, int bottomCol, Rectangle rect) throws F1Exception
	{
		SheetImpl sheet = getActiveSheet();
		int x = 0;
		for (int col = 0; col < leftCol; col++)
			x += getColWidthTwips(col);
		int width = 0;
		for (int col = leftCol; col <= bottomCol; col++)
			width += getColWidthTwips(col);
		int y = 0;
		for (int row = 0; row < topRow; row++)
			y += sheet.getRowHeight(row);
		int height = 0;
		for (int row = topRow; row <= rightRow; row++)
			height += sheet.getRowHeight(row);
		rect.setBounds(x, y, width, height);
		return 0;
	}

	public short rangeToPixels(int topRow, int leftCol, int rightRow, int bottomCol, Rectangle rect) throws F1Exception
	{
		return view.rangeToPixels(topRow, leftCol, rightRow, bottomCol, rect);
	}

	/** An object position in cells (a column or row number plus the fraction of it) in twips. */
	public short objectPosToTwips(double left, double top, double width, double height, java.awt.Rectangle rect) throws F1Exception
	{
		int x1 = colToTwips(left);
		int y1 = rowToTwips(top);
		rect.setBounds(x1, y1, colToTwips(left + width) - x1, rowToTwips(top + height) - y1);
		return 0;
	}

	public short objectPosToPixels(double left, double top, double width, double height, java.awt.Rectangle rect) throws F1Exception
	{
		return view.objectPosToPixels(left, top, width, height, rect);
	}

	int colToTwips(double pos) throws F1Exception
	{
		int col = (int) pos;
		int x = 0;
		for (int c = 0; c < col; c++)
			x += getColWidthTwips(c);
		return x + (int) Math.round((pos - col) * getColWidthTwips(col));
	}

	int rowToTwips(double pos) throws F1Exception
	{
		SheetImpl sheet = getActiveSheet();
		int row = (int) pos;
		int y = 0;
		for (int r = 0; r < row; r++)
			y += sheet.getRowHeight(r);
		return y + (int) Math.round((pos - row) * sheet.getRowHeight(row));
	}

	/** The cell at x, y twips from the top left of the sheet. */
	public CellRef twipsToRC(int x, int y)
	{
		try
		{
			SheetImpl sheet = getActiveSheet();
			int col = 0;
			for (int w = getColWidthTwips(0); x >= w && col < SheetImpl.MAX_COL; w = getColWidthTwips(col))
			{
				x -= w;
				col++;
			}
			int row = 0;
			for (int h = sheet.getRowHeight(0); y >= h && row < SheetImpl.MAX_ROW; h = sheet.getRowHeight(row))
			{
				y -= h;
				row++;
			}
			return new CellRef(getSheet(), row, col);
		}
		catch (F1Exception e)
		{
			return null;
		}
	}

	// ---- Settings of this component (the view of the book and how it may be edited)

	boolean allowDesigner = true;
	boolean allowNewShapes = true;
	boolean allowShortcutMenus = true;
	boolean border = true;
	boolean repaint = true;
	boolean rightToLeft;
	boolean rowMode;
	boolean scrollToLastRC;
	boolean formatPaintMode;
	boolean showEditBarCellRef = true;
	boolean showOutlines = true;
	boolean showTypeMarkers;
	boolean showFlatHeaders;
	short showHScrollBar = 1;
	short showVScrollBar = 1;
	short showSelections = 1;
	short showTabs = 1;
	short polyEditMode;
	short mode;
	int minRow;
	int minCol;
	int maxRow = SheetImpl.MAX_ROW;
	int maxCol = SheetImpl.MAX_COL;
	String applicationName;
	String fileName;
	int screenResolutionX;
	int screenResolutionY;
	SelectionFormat selectionFormat;

	/** Repaints the view after a setting that changes what it shows. */
	void changed()
	{
		if (repaint)
			view.invalidateView();
	}

	public boolean isAllowArrows()
	{
		return view.getSheetOptions().allowArrowKeys;
	}

	public void setAllowArrows(boolean allow)
	{
		view.getSheetOptions().allowArrowKeys = allow;
	}

	public boolean isAllowAutoFill()
	{
		return view.getSheetOptions().allowAutoFill;
	}

	public void setAllowAutoFill(boolean allow)
	{
		view.getSheetOptions().allowAutoFill = allow;
	}

	public boolean isAllowDelete()
	{
		return view.getSheetOptions().allowDelete;
	}

	public void setAllowDelete(boolean allow)
	{
		view.getSheetOptions().allowDelete = allow;
	}

	public boolean isAllowEditHeaders()
	{
		return view.getSheetOptions().allowEditHeaders;
	}

	public void setAllowEditHeaders(boolean allow)
	{
		view.getSheetOptions().allowEditHeaders = allow;
	}

	public boolean isAllowFormulas()
	{
		return view.getSheetOptions().allowFormulas;
	}

	public void setAllowFormulas(boolean allow)
	{
		view.getSheetOptions().allowFormulas = allow;
	}

	public boolean isAllowInCellEditing()
	{
		return view.getSheetOptions().allowInCellEditing;
	}

	public void setAllowInCellEditing(boolean allow)
	{
		view.getSheetOptions().allowInCellEditing = allow;
	}

	public boolean isAllowLockedCellsErrMsg()
	{
		return view.getSheetOptions().allowLockedCellsErrMsg;
	}

	public void setAllowLockedCellsErrMsg(boolean allow)
	{
		view.getSheetOptions().allowLockedCellsErrMsg = allow;
	}

	public boolean isAllowTabs()
	{
		return view.getSheetOptions().allowTab;
	}

	public void setAllowTabs(boolean allow)
	{
		view.getSheetOptions().allowTab = allow;
	}

	// Enter moves down from a lone cell when the vertical advance may run over the whole sheet
	// (enterMovesDown lets the keys move the selection at all)
	public boolean isEnterMovesDown()
	{
		return view.getSheetOptions().wrapWholeSheet;
	}

	public void setEnterMovesDown(boolean down)
	{
		view.getSheetOptions().wrapWholeSheet = down;
	}

	public boolean isAllowCellTextDlg()
	{
		return view.getSheetOptions().multiline;
	}

	public void setAllowCellTextDlg(boolean allow)
	{
		view.getSheetOptions().multiline = allow;
	}

	public boolean isAllowDesigner()
	{
		return allowDesigner;
	}

	public void setAllowDesigner(boolean allow)
	{
		allowDesigner = allow;
	}

	public boolean isAllowFillRange()
	{
		return view.getSheetOptions().showFillHandle;
	}

	public void setAllowFillRange(boolean allow)
	{
		view.getSheetOptions().showFillHandle = allow;
	}

	public boolean isAllowMoveRange()
	{
		return view.getSheetOptions().moveAllowed;
	}

	public void setAllowMoveRange(boolean allow)
	{
		view.getSheetOptions().moveAllowed = allow;
	}

	public boolean isAllowNewShapes()
	{
		return allowNewShapes;
	}

	public void setAllowNewShapes(boolean allow)
	{
		allowNewShapes = allow;
	}

	public boolean isAllowObjSelections()
	{
		return view.getSheetOptions().allowObjectSelections;
	}

	public void setAllowObjectSelections(boolean allow)
	{
		view.getSheetOptions().allowObjectSelections = allow;
	}

	public boolean isAllowResize()
	{
		return view.getSheetOptions().allowResize;
	}

	public void setAllowResize(boolean allow)
	{
		view.getSheetOptions().allowResize = allow;
	}

	public boolean isAllowSelections()
	{
		return view.getSheetOptions().mouseEnabled;
	}

	public void setAllowSelections(boolean allow)
	{
		view.getSheetOptions().mouseEnabled = allow;
	}

	public boolean isAllowShortcutMenus()
	{
		return allowShortcutMenus;
	}

	public void setAllowShortcutMenus(boolean allow)
	{
		allowShortcutMenus = allow;
	}

	public boolean isBorder()
	{
		return border;
	}

	public void setBorder(boolean border)
	{
		this.border = border;
		changed();
	}

	public boolean isRepaint()
	{
		return repaint;
	}

	public void setRepaint(boolean doPaint)
	{
		repaint = doPaint;
		changed();
	}

	public boolean isRightToLeft()
	{
		return rightToLeft;
	}

	public void setRightToLeft(boolean rtl)
	{
		rightToLeft = rtl;
		changed();
	}

	public boolean isRowMode()
	{
		return rowMode;
	}

	public void setRowMode(boolean enabled)
	{
		rowMode = enabled;
		view.getSheetOptions().selectWholeRows = enabled;
		changed();
	}

	public boolean isScrollToLastRC()
	{
		return scrollToLastRC;
	}

	public void setScrollToLastRC(boolean scroll)
	{
		scrollToLastRC = scroll;
	}

	public boolean isFormatPaintMode()
	{
		return controller.isFormatPainting();
	}

	/**
	 * On: the format painter takes the active cell's format. Off (as the painter's second click):
	 * a format still held is put on the selection.
	 */
	public void setFormatPaintMode(boolean off) throws F1Exception
	{
		formatPaintMode = off;
		if (off)
			controller.startFormatPainting();
		else
			controller.stopFormatPainting();
	}

	public boolean isShowColHeading()
	{
		return view.getSheetOptions().colHeadings;
	}

	public void setShowColHeading(boolean show)
	{
		view.getSheetOptions().colHeadings = show;
		changed();
	}

	public boolean isShowRowHeading()
	{
		return view.getSheetOptions().rowHeadings;
	}

	public void setShowRowHeading(boolean show)
	{
		view.getSheetOptions().rowHeadings = show;
		changed();
	}

	public boolean isShowGridLines()
	{
		return view.getSheetOptions().gridLines;
	}

	public void setShowGridLines(boolean show)
	{
		view.getSheetOptions().gridLines = show;
		changed();
	}

	public boolean isShowFormulas()
	{
		return view.getSheetOptions().showFormulas;
	}

	public void setShowFormulas(boolean showFormulas)
	{
		view.getSheetOptions().showFormulas = showFormulas;
		changed();
	}

	public boolean isShowZeroValues()
	{
		return view.getSheetOptions().showZeroValues;
	}

	public void setShowZeroValues(boolean show)
	{
		view.getSheetOptions().showZeroValues = show;
		changed();
	}

	public boolean isShowEditBar()
	{
		return view.getBookViewInfo().showEditBar;
	}

	public void setShowEditBar(boolean show)
	{
		view.getBookViewInfo().setEditBarShown(show);
		changed();
	}

	public boolean isShowEditBarCellRef()
	{
		return showEditBarCellRef;
	}

	public void setShowEditBarCellRef(boolean show)
	{
		showEditBarCellRef = show;
		changed();
	}

	public boolean isShowOutlines()
	{
		return showOutlines;
	}

	public void setShowOutlines(boolean show)
	{
		showOutlines = show;
		changed();
	}

	public boolean isShowTypeMarkers()
	{
		return showTypeMarkers;
	}

	public void setShowTypeMarkers(boolean show)
	{
		showTypeMarkers = show;
		changed();
	}

	public boolean isShowFlatHeaders()
	{
		return showFlatHeaders;
	}

	public void setShowFlatHeaders(boolean show)
	{
		showFlatHeaders = show;
		changed();
	}

	public short getShowHScrollBar()
	{
		return showHScrollBar;
	}

	public void setShowHScrollBar(short option) throws F1Exception
	{
		showHScrollBar = checkShowOption(option);
		changed();
	}

	public short getShowVScrollBar()
	{
		return showVScrollBar;
	}

	public void setShowVScrollBar(short option) throws F1Exception
	{
		showVScrollBar = checkShowOption(option);
		changed();
	}

	public short getShowSelections()
	{
		return showSelections;
	}

	public void setShowSelections(short option) throws F1Exception
	{
		showSelections = checkShowOption(option);
		changed();
	}

	public short getShowTabs()
	{
		return showTabs;
	}

	public void setShowTabs(short option) throws F1Exception
	{
		showTabs = checkShowOption(option);
		view.getBookViewInfo().showTabs = option != 0;
		changed();
	}

	/** The show options are off (0), on (1) and automatic (2). */
	static short checkShowOption(short option) throws F1Exception
	{
		if (option < 0 || option > 2)
			throw new com.quavivan.util.InvalidArgumentException();
		return option;
	}

	public short getPolyEditMode()
	{
		return polyEditMode;
	}

	public void setPolyEditMode(short mode) throws UnsupportedFeatureException, F1Exception
	{
		polyEditMode = mode;
	}

	public short getMode()
	{
		return mode;
	}

	public void setMode(short mode) throws com.quavivan.util.InvalidArgumentException, UnsupportedFeatureException, F1Exception
	{
		if (mode < 0)
			throw new com.quavivan.util.InvalidArgumentException();
		this.mode = mode;
		view.getSheetOptions().mode = mode;
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	public void setApplicationName(String name)
	{
		applicationName = name;
	}

	public int getMinRow()
	{
		return minRow;
	}

	public int getMinCol()
	{
		return minCol;
	}

	public int getMaxRow()
	{
		return maxRow;
	}

	public int getMaxCol()
	{
		return maxCol;
	}

	public void setMinRow(int row) throws F1Exception
	{
		SheetImpl.checkRow(row);
		minRow = row;
		changed();
	}

	public void setMinCol(int col) throws F1Exception
	{
		SheetImpl.checkCol(col);
		minCol = col;
		changed();
	}

	public void setMaxRow(int row) throws F1Exception
	{
		SheetImpl.checkRow(row);
		maxRow = row;
		changed();
	}

	public void setMaxCol(int col) throws F1Exception
	{
		SheetImpl.checkCol(col);
		maxCol = col;
		changed();
	}

	public void setScreenResolution(int screenResolutionX, int screenResolutionY)
	{
		this.screenResolutionX = screenResolutionX;
		this.screenResolutionY = screenResolutionY;
		book.setScreenResolution(screenResolutionX, screenResolutionY);
		changed();
	}

	// ---- Book-wide settings, names and protection

	public String getGroup()
	{
		return book.getGroupName();
	}

	public void setGroup(String name) throws F1Exception
	{
		book.setGroupName(name);
	}

	public String getWorkbookName()
	{
		return book.getName();
	}

	public void setWorkbookName(String name)
	{
		book.setName(name);
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String filename) throws java.io.IOException
	{
		fileName = filename;
	}

	public void setSheetName(int sheet, String name) throws F1Exception
	{
		sheetAt(sheet).setName(name);
	}

	public int getAutoFillItemsCount()
	{
		return book.getAutoFiller().getSize();
	}

	public String getAutoFillItems(int itemNr) throws F1Exception
	{
		return book.getAutoFiller().getItem(itemNr);
	}

	public void setAutoFillItems(int itemNr, String itemList) throws F1Exception
	{
		AutoFillLists lists = book.getAutoFiller();
		if (itemNr < lists.getSize())
			lists.removeAt(itemNr);
		lists.setItem(itemNr, itemList);
	}

	public void deleteAutoFillItems(int itemNr) throws F1Exception
	{
		book.getAutoFiller().removeAt(itemNr);
	}

	public boolean isEnableProtection(int sheet) throws F1Exception
	{
		return sheetAt(sheet).isEnableProtection();
	}

	public void setEnableProtection(int sheet, boolean enable, String password) throws F1Exception
	{
		sheetAt(sheet).setEnableProtection(enable, password);
	}

	public void setSheetProtection(int sheet, boolean enable, String password, int flags) throws com.quavivan.util.InvalidArgumentException, F1Exception
	{
		sheetAt(sheet).setProtection(enable, password, flags);
	}

	public int getSheetProtectionFlags(int sheet) throws com.quavivan.util.InvalidArgumentException, F1Exception
	{
		return sheetAt(sheet).getProtectionFlags();
	}

	public boolean isSheetProtected(int sheet) throws com.quavivan.util.InvalidArgumentException, F1Exception
	{
		return sheetAt(sheet).isProtected();
	}

	public boolean isSheetProtected()
	{
		return getActiveSheet().isProtected();
	}

	public boolean isAllowedSheetAction(int flag)
	{
		return getActiveSheet().isAllowed(flag);
	}

	public boolean isAllowedSheetAction(int sheet, int flag) throws com.quavivan.util.InvalidArgumentException, F1Exception
	{
		return sheetAt(sheet).isAllowed(flag);
	}

	public boolean isPasswordProtected(int sheet) throws F1Exception
	{
		return sheetAt(sheet).isPasswordProtected();
	}

	public boolean isSheetPasswordProtected(int sheet) throws com.quavivan.util.InvalidArgumentException, F1Exception
	{
		return sheetAt(sheet).isPasswordProtected();
	}

	public void setBookProtection(boolean enable, String password, int flags) throws BookProtectionException, F1Exception
	{
		book.setProtection(enable, password, flags);
	}

	public boolean isBookProtected()
	{
		return book.isProtected();
	}

	public boolean isBookPasswordProtected()
	{
		return book.isPasswordProtected();
	}

	public int getBookProtectionFlags()
	{
		return book.getProtectionFlags();
	}

	public boolean isProhibitedBookAction(int flags)
	{
		return book.isProhibited(flags);
	}

	// ---- Printing

	/** The page setup of the active sheet. */
	SheetPrintSettings printSettings()
	{
		return getActiveSheet().getPrintSettings();
	}

	public String getPrintArea() throws F1Exception
	{
		return book.getPrintAreaText(getActiveSheet(), localeInfo(false));
	}

	public String getPrintAreaLocal() throws F1Exception
	{
		return book.getPrintAreaText(getActiveSheet(), localeInfo(true));
	}

	public void setPrintArea(String range) throws F1Exception
	{
		book.setPrintArea(getActiveSheet(), range, localeInfo(false));
	}

	public void setPrintAreaLocal(String area) throws F1Exception
	{
		book.setPrintArea(getActiveSheet(), area, localeInfo(true));
	}

	public void setPrintArea() throws F1Exception
	{
		book.setPrintArea(getActiveSheet(), getSelection(), localeInfo(false));
	}

	public String getPrintTitles() throws F1Exception
	{
		return book.getPrintTitlesText(getActiveSheet(), localeInfo(false));
	}

	public String getPrintTitlesLocal() throws F1Exception
	{
		return book.getPrintTitlesText(getActiveSheet(), localeInfo(true));
	}

	public void setPrintTitles(String titles) throws F1Exception
	{
		book.setPrintTitles(getActiveSheet(), titles, localeInfo(false));
	}

	public void setPrintTitlesLocal(String titles) throws F1Exception
	{
		book.setPrintTitles(getActiveSheet(), titles, localeInfo(true));
	}

	public void setPrintTitles() throws F1Exception
	{
		book.setPrintTitles(getActiveSheet(), getSelection(), localeInfo(false));
	}

	public String getPrintHeader()
	{
		return printSettings().header;
	}

	public void setPrintHeader(String headerText)
	{
		printSettings().header = headerText;
		getActiveSheet().touch();
	}

	public String getPrintFooter()
	{
		return printSettings().footer;
	}

	public void setPrintFooter(String footerText)
	{
		printSettings().footer = footerText;
		getActiveSheet().touch();
	}

	public double getPrintLeftMargin()
	{
		return printSettings().leftMargin;
	}

	public void setPrintLeftMargin(double margin)
	{
		printSettings().leftMargin = margin;
		getActiveSheet().touch();
	}

	public double getPrintRightMargin()
	{
		return printSettings().rightMargin;
	}

	public void setPrintRightMargin(double margin)
	{
		printSettings().rightMargin = margin;
		getActiveSheet().touch();
	}

	public double getPrintTopMargin()
	{
		return printSettings().topMargin;
	}

	public void setPrintTopMargin(double margin)
	{
		printSettings().topMargin = margin;
		getActiveSheet().touch();
	}

	public double getPrintBottomMargin()
	{
		return printSettings().bottomMargin;
	}

	public void setPrintBottomMargin(double margin)
	{
		printSettings().bottomMargin = margin;
		getActiveSheet().touch();
	}

	public double getPrintHeaderMargin()
	{
		return printSettings().headerMargin;
	}

	public void setPrintHeaderMargin(double margin)
	{
		printSettings().headerMargin = margin;
		getActiveSheet().touch();
	}

	public double getPrintFooterMargin()
	{
		return printSettings().footerMargin;
	}

	public void setPrintFooterMargin(double margin)
	{
		printSettings().footerMargin = margin;
		getActiveSheet().touch();
	}

	public int getPrintNumberOfCopies()
	{
		return printSettings().copies;
	}

	public int getPrintStartPageNumber()
	{
		return printSettings().startPage;
	}

	public boolean isPrintAutoPageNumbering()
	{
		return printSettings().autoPageNumbering;
	}

	public void setPrintAutoPageNumbering(boolean pageNbr)
	{
		printSettings().autoPageNumbering = pageNbr;
		getActiveSheet().touch();
	}

	public boolean isPrintLeftToRight()
	{
		return printSettings().leftToRight;
	}

	public void setPrintLeftToRight(boolean ltr)
	{
		printSettings().leftToRight = ltr;
		getActiveSheet().touch();
	}

	public int getPrintScale()
	{
		return printSettings().scale;
	}

	public int getPrintScaleFitHPages()
	{
		return printSettings().fitHPages;
	}

	public int getPrintScaleFitVPages()
	{
		return printSettings().fitVPages;
	}

	public short getPrintPaperSize()
	{
		return printSettings().paperSize;
	}

	public int getPrintPaperWidth()
	{
		return getActiveSheet().getPageSetup().paperWidth;
	}

	public int getPrintPaperHeight()
	{
		return getActiveSheet().getPageSetup().paperHeight;
	}

	public boolean isPrintLandscape()
	{
		return getActiveSheet().getPageSetup().landscape;
	}

	public void setPrintLandscape(boolean landscape)
	{
		getActiveSheet().getPageSetup().landscape = landscape;
		getActiveSheet().touch();
	}

	public boolean isPrintGridLines()
	{
		return getPrintFlags().gridLines;
	}

	public void setPrintGridLines(boolean gridLines)
	{
		getPrintFlags().gridLines = gridLines;
		getActiveSheet().touch();
	}

	public boolean isPrintColHeading()
	{
		return getPrintFlags().colHeadings;
	}

	public void setPrintColHeading(boolean headings)
	{
		getPrintFlags().colHeadings = headings;
		getActiveSheet().touch();
	}

	public boolean isPrintRowHeading()
	{
		return getPrintFlags().rowHeadings;
	}

	public void setPrintRowHeading(boolean headings)
	{
		getPrintFlags().rowHeadings = headings;
		getActiveSheet().touch();
	}

	public boolean isPrintHCenter()
	{
		return getPrintFlags().hCenter;
	}

	public void setPrintHCenter(boolean center)
	{
		getPrintFlags().hCenter = center;
		getActiveSheet().touch();
	}

	public boolean isPrintVCenter()
	{
		return getPrintFlags().vCenter;
	}

	public void setPrintVCenter(boolean center)
	{
		getPrintFlags().vCenter = center;
		getActiveSheet().touch();
	}

	public boolean isPrintNoColor()
	{
		return getPrintFlags().noColor;
	}

	public void setPrintNoColor(boolean noColor)
	{
		getPrintFlags().noColor = noColor;
		getActiveSheet().touch();
	}

	public boolean isPrintScaleFitToPage()
	{
		return getPrintFlags().fitToPage;
	}

	public void setPrintScaleFitToPage(boolean fit)
	{
		getPrintFlags().fitToPage = fit;
		getActiveSheet().touch();
	}

	public void setPrintNumberOfCopies(int copies) throws F1Exception
	{
		if (copies < 1)
			throw new com.quavivan.util.InvalidArgumentException();
		printSettings().copies = copies;
		getActiveSheet().touch();
	}

	public void setPrintStartPageNumber(int pageNr) throws F1Exception
	{
		printSettings().startPage = pageNr;
		getActiveSheet().touch();
	}

	/** Scales of 10% to 400% are allowed. */
	public void setPrintScale(int percent) throws F1Exception
	{
		if (percent < 10 || percent > 400)
			throw new com.quavivan.util.InvalidArgumentException();
		printSettings().scale = percent;
		getActiveSheet().touch();
	}

	public void setPrintScale(int percent, boolean autoSize, int fitHPages, int fitVPages) throws F1Exception
	{
		setPrintScale(percent);
		setPrintScaleFitHPages(fitHPages);
		setPrintScaleFitVPages(fitVPages);
		setPrintScaleFitToPage(autoSize);
	}

	public void setPrintScaleFitHPages(int fitHPages) throws F1Exception
	{
		if (fitHPages < 0)
			throw new com.quavivan.util.InvalidArgumentException();
		printSettings().fitHPages = fitHPages;
		getActiveSheet().touch();
	}

	public void setPrintScaleFitVPages(int fitVPages) throws F1Exception
	{
		if (fitVPages < 0)
			throw new com.quavivan.util.InvalidArgumentException();
		printSettings().fitVPages = fitVPages;
		getActiveSheet().touch();
	}

	public void setPrintPaperSize(short size) throws F1Exception
	{
		printSettings().paperSize = size;
		getActiveSheet().touch();
	}

	/** A paper of its own size, in twips. */
	public void setPrintPaperSize(int width, int height) throws F1Exception
	{
		if (width <= 0 || height <= 0)
			throw new com.quavivan.util.InvalidArgumentException();
		PageSetup page = getActiveSheet().getPageSetup();
		page.paperWidth = width;
		page.paperHeight = height;
		printSettings().paperSize = 0;
		getActiveSheet().touch();
	}

	public void filePrint(boolean promptUser) throws F1Exception
	{
		view.filePrint(promptUser, null);
	}

	public void filePrint(boolean promptUser, Object PrinterName) throws F1Exception
	{
		view.filePrint(promptUser, PrinterName);
	}

	public void filePrintPreview() throws F1Exception
	{
		view.filePrintPreview();
	}

	public void printObject(GRObject obj, boolean promptUser) throws UnsupportedFeatureException, F1Exception
	{
		view.printObject(obj, promptUser, null);
	}

	public void printObject(GRObject obj, boolean promptUser, Object PrinterName) throws UnsupportedFeatureException, F1Exception
	{
		view.printObject(obj, promptUser, PrinterName);
	}

	// ---- Page breaks

	public void addPageBreak() throws F1Exception
	{
		if (getActiveRow() > 0)
			addRowPageBreak(getActiveRow());
		if (getActiveCol() > 0)
			addColPageBreak(getActiveCol());
	}

	public void removePageBreak() throws F1Exception
	{
		removeRowPageBreak(getActiveRow());
		removeColPageBreak(getActiveCol());
	}

	public void removeRowPageBreak(int row) throws F1Exception
	{
		SheetImpl.checkRow(row);
		if (printSettings().rowBreaks.removeBreak(row))
			getActiveSheet().touch();
	}

	public void removeColPageBreak(int col) throws F1Exception
	{
		SheetImpl.checkCol(col);
		if (printSettings().colBreaks.removeBreak(col))
			getActiveSheet().touch();
	}

	/** The first row break after row, -1 when there is none. */
	public int getNextRowPageBreak(int row) throws F1Exception
	{
		return printSettings().rowBreaks.ceiling(row + 1);
	}

	public int getNextColPageBreak(int col) throws F1Exception
	{
		return printSettings().colBreaks.ceiling(col + 1);
	}

	// ---- Graphic objects

	public GRObject addObject(short type, double left, double top, double width, double height) throws F1Exception
	{
		return getActiveSheet().addGRObject(type, left, top, left + width, top + height);
	}

	public GRObject addPicture(double left, double top, double width, double height, byte bytes[]) throws F1Exception
	{
		return getActiveSheet().addPicture(left, top, left + width, top + height, bytes);
	}

	public GRObject addPicture(double left, double top, double width, double height, java.net.URL url) throws F1Exception
	{
		return getActiveSheet().addPicture(left, top, left + width, top + height, url);
	}

	public GRObject addPolygon(double left, double top, double width, double height, java.awt.Point points[], boolean rangeCoords) throws UnsupportedFeatureException, F1Exception
	{
		return getActiveSheet().addPolygon(left, top, left + width, top + height, points, rangeCoords);
	}

	public GRObject getFirstObject()
	{
		return getActiveSheet().getFirstGRObject();
	}

	public GRObject getObject(String name)
	{
		return getActiveSheet().getGRObject(name);
	}

	public GRObject getObject(int objNr)
	{
		return getActiveSheet().getGRObject(objNr);
	}

	public void removeObject(GRObject obj) throws F1Exception
	{
		getActiveSheet().removeGRObject(obj);
	}

	public GRObject getSelectedObject(int objNr) throws F1Exception
	{
		return view.getSelectedObject(objNr);
	}

	public int getSelectedObjectCount()
	{
		return view.getSelectedObjectCount();
	}

	public void addSelection(GRObject obj)
	{
		view.selectObject(obj, true);
	}

	public void setSelection(GRObject obj)
	{
		view.selectObject(obj, false);
	}

	public void objectBringToFront()
	{
		try
		{
			view.objectBringToFront();
		}
		catch (F1Exception e) { } // a protected sheet keeps its order
	}

	public void objectSendToBack()
	{
		try
		{
			view.objectSendToBack();
		}
		catch (F1Exception e) { } // a protected sheet keeps its order
	}

	public void setChartLocation(ChartTarget target, int x, boolean create, String chartName) throws F1Exception
	{
		view.setChartLocation(target, x, create, chartName);
	}

	/** Sets the drawing controller of the view back to its start state (after a drawing was replaced). */
	public void resetDrawingController()
	{
		view.getSelection().resetDrawing();
	}

	/** The object of this model an internal object stands for: the model itself for its book, view or controller. */
	public Object resolveObject(Object internalObject)
	{
		if (internalObject == book || internalObject == view || internalObject == controller || internalObject == this)
			return this;
		return internalObject;
	}

	// ---- Clipboard and editing

	public boolean canEditCut()
	{
		return canEditCopy() && !getActiveSheet().isProtected();
	}

	public boolean canEditCopy()
	{
		return view.getSelection().getRangeCount() == 1;
	}

	public boolean canEditPaste()
	{
		return book.cache.m_clipboard.hasContents() && !getActiveSheet().isProtected();
	}

	public boolean canEditPasteSpecial()
	{
		return canEditPaste();
	}

	public void cancelClipboard()
	{
		book.cache.m_clipboard.reset();
	}

	public void editCopy() throws SelectionException, F1Exception
	{
		CellRange r = getSingleSelectedRange();
		getActiveSheet().editCopy(r.getRow1(), r.getRow2(), r.getCol1(), r.getCol2());
	}

	public void editCut() throws SelectionException, F1Exception
	{
		CellRange r = getSingleSelectedRange();
		getActiveSheet().editCut(r.getRow1(), r.getRow2(), r.getCol1(), r.getCol2());
	}

	public void editPaste() throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
	{
		CellRange r = getSingleSelectedRange();
		getActiveSheet().editPaste(r.getRow1(), r.getRow2(), r.getCol1(), r.getCol2(), false);
	}

	public void editPaste(boolean RCTranspose) throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
	{
		if (!RCTranspose)
		{
			editPaste();
			return;
		}
		// The cut or copied block goes to the selection turned: its rows become columns.
		CellRange r = getSingleSelectedRange();
		Cache.ClipboardTask clip = book.cache.m_clipboard;
		if (!clip.hasContents())
			return;
		CellRange source = new CellRange(clip.getRow(), clip.getCol(), clip.getLastRow(), clip.getLastCol());
		CellRange target = new CellRange(r.getRow1(), r.getCol1(), r.getRow1() + source.getCol2() - source.getCol1(), r.getCol1() + source.getRow2() - source.getRow1());
		clip.getSheet().moveRange(source, getActiveSheet(), target, null, (short) 0, clip.getKind() != 1, (short) 7, true, false);
	}

	public void editPaste(short pasteType) throws com.quavivan.util.AccessDeniedException, InvalidArgumentException, SelectionException, F1Exception
	{
		CellRange r = getSingleSelectedRange();
		getActiveSheet().editPasteSpecial(r.getRow1(), r.getRow2(), r.getCol1(), r.getCol2(), pasteType);
	}

	/** Fills the selection down with its first row. */
	public void editCopyDown() throws F1Exception
	{
		CellRange r = getSingleSelectedRange();
		if (r.getRow2() > r.getRow1())
		{
			SheetImpl sheet = getActiveSheet();
			sheet.copyRange(r.getRow1(), r.getRow1(), r.getCol1(), r.getCol2(), sheet, r.getRow1() + 1, r.getRow2(), r.getCol1(), r.getCol2(), COPY_ALL);
		}
	}

	/** Fills the selection right with its first column. */
	public void editCopyRight() throws F1Exception
	{
		CellRange r = getSingleSelectedRange();
		if (r.getCol2() > r.getCol1())
		{
			SheetImpl sheet = getActiveSheet();
			sheet.copyRange(r.getRow1(), r.getRow2(), r.getCol1(), r.getCol1(), sheet, r.getRow1(), r.getRow2(), r.getCol1() + 1, r.getCol2(), COPY_ALL);
		}
	}

	/** Copy flags of Sheet.copyRange: everything (values, formulas and formats). */
	static final short COPY_ALL = 7;

	public void editDelete(short orientation) throws F1Exception
	{
		CellRange r = getSingleSelectedRange();
		deleteRange(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2(), orientation);
	}

	public void editInsert(short orientation) throws F1Exception
	{
		CellRange r = getSingleSelectedRange();
		insertRange(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2(), orientation);
	}

	/** Deletes the selected sheets. */
	public void editDeleteSheets() throws F1Exception
	{
		BookViewInfo info = view.getBookViewInfo();
		for (int i = book.getSheetCount(); i-- > 0;)
			if (info.isSheetSelected(i))
				book.deleteSheets(i, 1);
		info.removeDeletedSheets();
		view.setSheet(book.getSheet(Math.min(info.activeSheet, book.getSheetCount() - 1)));
	}

	/** Inserts as many sheets as are selected, before the first selected one. */
	public void editInsertSheets() throws F1Exception
	{
		BookViewInfo info = view.getBookViewInfo();
		int first = -1;
		int count = 0;
		for (int i = 0; i < book.getSheetCount(); i++)
			if (info.isSheetSelected(i))
			{
				if (first < 0)
					first = i;
				count++;
			}
		if (first < 0)
		{
			first = getSheet();
			count = 1;
		}
		book.insertSheets(first, count);
	}

	public void startEdit(boolean empty, boolean followCur, boolean writeThru)
	{
		controller.startEdit(empty, followCur, writeThru, 0, null);
	}

	public void endEdit() throws F1Exception
	{
		controller.endEdit(true, false);
	}

	public void cancelEdit()
	{
		controller.endEdit(false, false);
	}

	// ---- Find and replace

	/** Search options: case must match, the whole cell must match, formulas are searched, by columns. */
	static final int SEARCH_MATCH_CASE = 1;
	static final int SEARCH_ENTIRE_CELL = 2;
	static final int SEARCH_FORMULAS = 4;
	static final int SEARCH_BY_COLUMNS = 8;

	public FindReplaceInfo find(String searchText, int searchOptions) throws F1Exception
	{
		return findFirst(searchText, searchOptions);
	}

	/** Searches the selection when it is more than one cell, else the used part of the sheet. */
	public FindReplaceInfo findFirst(String searchText, int searchOptions) throws F1Exception
	{
		CellRange r = selectedBlock();
		if (r.getRow1() == r.getRow2() && r.getCol1() == r.getCol2())
			return findFirst(0, 0, getLastRow(), getLastCol(), searchText, searchOptions);
		return findFirst(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2(), searchText, searchOptions);
	}

	public FindReplaceInfo findFirst(int topRow, int leftCol, int bottomRow, int rightCol, String searchText, int searchOptions) throws F1Exception
	{
		return findFirst(topRow, leftCol, bottomRow, rightCol, getSheet(), getSheet(), searchText, searchOptions);
	}

	public FindReplaceInfo findFirst(int topRow, int leftCol, int bottomRow, int rightCol, int sheetIndex, int searchType, String searchText, int searchOptions) throws F1Exception
	{
		// JBook.findFirst passes the first and the last sheet searched here
		book.checkSheetRange(sheetIndex, searchType);
		FindReplaceInfo info = new FindReplaceInfo(sheetIndex, searchType, topRow, leftCol, bottomRow, rightCol);
		if ((searchOptions & SEARCH_BY_COLUMNS) != 0)
		{
			// By columns the search goes down the first column first.
			info.row = topRow - 1;
			info.col = leftCol;
		}
		return advance(info, searchText, searchOptions) ? info : null;
	}

	public FindReplaceInfo findNext(String searchText, int searchOptions, FindReplaceInfo prevFRInfo)
	{
		try
		{
			return prevFRInfo != null && advance(prevFRInfo, searchText, searchOptions) ? prevFRInfo : null;
		}
		catch (F1Exception e)
		{
			return null;
		}
	}

	/** Finds the next match after the active cell, in the used part of the sheet. */
	public FindReplaceInfo findNext(String searchText, int searchOptions) throws F1Exception
	{
		FindReplaceInfo info = new FindReplaceInfo(getSheet(), getSheet(), 0, 0, getLastRow(), getLastCol());
		info.row = getActiveRow();
		info.col = getActiveCol();
		return advance(info, searchText, searchOptions) ? info : null;
	}

	/** Replaces the match info stands on and moves to the next one; false when there is none left. */
	public boolean replace(String searchText, String replaceText, int searchOptions, FindReplaceInfo prevFRInfo) throws F1Exception
	{
		if (prevFRInfo == null)
			return false;
		SheetImpl sheet = sheetAt(prevFRInfo.sheet);
		String text = cellSearchText(sheet, prevFRInfo.row, prevFRInfo.col, searchOptions);
		if (matchAt(text, searchText, searchOptions) >= 0)
		{
			String replaced;
			if ((searchOptions & SEARCH_ENTIRE_CELL) != 0)
				replaced = replaceText;
			else
			{
				StringBuffer out = new StringBuffer();
				int from = 0;
				for (int at; (at = matchFrom(text, searchText, searchOptions, from)) >= 0; from = at + searchText.length())
					out.append(text, from, at).append(replaceText);
				replaced = out.append(text.substring(from)).toString();
			}
			sheet.setEntry(prevFRInfo.row, prevFRInfo.col, replaced);
		}
		return advance(prevFRInfo, searchText, searchOptions);
	}

	/** Moves info to the next cell after its position that matches; false at the end of the area. */
	boolean advance(FindReplaceInfo info, String searchText, int searchOptions) throws F1Exception
	{
		boolean byCols = (searchOptions & SEARCH_BY_COLUMNS) != 0;
		for (; info.sheet <= info.sheet2; info.sheet++)
		{
			SheetImpl sheet = sheetAt(info.sheet);
			int lastRow = Math.min(info.row2, sheet.getLastRow());
			int lastCol = Math.min(info.col2, sheet.getLastCol());
			while (true)
			{
				if (byCols)
				{
					if (++info.row > lastRow)
					{
						info.row = info.row1;
						info.col++;
					}
				}
				else if (++info.col > lastCol)
				{
					info.col = info.col1;
					info.row++;
				}
				if (info.row > lastRow || info.col > lastCol)
					break;
				if (matchAt(cellSearchText(sheet, info.row, info.col, searchOptions), searchText, searchOptions) >= 0)
					return true;
			}
			info.row = byCols ? info.row1 - 1 : info.row1;
			info.col = byCols ? info.col1 : info.col1 - 1;
		}
		info.sheet = info.sheet2;
		return false;
	}

	String cellSearchText(SheetImpl sheet, int row, int col, int searchOptions) throws F1Exception
	{
		return (searchOptions & SEARCH_FORMULAS) != 0 ? sheet.getEntry(row, col) : sheet.getFormattedText(row, col);
	}

	int matchAt(String text, String searchText, int searchOptions)
	{
		if ((searchOptions & SEARCH_ENTIRE_CELL) != 0)
			return ((searchOptions & SEARCH_MATCH_CASE) != 0 ? text.equals(searchText) : text.equalsIgnoreCase(searchText)) ? 0 : -1;
		return matchFrom(text, searchText, searchOptions, 0);
	}

	int matchFrom(String text, String searchText, int searchOptions, int from)
	{
		if ((searchOptions & SEARCH_MATCH_CASE) != 0)
			return text.indexOf(searchText, from);
		return text.toLowerCase().indexOf(searchText.toLowerCase(), from);
	}

	// ---- Reading and writing

	public short read(java.io.InputStream is) throws java.io.IOException, F1Exception
	{
		return book.read(is);
	}

	public ReadResults read(java.io.InputStream is, ReadParams params) throws java.io.IOException, F1Exception
	{
		return book.read(is, params);
	}

	public short readURL(String filename) throws java.net.MalformedURLException, java.io.IOException, F1Exception
	{
		return readURL(new URL(filename), new ReadParams()).getFileType();
	}

	public ReadResults readURL(String filename, ReadParams params) throws java.net.MalformedURLException, java.io.IOException, F1Exception
	{
		return readURL(new URL(filename), params);
	}

	public short readURL(String filename, int sheet, String name) throws java.net.MalformedURLException, java.io.IOException, F1Exception
	{
		return readURL(filename, sheet, name, new ReadParams()).getFileType();
	}

	/** Reads the book at the URL into sheet of this book, which takes the name given (when there is one). */
	public ReadResults readURL(String filename, int sheet, String name, ReadParams params) throws java.net.MalformedURLException, java.io.IOException, F1Exception
	{
		ReadResults results = readURL(new URL(filename), params);
		if (name != null && name.length() > 0)
			sheetAt(sheet).setName(name);
		return results;
	}

	public ReadResults readURL(URL url, ReadParams params) throws java.io.IOException, F1Exception
	{
		InputStream in = url.openStream();
		try
		{
			return book.read(in, params);
		}
		finally
		{
			in.close();
		}
	}

	public void write(String filename, short fileType) throws java.io.IOException, F1Exception
	{
		book.write(getActiveSheet(), filename, fileType);
	}

	public void write(String filename, WriteParams params) throws java.io.IOException, F1Exception
	{
		book.write(getActiveSheet(), filename, params);
	}

	public void write(OutputStream os, short fileType) throws java.io.IOException, F1Exception
	{
		book.write(getActiveSheet(), os, fileType);
	}

	public void write(OutputStream os, WriteParams params) throws java.io.IOException, F1Exception
	{
		book.write(getActiveSheet(), os, params);
	}

	public void write(String filename, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, short fileType) throws java.io.IOException, F1Exception
	{
		write(filename, topRow, leftCol, rightRow, bottomCol, sheet, nameNr, new WriteParams(fileType));
	}

	public void write(String filename, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, WriteParams params) throws java.io.IOException, F1Exception
	{
		BookImpl part = rangeBook(topRow, leftCol, rightRow, bottomCol, sheet, nameNr);
		try
		{
			part.write(part.getSheet(0), filename, params);
		}
		finally
		{
			part.quitGroup();
		}
	}

	public void write(OutputStream os, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, short fileType) throws java.io.IOException, F1Exception
	{
		write(os, topRow, leftCol, rightRow, bottomCol, sheet, nameNr, new WriteParams(fileType));
	}

	public void write(OutputStream os, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, WriteParams params) throws java.io.IOException, F1Exception
	{
		BookImpl part = rangeBook(topRow, leftCol, rightRow, bottomCol, sheet, nameNr);
		try
		{
			part.write(part.getSheet(0), os, params);
		}
		finally
		{
			part.quitGroup();
		}
	}

	/**
	 * A book of one sheet holding a block of sheet: the block given, or (nameNr > 0) the block of
	 * defined name number nameNr - 1. The caller lets it leave the group (quitGroup) when written.
	 */
	BookImpl rangeBook(int topRow, int leftCol, int bottomRow, int rightCol, int sheet, int nameNr) throws F1Exception
	{
		SheetImpl from = sheetAt(sheet);
		if (nameNr > 0)
		{
			RangeRef ref = book.parseReference(book.getDefinedNameAt(nameNr - 1).getName(), sheet, 0, 0, localeInfo(false));
			if (ref.sheet != null)
				from = ref.sheet;
			topRow = ref.getRow1();
			leftCol = ref.getCol1();
			bottomRow = ref.getRow2();
			rightCol = ref.getCol2();
		}
		BookImpl part = new BookImpl(book.getGroup());
		part.initBook();
		from.copyRange(topRow, bottomRow, leftCol, rightCol, part.getSheet(0), 0, bottomRow - topRow, 0, rightCol - leftCol, COPY_ALL);
		return part;
	}

	public byte[] writeToBlob(WriteParams params) throws java.io.IOException, F1Exception
	{
		return book.writeToBlob(getActiveSheet(), params);
	}

	/**
	 * Writes the book to filename as file type fileType (the designer's companion files), with the
	 * passwords and encryption of params.
	 */
	public void writeFile(String filename, int fileType, WriteParams params) throws java.io.IOException, F1Exception
	{
		// type 8 is the report executable (.vtf) the designer writes beside an Excel file: the native format
		book.write(getActiveSheet(), filename, new WriteParams(params).setFileType((short) (fileType == 8 ? 17 : fileType)));
	}

	public void writeURL(String filename, short fileType) throws MalformedURLException, java.io.IOException, F1Exception
	{
		book.writeURL(getActiveSheet(), filename, fileType);
	}

	public void writeURL(String filename, WriteParams params) throws MalformedURLException, java.io.IOException, F1Exception
	{
		book.writeURL(getActiveSheet(), filename, params);
	}

	public void writeURL(URL url, short fileType) throws java.io.IOException, F1Exception
	{
		book.writeURL(getActiveSheet(), url, fileType);
	}

	public void writeURL(URL url, WriteParams params) throws java.io.IOException, F1Exception
	{
		book.writeURL(getActiveSheet(), url, params);
	}

	public void writeURL(String filename, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, short fileType) throws MalformedURLException, java.io.IOException, F1Exception
	{
		writeURL(new URL(filename), topRow, leftCol, rightRow, bottomCol, sheet, nameNr, new WriteParams(fileType));
	}

	public void writeURL(String filename, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, WriteParams params) throws MalformedURLException, java.io.IOException, F1Exception
	{
		writeURL(new URL(filename), topRow, leftCol, rightRow, bottomCol, sheet, nameNr, params);
	}

	public void writeURL(URL url, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, short fileType) throws java.io.IOException, F1Exception
	{
		writeURL(url, topRow, leftCol, rightRow, bottomCol, sheet, nameNr, new WriteParams(fileType));
	}

	public void writeURL(URL url, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, WriteParams params) throws java.io.IOException, F1Exception
	{
		BookImpl part = rangeBook(topRow, leftCol, rightRow, bottomCol, sheet, nameNr);
		try
		{
			part.writeURL(part.getSheet(0), url, params);
		}
		finally
		{
			part.quitGroup();
		}
	}

	public void writeURL(String filename, int sheet, String auth, String password, short fileType) throws MalformedURLException, java.io.IOException, F1Exception
	{
		writeURL(filename, sheet, auth, password, new WriteParams(fileType));
	}

	public void writeURL(String filename, int sheet, String auth, String password, WriteParams params) throws MalformedURLException, java.io.IOException, F1Exception
	{
		writeWithAuth(book, sheetAt(sheet), new URL(filename), auth, password, params);
	}

	/**
	 * Sends the book written with params to url, signed in as user auth with password (basic
	 * authentication) when auth is given.
	 */
	static void writeWithAuth(BookImpl book, SheetImpl sheet, URL url, String auth, String password, WriteParams params) throws java.io.IOException, F1Exception
	{
		java.net.URLConnection connection = url.openConnection();
		connection.setDoOutput(true);
		if (auth != null && auth.length() > 0)
		{
			String credentials = auth + ":" + (password == null ? "" : password);
			connection.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
		}
		OutputStream out = connection.getOutputStream();
		try
		{
			book.write(sheet, out, params);
		}
		finally
		{
			out.close();
		}
		// The answer is read so that the request completes.
		InputStream answer = connection.getInputStream();
		answer.close();
	}

	public void writeURL(String filename, int sheet, String auth, String password, int topRow, int leftCol, int rightRow, int bottomCol, int nameNr, int replace, short fileType) throws MalformedURLException, java.io.IOException, F1Exception
	{
		writeURL(filename, sheet, auth, password, topRow, leftCol, rightRow, bottomCol, nameNr, replace, new WriteParams(fileType));
	}

	public void writeURL(String filename, int sheet, String auth, String password, int topRow, int leftCol, int rightRow, int bottomCol, int nameNr, int replace, WriteParams params) throws MalformedURLException, java.io.IOException, F1Exception
	{
		BookImpl part = rangeBook(topRow, leftCol, rightRow, bottomCol, sheet, nameNr);
		try
		{
			writeWithAuth(part, part.getSheet(0), new URL(filename), auth, password, params);
		}
		finally
		{
			part.quitGroup();
		}
	}

	public void writeVTF(java.io.OutputStream os, int options) throws java.io.IOException, F1Exception, Exception
	{
		// the report executable is the book in the native format, which keeps what Excel files cannot
		book.write(getActiveSheet(), os, new WriteParams((short) 17));
	}

	public byte[] writeParametersFileToBlob(short parametersFileFormat) throws F1Exception
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try
		{
			book.writeParameters(out, parametersFileFormat);
		}
		catch (IOException e)
		{
			throw new F1Exception((short) 19, e);
		}
		return out.toByteArray();
	}

	public void writeParametersFile(String filename, short parametersFileFormat) throws F1Exception, IOException
	{
		OutputStream out = new java.io.FileOutputStream(filename);
		try
		{
			book.writeParameters(out, parametersFileFormat);
		}
		finally
		{
			out.close();
		}
	}

	public void writeParametersFile(OutputStream os, short parametersFileFormat) throws F1Exception, IOException
	{
		book.writeParameters(os, parametersFileFormat);
	}

	// ---- The book this model shows

	public void initWorkbook() throws F1Exception, OutOfMemoryError
	{
		book.initBook();
		view.setSheet(book.getSheet(0));
	}

	public void attach(Book book)
	{
		attachBook((BookImpl) book);
	}

	public void attach(BookModel model)
	{
		attachBook(((BookModelImpl) model.getBookModelImpl()).book);
	}

	/** Attaches to the book of the component named ssControlName (a book of that name in the group). */
	public void attach(String ssControlName) throws F1Exception
	{
		Book other = book.findBook(ssControlName);
		if (other == null)
			throw new com.quavivan.util.InvalidArgumentException();
		attachBook((BookImpl) other);
	}

	/** Attaches to an open book of that name when there is one; false (nothing changed) when not. */
	public boolean attachToOpenBook(String name)
	{
		Book other = name == null ? null : book.findBook(name);
		if (other == null)
			return false;
		attachBook((BookImpl) other);
		return true;
	}

	/** Shows other in the view in place of the present book. */
	void attachBook(BookImpl other)
	{
		// the view (and the component's event listener with it) moves to the other book, and
		// this model with it
		view.attach(other);
	}

	/** This model and model exchange their books. */
	public void swapWorkbooks(BookModel model)
	{
		BookModelImpl other = (BookModelImpl) model.getBookModelImpl();
		BookImpl mine = book;
		// mine has no window between the two attaches: a reference keeps it from leaving its group
		mine.addListenerRef();
		attachBook(other.book);
		other.attachBook(mine);
		mine.releaseListenerRef();
	}

	public void copyAll(BookModel source) throws F1Exception
	{
		book.copyAll(((BookModelImpl) source.getBookModelImpl()).book);
		view.setSheet(book.getSheet(0));
	}

	public void copyAllToBook(Book book) throws F1Exception
	{
		book.copyAll(this.book);
	}

	public void copyRange(int topRow, int leftCol, int bottomRow, int rightCol, int srcSheet, BookModel destBook, int destRow, int destCol, int rowCount, int colCount, int destSheet) throws F1Exception
	{
		copyRange(topRow, leftCol, bottomRow, rightCol, srcSheet, destBook, destRow, destCol, rowCount, colCount, destSheet, COPY_ALL);
	}

	public void copyRange(int topRow, int leftCol, int bottomRow, int rightCol, BookModel destBook, int destRow, int destCol, int rowCount, int colCount) throws F1Exception
	{
		copyRange(topRow, leftCol, bottomRow, rightCol, destBook, destRow, destCol, rowCount, colCount, COPY_ALL);
	}

	public void copyRange(int topRow, int leftCol, int bottomRow, int rightCol, BookModel destBook, int destRow, int destCol, int rowCount, int colCount, short insCut) throws F1Exception
	{
		BookModelImpl dest = (BookModelImpl) destBook.getBookModelImpl();
		copyRange(topRow, leftCol, bottomRow, rightCol, getSheet(), destBook, destRow, destCol, rowCount, colCount, dest.getSheet(), insCut);
	}

	/** Copies the block to destRow, destCol of destSheet in destBook, repeated over rowCount rows and colCount columns. */
	public void copyRange(int topRow, int leftCol, int bottomRow, int rightCol, int sheetIndex, BookModel destBook, int destRow, int destCol, int rowCount, int colCount, int destSheet, short insCut) throws F1Exception
	{
		BookModelImpl dest = (BookModelImpl) destBook.getBookModelImpl();
		SheetImpl to = dest.sheetAt(destSheet);
		sheetAt(sheetIndex).copyRange(topRow, bottomRow, leftCol, rightCol, to, destRow, destRow + Math.max(rowCount, bottomRow - topRow + 1) - 1,
				destCol, destCol + Math.max(colCount, rightCol - leftCol + 1) - 1, insCut);
	}

	public void closeDataSourceConnections()
	{
		book.releaseDataConnections();
	}

	public void flushModifiedEvents()
	{
		book.notifyAllChanged();
	}

	// ---- Transactions: a saved copy of the book that a rollback puts back

	public void transactStart() throws F1Exception
	{
		book.pushSaved();
	}

	public void transactCommit() throws F1Exception
	{
		book.discardSaved();
	}

	public void transactRollback() throws F1Exception
	{
		book.restoreSaved();
		view.refresh();
	}

	// ---- Report modes and callbacks

	public void setReportMode(short reportMode, boolean preview) throws Exception
	{
		setReportModeInternal(reportMode, preview, this);
	}

	/** Switches the book to reportMode (0 preview, 1 design), running the data queries for a preview. */
	public void setReportModeInternal(short reportMode, boolean lockLayout, BookModel caller) throws Exception
	{
		book.applyReportMode(reportMode);
		view.setSheet(book.getSheet(Math.min(getSheet(), book.getSheetCount() - 1)));
		view.invalidateView();
	}

	public void setReportDesignMode()
	{
		try
		{
			setReportMode((short) 1, false);
		}
		catch (Exception e)
		{
			view.reportError(e);
		}
	}

	public void setReportPreviewMode(boolean preview) throws Exception
	{
		setReportMode((short) 0, preview);
	}

	public void setReportPreviewMode() throws Exception
	{
		setReportPreviewMode(isDataQueriesComplete());
	}

	public boolean isReportModePreview()
	{
		return book.getReportMode() == 0;
	}

	/** True when no data query of the book is still running. */
	public boolean isDataQueriesComplete()
	{
		return !book.hasRunningReportRanges();
	}

	public void startCallback(String actionName) throws F1Exception
	{
		runCallback(actionName, true, this);
	}

	public void endCallback(String actionName) throws F1Exception
	{
		runCallback(actionName, false, this);
	}

	/**
	 * Calls the public method functionName of the book's report callback class (loaded from the
	 * callback directory). Its parameters are filled by type: the model for a BookModel parameter,
	 * start for a boolean one (true before the action, false after it).
	 */
	public static void runCallback(String functionName, boolean start, BookModel model) throws F1Exception
	{
		BookImpl book = ((BookModelImpl) model.getBookModelImpl()).book;
		String className = book.getReportCallback();
		if (className == null)
			return;
		try
		{
			Class callback = book.loadCallbackClass(className);
			java.lang.reflect.Method[] methods = callback.getMethods();
			for (int i = 0; i < methods.length; i++)
			{
				if (!methods[i].getName().equals(functionName))
					continue;
				Class[] types = methods[i].getParameterTypes();
				Object[] args = new Object[types.length];
				for (int j = 0; j < types.length; j++)
					args[j] = types[j] == boolean.class ? (Object) Boolean.valueOf(start) : types[j].isInstance(model) ? model : null;
				Object target = java.lang.reflect.Modifier.isStatic(methods[i].getModifiers()) ? null : callback.newInstance();
				methods[i].invoke(target, args);
				return;
			}
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			throw new F1Exception((short) 2, e.getTargetException());
		}
		catch (Exception e)
		{
			throw new F1Exception((short) 2, e);
		}
	}

	// ---- Selection model

	public CellPoint2 getSelectionFormula() throws F1Exception
	{
		return book.getFormulaEngine().parse(getSelection(), book, getActiveSheet(), getActiveRow(), getActiveCol(), 0, null, localeInfo(false));
	}

	public void setSelection(CellPoint2 selection) throws F1Exception
	{
		CellRange r = new CellRange();
		selection.getRange(r);
		setSelection(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2());
	}

	public boolean isSelectionFormatUsed()
	{
		return getSelectionFormat() != null;
	}

	/** The format the selection (or the text selected in the cell being edited) has in common. */
	public SelectionFormat getSelectionFormat()
	{
		try
		{
			selectionFormat = new SelectionFormat(book);
			selectionFormat.getCellFormats(controller.getEditor());
			return selectionFormat;
		}
		catch (F1Exception e)
		{
			return null;
		}
	}

	/** Puts the properties the format sets on the selection (or on the text selected in the cell). */
	public void setSelectionFormat(SelectionFormat newSelectionFormat)
	{
		selectionFormat = newSelectionFormat;
		try
		{
			newSelectionFormat.setCellFormats(controller.getEditor());
		}
		catch (F1Exception e)
		{
			view.reportError(e);
		}
		view.repaintSelection();
	}

	PivotRangeModel pivotRangeModel;

	/** One pivot model per book model: it knows the table its last definition came from. */
	public PivotRangeModel getPivotRangeModel()
	{
		if (pivotRangeModel == null)
			pivotRangeModel = new com.f1j.ss.pivot.PivotRangeModelImpl(this);
		return pivotRangeModel;
	}

	/** The pivot table the active cell lies in, null when it lies in none. */
	public PivotRange getSelectedPivotRange()
	{
		SheetImpl sheet = getActiveSheet();
		for (int i = sheet.getPivotRangeCount(); i-- > 0;)
			if (sheet.getPivotRangeAt(i).getRange().contains(getActiveRow(), getActiveCol()))
				return sheet.getPivotRange(i);
		return null;
	}

	/** Puts the block on the clipboard, as a copy of it does. */
	public void setClip(int topRow, int leftCol, int rightRow, int bottomCol)
	{
		try
		{
			getActiveSheet().editCopy(topRow, rightRow, leftCol, bottomCol);
		}
		catch (F1Exception e)
		{
			view.reportError(e);
		}
	}
}
