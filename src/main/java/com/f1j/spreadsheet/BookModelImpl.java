package com.f1j.spreadsheet;

import com.f1j.data.DataRangeCollection;
import com.f1j.data.DataSourceCollection;
import com.f1j.ss.filter.AutoFilter;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.ss.report.ReportParameterCollection;
import com.quavivan.util.F1Exception;
import com.quavivan.util.WaitListener;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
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

	public CellFormat getCellFormat(int topRow, int leftCol, int bottomRow, int rightCol, int sheet, int type) throws F1Exception
	{
		return book.getCellFormat(topRow, leftCol, bottomRow, rightCol, sheet, type);
	}

	public CellFormat getCellFormat(int topRow, int leftCol, int bottomRow, int rightCol) throws F1Exception
	{
		return getActiveSheet().getCellFormat(topRow, leftCol, bottomRow, rightCol);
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
		getActiveSheet().setActiveCell(row, col);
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
		getActiveSheet().setColOutlineLevel(leftCol, rightCol, level, collapsed);
	}

	public void setColText(int col, String value) throws F1Exception
	{
		getActiveSheet().setColText(col, value);
	}

	public void setColWidth(int leftCol, int rightCol, int width, boolean suppressCallback) throws F1Exception
	{
		getActiveSheet().setColWidth(leftCol, rightCol, width, suppressCallback);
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
		getActiveSheet().setRowOutlineLevel(topRow, bottomRow, level, collapsed);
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
		getActiveSheet().sort(topRow, leftCol, bottomRow, rightCol, rowMode, keyPos);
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
		view.setSelection(row, getActiveCol(), row, getActiveCol(), row, getActiveCol(), row, getActiveCol());
	}

	public void setCol(int col) throws F1Exception
	{
		SheetImpl.checkCol(col);
		view.setSelection(getActiveRow(), col, getActiveRow(), col, getActiveRow(), col, getActiveRow(), col);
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
	}

	public void setLeftCol(int leftCol) throws F1Exception
	{
		SheetImpl.checkCol(leftCol);
		SheetOptions options = view.getSheetOptions();
		options.setLeftCol(options.activePane, leftCol);
		view.invalidateView();
	}
}
