/*
 * Gives a spreadsheet component one object that stands for the workbook, the view that shows one
 * of its sheets and the controller that edits it. Almost every public method takes the book's
 * lock, then forwards to one of three targets, and releases the lock in a finally block. The three
 * targets are the book for book-wide settings, the sheet the view currently shows
 * (getActiveSheet), or a sheet picked by number (sheetAt). Calls that take no cell use the view's
 * active cell, and selection calls read or rebuild the view's range selection. Some methods do
 * real work of their own: tabbed text in and out, find and replace that walks a FindReplaceInfo
 * cell by cell, pane freezing, twips arithmetic, writing a block as a temporary one-sheet book,
 * HTTP upload with basic authentication, and report callbacks found by reflection. The constructor
 * reads the book from the view and registers itself on it, so the view must already hold its book.
 */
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

	/**
	 * The view decides what every "active" call means: its current sheet, active cell, active
	 * pane, selection and sheet options are read fresh on each call.
	 */
	final View view;
	/**
	 * Source of the sheet editor, the cell edit state and format painting; the paste, insert,
	 * format and edit calls go through it rather than through the sheet.
	 */
	final SheetController controller;
	/**
	 * Taken from the view when the model is built; the lock, the book-wide settings and sheetAt
	 * all go through this field.
	 */
	BookImpl book;

	/**
	 * The view's book is cast to BookImpl, so a view holding any other Book implementation fails
	 * here with a ClassCastException; the view is then linked back to this model through its
	 * bookModel field.
	 */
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
		// The designer class is loaded by name and its public static main(String[]) is called with
		// a null target, as a static call needs; a null argv is replaced by an empty array so the
		// designer always receives an array.
		try
		{
			Class designer = Class.forName(DESIGNER_CLASS);
			designer.getMethod("main", new Class[] { String[].class }).invoke(null, new Object[] { argv == null ? new String[0] : argv });
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			// InvocationTargetException only wraps what the designer's main threw, so the trace
			// printed is the designer's own; the process then ends with status 1.
			e.getTargetException().printStackTrace();
			System.exit(1);
		}
		catch (Exception e)
		{
			// Everything else lands here, for example ClassNotFoundException when the designer is
			// not on the class path or NoSuchMethodException when it has no such main; Errors are
			// not caught and propagate.
			e.printStackTrace();
			System.exit(1);
		}
	}

	/** The sheet the view shows. */
	SheetImpl getActiveSheet()
	{
		// Not cached: after setSheet or attach the very next call acts on the newly shown sheet.
		// Callers in this class call it while already holding the lock.
		return view.getCurrentSheet();
	}

	/**
	 * Returns this object; the attach, swap, copy and callback methods call it on a BookModel
	 * argument and cast the result to BookModelImpl, so they only work with models of this class.
	 */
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
		// The lock pattern of this class: getLock before try and releaseLock in finally, so a
		// method that throws still frees the lock exactly once.
		getLock();
		try
		{
			return getActiveSheet().getPrintOptions();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Sets what is asked whether a long-running data query may go on (null: nothing asks). */
	public void setQueryCanceler(WaitListener canceler)
	{
		getLock();
		try
		{
			// The listener is handed to the book as it is, null included.
			book.setWaitListener(canceler);
		}
		finally
		{
			releaseLock();
		}
	}

	public View getSSView()
	{
		return view;
	}

	public SheetController getSSController()
	{
		return controller;
	}

	/**
	 * The lock belongs to the book, not to this model. Public methods here call other locking
	 * methods while already holding it (setRow calls getActiveCol, setPrintScale calls four
	 * setters), which only works if the book lets the thread that holds the lock take it again.
	 */
	public void getLock()
	{
		book.getLock();
	}

	public void releaseLock()
	{
		// Must be called once for each getLock; every caller in this class does so from a finally
		// block.
		book.releaseLock();
	}

	public void addColPageBreak(int col) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().addColPageBreak(col);
		}
		finally
		{
			releaseLock();
		}
	}

	public void addRowPageBreak(int row) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().addRowPageBreak(row);
		}
		finally
		{
			releaseLock();
		}
	}

	public void checkRecalc()
	{
		getLock();
		try
		{
			book.checkRecalc();
		}
		finally
		{
			releaseLock();
		}
	}

	public void clearRange(int topRow, int leftCol, int rightRow, int bottomCol, short type) throws F1Exception
	{
		getLock();
		try
		{
			// The four bounds go to the sheet in the order they arrive here; type picks what the
			// sheet's clearRange removes.
			getActiveSheet().clearRange(topRow, leftCol, rightRow, bottomCol, type);
		}
		finally
		{
			releaseLock();
		}
	}

	public void deleteDefinedName(String name) throws F1Exception
	{
		getLock();
		try
		{
			// The name is removed book-wide; which names match is up to the book.
			book.deleteDefinedName(name);
		}
		finally
		{
			releaseLock();
		}
	}

	public void deleteSheets(int startSheet, int endSheet) throws F1Exception
	{
		getLock();
		try
		{
			// Both numbers go to the book unchanged; how it reads the pair is up to
			// BookImpl.deleteSheets.
			book.deleteSheets(startSheet, endSheet);
		}
		finally
		{
			releaseLock();
		}
	}

	public Book getBook()
	{
		getLock();
		try
		{
			// Read through the active sheet rather than returned from the book field.
			return getActiveSheet().getBook();
		}
		finally
		{
			releaseLock();
		}
	}

	public BookViewInfo getBookViewInfo()
	{
		getLock();
		try
		{
			return book.getBookViewInfo();
		}
		finally
		{
			releaseLock();
		}
	}

	/** sheet and type are the first and the last sheet of the block (here and in the overloads below). */
	public CellFormat getCellFormat(int topRow, int leftCol, int bottomRow, int rightCol, int sheet, int type) throws F1Exception
	{
		getLock();
		try
		{
			// The argument order changes here: the book takes sheet first, type fourth and the
			// bottom and right bounds last, where, per the comment above, sheet and type are the
			// first and last sheet of the block.
			return book.getCellFormat(sheet, topRow, leftCol, type, bottomRow, rightCol);
		}
		finally
		{
			releaseLock();
		}
	}

	public CellFormat getCellFormat(int topRow, int leftCol, int bottomRow, int rightCol) throws F1Exception
	{
		getLock();
		try
		{
			// The sheet's getCellFormat takes both rows first and then both columns (topRow,
			// bottomRow, leftCol, rightCol), not this method's row-column order.
			return getActiveSheet().getCellFormat(topRow, bottomRow, leftCol, rightCol);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getColOutlineLevel(int col) throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getColOutlineLevel(col);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getColText(int col) throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getColText(col);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getColWidth(int col) throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getColWidth(col);
		}
		finally
		{
			releaseLock();
		}
	}

	public short getColWidthUnits()
	{
		getLock();
		try
		{
			// A book-wide unit flag, unlike the column widths, which are read from the active
			// sheet.
			return book.getColWidthUnits();
		}
		finally
		{
			releaseLock();
		}
	}

	public DataSourceCollection getDataSourceCollection()
	{
		getLock();
		try
		{
			return book.getDataSourceCollection();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getDefaultColWidth()
	{
		getLock();
		try
		{
			return getActiveSheet().getDefaultColWidth();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getDefaultRowHeight()
	{
		getLock();
		try
		{
			return getActiveSheet().getDefaultRowHeight();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getDefinedNameCount()
	{
		getLock();
		try
		{
			return book.getDefinedNameCount();
		}
		finally
		{
			releaseLock();
		}
	}

	public DrawingModel getDrawing()
	{
		getLock();
		try
		{
			// The drawing of the sheet the view shows; another sheet's drawing is not reachable
			// through this model.
			return getActiveSheet().getDrawing();
		}
		finally
		{
			releaseLock();
		}
	}

	public String getEntry(int row, int col) throws SelectionException, F1Exception
	{
		getLock();
		try
		{
			// Whatever the sheet does with a row or column outside its range (a SelectionException
			// or an F1Exception) passes through unchanged after the lock is released.
			return getActiveSheet().getEntry(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getEntry(String address) throws SelectionException, F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getEntry(address);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getFormattedText(int row, int col) throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getFormattedText(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getFormula(int row, int col) throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getFormula(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getHeaderHeight()
	{
		getLock();
		try
		{
			return getActiveSheet().getHeaderHeight();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getHeaderWidth()
	{
		getLock();
		try
		{
			return getActiveSheet().getHeaderWidth();
		}
		finally
		{
			releaseLock();
		}
	}

	public String getHyperlinkBase()
	{
		getLock();
		try
		{
			return book.getHyperlinkBase();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getIterationMax()
	{
		getLock();
		try
		{
			return book.getIterationMax();
		}
		finally
		{
			releaseLock();
		}
	}

	public double getIterationMaxChange()
	{
		getLock();
		try
		{
			return book.getIterationMaxChange();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getLastCol()
	{
		getLock();
		try
		{
			// The last used column of the shown sheet; findFirst and findNext use it, with
			// getLastRow, to bound a search when no block is selected.
			return getActiveSheet().getLastCol();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getLastColForRow(int row) throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getLastColForRow(row);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getLastRow()
	{
		getLock();
		try
		{
			return getActiveSheet().getLastRow();
		}
		finally
		{
			releaseLock();
		}
	}

	public double getNumber(int row, int col) throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getNumber(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public ReadResults getReadResults()
	{
		getLock();
		try
		{
			return book.getReadResults();
		}
		finally
		{
			releaseLock();
		}
	}

	public ReportParameterCollection getReportParameterCollection()
	{
		getLock();
		try
		{
			return book.getReportParameterCollection();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getRowHeight(int row) throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getRowHeight(row);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getRowOutlineLevel(int row) throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getRowOutlineLevel(row);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getRowText(int row) throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getRowText(row);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getText(int row, int col) throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getText(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getTopLeftText()
	{
		getLock();
		try
		{
			return getActiveSheet().getTopLeftText();
		}
		finally
		{
			releaseLock();
		}
	}

	public short getType(int row, int col) throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getType(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean hasDrawing()
	{
		getLock();
		try
		{
			return getActiveSheet().hasDrawing();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean hasPivotGroup()
	{
		getLock();
		try
		{
			return book.hasPivotGroup();
		}
		finally
		{
			releaseLock();
		}
	}

	public void insertSheets(int pos, int count) throws F1Exception
	{
		getLock();
		try
		{
			book.insertSheets(pos, count);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAutoRecalc()
	{
		getLock();
		try
		{
			return book.isAutoRecalc();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isColHidden(int col) throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().isColHidden(col);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isDefaultRowHeightAutomatic()
	{
		getLock();
		try
		{
			return getActiveSheet().isDefaultRowHeightAutomatic();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isEnableProtection()
	{
		getLock();
		try
		{
			return getActiveSheet().isEnableProtection();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isIterationEnabled()
	{
		getLock();
		try
		{
			return book.isIterationEnabled();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isLotusEvaluation()
	{
		getLock();
		try
		{
			return getActiveSheet().isLotusEvaluation();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrecisionAsDisplayed()
	{
		getLock();
		try
		{
			return book.isPrecisionAsDisplayed();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isRowHeightAutomatic(int row) throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().isRowHeightAutomatic(row);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isRowHidden(int row) throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().isRowHidden(row);
		}
		finally
		{
			releaseLock();
		}
	}

	public short read(String filename) throws java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			// The book is read in place; the view keeps its sheet object and is not moved to
			// another sheet here.
			return book.read(filename);
		}
		finally
		{
			releaseLock();
		}
	}

	public ReadResults read(String filename, ReadParams params) throws java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			return book.read(filename, params);
		}
		finally
		{
			releaseLock();
		}
	}

	public short readFromBlob(byte byteArray[]) throws F1Exception, java.io.IOException
	{
		getLock();
		try
		{
			return book.readFromBlob(byteArray);
		}
		finally
		{
			releaseLock();
		}
	}

	public ReadResults readFromBlob(byte byteArray[], ReadParams params) throws F1Exception, java.io.IOException
	{
		getLock();
		try
		{
			return book.readFromBlob(byteArray, params);
		}
		finally
		{
			releaseLock();
		}
	}

	public void recalc() throws F1Exception
	{
		getLock();
		try
		{
			// Recalculates the whole book, not just the shown sheet.
			book.recalc();
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * Replaces the whole selection with a one-cell block, so any other blocks are dropped, not
	 * just the active cell moved.
	 */
	public void setActiveCell(int row, int col) throws F1Exception
	{
		// the view keeps the selection in its own sheet options, not in the sheet's
		setSelection(row, col, row, col);
	}

	public void setAutoRecalc(boolean recalc)
	{
		getLock();
		try
		{
			book.setAutoRecalc(recalc);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setColHidden(int leftCol, int rightCol, boolean hidden) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setColHidden(leftCol, rightCol, hidden);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setColOutlineLevel(int leftCol, int rightCol, int level, boolean collapsed) throws F1Exception
	{
		getLock();
		try
		{
			SheetImpl sheet = getActiveSheet();
			// Each column keeps the outline type it has (read back with getColOutlineType), and
			// only the level and the collapsed flag change. A rightCol smaller than leftCol runs
			// the loop zero times, so nothing changes.
			for (int col = leftCol; col <= rightCol; col++)
				sheet.setColOutlineLevel(col, level, sheet.getColOutlineType(col), collapsed);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setColText(int col, String value) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setColText(col, value);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setColWidth(int leftCol, int rightCol, int width, boolean suppressCallback) throws F1Exception
	{
		getLock();
		try
		{
			// Both bounds go to the sheet in one call, so the same width applies to every column
			// from leftCol to rightCol.
			getActiveSheet().setColWidth(leftCol, rightCol, width, false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setColWidthAuto(int topRow, int leftCol, int bottomRow, int rightCol, boolean rowByRow) throws F1Exception
	{
		getLock();
		try
		{
			// rowByRow is passed on unchanged; how the sheet uses it to size the columns of the
			// block is its own.
			getActiveSheet().setColWidthAuto(topRow, leftCol, bottomRow, rightCol, rowByRow);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setEnableProtection(boolean enable)
	{
		getLock();
		try
		{
			getActiveSheet().setEnableProtection(enable);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setEntry(int row, int col, String value) throws SelectionException, F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setEntry(row, col, value);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setEntry(String address, String value) throws SelectionException, F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setEntry(address, value);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setFormula(int row, int col, String value) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setFormula(row, col, value);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setHyperlinkBase(String linkBase)
	{
		getLock();
		try
		{
			book.setHyperlinkBase(linkBase);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setIterationEnabled(boolean iterationEnabled)
	{
		getLock();
		try
		{
			book.setIterationEnabled(iterationEnabled);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setIterationMax(int iterationMax)
	{
		getLock();
		try
		{
			book.setIterationMax(iterationMax);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setIterationMaxChange(double iterationMaxChange)
	{
		getLock();
		try
		{
			book.setIterationMaxChange(iterationMaxChange);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setLogical(int row, int col, boolean state) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setLogical(row, col, state);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setLotusEvaluation(boolean enabled)
	{
		getLock();
		try
		{
			getActiveSheet().setLotusEvaluation(enabled);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setNumber(int row, int col, double value) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setNumber(row, col, value);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setNumSheets(int numSheets) throws F1Exception
	{
		getLock();
		try
		{
			// Sets the sheet count of the book; the view is not moved here if its sheet goes away.
			book.setNumSheets(numSheets);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrecisionAsDisplayed(boolean useDisplayed)
	{
		getLock();
		try
		{
			book.setPrecisionAsDisplayed(useDisplayed);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setRowOutlineLevel(int topRow, int bottomRow, int level, boolean collapsed) throws F1Exception
	{
		getLock();
		try
		{
			SheetImpl sheet = getActiveSheet();
			// As for columns: each row keeps its own outline type and only the level and the
			// collapsed flag are rewritten, one row at a time.
			for (int row = topRow; row <= bottomRow; row++)
				sheet.setRowOutlineLevel(row, level, sheet.getRowOutlineType(row), collapsed);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setRowText(int row, String value) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setRowText(row, value);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setText(int row, int col, String value) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setText(row, col, value);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setTopLeftText(String text) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setTopLeftText(text);
		}
		finally
		{
			releaseLock();
		}
	}

	public void sort(int topRow, int leftCol, int bottomRow, int rightCol, boolean rowMode, int keyPos[]) throws F1Exception
	{
		getLock();
		try
		{
			// The array length is the key count, so a null keyPos throws NullPointerException
			// before the sheet is touched, and every entry is used as a key, zeros included,
			// unlike sort3.
			getActiveSheet().sort(topRow, leftCol, bottomRow, rightCol, rowMode, keyPos, keyPos.length);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getReportCallback()
	{
		getLock();
		try
		{
			return book.getReportCallback();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setReportCallback(String fileName) throws F1Exception
	{
		getLock();
		try
		{
			book.setReportCallback(fileName);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getCallbackDir()
	{
		getLock();
		try
		{
			return book.getCallbackDir();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setCallbackDir(String dirName) throws F1Exception
	{
		getLock();
		try
		{
			book.setCallbackDir(dirName);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean getPromptForReportParameters()
	{
		getLock();
		try
		{
			return book.getPromptForReportParameters();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPromptForReportParameters(boolean prompt)
	{
		getLock();
		try
		{
			book.setPromptForReportParameters(prompt);
		}
		finally
		{
			releaseLock();
		}
	}

	public byte[] writeToBlob() throws java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			return book.writeToBlob();
		}
		finally
		{
			releaseLock();
		}
	}

	public Range getRange(int minRow, int minCol, int maxRow, int maxCol)
	{
		getLock();
		try
		{
			return getActiveSheet().getRange(minRow, minCol, maxRow, maxCol);
		}
		finally
		{
			releaseLock();
		}
	}

	public AutoFilter getAutoFilter()
	{
		getLock();
		try
		{
			return getActiveSheet().getAutoFilter();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean hasAutoFilter()
	{
		getLock();
		try
		{
			return getActiveSheet().hasAutoFilter();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isFiltering()
	{
		getLock();
		try
		{
			return getActiveSheet().isFiltering();
		}
		finally
		{
			releaseLock();
		}
	}

	public void showAllData() throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().showAllData();
		}
		finally
		{
			releaseLock();
		}
	}

	public short getReportMode()
	{
		getLock();
		try
		{
			return book.getReportMode();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isReportModeDesign()
	{
		getLock();
		try
		{
			return book.isReportModeDesign();
		}
		finally
		{
			releaseLock();
		}
	}

	// The active sheet and cell of the view

	public int getSheet()
	{
		getLock();
		try
		{
			// The shown sheet's number; the by-number calls and the sheet selection calls take
			// this kind of value.
			return getActiveSheet().getSheetNumber();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setSheet(int sheet) throws F1Exception
	{
		getLock();
		try
		{
			// checkSheetRange throws for an out-of-range number before the view is touched, so a
			// bad number leaves the view on its present sheet.
			book.checkSheetRange(sheet, sheet);
			view.setSheet(book.getSheet(sheet));
		}
		finally
		{
			releaseLock();
		}
	}

	public int getNumSheets()
	{
		getLock();
		try
		{
			return book.getSheetCount();
		}
		finally
		{
			releaseLock();
		}
	}

	public String getSheetName(int sheet) throws F1Exception
	{
		getLock();
		try
		{
			book.checkSheetRange(sheet, sheet);
			return book.getSheet(sheet).getName();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getActiveRow()
	{
		getLock();
		try
		{
			// Taken from the view, not from the sheet, so two views of one book can each have
			// their own active cell.
			return view.getActiveRow();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getActiveCol()
	{
		getLock();
		try
		{
			return view.getActiveCol();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getRow() throws F1Exception
	{
		getLock();
		try
		{
			// Same value as getActiveRow; only the declared exception differs.
			return view.getActiveRow();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getCol() throws F1Exception
	{
		getLock();
		try
		{
			return view.getActiveCol();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Makes row the active row; the active column stays. */
	public void setRow(int row) throws F1Exception
	{
		getLock();
		try
		{
			// The row is checked before anything changes. selectCells then gets the same cell for
			// all four pairs, so the selection shrinks to that cell and the active column is kept;
			// getActiveCol takes the lock again while it is held.
			SheetImpl.checkRow(row);
			view.selectCells(row, getActiveCol(), row, getActiveCol(), row, getActiveCol(), row, getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public void setCol(int col) throws F1Exception
	{
		getLock();
		try
		{
			// Mirrors setRow: the checked column with the present active row becomes a one-cell
			// selection.
			SheetImpl.checkCol(col);
			view.selectCells(getActiveRow(), col, getActiveRow(), col, getActiveRow(), col, getActiveRow(), col);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getEntry() throws SelectionException, F1Exception
	{
		getLock();
		try
		{
			// The active cell is read first (two nested locked reads), then the entry of that cell
			// on the shown sheet.
			return getActiveSheet().getEntry(getActiveRow(), getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public void setEntry(String value) throws SelectionException, F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setEntry(getActiveRow(), getActiveCol(), value);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getFormula() throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getFormula(getActiveRow(), getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public void setFormula(String value) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setFormula(getActiveRow(), getActiveCol(), value);
		}
		finally
		{
			releaseLock();
		}
	}

	public double getNumber() throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getNumber(getActiveRow(), getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public void setNumber(double value) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setNumber(getActiveRow(), getActiveCol(), value);
		}
		finally
		{
			releaseLock();
		}
	}

	public short getType() throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getType(getActiveRow(), getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public int getTopRow() throws F1Exception
	{
		getLock();
		try
		{
			// Sheet options keep a top row per pane; only the active pane's value is returned.
			return view.getSheetOptions().getTopRow(view.getActivePane());
		}
		finally
		{
			releaseLock();
		}
	}

	public int getLeftCol() throws F1Exception
	{
		getLock();
		try
		{
			return view.getSheetOptions().getLeftCol(view.getActivePane());
		}
		finally
		{
			releaseLock();
		}
	}

	public void setTopRow(int topRow) throws F1Exception
	{
		getLock();
		try
		{
			SheetImpl.checkRow(topRow);
			SheetOptions options = view.getSheetOptions();
			// Only the active pane's slot changes; other panes of a split or frozen view keep
			// their scroll position.
			options.setTopRow(options.activePane, topRow);
			// The view is invalidated and then told that it changed.
			view.invalidateView();
			view.viewChanged();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setLeftCol(int leftCol) throws F1Exception
	{
		getLock();
		try
		{
			SheetImpl.checkCol(leftCol);
			SheetOptions options = view.getSheetOptions();
			options.setLeftCol(options.activePane, leftCol);
			view.invalidateView();
			view.viewChanged();
		}
		finally
		{
			releaseLock();
		}
	}

	// ---- Cells addressed by sheet, and the active cell

	/** Sheet number sheet of the book, checked. */
	SheetImpl sheetAt(int sheet) throws F1Exception
	{
		// checkSheetRange with the same number twice validates a one-sheet span, so a number
		// outside the book throws before getSheetImpl is called; the by-number cell, name and
		// protection calls all pass through here. Takes no lock; callers hold it.
		book.checkSheetRange(sheet, sheet);
		return book.getSheetImpl(sheet);
	}

	/** The program (English) and the local (the group's own locale) forms of formulas and references. */
	static final int PROGRAM_LOCALE = 536870912;

	com.quavivan.util.BasicLocaleInfo localeInfo(boolean local)
	{
		// true gives the group's own locale information; false gives the information for
		// PROGRAM_LOCALE, which the calls without "Local" in their names use, so formula and
		// reference text keeps one form whatever locale the group uses.
		return local ? book.getGroup().getBasicLocaleInfo() : book.getGroup().getBasicLocaleInfo(PROGRAM_LOCALE);
	}

	public String getEntry(int row, int col, int sheet) throws SelectionException, F1Exception
	{
		getLock();
		try
		{
			return sheetAt(sheet).getEntry(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setEntry(int row, int col, int sheet, String value) throws SelectionException, F1Exception
	{
		getLock();
		try
		{
			sheetAt(sheet).setEntry(row, col, value);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getFormattedText(int row, int col, int sheet) throws F1Exception
	{
		getLock();
		try
		{
			return sheetAt(sheet).getFormattedText(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getFormattedText() throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getFormattedText(getActiveRow(), getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public String getFormula(int row, int col, int sheet) throws F1Exception
	{
		getLock();
		try
		{
			return sheetAt(sheet).getFormula(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setFormula(int row, int col, int sheet, String value) throws F1Exception
	{
		getLock();
		try
		{
			sheetAt(sheet).setFormula(row, col, value);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getFormulaLocal(int row, int col) throws F1Exception
	{
		getLock();
		try
		{
			// The same formula as getFormula(row, col) but written out in the group's locale.
			return getActiveSheet().getFormula(row, col, localeInfo(true));
		}
		finally
		{
			releaseLock();
		}
	}

	public String getFormulaLocal(int row, int col, int sheet) throws F1Exception
	{
		getLock();
		try
		{
			return sheetAt(sheet).getFormula(row, col, localeInfo(true));
		}
		finally
		{
			releaseLock();
		}
	}

	public String getFormulaLocal() throws F1Exception
	{
		getLock();
		try
		{
			// Delegates to the locked two-argument form, which takes the lock a second time.
			return getFormulaLocal(getActiveRow(), getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public void setFormulaLocal(int row, int col, String value) throws F1Exception
	{
		getLock();
		try
		{
			// The text is parsed in the group's locale, so the local list separator and function
			// names apply.
			getActiveSheet().setFormula(row, col, value, localeInfo(true));
		}
		finally
		{
			releaseLock();
		}
	}

	public void setFormulaLocal(int row, int col, int sheet, String value) throws F1Exception
	{
		getLock();
		try
		{
			sheetAt(sheet).setFormula(row, col, value, localeInfo(true));
		}
		finally
		{
			releaseLock();
		}
	}

	public void setFormulaLocal(String value) throws F1Exception
	{
		getLock();
		try
		{
			setFormulaLocal(getActiveRow(), getActiveCol(), value);
		}
		finally
		{
			releaseLock();
		}
	}

	public double getNumber(int row, int col, int sheet) throws F1Exception
	{
		getLock();
		try
		{
			return sheetAt(sheet).getNumber(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setNumber(int row, int col, int sheet, double value) throws F1Exception
	{
		getLock();
		try
		{
			sheetAt(sheet).setNumber(row, col, value);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getText(int row, int col, int sheet) throws F1Exception
	{
		getLock();
		try
		{
			return sheetAt(sheet).getText(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setText(int row, int col, int sheet, String value) throws F1Exception
	{
		getLock();
		try
		{
			sheetAt(sheet).setText(row, col, value);
		}
		finally
		{
			releaseLock();
		}
	}

	public short getType(int row, int col, int sheet) throws F1Exception
	{
		getLock();
		try
		{
			return sheetAt(sheet).getType(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isLogical() throws F1Exception
	{
		getLock();
		try
		{
			return isLogical(getActiveRow(), getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isLogical(int row, int col) throws F1Exception
	{
		getLock();
		try
		{
			// The flag comes from the sheet's getLogical; isLogical() with no arguments reaches
			// here for the active cell.
			return getActiveSheet().getLogical(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isLogical(int row, int col, int sheet) throws F1Exception
	{
		getLock();
		try
		{
			return sheetAt(sheet).getLogical(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setLogical(int row, int col, int sheet, boolean state) throws F1Exception
	{
		getLock();
		try
		{
			sheetAt(sheet).setLogical(row, col, state);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setLogical(boolean state) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setLogical(getActiveRow(), getActiveCol(), state);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getCellText() throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getText(getActiveRow(), getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public void setCellText(String text) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setText(getActiveRow(), getActiveCol(), text);
		}
		finally
		{
			releaseLock();
		}
	}

	public Sheet checkSheet(int key) throws com.quavivan.util.InvalidArgumentException
	{
		getLock();
		try
		{
			// A check of its own instead of sheetAt: key below 0 or at or past the count throws
			// InvalidArgumentException, so in a three-sheet book 3 fails and 2 is the last sheet
			// accepted.
			if (key < 0 || key >= book.getSheetCount())
				throw new com.quavivan.util.InvalidArgumentException();
			return book.getSheet(key);
		}
		finally
		{
			releaseLock();
		}
	}

	public void copyDataFromArray(int row1, int col1, int row2, int col2, int sheet, double Data[][]) throws F1Exception
	{
		getLock();
		try
		{
			// The number block goes to the sheet checked by sheetAt; the array shape must suit the
			// sheet's copyDataFromArray.
			sheetAt(sheet).copyDataFromArray(row1, col1, row2, col2, Data);
		}
		finally
		{
			releaseLock();
		}
	}

	public void copyDataToArray(int row1, int col1, int row2, int col2, int sheet, double Data[][]) throws F1Exception
	{
		getLock();
		try
		{
			sheetAt(sheet).copyDataToArray(row1, col1, row2, col2, Data);
		}
		finally
		{
			releaseLock();
		}
	}

	// ---- Tabbed text: cells as text, tab between columns and a line break between rows

	public String getTabbedText(int topRow, int leftCol, int bottomRow, int rightCol, boolean formulas) throws F1Exception
	{
		getLock();
		try
		{
			// Rows are joined by CR LF and columns by a tab, with no separator after the last
			// cell: a two-by-two block holding 1, 2 and 3, 4 gives the text 1, tab, 2, CR LF, 3,
			// tab, 4. A block whose bottom is above its top gives an empty string.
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
					// formulas picks the entry (a formula as typed) over the displayed, formatted
					// text.
					text.append(formulas ? sheet.getEntry(row, col) : sheet.getFormattedText(row, col));
				}
			}
			return text.toString();
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * Enters the text from topRow, leftCol on, as typed, and returns the block it filled. Without
	 * formulas (values) an entry that starts with = stays text.
	 */
	public RangeRef setTabbedText(int topRow, int leftCol, boolean formulas, String value) throws F1Exception
	{
		getLock();
		try
		{
			SheetImpl sheet = getActiveSheet();
			// The alternation tries CR LF first, so a Windows line break counts as one break, not
			// two. Limit -1 keeps trailing empty strings, so text ending in a line break gives one
			// last empty line.
			String[] lines = value.split("\r\n|\n|\r", -1);
			int rows = lines.length;
			// Drops only a single trailing empty line: a, LF gives one row, not two. An empty
			// value stays one row with one empty field, so the top-left cell is still written.
			if (rows > 1 && lines[rows - 1].length() == 0)
				rows--;
			int maxCol = leftCol;
			for (int i = 0; i < rows; i++)
			{
				// Limit -1 keeps empty fields, so x, tab, tab, y fills three cells, the middle one
				// with an empty entry, and columns stay aligned with the source.
				String[] fields = lines[i].split("\t", -1);
				for (int j = 0; j < fields.length; j++)
				{
					// With formulas every field is entered as typed. Without formulas a field
					// starting with = is stored as plain text so it does not become a formula, and
					// any other field is still entered as typed.
					if (formulas || !fields[j].startsWith("="))
						sheet.setEntry(topRow + i, leftCol + j, fields[j]);
					else
						sheet.setText(topRow + i, leftCol + j, fields[j]);
				}
				// The widest line sets the right edge: from leftCol 4, lines of two and three
				// fields give maxCol 6.
				maxCol = Math.max(maxCol, leftCol + fields.length - 1);
			}
			// The block runs from topRow over the number of lines kept: two lines written from row
			// 10 cover rows 10 to 11.
			return new RangeRef(sheet, topRow, leftCol, topRow + Math.max(rows, 1) - 1, maxCol);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getClip() throws F1Exception
	{
		getLock();
		try
		{
			// Only the active block of the selection is copied; with several blocks the others are
			// left out.
			CellRange r = selectedBlock();
			return getTabbedText(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2(), true);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setClip(String value) throws F1Exception
	{
		getLock();
		try
		{
			CellRange r = selectedBlock();
			// Writes from the top-left of the active block; the block's size does not limit the
			// paste, the text's own rows and columns decide how far it reaches.
			setTabbedText(r.getRow1(), r.getCol1(), true, value);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getClipValues() throws F1Exception
	{
		getLock();
		try
		{
			CellRange r = selectedBlock();
			// As getClip, but with displayed text instead of formulas.
			return getTabbedText(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2(), false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setClipValues(String value) throws F1Exception
	{
		getLock();
		try
		{
			CellRange r = selectedBlock();
			setTabbedText(r.getRow1(), r.getCol1(), false, value);
		}
		finally
		{
			releaseLock();
		}
	}

	// ---- Defined names

	public String getDefinedName(String name) throws F1Exception
	{
		getLock();
		try
		{
			// The active row and column go along with the name.
			return book.getDefinedName(name, getActiveRow(), getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public String getDefinedName(int valueNr) throws F1Exception
	{
		getLock();
		try
		{
			// valueNr is a position in the book's list of names; getDefinedNameAt decides what an
			// out-of-range position does.
			return book.getDefinedNameAt(valueNr).getName();
		}
		finally
		{
			releaseLock();
		}
	}

	public String getDefinedNameLocal(String name) throws F1Exception
	{
		getLock();
		try
		{
			return book.getDefinedNameText(name, getActiveRow(), getActiveCol(), localeInfo(true));
		}
		finally
		{
			releaseLock();
		}
	}

	public void setDefinedName(String name, String value) throws F1Exception
	{
		getLock();
		try
		{
			book.setDefinedName(name, value, getActiveRow(), getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public void setDefinedName(String name, String value, short scope) throws F1Exception
	{
		getLock();
		try
		{
			book.setDefinedName(name, value, getActiveRow(), getActiveCol(), scope);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setDefinedName(String name, String value, boolean virtual, boolean showDialog, short scope) throws F1Exception
	{
		getLock();
		try
		{
			book.setDefinedName(name, value, getActiveRow(), getActiveCol(), virtual, showDialog, scope);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setDefinedNameLocal(String name, String value) throws F1Exception
	{
		getLock();
		try
		{
			// The two nulls and the group locale go to defineName; the other local overloads use
			// the matching variants with scope or flags.
			book.defineName(null, null, getActiveRow(), getActiveCol(), name, value, localeInfo(true));
		}
		finally
		{
			releaseLock();
		}
	}

	public void setDefinedNameLocal(String name, String value, short scope) throws F1Exception
	{
		getLock();
		try
		{
			book.defineNameWithOptions(null, null, getActiveRow(), getActiveCol(), name, value, localeInfo(true), scope);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setDefinedNameLocal(String name, String value, boolean virtual, boolean showDialog, short scope) throws F1Exception
	{
		getLock();
		try
		{
			book.defineNameWithFlags(null, null, getActiveRow(), getActiveCol(), name, value, localeInfo(true), virtual, showDialog, scope);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isVirtualDefinedName(int valueNr) throws F1Exception
	{
		getLock();
		try
		{
			// Reads the same isParameter flag as isParameter(valueNr).
			return book.getDefinedNameAt(valueNr).isParameter();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowDefinedNameInDlg(int valueNr) throws F1Exception
	{
		getLock();
		try
		{
			// The name's isPrompted flag.
			return book.getDefinedNameAt(valueNr).isPrompted();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isParameter(int valueNr) throws F1Exception
	{
		getLock();
		try
		{
			return book.getDefinedNameAt(valueNr).isParameter();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isParameterStripped(int valueNr) throws F1Exception
	{
		getLock();
		try
		{
			// Reads the name's command field directly.
			return book.getDefinedNameAt(valueNr).command;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isSystemParameter(int valueNr) throws F1Exception
	{
		getLock();
		try
		{
			return book.getDefinedNameAt(valueNr).isSystem();
		}
		finally
		{
			releaseLock();
		}
	}

	public short getParameterType(int valueNr) throws F1Exception
	{
		getLock();
		try
		{
			return book.getDefinedNameAt(valueNr).getParamType();
		}
		finally
		{
			releaseLock();
		}
	}

	public String formatRCNr(int row, int col, boolean isAbsolute) throws F1Exception
	{
		getLock();
		try
		{
			// isAbsolute is used for both the row and the column, so the text is either fully
			// absolute or fully relative.
			return book.formatRCNr(row, col, isAbsolute, isAbsolute);
		}
		finally
		{
			releaseLock();
		}
	}

	public RangeRef formulaToRangeRef(String ref) throws F1Exception
	{
		getLock();
		try
		{
			// Parsed in the program form, with the shown sheet and the active cell as context; the
			// Local form below differs only in the locale.
			return book.parseReference(ref, getSheet(), getActiveRow(), getActiveCol(), localeInfo(false));
		}
		finally
		{
			releaseLock();
		}
	}

	public RangeRef formulaToRangeRefLocal(String ref) throws F1Exception
	{
		getLock();
		try
		{
			return book.parseReference(ref, getSheet(), getActiveRow(), getActiveCol(), localeInfo(true));
		}
		finally
		{
			releaseLock();
		}
	}

	public String errorNumberToText(short err) throws F1Exception
	{
		// Builds an exception only to read its message; nothing of the book is read, so no lock is
		// taken.
		return new F1Exception(err).getMessage();
	}

	// ---- Formats

	public void getCellFormat(CellFormat Format)
	{
		getLock();
		try
		{
			// Fills Format from the editor's selection. A failure goes to view.reportError instead
			// of being thrown, since this overload declares no exception.
			Format.getCellFormats(controller.getEditor());
		}
		catch (F1Exception e)
		{
			view.reportError(e);
		}
		finally
		{
			releaseLock();
		}
	}

	public void getCellFormat(CellFormat Format, int topRow, int leftCol, int bottomRow, int rightCol) throws F1Exception
	{
		getLock();
		try
		{
			// CellFormat takes the sheet and the bounds in this method's own order, top, left,
			// bottom, right.
			Format.getCellFormats(getActiveSheet(), topRow, leftCol, bottomRow, rightCol);
		}
		finally
		{
			releaseLock();
		}
	}

	public void getCellFormat(CellFormat Format, int topRow, int leftCol, int bottomRow, int rightCol, int sheet, int type) throws F1Exception
	{
		getLock();
		try
		{
			Format.getCellFormats(book, sheet, topRow, leftCol, type, bottomRow, rightCol);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The format the selection has in common (null when it cannot be read). */
	public CellFormat getCellFormat()
	{
		getLock();
		try
		{
			// A failure to read the common format gives null rather than an exception.
			return view.getSelection().getCellFormat2();
		}
		catch (F1Exception e)
		{
			return null;
		}
		finally
		{
			releaseLock();
		}
	}

	public CellFormat getAppliedCellFormat(int row, int col, int sheet) throws F1Exception
	{
		getLock();
		try
		{
			// A one-cell block in the sheet's rows-then-columns order (row, row, col, col).
			return sheetAt(sheet).getCellFormat(row, row, col, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setCellFormat(CellFormat format, int topRow, int leftCol, int bottomRow, int rightCol) throws F1Exception
	{
		getLock();
		try
		{
			// Written on the shown sheet; the seven-argument overload goes through the book with a
			// sheet span instead.
			format.setCellFormats(getActiveSheet(), topRow, leftCol, bottomRow, rightCol);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setCellFormat(CellFormat format, int topRow, int leftCol, int bottomRow, int rightCol, int sheet, int type) throws F1Exception
	{
		getLock();
		try
		{
			format.setCellFormats(book, sheet, topRow, leftCol, type, bottomRow, rightCol);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setCellFormat(CellFormat format) throws com.quavivan.util.AccessDeniedException, SelectionException, F1Exception
	{
		getLock();
		try
		{
			// The format goes onto the view's present selection, every block of it, through the
			// selection's own setter.
			view.getSelection().setCellFormat2(format);
		}
		finally
		{
			releaseLock();
		}
	}

	public CellFormat[] getTextFormats() throws F1Exception
	{
		getLock();
		try
		{
			// Text formats of the cell being edited, read from the controller's editor with the
			// active column.
			return CellFormat.getTextFormats(controller.getEditor(), getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public int[] getTextFormatPositions() throws F1Exception
	{
		getLock();
		try
		{
			return CellFormat.getTextFormatPositions(controller.getEditor(), getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public int getTextSelectionStart() throws F1Exception
	{
		getLock();
		try
		{
			// The selection inside the cell editor's text area, not the cell selection.
			return controller.getEditState().getTextArea().getSelectionStart();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getTextSelectionEnd() throws F1Exception
	{
		getLock();
		try
		{
			return controller.getEditState().getTextArea().getSelectionEnd();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setTextSelection(int start, int end) throws F1Exception
	{
		getLock();
		try
		{
			controller.getEditState().getTextArea().select(start, end);
		}
		finally
		{
			releaseLock();
		}
	}

	public NumberFormat getFirstNumberFormat() throws F1Exception
	{
		getLock();
		try
		{
			// The walk starts at index 0; getNextNumberFormat asks for the previous format's index
			// plus one, and book.getNumberFormat decides what comes past the last one.
			return book.getNumberFormat(0);
		}
		finally
		{
			releaseLock();
		}
	}

	public NumberFormat getNextNumberFormat(NumberFormat prevFormat) throws F1Exception
	{
		getLock();
		try
		{
			return book.getNumberFormat(prevFormat.getIndex() + 1);
		}
		finally
		{
			releaseLock();
		}
	}

	public ConditionalFormat[] getConditionalFormats() throws F1Exception
	{
		getLock();
		try
		{
			// Covers every block of the selection, not only the active one.
			return getActiveSheet().getConditionalFormats(selectedAreas());
		}
		finally
		{
			releaseLock();
		}
	}

	public void setConditionalFormats(ConditionalFormat[] formats) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setConditionalFormats(formats, selectedAreas());
		}
		finally
		{
			releaseLock();
		}
	}

	public String getDefaultFontName()
	{
		getLock();
		try
		{
			return book.getDefaultFont().name;
		}
		finally
		{
			releaseLock();
		}
	}

	public int getDefaultFontSize()
	{
		getLock();
		try
		{
			// The book keeps the size in twentieths and integer division drops the rest: a stored
			// 230 reads as 11.
			return book.getDefaultFont().size / 20;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setDefaultFont(String name, int size)
	{
		getLock();
		try
		{
			com.quavivan.paint.TextFont f = book.getDefaultFont();
			// The present italic, bold, underline and strikeout flags are packed into one
			// attribute mask so that only the name and size change.
			int attrs = (f.italic ? com.quavivan.paint.TextFont.ATTR_ITALIC : 0) | (f.bold ? com.quavivan.paint.TextFont.ATTR_BOLD : 0)
					| (f.underline ? com.quavivan.paint.TextFont.ATTR_UNDERLINE : 0) | (f.strikeout ? com.quavivan.paint.TextFont.ATTR_STRIKEOUT : 0);
			// The inverse of getDefaultFontSize: 12 goes in as 240.
			book.setDefaultFont(name, size * 20, attrs);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setDefaultFontName(String name)
	{
		getLock();
		try
		{
			// The size is read back through getDefaultFontSize, so a stored 230 comes back as 11
			// and is written as 220.
			setDefaultFont(name, getDefaultFontSize());
		}
		finally
		{
			releaseLock();
		}
	}

	public void setDefaultFontSize(int size)
	{
		getLock();
		try
		{
			// The name is read back unchanged and the new size goes to setDefaultFont with the
			// present attributes.
			setDefaultFont(getDefaultFontName(), size);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getPaletteRGB(int colorNr) throws F1Exception
	{
		getLock();
		try
		{
			// The colour number goes to the palette as given; its range check is the palette's.
			return book.getPalette().getColor(colorNr);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPaletteRGB(int colorNr, int r, int g, int b) throws F1Exception
	{
		getLock();
		try
		{
			book.setPaletteColor(colorNr, r, g, b);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPaletteRGB(int colorNr, int RGBVal) throws F1Exception
	{
		getLock();
		try
		{
			// Unpacks 0xRRGGBB: 0x336699 gives red 51, green 102 and blue 153. The masks drop
			// anything above the low 24 bits.
			book.setPaletteColor(colorNr, (RGBVal >> 16) & 0xFF, (RGBVal >> 8) & 0xFF, RGBVal & 0xFF);
		}
		finally
		{
			releaseLock();
		}
	}

	// ---- Rows and columns

	public void setColHidden(int col, boolean hidden) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setColHidden(col, col, hidden);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setRowHidden(int topRow, int bottomRow, boolean hidden) throws F1Exception
	{
		getLock();
		try
		{
			SheetImpl sheet = getActiveSheet();
			// Rows are hidden one at a time; a bottomRow above topRow changes nothing.
			for (int row = topRow; row <= bottomRow; row++)
				sheet.setRowHidden(row, hidden);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setRowHidden(int row, boolean hidden) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setRowHidden(row, hidden);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setColWidth(int col, int width) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setColWidth(col, col, width, false);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getColWidthTwips(int col) throws F1Exception
	{
		getLock();
		try
		{
			int width = getActiveSheet().getColWidth(col);
			// When the book keeps widths in twips the stored width is returned as it is; otherwise
			// convertColWidth with true turns it into twips.
			return book.isColWidthInTwips() ? width : book.convertColWidth(width, true);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setColWidthTwips(int leftCol, int rightCol, int twips, boolean suppressCallback) throws F1Exception
	{
		getLock();
		try
		{
			// The reverse direction: twips are converted with false unless the book already keeps
			// twips.
			int width = book.isColWidthInTwips() ? twips : book.convertColWidth(twips, false);
			getActiveSheet().setColWidth(leftCol, rightCol, width, false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setColWidthTwips(int col, int twips) throws F1Exception
	{
		// Takes no lock of its own; the four-argument form it calls does.
		setColWidthTwips(col, col, twips, false);
	}

	public int charWidthToTwips(int nrOfChars) throws F1Exception
	{
		getLock();
		try
		{
			// The character count is scaled by 256 before conversion, so 3 characters go in as
			// 768.
			return book.convertColWidth(nrOfChars * 256, true);
		}
		finally
		{
			releaseLock();
		}
	}

	public int twipsToCharWidth(int twips) throws F1Exception
	{
		getLock();
		try
		{
			// The converted value is divided by 256 and truncated, so a result of 700 gives 2
			// characters.
			return book.convertColWidth(twips, false) / 256;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setColWidthUnits(short units) throws F1Exception
	{
		getLock();
		try
		{
			// Only units 1 switches the book to twips; any other value switches it off.
			book.setColWidthInTwips(units == 1);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setRowHeight(int topRow, int bottomRow, int height, boolean savePath, boolean suppressCallback) throws F1Exception
	{
		getLock();
		try
		{
			// The same height for every row from topRow to bottomRow, in one call.
			getActiveSheet().setRowHeight(topRow, bottomRow, height, false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setRowHeight(int row, int twips) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setRowHeight(row, row, twips, false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setRowHeightAuto(int topRow, int leftCol, int bottomRow, int rightCol, boolean rowByRow) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setRowHeightAuto(topRow, leftCol, bottomRow, rightCol, rowByRow);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setRowHeightAutomatic(int row, boolean automatic) throws F1Exception
	{
		getLock();
		try
		{
			SheetImpl sheet = getActiveSheet();
			// Rewrites the row's present height with only the automatic flag changed, so the
			// height itself stays.
			sheet.setRowHeight(row, row, sheet.getRowHeight(row), automatic);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setDefaultColWidth(int width) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setDefaultColWidth(width);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setDefaultRowHeight(int height) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setDefaultRowHeight(height);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setDefaultRowHeightAutomatic(boolean automatic) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setDefaultRowHeightAutomatic(automatic);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setHeaderHeight(int rowHdrHeight) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setHeaderHeight(rowHdrHeight);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setHeaderWidth(int colHdrWidth) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().setHeaderWidth(colHdrWidth);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isRowSummaryBeforeDetail()
	{
		getLock();
		try
		{
			return getActiveSheet().isRowSummaryBeforeDetail();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setRowSummaryBeforeDetail(boolean before)
	{
		getLock();
		try
		{
			getActiveSheet().setRowSummaryBeforeDetail(before);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isColSummaryBeforeDetail()
	{
		getLock();
		try
		{
			return getActiveSheet().isColSummaryBeforeDetail();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setColSummaryBeforeDetail(boolean before)
	{
		getLock();
		try
		{
			getActiveSheet().setColSummaryBeforeDetail(before);
		}
		finally
		{
			releaseLock();
		}
	}

	public void sort3(int topRow, int leftCol, int bottomRow, int rightCol, boolean rowMode, int keyPos0, int keyPos1, int keyPos2) throws F1Exception
	{
		getLock();
		try
		{
			// A key of 0 is no key.
			int[] given = { keyPos0, keyPos1, keyPos2 };
			// Zero entries are squeezed out and the order of the rest is kept: keys 2, 0, 5 give
			// keys 2 and 5 with n = 2, so the sheet sorts by 2 then 5. All zero gives n = 0.
			int[] keys = new int[3];
			int n = 0;
			for (int i = 0; i < 3; i++)
				if (given[i] != 0)
					keys[n++] = given[i];
			getActiveSheet().sort(topRow, leftCol, bottomRow, rightCol, rowMode, keys, n);
		}
		finally
		{
			releaseLock();
		}
	}

	public void insertRange(int topRow, int leftCol, int rightRow, int bottomCol, short orientation) throws F1Exception
	{
		getLock();
		try
		{
			// Goes through the controller's editor rather than the sheet; the fixed arguments are
			// passed as the editor reads them.
			controller.getEditor().insertCells(topRow, leftCol, rightRow, bottomCol, true, (short) 0, orientation, true);
		}
		finally
		{
			releaseLock();
		}
	}

	public void deleteRange(int topRow, int leftCol, int rightRow, int bottomCol, short orientation) throws F1Exception
	{
		getLock();
		try
		{
			// insertShift pulls the cells past the block back over it (shiftCells moves source cells by the offset)
			controller.getEditor().insertShift(topRow, leftCol, rightRow, bottomCol, orientation);
		}
		finally
		{
			releaseLock();
		}
	}

	public void moveRange(int topRow, int leftCol, int rightRow, int bottomCol, int rowCount, int colCount) throws F1Exception
	{
		getLock();
		try
		{
			// The target is the source shifted by rowCount rows and colCount columns: rows 0 to 1
			// and columns 0 to 1 with counts 3 and 1 land on rows 3 to 4 and columns 1 to 2.
			// Negative counts move up or left.
			controller.getEditor().moveRange(new CellRange(topRow, leftCol, rightRow, bottomCol),
					new CellRange(topRow + rowCount, leftCol + colCount, rightRow + rowCount, bottomCol + colCount), (short) 15, false, (short) 7);
		}
		finally
		{
			releaseLock();
		}
	}

	public DataRangeCollection getDataRangeCollection(int sheet) throws F1Exception
	{
		getLock();
		try
		{
			return sheetAt(sheet).getDataRangeCollection();
		}
		finally
		{
			releaseLock();
		}
	}

	public Hyperlink[] getHyperlinks(int sheet) throws F1Exception
	{
		getLock();
		try
		{
			return sheetAt(sheet).getHyperlinks();
		}
		finally
		{
			releaseLock();
		}
	}

	public void addHyperlink(int row, int col, int rowSpan, int colSpan, int type, String address, int window, String bookmark) throws com.quavivan.util.AccessDeniedException, com.quavivan.util.InvalidArgumentException, F1Exception
	{
		getLock();
		try
		{
			// JBook and the hyperlink dialog pass end row, end column, sheet, address, link type and tip here
			sheetAt(type).setHyperlink(row, col, rowSpan, colSpan, address, window, bookmark);
		}
		finally
		{
			releaseLock();
		}
	}

	public void removeHyperlink(Hyperlink hyperlink) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().removeHyperlink(hyperlink);
		}
		finally
		{
			releaseLock();
		}
	}

	// ---- Selection

	/** The active block of the selection. */
	CellRange selectedBlock()
	{
		// Takes no lock; callers in this class already hold it.
		return view.getSelection().getActiveRange();
	}

	/** The blocks of the selection. */
	AreaRef[] selectedAreas()
	{
		RangeSelection2 selection = view.getSelection();
		// A new array on each call, in the selection's own range order, so index 0 is the first
		// block.
		AreaRef[] areas = new AreaRef[selection.getRangeCount()];
		for (int i = 0; i < areas.length; i++)
			areas[i] = selection.getRange(i);
		return areas;
	}

	public CellRef getActiveCell() throws F1Exception
	{
		getLock();
		try
		{
			// Sheet number, row and column each come from a nested locked call.
			return new CellRef(getSheet(), getActiveRow(), getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public Range getActiveCellEx() throws SelectionException, F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().getRange(getActiveRow(), getActiveCol(), getActiveRow(), getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public Range getActiveCellEx(Range oldRange) throws SelectionException, F1Exception
	{
		getLock();
		try
		{
			// With no Range to reuse a new one is made; otherwise the caller's object is reset to
			// the shown sheet and the active cell and the same object is returned.
			if (oldRange == null)
				return getActiveCellEx();
			oldRange.setSheet(getActiveSheet());
			oldRange.setArea(getActiveRow(), getActiveCol(), getActiveRow(), getActiveCol());
			return oldRange;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setActiveCell(Range range) throws SelectionException, F1Exception
	{
		getLock();
		try
		{
			// Only the range's first sheet and the top-left cell of its first area count; the rest
			// of the range is ignored.
			view.setSheet(range.getSheet(0));
			setActiveCell(range.getRow1(), range.getCol1());
		}
		finally
		{
			releaseLock();
		}
	}

	public int getActivePane()
	{
		getLock();
		try
		{
			return view.getActivePane();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setActivePane(int pane) throws F1Exception
	{
		getLock();
		try
		{
			view.setActivePane(pane);
		}
		finally
		{
			releaseLock();
		}
	}

	public Range getSelectedRange()
	{
		return getSelectedRange(null);
	}

	/** The selection as a Range: every block of it, on the active sheet. */
	public Range getSelectedRange(Range oldRange)
	{
		getLock();
		try
		{
			// With no Range to reuse, one is made from a MultiSelection of the shown sheet
			// attached to this view.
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
				// Counts down from the last area to 1 so removing one never shifts those still to
				// go: with 3 areas, area 2 then area 1 is removed and area 0 stays, to be
				// overwritten by setArea.
				for (int i = range.getAreaCount(); --i > 0;)
					range.removeArea(i);
				for (int i = 0; i < areas.length; i++)
				{
					// The first block overwrites the kept area and the later ones are added in
					// selection order.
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
		finally
		{
			releaseLock();
		}
	}

	public void setSelection(Range range) throws InvalidArgumentException, F1Exception
	{
		setSelectedCells(range);
	}

	public void setSelectedCells(Range range)
	{
		getLock();
		try
		{
			// An empty range (count 0) changes nothing.
			int count = range.getAreaCount();
			try
			{
				for (int i = 0; i < count; i++)
				{
					Range area = range.getArea(i);
					// The first area replaces the whole selection, with its top-left as the active
					// cell; later areas are added to the composite range without replacing it.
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
		finally
		{
			releaseLock();
		}
	}

	public void setSelection(int topRow, int leftCol, int bottomRow, int rightCol) throws F1Exception
	{
		getLock();
		try
		{
			SheetImpl.checkRow(topRow);
			SheetImpl.checkRow(bottomRow);
			SheetImpl.checkCol(leftCol);
			SheetImpl.checkCol(rightCol);
			// Rows and columns are checked before the view changes. selectCells gets the top-left
			// for the first, second and fourth pairs and the bottom-right for the third, so the
			// result is one block with its top-left active.
			view.selectCells(topRow, leftCol, topRow, leftCol, bottomRow, rightCol, topRow, leftCol);
		}
		finally
		{
			releaseLock();
		}
	}

	public void addSelection(int topRow, int leftCol, int bottomRow, int rightCol) throws F1Exception
	{
		getLock();
		try
		{
			SheetImpl.checkRow(topRow);
			SheetImpl.checkRow(bottomRow);
			SheetImpl.checkCol(leftCol);
			SheetImpl.checkCol(rightCol);
			// Added to the composite range as it is, with no test for overlap with blocks already
			// selected.
			view.getSelection().getCompositeRange().addArea(topRow, leftCol, bottomRow, rightCol);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setSelection(RangeRef range) throws F1Exception
	{
		getLock();
		try
		{
			// A reference without a sheet selects on the sheet already shown.
			if (range.sheet != null)
				view.setSheet(range.sheet);
			setSelection(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
		}
		finally
		{
			releaseLock();
		}
	}

	public void setSelection(String range) throws F1Exception
	{
		getLock();
		try
		{
			setSelectionText(range, false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setSelectionLocal(String range) throws F1Exception
	{
		getLock();
		try
		{
			setSelectionText(range, true);
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * Selects the blocks of a reference such as "A1:B2,D4": each block between list separators
	 * (outside quoted sheet names) is parsed on its own; a sheet name moves the view to it.
	 */
	void setSelectionText(String text, boolean local) throws F1Exception
	{
		// Only the local form takes its separator from the locale; the program form always splits
		// on a comma.
		char separator = local ? localeInfo(true).m_ctListSeparator.ch : ',';
		boolean quoted = false;
		int start = 0;
		boolean first = true;
		// i runs one past the end so the last block is parsed without a trailing separator: in
		// A1:B2,D4 (8 characters) A1:B2 is parsed at the comma (i = 5) and D4 at i = 8.
		for (int i = 0; i <= text.length(); i++)
		{
			if (i < text.length())
			{
				char c = text.charAt(i);
				// A quote toggles the quoted state, so a comma inside a quoted sheet name does not
				// split the text; a doubled quote toggles twice and ends where it began.
				if (c == '\'')
					quoted = !quoted;
				// Characters that are not an unquoted separator only extend the current block.
				if (quoted || c != separator)
					continue;
			}
			// Each block is parsed against the sheet and active cell as they are at that point.
			// After the first block has been selected, later blocks are read relative to the new
			// active cell and sheet.
			ParsedReference ref = book.parseReference(text.substring(start, i).trim(), getSheet(), getActiveRow(), getActiveCol(), localeInfo(local));
			// Only the first block's sheet moves the view; a sheet named in a later block does
			// not.
			if (first && ref.sheet != null)
				view.setSheet(ref.sheet);
			// The first block replaces the selection and the others are added to it, each going
			// through the row and column checks.
			if (first)
				setSelection(ref.getRow1(), ref.getCol1(), ref.getRow2(), ref.getCol2());
			else
				addSelection(ref.getRow1(), ref.getCol1(), ref.getRow2(), ref.getCol2());
			first = false;
			// The next block starts after the separator, whose position is skipped.
			start = i + 1;
		}
	}

	public String getSelection()
	{
		getLock();
		try
		{
			return selectionText(false);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getSelectionLocal()
	{
		getLock();
		try
		{
			return selectionText(true);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The blocks of the selection as a reference, blocks separated by the list separator. */
	String selectionText(boolean local)
	{
		// As in setSelectionText, only the local form takes the locale's separator.
		char separator = local ? localeInfo(true).m_ctListSeparator.ch : ',';
		AreaRef[] areas = selectedAreas();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < areas.length; i++)
		{
			if (i > 0)
				text.append(separator);
			// Relative references; a one-cell block gives one reference and a larger block gives
			// two joined by a colon.
			text.append(book.formatRCNr(areas[i].getRow1(), areas[i].getCol1(), false, false));
			if (areas[i].getRow1() != areas[i].getRow2() || areas[i].getCol1() != areas[i].getCol2())
				text.append(':').append(book.formatRCNr(areas[i].getRow2(), areas[i].getCol2(), false, false));
		}
		return text.toString();
	}

	public RangeRef getSelection(int selNr) throws F1Exception
	{
		getLock();
		try
		{
			AreaRef[] areas = selectedAreas();
			// An index outside the selection's blocks throws InvalidArgumentException.
			if (selNr < 0 || selNr >= areas.length)
				throw new com.quavivan.util.InvalidArgumentException();
			return new RangeRef(getActiveSheet(), areas[selNr].getRow1(), areas[selNr].getCol1(), areas[selNr].getRow2(), areas[selNr].getCol2());
		}
		finally
		{
			releaseLock();
		}
	}

	public int getSelectionCount()
	{
		getLock();
		try
		{
			return view.getSelection().getRangeCount();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getSelStartRow() throws F1Exception
	{
		getLock();
		try
		{
			return selectedBlock().getRow1();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getSelStartCol() throws F1Exception
	{
		getLock();
		try
		{
			return selectedBlock().getCol1();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getSelEndRow() throws F1Exception
	{
		getLock();
		try
		{
			return selectedBlock().getRow2();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getSelEndCol() throws F1Exception
	{
		getLock();
		try
		{
			return selectedBlock().getCol2();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setSelStartRow(int row) throws F1Exception
	{
		getLock();
		try
		{
			CellRange r = selectedBlock();
			// Moving the top past the bottom drags the bottom along: rows 5 to 8 with row 10
			// become rows 10 to 10. The result is a single block, so other blocks are dropped.
			setSelection(row, r.getCol1(), Math.max(row, r.getRow2()), r.getCol2());
		}
		finally
		{
			releaseLock();
		}
	}

	public void setSelStartCol(int col) throws F1Exception
	{
		getLock();
		try
		{
			CellRange r = selectedBlock();
			// Same rule for columns: columns 2 to 4 with col 6 become columns 6 to 6.
			setSelection(r.getRow1(), col, r.getRow2(), Math.max(col, r.getCol2()));
		}
		finally
		{
			releaseLock();
		}
	}

	public void setSelEndRow(int row) throws F1Exception
	{
		getLock();
		try
		{
			CellRange r = selectedBlock();
			// Moving the bottom above the top drags the top along: rows 5 to 8 with row 2 become
			// rows 2 to 2.
			setSelection(Math.min(row, r.getRow1()), r.getCol1(), row, r.getCol2());
		}
		finally
		{
			releaseLock();
		}
	}

	public void setSelEndCol(int col) throws F1Exception
	{
		getLock();
		try
		{
			CellRange r = selectedBlock();
			// Columns 2 to 4 with col 1 become columns 1 to 1.
			setSelection(r.getRow1(), Math.min(col, r.getCol1()), r.getRow2(), col);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isColHeaderSelected()
	{
		getLock();
		try
		{
			return view.getSelection().getCompositeRange().isColHeaderSelected();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isRowHeaderSelected()
	{
		getLock();
		try
		{
			return view.getSelection().getCompositeRange().isRowHeaderSelected();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isTopLeftHeaderSelected()
	{
		getLock();
		try
		{
			return view.getSelection().getCompositeRange().isTopLeftHeaderSelected();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setColHeaderSelected(boolean select)
	{
		getLock();
		try
		{
			// The header flags live on the selection's composite range.
			view.getSelection().getCompositeRange().setColHeaderSelected(select);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setRowHeaderSelected(boolean select)
	{
		getLock();
		try
		{
			view.getSelection().getCompositeRange().setRowHeaderSelected(select);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setTopLeftHeaderSelected(boolean select)
	{
		getLock();
		try
		{
			view.getSelection().getCompositeRange().setTopLeftHeaderSelected(select);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setHeaderSelection(boolean col, boolean row, boolean topLeft)
	{
		getLock();
		try
		{
			// Three nested locked setters, one per header.
			setColHeaderSelected(col);
			setRowHeaderSelected(row);
			setTopLeftHeaderSelected(topLeft);
		}
		finally
		{
			releaseLock();
		}
	}

	public CellRange getSingleSelectedRange() throws F1Exception
	{
		getLock();
		try
		{
			// Zero blocks or several both throw eOnlyOneArea; copy, cut, special paste, fill and
			// the insert and delete commands depend on this.
			if (view.getSelection().getRangeCount() != 1)
				throw new SelectionException(SelectionException.eOnlyOneArea);
			return selectedBlock();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isSheetSelected(int sheet) throws F1Exception
	{
		getLock();
		try
		{
			// The number is checked against the book, then the book view info is asked whether the
			// sheet is selected.
			book.checkSheetRange(sheet, sheet);
			return view.getBookViewInfo().isSheetSelected(sheet);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setSheetSelected(int sheet, boolean select) throws F1Exception
	{
		getLock();
		try
		{
			book.checkSheetRange(sheet, sheet);
			// The selected state lives in the book view info, and the view is invalidated
			// afterwards.
			view.getBookViewInfo().setSheetSelected(sheet, select);
			view.invalidateView();
		}
		finally
		{
			releaseLock();
		}
	}

	public void showActiveCell() throws F1Exception
	{
		getLock();
		try
		{
			// The view decides how far it scrolls to bring the active cell into sight.
			view.showActiveCell();
		}
		finally
		{
			releaseLock();
		}
	}

	public SheetOptions getSheetViewInfo()
	{
		getLock();
		try
		{
			return view.getSheetOptions();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Keeps the view state (panes, scrolling, selection) with the sheet, to be restored with it. */
	public void saveViewInfo()
	{
		getLock();
		try
		{
			// Hands the view's own options object to the sheet; sheetOptions(int) reads it back
			// for any sheet other than the one shown.
			getActiveSheet().setViewInfo(view.getSheetOptions());
		}
		finally
		{
			releaseLock();
		}
	}

	public int getTopRow(int sheet) throws F1Exception
	{
		getLock();
		try
		{
			// sheetOptions is called twice, each call checking the number with sheetAt.
			return sheetOptions(sheet).getTopRow(sheetOptions(sheet).activePane);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getLeftCol(int sheet) throws F1Exception
	{
		getLock();
		try
		{
			return sheetOptions(sheet).getLeftCol(sheetOptions(sheet).activePane);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setTopRow(int topRow, int sheet) throws F1Exception
	{
		getLock();
		try
		{
			SheetImpl.checkRow(topRow);
			SheetOptions options = sheetOptions(sheet);
			// For a sheet that is not shown this writes into the view info kept with that sheet,
			// but the view is still invalidated.
			options.setTopRow(options.activePane, topRow);
			view.invalidateView();
			view.viewChanged();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setLeftCol(int leftCol, int sheet) throws F1Exception
	{
		getLock();
		try
		{
			SheetImpl.checkCol(leftCol);
			SheetOptions options = sheetOptions(sheet);
			options.setLeftCol(options.activePane, leftCol);
			view.invalidateView();
			view.viewChanged();
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * The view state of sheet: the view's own for the sheet it shows or for a sheet that keeps
	 * none, else the one kept with the sheet.
	 */
	SheetOptions sheetOptions(int sheet) throws F1Exception
	{
		SheetImpl s = sheetAt(sheet);
		// The sheet shown, or a sheet with no kept view info, gets the view's options for that
		// sheet; any other sheet gives the info it keeps.
		if (s == getActiveSheet() || s.getViewInfo() == null)
			return view.getSheetOptions(s);
		return s.getViewInfo();
	}

	// ---- Panes

	public boolean isFrozenPanes()
	{
		getLock();
		try
		{
			// Frozen panes and a split view are separate flags of the sheet options.
			return view.getSheetOptions().frozen;
		}
		finally
		{
			releaseLock();
		}
	}

	/** Freezes the rows above topRow + rowSplit and the columns left of leftCol + colSplit. */
	public void freezePanes(int topRow, int leftCol, int rowSplit, int colSplit, boolean largeSplit) throws F1Exception
	{
		getLock();
		try
		{
			// The first unfrozen position is checked, not topRow alone: topRow 10 with rowSplit 5
			// checks row 15.
			SheetImpl.checkRow(topRow + rowSplit);
			SheetImpl.checkCol(leftCol + colSplit);
			SheetOptions options = view.getSheetOptions();
			// unfrozen first: the first slots take where the frozen rows and columns start
			options.setFreeze(0, 0);
			// Slot 0 gets the scroll origin the frozen rows and columns start from.
			options.setTopRow(0, topRow);
			options.setLeftCol(0, leftCol);
			// The freeze lands at origin plus split, and only for a positive split: topRow 0 with
			// rowSplit 2 and colSplit 0 freezes rows 0 to 1 and no columns.
			options.setFreeze(rowSplit > 0 ? topRow + rowSplit : 0, colSplit > 0 ? leftCol + colSplit : 0);
			// Slot 1 scrolls from the first unfrozen row and slot 2 from the first unfrozen
			// column; in the example above slot 1 starts at row 2.
			options.setTopRow(1, topRow + rowSplit);
			options.setLeftCol(2, leftCol + colSplit);
			view.invalidateView();
		}
		finally
		{
			releaseLock();
		}
	}

	public void autoFreezePanes() throws F1Exception
	{
		getLock();
		try
		{
			// the command toggles: frozen panes are unfrozen
			if (isFrozenPanes())
			{
				// A second call on frozen panes unfreezes them instead of freezing again.
				unfreezePanes();
				return;
			}
			SheetOptions options = view.getSheetOptions();
			int top = options.getTopRow(0);
			int left = options.getLeftCol(0);
			// Freezes above and left of the active cell, measured from pane 0's origin: top 10
			// with active row 14 freezes 4 rows. An active cell above or left of the origin gives
			// 0, so nothing freezes in that direction.
			freezePanes(top, left, Math.max(0, getActiveRow() - top), Math.max(0, getActiveCol() - left), false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void unfreezePanes()
	{
		getLock();
		try
		{
			// Only the freeze is cleared; the scroll positions stored in the pane slots stay.
			view.getSheetOptions().setFreeze(0, 0);
			view.invalidateView();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getFixedRow()
	{
		getLock();
		try
		{
			SheetOptions options = view.getSheetOptions();
			return options.getFixedRow();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getFixedRows()
	{
		getLock();
		try
		{
			SheetOptions options = view.getSheetOptions();
			// Frozen rows are counted for pane 0.
			return options.getFrozenRows(0);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getFixedCol()
	{
		getLock();
		try
		{
			SheetOptions options = view.getSheetOptions();
			return options.getFixedCol();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getFixedCols()
	{
		getLock();
		try
		{
			SheetOptions options = view.getSheetOptions();
			return options.getFrozenCols(0);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setFixedRow(int row) throws F1Exception
	{
		getLock();
		try
		{
			// Refreezes with the present column origin and split counts, so only the first frozen
			// row changes.
			freezePanes(row, getFixedCol(), getFixedRows(), getFixedCols(), false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setFixedRows(int rows) throws F1Exception
	{
		getLock();
		try
		{
			freezePanes(getFixedRow(), getFixedCol(), rows, getFixedCols(), false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setFixedRows(int rows, int repeatCol) throws F1Exception
	{
		getLock();
		try
		{
			// repeatCol replaces the frozen column origin while the row origin and the column
			// count stay.
			freezePanes(getFixedRow(), repeatCol, rows, getFixedCols(), false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setFixedCol(int col) throws F1Exception
	{
		getLock();
		try
		{
			freezePanes(getFixedRow(), col, getFixedRows(), getFixedCols(), false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setFixedCols(int cols) throws F1Exception
	{
		getLock();
		try
		{
			freezePanes(getFixedRow(), getFixedCol(), getFixedRows(), cols, false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setFixedCols(int cols, int repeatRow) throws F1Exception
	{
		getLock();
		try
		{
			// repeatRow replaces the frozen row origin.
			freezePanes(repeatRow, getFixedCol(), getFixedRows(), cols, false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void splitView(int row, int col) throws F1Exception
	{
		getLock();
		try
		{
			view.splitView(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public void autoSplitView(boolean useCurrentRow, boolean useCurrentCol) throws F1Exception
	{
		getLock();
		try
		{
			// the command toggles: a split view loses its split
			if (isSplitView())
			{
				removeSplit();
				return;
			}
			// Splits at the active row, the active column or both; an axis not used gets 0.
			splitView(useCurrentRow ? getActiveRow() : 0, useCurrentCol ? getActiveCol() : 0);
		}
		finally
		{
			releaseLock();
		}
	}

	public void removeSplit()
	{
		getLock();
		try
		{
			// A split at 0, 0 is how the split is removed.
			view.splitView(0, 0);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isSplitView()
	{
		getLock();
		try
		{
			return view.getSheetOptions().splitPanes;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean getSplitPos(Point pos)
	{
		getLock();
		try
		{
			SheetOptions options = view.getSheetOptions();
			// pos.x gets the column split and pos.y the row split; they are filled whether or not
			// the view is split, and the return value tells which.
			pos.x = options.panes.colSplit;
			pos.y = options.panes.rowSplit;
			return options.splitPanes;
		}
		finally
		{
			releaseLock();
		}
	}

	public int getViewScale()
	{
		getLock();
		try
		{
			return view.getSheetOptions().zoom;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setViewScale(int viewScale) throws F1Exception
	{
		getLock();
		try
		{
			// Only 10 to 400 are accepted; anything else throws before the options change.
			if (viewScale < 10 || viewScale > 400)
				throw new com.quavivan.util.InvalidArgumentException();
			view.getSheetOptions().zoom = viewScale;
			view.invalidateView();
			view.viewChanged();
		}
		finally
		{
			releaseLock();
		}
	}

	// ---- Twips, pixels and cells

	/** The block in twips from the top left of the sheet: x, y, width and height. */
	public short rangeToTwips(int topRow, int leftCol, int rightRow, int bottomCol, Rectangle rect) throws F1Exception
	{
		getLock();
		try
		{
			// Column widths come in twips through getColWidthTwips, summed from column 0 up to
			// leftCol for x and from leftCol to bottomCol for the width; rows do the same with
			// getRowHeight. With columns of 1000 twips, leftCol 2 gives x 2000. Each column and
			// row before the block costs one call, and the result is always 0.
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
		finally
		{
			releaseLock();
		}
	}

	public short rangeToPixels(int topRow, int leftCol, int rightRow, int bottomCol, Rectangle rect) throws F1Exception
	{
		getLock();
		try
		{
			return view.rangeToPixels(topRow, leftCol, rightRow, bottomCol, rect);
		}
		finally
		{
			releaseLock();
		}
	}

	/** An object position in cells (a column or row number plus the fraction of it) in twips. */
	public short objectPosToTwips(double left, double top, double width, double height, java.awt.Rectangle rect) throws F1Exception
	{
		getLock();
		try
		{
			// Positions are fractional cells: left 2.5 lies halfway into column 2. Width and
			// height are taken as differences of converted edges, so they follow unequal column
			// and row sizes.
			int x1 = colToTwips(left);
			int y1 = rowToTwips(top);
			rect.setBounds(x1, y1, colToTwips(left + width) - x1, rowToTwips(top + height) - y1);
			return 0;
		}
		finally
		{
			releaseLock();
		}
	}

	public short objectPosToPixels(double left, double top, double width, double height, java.awt.Rectangle rect) throws F1Exception
	{
		getLock();
		try
		{
			return view.objectPosToPixels(left, top, width, height, rect);
		}
		finally
		{
			releaseLock();
		}
	}

	int colToTwips(double pos) throws F1Exception
	{
		// The whole part counts full columns and the fraction takes that share of the next one,
		// rounded: with columns of 1000 twips, 1.25 gives 1000 + 250 = 1250.
		int col = (int) pos;
		int x = 0;
		for (int c = 0; c < col; c++)
			x += getColWidthTwips(c);
		return x + (int) Math.round((pos - col) * getColWidthTwips(col));
	}

	int rowToTwips(double pos) throws F1Exception
	{
		SheetImpl sheet = getActiveSheet();
		// The same rule for rows, using the row heights as the sheet reports them.
		int row = (int) pos;
		int y = 0;
		for (int r = 0; r < row; r++)
			y += sheet.getRowHeight(r);
		return y + (int) Math.round((pos - row) * sheet.getRowHeight(row));
	}

	/** The cell at x, y twips from the top left of the sheet. */
	public CellRef twipsToRC(int x, int y)
	{
		getLock();
		try
		{
			SheetImpl sheet = getActiveSheet();
			int col = 0;
			// Subtracts widths while x still reaches past the current column: widths 1000 and 1200
			// with x 1500 step past column 0 and stop in column 1 with 500 left. A zero-width
			// column is always stepped over, and the walk stops at MAX_COL.
			for (int w = getColWidthTwips(0); x >= w && col < SheetImpl.MAX_COL; w = getColWidthTwips(col))
			{
				x -= w;
				col++;
			}
			int row = 0;
			// Rows are found the same way from their heights and stop at MAX_ROW.
			for (int h = sheet.getRowHeight(0); y >= h && row < SheetImpl.MAX_ROW; h = sheet.getRowHeight(row))
			{
				y -= h;
				row++;
			}
			return new CellRef(getSheet(), row, col);
		}
		catch (F1Exception e)
		{
			// Any F1Exception from a width or height gives null, since the signature declares
			// none.
			return null;
		}
		finally
		{
			releaseLock();
		}
	}

	// ---- Settings of this component (the view of the book and how it may be edited)

	boolean allowDesigner = true;
	/**
	 * The settings from here on are kept on the model itself, not in the sheet options; their
	 * getters read the field without the lock.
	 */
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
	/**
	 * Show options are 0 off, 1 on and 2 automatic (see checkShowOption); all four start at 1.
	 */
	short showHScrollBar = 1;
	short showVScrollBar = 1;
	short showSelections = 1;
	short showTabs = 1;
	short polyEditMode;
	short mode;
	/**
	 * The limits start at the whole sheet; their setters only check, store and repaint.
	 */
	int minRow;
	int minCol;
	int maxRow = SheetImpl.MAX_ROW;
	int maxCol = SheetImpl.MAX_COL;
	/**
	 * Stored and returned as given; nothing here reads it.
	 */
	String applicationName;
	String fileName;
	int screenResolutionX;
	int screenResolutionY;
	/**
	 * The last format built by getSelectionFormat or passed to setSelectionFormat.
	 */
	SelectionFormat selectionFormat;

	/** Repaints the view after a setting that changes what it shows. */
	void changed()
	{
		// While repaint is off a changed setting is stored but the view is not invalidated;
		// turning repaint back on goes through here, so the view repaints once.
		if (repaint)
			view.invalidateView();
	}

	public boolean isAllowArrows()
	{
		getLock();
		try
		{
			return view.getSheetOptions().allowArrowKeys;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setAllowArrows(boolean allow)
	{
		getLock();
		try
		{
			// The permission switches below are fields of the view's sheet options, written under
			// the lock without a repaint.
			view.getSheetOptions().allowArrowKeys = allow;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowAutoFill()
	{
		getLock();
		try
		{
			return view.getSheetOptions().allowAutoFill;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setAllowAutoFill(boolean allow)
	{
		getLock();
		try
		{
			view.getSheetOptions().allowAutoFill = allow;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowDelete()
	{
		getLock();
		try
		{
			return view.getSheetOptions().allowDelete;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setAllowDelete(boolean allow)
	{
		getLock();
		try
		{
			view.getSheetOptions().allowDelete = allow;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowEditHeaders()
	{
		getLock();
		try
		{
			return view.getSheetOptions().allowEditHeaders;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setAllowEditHeaders(boolean allow)
	{
		getLock();
		try
		{
			view.getSheetOptions().allowEditHeaders = allow;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowFormulas()
	{
		getLock();
		try
		{
			return view.getSheetOptions().allowFormulas;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setAllowFormulas(boolean allow)
	{
		getLock();
		try
		{
			view.getSheetOptions().allowFormulas = allow;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowInCellEditing()
	{
		getLock();
		try
		{
			return view.getSheetOptions().allowInCellEditing;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setAllowInCellEditing(boolean allow)
	{
		getLock();
		try
		{
			view.getSheetOptions().allowInCellEditing = allow;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowLockedCellsErrMsg()
	{
		getLock();
		try
		{
			return view.getSheetOptions().allowLockedCellsErrMsg;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setAllowLockedCellsErrMsg(boolean allow)
	{
		getLock();
		try
		{
			view.getSheetOptions().allowLockedCellsErrMsg = allow;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowTabs()
	{
		getLock();
		try
		{
			return view.getSheetOptions().allowTab;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setAllowTabs(boolean allow)
	{
		getLock();
		try
		{
			view.getSheetOptions().allowTab = allow;
		}
		finally
		{
			releaseLock();
		}
	}

	// Enter moves down from a lone cell when the vertical advance may run over the whole sheet
	// (enterMovesDown lets the keys move the selection at all)
	public boolean isEnterMovesDown()
	{
		getLock();
		try
		{
			return view.getSheetOptions().wrapWholeSheet;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setEnterMovesDown(boolean down)
	{
		getLock();
		try
		{
			view.getSheetOptions().wrapWholeSheet = down;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowCellTextDlg()
	{
		getLock();
		try
		{
			return view.getSheetOptions().multiline;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setAllowCellTextDlg(boolean allow)
	{
		getLock();
		try
		{
			view.getSheetOptions().multiline = allow;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowDesigner()
	{
		// Field only, no lock: it is kept on the model and not in the view's options.
		return allowDesigner;
	}

	public void setAllowDesigner(boolean allow)
	{
		allowDesigner = allow;
	}

	public boolean isAllowFillRange()
	{
		getLock();
		try
		{
			return view.getSheetOptions().showFillHandle;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setAllowFillRange(boolean allow)
	{
		getLock();
		try
		{
			view.getSheetOptions().showFillHandle = allow;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowMoveRange()
	{
		getLock();
		try
		{
			return view.getSheetOptions().moveAllowed;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setAllowMoveRange(boolean allow)
	{
		getLock();
		try
		{
			view.getSheetOptions().moveAllowed = allow;
		}
		finally
		{
			releaseLock();
		}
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
		getLock();
		try
		{
			return view.getSheetOptions().allowObjectSelections;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setAllowObjectSelections(boolean allow)
	{
		getLock();
		try
		{
			view.getSheetOptions().allowObjectSelections = allow;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowResize()
	{
		getLock();
		try
		{
			return view.getSheetOptions().allowResize;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setAllowResize(boolean allow)
	{
		getLock();
		try
		{
			view.getSheetOptions().allowResize = allow;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowSelections()
	{
		getLock();
		try
		{
			return view.getSheetOptions().mouseEnabled;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setAllowSelections(boolean allow)
	{
		getLock();
		try
		{
			view.getSheetOptions().mouseEnabled = allow;
		}
		finally
		{
			releaseLock();
		}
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
		getLock();
		try
		{
			// The field changes first, then changed() repaints if repaint is on.
			this.border = border;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isRepaint()
	{
		return repaint;
	}

	public void setRepaint(boolean doPaint)
	{
		getLock();
		try
		{
			// Setting repaint to true calls changed() with the new value, so the view is
			// invalidated at once.
			repaint = doPaint;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isRightToLeft()
	{
		return rightToLeft;
	}

	public void setRightToLeft(boolean rtl)
	{
		getLock();
		try
		{
			rightToLeft = rtl;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isRowMode()
	{
		return rowMode;
	}

	public void setRowMode(boolean enabled)
	{
		getLock();
		try
		{
			rowMode = enabled;
			// Kept in two places: the field, which isRowMode reads, and the options'
			// selectWholeRows, which the view uses.
			view.getSheetOptions().selectWholeRows = enabled;
			changed();
		}
		finally
		{
			releaseLock();
		}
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
		getLock();
		try
		{
			// Answers from the controller, not from the formatPaintMode field.
			return controller.isFormatPainting();
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * On: the format painter takes the active cell's format. Off (as the painter's second click):
	 * a format still held is put on the selection.
	 */
	public void setFormatPaintMode(boolean off) throws F1Exception
	{
		getLock();
		try
		{
			// The field only records the last value passed; true starts the controller's format
			// painting and false stops it.
			formatPaintMode = off;
			if (off)
				controller.startFormatPainting();
			else
				controller.stopFormatPainting();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowColHeading()
	{
		getLock();
		try
		{
			return view.getSheetOptions().colHeadings;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setShowColHeading(boolean show)
	{
		getLock();
		try
		{
			view.getSheetOptions().colHeadings = show;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowRowHeading()
	{
		getLock();
		try
		{
			return view.getSheetOptions().rowHeadings;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setShowRowHeading(boolean show)
	{
		getLock();
		try
		{
			view.getSheetOptions().rowHeadings = show;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowGridLines()
	{
		getLock();
		try
		{
			return view.getSheetOptions().gridLines;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setShowGridLines(boolean show)
	{
		getLock();
		try
		{
			view.getSheetOptions().gridLines = show;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowFormulas()
	{
		getLock();
		try
		{
			return view.getSheetOptions().showFormulas;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setShowFormulas(boolean showFormulas)
	{
		getLock();
		try
		{
			view.getSheetOptions().showFormulas = showFormulas;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowZeroValues()
	{
		getLock();
		try
		{
			return view.getSheetOptions().showZeroValues;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setShowZeroValues(boolean show)
	{
		getLock();
		try
		{
			view.getSheetOptions().showZeroValues = show;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowEditBar()
	{
		getLock();
		try
		{
			return view.getBookViewInfo().showEditBar;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setShowEditBar(boolean show)
	{
		getLock();
		try
		{
			// Edit bar visibility lives in the book view info rather than the sheet options.
			view.getBookViewInfo().setEditBarShown(show);
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowEditBarCellRef()
	{
		return showEditBarCellRef;
	}

	public void setShowEditBarCellRef(boolean show)
	{
		getLock();
		try
		{
			showEditBarCellRef = show;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowOutlines()
	{
		return showOutlines;
	}

	public void setShowOutlines(boolean show)
	{
		getLock();
		try
		{
			showOutlines = show;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowTypeMarkers()
	{
		return showTypeMarkers;
	}

	public void setShowTypeMarkers(boolean show)
	{
		getLock();
		try
		{
			showTypeMarkers = show;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowFlatHeaders()
	{
		return showFlatHeaders;
	}

	public void setShowFlatHeaders(boolean show)
	{
		getLock();
		try
		{
			showFlatHeaders = show;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public short getShowHScrollBar()
	{
		return showHScrollBar;
	}

	public void setShowHScrollBar(short option) throws F1Exception
	{
		getLock();
		try
		{
			// checkShowOption throws before the field changes, so a bad value leaves the old one.
			showHScrollBar = checkShowOption(option);
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public short getShowVScrollBar()
	{
		return showVScrollBar;
	}

	public void setShowVScrollBar(short option) throws F1Exception
	{
		getLock();
		try
		{
			showVScrollBar = checkShowOption(option);
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public short getShowSelections()
	{
		return showSelections;
	}

	public void setShowSelections(short option) throws F1Exception
	{
		getLock();
		try
		{
			showSelections = checkShowOption(option);
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public short getShowTabs()
	{
		return showTabs;
	}

	public void setShowTabs(short option) throws F1Exception
	{
		getLock();
		try
		{
			showTabs = checkShowOption(option);
			// Both 1 and 2 show the tabs in the book view info; only 0 hides them.
			view.getBookViewInfo().showTabs = option != 0;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	/** The show options are off (0), on (1) and automatic (2). */
	static short checkShowOption(short option) throws F1Exception
	{
		// Values 0 to 2 are accepted; -1 or 3 throw InvalidArgumentException.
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
		// Stored only; nothing else in this class reads it.
		polyEditMode = mode;
	}

	public short getMode()
	{
		return mode;
	}

	public void setMode(short mode) throws com.quavivan.util.InvalidArgumentException, UnsupportedFeatureException, F1Exception
	{
		getLock();
		try
		{
			// A negative mode is rejected; otherwise it is kept both in the field and in the
			// view's options.
			if (mode < 0)
				throw new com.quavivan.util.InvalidArgumentException();
			this.mode = mode;
			view.getSheetOptions().mode = mode;
		}
		finally
		{
			releaseLock();
		}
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
		getLock();
		try
		{
			// The row is checked before it is stored.
			SheetImpl.checkRow(row);
			minRow = row;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setMinCol(int col) throws F1Exception
	{
		getLock();
		try
		{
			SheetImpl.checkCol(col);
			minCol = col;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setMaxRow(int row) throws F1Exception
	{
		getLock();
		try
		{
			SheetImpl.checkRow(row);
			maxRow = row;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setMaxCol(int col) throws F1Exception
	{
		getLock();
		try
		{
			SheetImpl.checkCol(col);
			maxCol = col;
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setScreenResolution(int screenResolutionX, int screenResolutionY)
	{
		getLock();
		try
		{
			this.screenResolutionX = screenResolutionX;
			this.screenResolutionY = screenResolutionY;
			// Kept here and handed to the book, then the view is repainted.
			book.setScreenResolution(screenResolutionX, screenResolutionY);
			changed();
		}
		finally
		{
			releaseLock();
		}
	}

	// ---- Book-wide settings, names and protection

	public String getGroup()
	{
		getLock();
		try
		{
			return book.getGroupName();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setGroup(String name) throws F1Exception
	{
		getLock();
		try
		{
			// Renames the group of the book; the rules on names are the book's.
			book.setGroupName(name);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getWorkbookName()
	{
		getLock();
		try
		{
			return book.getName();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setWorkbookName(String name)
	{
		getLock();
		try
		{
			book.setName(name);
		}
		finally
		{
			releaseLock();
		}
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
		getLock();
		try
		{
			// The number is checked by sheetAt before the sheet is renamed.
			sheetAt(sheet).setName(name);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getAutoFillItemsCount()
	{
		getLock();
		try
		{
			return book.getAutoFiller().getSize();
		}
		finally
		{
			releaseLock();
		}
	}

	public String getAutoFillItems(int itemNr) throws F1Exception
	{
		getLock();
		try
		{
			return book.getAutoFiller().getItem(itemNr);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setAutoFillItems(int itemNr, String itemList) throws F1Exception
	{
		getLock();
		try
		{
			AutoFillLists lists = book.getAutoFiller();
			// An existing item at itemNr is removed first so setItem puts the new list in its
			// place; an itemNr at or past the end is only set.
			if (itemNr < lists.getSize())
				lists.removeAt(itemNr);
			lists.setItem(itemNr, itemList);
		}
		finally
		{
			releaseLock();
		}
	}

	public void deleteAutoFillItems(int itemNr) throws F1Exception
	{
		getLock();
		try
		{
			book.getAutoFiller().removeAt(itemNr);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isEnableProtection(int sheet) throws F1Exception
	{
		getLock();
		try
		{
			return sheetAt(sheet).isEnableProtection();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setEnableProtection(int sheet, boolean enable, String password) throws F1Exception
	{
		getLock();
		try
		{
			// Sets protection on a sheet picked by number, with the password given.
			sheetAt(sheet).setEnableProtection(enable, password);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setSheetProtection(int sheet, boolean enable, String password, int flags) throws com.quavivan.util.InvalidArgumentException, F1Exception
	{
		getLock();
		try
		{
			// The flags go to the sheet as given; which actions each bit allows is the sheet's.
			sheetAt(sheet).setProtection(enable, password, flags);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getSheetProtectionFlags(int sheet) throws com.quavivan.util.InvalidArgumentException, F1Exception
	{
		getLock();
		try
		{
			return sheetAt(sheet).getProtectionFlags();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isSheetProtected(int sheet) throws com.quavivan.util.InvalidArgumentException, F1Exception
	{
		getLock();
		try
		{
			return sheetAt(sheet).isProtected();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isSheetProtected()
	{
		getLock();
		try
		{
			return getActiveSheet().isProtected();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowedSheetAction(int flag)
	{
		getLock();
		try
		{
			return getActiveSheet().isAllowed(flag);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowedSheetAction(int sheet, int flag) throws com.quavivan.util.InvalidArgumentException, F1Exception
	{
		getLock();
		try
		{
			return sheetAt(sheet).isAllowed(flag);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPasswordProtected(int sheet) throws F1Exception
	{
		getLock();
		try
		{
			return sheetAt(sheet).isPasswordProtected();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isSheetPasswordProtected(int sheet) throws com.quavivan.util.InvalidArgumentException, F1Exception
	{
		getLock();
		try
		{
			return sheetAt(sheet).isPasswordProtected();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setBookProtection(boolean enable, String password, int flags) throws BookProtectionException, F1Exception
	{
		getLock();
		try
		{
			book.setProtection(enable, password, flags);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isBookProtected()
	{
		getLock();
		try
		{
			return book.isProtected();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isBookPasswordProtected()
	{
		getLock();
		try
		{
			return book.isPasswordProtected();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getBookProtectionFlags()
	{
		getLock();
		try
		{
			return book.getProtectionFlags();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isProhibitedBookAction(int flags)
	{
		getLock();
		try
		{
			return book.isProhibited(flags);
		}
		finally
		{
			releaseLock();
		}
	}

	// ---- Printing

	/** The page setup of the active sheet. */
	SheetPrintSettings printSettings()
	{
		// Takes no lock; every caller holds it.
		return getActiveSheet().getPrintSettings();
	}

	public String getPrintArea() throws F1Exception
	{
		getLock();
		try
		{
			return book.getPrintAreaText(getActiveSheet(), localeInfo(false));
		}
		finally
		{
			releaseLock();
		}
	}

	public String getPrintAreaLocal() throws F1Exception
	{
		getLock();
		try
		{
			return book.getPrintAreaText(getActiveSheet(), localeInfo(true));
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintArea(String range) throws F1Exception
	{
		getLock();
		try
		{
			book.setPrintArea(getActiveSheet(), range, localeInfo(false));
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintAreaLocal(String area) throws F1Exception
	{
		getLock();
		try
		{
			book.setPrintArea(getActiveSheet(), area, localeInfo(true));
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintArea() throws F1Exception
	{
		getLock();
		try
		{
			// The selection's program-form text is parsed back in the program form, so the print
			// area becomes every block of the selection.
			book.setPrintArea(getActiveSheet(), getSelection(), localeInfo(false));
		}
		finally
		{
			releaseLock();
		}
	}

	public String getPrintTitles() throws F1Exception
	{
		getLock();
		try
		{
			return book.getPrintTitlesText(getActiveSheet(), localeInfo(false));
		}
		finally
		{
			releaseLock();
		}
	}

	public String getPrintTitlesLocal() throws F1Exception
	{
		getLock();
		try
		{
			return book.getPrintTitlesText(getActiveSheet(), localeInfo(true));
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintTitles(String titles) throws F1Exception
	{
		getLock();
		try
		{
			book.setPrintTitles(getActiveSheet(), titles, localeInfo(false));
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintTitlesLocal(String titles) throws F1Exception
	{
		getLock();
		try
		{
			book.setPrintTitles(getActiveSheet(), titles, localeInfo(true));
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintTitles() throws F1Exception
	{
		getLock();
		try
		{
			// As setPrintArea(): every selected block becomes the print titles.
			book.setPrintTitles(getActiveSheet(), getSelection(), localeInfo(false));
		}
		finally
		{
			releaseLock();
		}
	}

	public String getPrintHeader()
	{
		getLock();
		try
		{
			return printSettings().header;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintHeader(String headerText)
	{
		getLock();
		try
		{
			printSettings().header = headerText;
			// Each of these setters writes the page setup field directly and then touches the
			// sheet.
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public String getPrintFooter()
	{
		getLock();
		try
		{
			return printSettings().footer;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintFooter(String footerText)
	{
		getLock();
		try
		{
			printSettings().footer = footerText;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public double getPrintLeftMargin()
	{
		getLock();
		try
		{
			return printSettings().leftMargin;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintLeftMargin(double margin)
	{
		getLock();
		try
		{
			printSettings().leftMargin = margin;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public double getPrintRightMargin()
	{
		getLock();
		try
		{
			return printSettings().rightMargin;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintRightMargin(double margin)
	{
		getLock();
		try
		{
			printSettings().rightMargin = margin;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public double getPrintTopMargin()
	{
		getLock();
		try
		{
			return printSettings().topMargin;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintTopMargin(double margin)
	{
		getLock();
		try
		{
			printSettings().topMargin = margin;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public double getPrintBottomMargin()
	{
		getLock();
		try
		{
			return printSettings().bottomMargin;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintBottomMargin(double margin)
	{
		getLock();
		try
		{
			printSettings().bottomMargin = margin;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public double getPrintHeaderMargin()
	{
		getLock();
		try
		{
			return printSettings().headerMargin;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintHeaderMargin(double margin)
	{
		getLock();
		try
		{
			printSettings().headerMargin = margin;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public double getPrintFooterMargin()
	{
		getLock();
		try
		{
			return printSettings().footerMargin;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintFooterMargin(double margin)
	{
		getLock();
		try
		{
			printSettings().footerMargin = margin;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getPrintNumberOfCopies()
	{
		getLock();
		try
		{
			return printSettings().copies;
		}
		finally
		{
			releaseLock();
		}
	}

	public int getPrintStartPageNumber()
	{
		getLock();
		try
		{
			return printSettings().startPage;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintAutoPageNumbering()
	{
		getLock();
		try
		{
			return printSettings().autoPageNumbering;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintAutoPageNumbering(boolean pageNbr)
	{
		getLock();
		try
		{
			printSettings().autoPageNumbering = pageNbr;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintLeftToRight()
	{
		getLock();
		try
		{
			return printSettings().leftToRight;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintLeftToRight(boolean ltr)
	{
		getLock();
		try
		{
			printSettings().leftToRight = ltr;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getPrintScale()
	{
		getLock();
		try
		{
			return printSettings().scale;
		}
		finally
		{
			releaseLock();
		}
	}

	public int getPrintScaleFitHPages()
	{
		getLock();
		try
		{
			return printSettings().fitHPages;
		}
		finally
		{
			releaseLock();
		}
	}

	public int getPrintScaleFitVPages()
	{
		getLock();
		try
		{
			return printSettings().fitVPages;
		}
		finally
		{
			releaseLock();
		}
	}

	public short getPrintPaperSize()
	{
		getLock();
		try
		{
			return printSettings().paperSize;
		}
		finally
		{
			releaseLock();
		}
	}

	public int getPrintPaperWidth()
	{
		getLock();
		try
		{
			return getActiveSheet().getPageSetup().paperWidth;
		}
		finally
		{
			releaseLock();
		}
	}

	public int getPrintPaperHeight()
	{
		getLock();
		try
		{
			return getActiveSheet().getPageSetup().paperHeight;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintLandscape()
	{
		getLock();
		try
		{
			return getActiveSheet().getPageSetup().landscape;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintLandscape(boolean landscape)
	{
		getLock();
		try
		{
			getActiveSheet().getPageSetup().landscape = landscape;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintGridLines()
	{
		getLock();
		try
		{
			// Nested locked call; the flags are those of the active sheet.
			return getPrintFlags().gridLines;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintGridLines(boolean gridLines)
	{
		getLock();
		try
		{
			getPrintFlags().gridLines = gridLines;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintColHeading()
	{
		getLock();
		try
		{
			return getPrintFlags().colHeadings;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintColHeading(boolean headings)
	{
		getLock();
		try
		{
			getPrintFlags().colHeadings = headings;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintRowHeading()
	{
		getLock();
		try
		{
			return getPrintFlags().rowHeadings;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintRowHeading(boolean headings)
	{
		getLock();
		try
		{
			getPrintFlags().rowHeadings = headings;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintHCenter()
	{
		getLock();
		try
		{
			return getPrintFlags().hCenter;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintHCenter(boolean center)
	{
		getLock();
		try
		{
			getPrintFlags().hCenter = center;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintVCenter()
	{
		getLock();
		try
		{
			return getPrintFlags().vCenter;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintVCenter(boolean center)
	{
		getLock();
		try
		{
			getPrintFlags().vCenter = center;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintNoColor()
	{
		getLock();
		try
		{
			return getPrintFlags().noColor;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintNoColor(boolean noColor)
	{
		getLock();
		try
		{
			getPrintFlags().noColor = noColor;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintScaleFitToPage()
	{
		getLock();
		try
		{
			return getPrintFlags().fitToPage;
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintScaleFitToPage(boolean fit)
	{
		getLock();
		try
		{
			getPrintFlags().fitToPage = fit;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintNumberOfCopies(int copies) throws F1Exception
	{
		getLock();
		try
		{
			// At least one copy; 0 or less throws before anything is set.
			if (copies < 1)
				throw new com.quavivan.util.InvalidArgumentException();
			printSettings().copies = copies;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintStartPageNumber(int pageNr) throws F1Exception
	{
		getLock();
		try
		{
			printSettings().startPage = pageNr;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Scales of 10% to 400% are allowed. */
	public void setPrintScale(int percent) throws F1Exception
	{
		getLock();
		try
		{
			if (percent < 10 || percent > 400)
				throw new com.quavivan.util.InvalidArgumentException();
			printSettings().scale = percent;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintScale(int percent, boolean autoSize, int fitHPages, int fitVPages) throws F1Exception
	{
		getLock();
		try
		{
			// Applied in order, so a bad value stops at its own check after the earlier ones are
			// stored: percent 50 with fitHPages -1 keeps scale 50 but throws before the page
			// counts and the fit flag are set.
			setPrintScale(percent);
			setPrintScaleFitHPages(fitHPages);
			setPrintScaleFitVPages(fitVPages);
			setPrintScaleFitToPage(autoSize);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintScaleFitHPages(int fitHPages) throws F1Exception
	{
		getLock();
		try
		{
			if (fitHPages < 0)
				throw new com.quavivan.util.InvalidArgumentException();
			printSettings().fitHPages = fitHPages;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintScaleFitVPages(int fitVPages) throws F1Exception
	{
		getLock();
		try
		{
			if (fitVPages < 0)
				throw new com.quavivan.util.InvalidArgumentException();
			printSettings().fitVPages = fitVPages;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setPrintPaperSize(short size) throws F1Exception
	{
		getLock();
		try
		{
			printSettings().paperSize = size;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	/** A paper of its own size, in twips. */
	public void setPrintPaperSize(int width, int height) throws F1Exception
	{
		getLock();
		try
		{
			// Both sizes must be positive; the custom size goes on the page setup and the print
			// settings' paperSize is set to 0.
			if (width <= 0 || height <= 0)
				throw new com.quavivan.util.InvalidArgumentException();
			PageSetup page = getActiveSheet().getPageSetup();
			page.paperWidth = width;
			page.paperHeight = height;
			printSettings().paperSize = 0;
			getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public void filePrint(boolean promptUser) throws F1Exception
	{
		// Takes no lock here; printing is handed straight to the view.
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
		getLock();
		try
		{
			// A break goes before the active row and before the active column. On row 0 or column
			// 0 there is none, so on the first cell nothing is added, and in row 0 at column 1
			// only a column break is added.
			if (getActiveRow() > 0)
				addRowPageBreak(getActiveRow());
			if (getActiveCol() > 0)
				addColPageBreak(getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public void removePageBreak() throws F1Exception
	{
		getLock();
		try
		{
			// Removes both breaks at the active cell; each removal touches the sheet only when
			// removeBreak reports that a break was there.
			removeRowPageBreak(getActiveRow());
			removeColPageBreak(getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public void removeRowPageBreak(int row) throws F1Exception
	{
		getLock();
		try
		{
			SheetImpl.checkRow(row);
			if (printSettings().rowBreaks.removeBreak(row))
				getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	public void removeColPageBreak(int col) throws F1Exception
	{
		getLock();
		try
		{
			SheetImpl.checkCol(col);
			if (printSettings().colBreaks.removeBreak(col))
				getActiveSheet().touch();
		}
		finally
		{
			releaseLock();
		}
	}

	/** The first row break after row, -1 when there is none. */
	public int getNextRowPageBreak(int row) throws F1Exception
	{
		getLock();
		try
		{
			// ceiling(row + 1) skips a break at row itself: with breaks at 5 and 9, row 5 gives 9.
			return printSettings().rowBreaks.ceiling(row + 1);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getNextColPageBreak(int col) throws F1Exception
	{
		getLock();
		try
		{
			return printSettings().colBreaks.ceiling(col + 1);
		}
		finally
		{
			releaseLock();
		}
	}

	// ---- Graphic objects

	public GRObject addObject(short type, double left, double top, double width, double height) throws F1Exception
	{
		getLock();
		try
		{
			// Width and height become right and bottom edges, so left 1 with width 2 ends at 3.
			return getActiveSheet().addGRObject(type, left, top, left + width, top + height);
		}
		finally
		{
			releaseLock();
		}
	}

	public GRObject addPicture(double left, double top, double width, double height, byte bytes[]) throws F1Exception
	{
		getLock();
		try
		{
			// The picture bytes go to the sheet as they are.
			return getActiveSheet().addPicture(left, top, left + width, top + height, bytes);
		}
		finally
		{
			releaseLock();
		}
	}

	public GRObject addPicture(double left, double top, double width, double height, java.net.URL url) throws F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().addPicture(left, top, left + width, top + height, url);
		}
		finally
		{
			releaseLock();
		}
	}

	public GRObject addPolygon(double left, double top, double width, double height, java.awt.Point points[], boolean rangeCoords) throws UnsupportedFeatureException, F1Exception
	{
		getLock();
		try
		{
			return getActiveSheet().addPolygon(left, top, left + width, top + height, points, rangeCoords);
		}
		finally
		{
			releaseLock();
		}
	}

	public GRObject getFirstObject()
	{
		getLock();
		try
		{
			return getActiveSheet().getFirstGRObject();
		}
		finally
		{
			releaseLock();
		}
	}

	public GRObject getObject(String name)
	{
		getLock();
		try
		{
			return getActiveSheet().getGRObject(name);
		}
		finally
		{
			releaseLock();
		}
	}

	public GRObject getObject(int objNr)
	{
		getLock();
		try
		{
			return getActiveSheet().getGRObject(objNr);
		}
		finally
		{
			releaseLock();
		}
	}

	public void removeObject(GRObject obj) throws F1Exception
	{
		getLock();
		try
		{
			getActiveSheet().removeGRObject(obj);
		}
		finally
		{
			releaseLock();
		}
	}

	public GRObject getSelectedObject(int objNr) throws F1Exception
	{
		getLock();
		try
		{
			// The index counts the objects selected in the view, not those on the sheet.
			return view.getSelectedObject(objNr);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getSelectedObjectCount()
	{
		getLock();
		try
		{
			return view.getSelectedObjectCount();
		}
		finally
		{
			releaseLock();
		}
	}

	public void addSelection(GRObject obj)
	{
		getLock();
		try
		{
			view.selectObject(obj, true);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setSelection(GRObject obj)
	{
		getLock();
		try
		{
			view.selectObject(obj, false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void objectBringToFront()
	{
		getLock();
		try
		{
			view.objectBringToFront();
		}
		catch (F1Exception e) { } // a protected sheet keeps its order
		finally
		{
			releaseLock();
		}
	}

	public void objectSendToBack()
	{
		getLock();
		try
		{
			view.objectSendToBack();
		}
		catch (F1Exception e) { } // a protected sheet keeps its order
		finally
		{
			releaseLock();
		}
	}

	public void setChartLocation(ChartTarget target, int x, boolean create, String chartName) throws F1Exception
	{
		getLock();
		try
		{
			view.setChartLocation(target, x, create, chartName);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Sets the drawing controller of the view back to its start state (after a drawing was replaced). */
	public void resetDrawingController()
	{
		getLock();
		try
		{
			view.getSelection().resetDrawing();
		}
		finally
		{
			releaseLock();
		}
	}

	/** The object of this model an internal object stands for: the model itself for its book, view or controller. */
	public Object resolveObject(Object internalObject)
	{
		// This model stands in for its own book, view and controller; any other object comes back
		// unchanged.
		if (internalObject == book || internalObject == view || internalObject == controller || internalObject == this)
			return this;
		return internalObject;
	}

	// ---- Clipboard and editing

	public boolean canEditCut()
	{
		getLock();
		try
		{
			// Cut needs what copy needs (exactly one block) and an unprotected sheet.
			return canEditCopy() && !getActiveSheet().isProtected();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean canEditCopy()
	{
		getLock();
		try
		{
			// Copy is offered only for a selection of exactly one block.
			return view.getSelection().getRangeCount() == 1;
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean canEditPaste()
	{
		getLock();
		try
		{
			// The clipboard belongs to the book's cache, and a protected sheet refuses the paste.
			return book.cache.m_clipboard.hasContents() && !getActiveSheet().isProtected();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean canEditPasteSpecial()
	{
		return canEditPaste();
	}

	public void cancelClipboard()
	{
		getLock();
		try
		{
			// Clears the book's clipboard.
			book.cache.m_clipboard.reset();
		}
		finally
		{
			releaseLock();
		}
	}

	public void editCopy() throws SelectionException, F1Exception
	{
		getLock();
		try
		{
			CellRange r = getSingleSelectedRange();
			// The sheet's editCopy takes rows first: row1, row2, col1, col2.
			getActiveSheet().editCopy(r.getRow1(), r.getRow2(), r.getCol1(), r.getCol2());
		}
		finally
		{
			releaseLock();
		}
	}

	public void editCut() throws SelectionException, F1Exception
	{
		getLock();
		try
		{
			CellRange r = getSingleSelectedRange();
			getActiveSheet().editCut(r.getRow1(), r.getRow2(), r.getCol1(), r.getCol2());
		}
		finally
		{
			releaseLock();
		}
	}

	public void editPaste() throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
	{
		getLock();
		try
		{
			// the controller's editor pastes into the selection and records the paste as one undo step
			SheetEditor editor = controller.getEditor();
			// The editor captures its context before it pastes.
			editor.captureContext();
			editor.paste(false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void editPaste(boolean RCTranspose) throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
	{
		getLock();
		try
		{
			if (!RCTranspose)
			{
				editPaste();
				return;
			}
			// The cut or copied block goes to the selection turned: its rows become columns.
			CellRange r = getSingleSelectedRange();
			Cache.ClipboardTask clip = book.cache.m_clipboard;
			// An empty clipboard makes this a no-op; the one-block check above has already passed.
			if (!clip.hasContents())
				return;
			CellRange source = new CellRange(clip.getRow(), clip.getCol(), clip.getLastRow(), clip.getLastCol());
			// The target has the source's height and width swapped: a source of 3 rows by 2
			// columns fills 2 rows by 3 columns from the top-left of the selection.
			CellRange target = new CellRange(r.getRow1(), r.getCol1(), r.getRow1() + source.getCol2() - source.getCol1(), r.getCol1() + source.getRow2() - source.getRow1());
			clip.getSheet().moveRange(source, getActiveSheet(), target, null, (short) 0, clip.getKind() != 1, (short) 7, true, false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void editPaste(short pasteType) throws com.quavivan.util.AccessDeniedException, InvalidArgumentException, SelectionException, F1Exception
	{
		getLock();
		try
		{
			CellRange r = getSingleSelectedRange();
			// Rows first again, as in editCopy; pasteType goes to the sheet's paste special.
			getActiveSheet().editPasteSpecial(r.getRow1(), r.getRow2(), r.getCol1(), r.getCol2(), pasteType);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Fills the selection down with its first row. */
	public void editCopyDown() throws F1Exception
	{
		getLock();
		try
		{
			CellRange r = getSingleSelectedRange();
			if (r.getRow2() > r.getRow1())
			{
				SheetImpl sheet = getActiveSheet();
				// A one-row selection is left alone; otherwise the first row is copied over rows
				// row1 + 1 to row2, so rows 4 to 7 copy row 4 into rows 5 to 7.
				sheet.copyRange(r.getRow1(), r.getRow1(), r.getCol1(), r.getCol2(), sheet, r.getRow1() + 1, r.getRow2(), r.getCol1(), r.getCol2(), COPY_ALL);
			}
		}
		finally
		{
			releaseLock();
		}
	}

	/** Fills the selection right with its first column. */
	public void editCopyRight() throws F1Exception
	{
		getLock();
		try
		{
			CellRange r = getSingleSelectedRange();
			if (r.getCol2() > r.getCol1())
			{
				SheetImpl sheet = getActiveSheet();
				// A one-column selection is left alone; columns 2 to 5 copy column 2 into columns
				// 3 to 5.
				sheet.copyRange(r.getRow1(), r.getRow2(), r.getCol1(), r.getCol1(), sheet, r.getRow1(), r.getRow2(), r.getCol1() + 1, r.getCol2(), COPY_ALL);
			}
		}
		finally
		{
			releaseLock();
		}
	}

	/** Copy flags of Sheet.copyRange: everything (values, formulas and formats). */
	static final short COPY_ALL = 7;

	public void editDelete(short orientation) throws F1Exception
	{
		getLock();
		try
		{
			CellRange r = getSingleSelectedRange();
			// The one selected block is deleted through deleteRange, with the orientation passed
			// on.
			deleteRange(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2(), orientation);
		}
		finally
		{
			releaseLock();
		}
	}

	public void editInsert(short orientation) throws F1Exception
	{
		getLock();
		try
		{
			CellRange r = getSingleSelectedRange();
			insertRange(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2(), orientation);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Deletes the selected sheets. */
	public void editDeleteSheets() throws F1Exception
	{
		getLock();
		try
		{
			BookViewInfo info = view.getBookViewInfo();
			// Walks from the last sheet down, so deleting sheet i never shifts the index of a
			// sheet still to be checked.
			for (int i = book.getSheetCount(); i-- > 0;)
				if (info.isSheetSelected(i))
					book.deleteSheets(i, 1);
			// The book view info drops its record of the deleted sheets.
			info.removeDeletedSheets();
			// the next visible sheet is shown, else the previous visible one
			int active = Math.min(info.activeSheet, book.getSheetCount() - 1), next = active;
			// Searches forward for a sheet whose hidden state is 0: with sheet 2 hidden and 3
			// visible, active 2 moves to 3.
			while (next < book.getSheetCount() && book.getSheet(next).getHiddenState() != 0)
				next++;
			// When no visible sheet lies at or after the active index, the search goes backward
			// from it instead.
			if (next == book.getSheetCount())
				for (next = active; book.getSheet(next).getHiddenState() != 0; next--);
			view.setSheet(book.getSheet(next));
		}
		finally
		{
			releaseLock();
		}
	}

	/** Inserts as many sheets as are selected, before the first selected one, and shows the first new one. */
	public void editInsertSheets() throws F1Exception
	{
		getLock();
		try
		{
			BookViewInfo info = view.getBookViewInfo();
			// Counts the selected sheets, not their span: sheets 1 and 3 selected insert two
			// sheets before sheet 1.
			int first = -1;
			int count = 0;
			for (int i = 0; i < book.getSheetCount(); i++)
				if (info.isSheetSelected(i))
				{
					if (first < 0)
						first = i;
					count++;
				}
			// With none selected, one sheet goes before the shown sheet.
			if (first < 0)
			{
				first = getSheet();
				count = 1;
			}
			book.insertSheets(first, count);
			// The view moves to the first new sheet.
			view.setSheet(book.getSheet(first));
		}
		finally
		{
			releaseLock();
		}
	}

	public void startEdit(boolean empty, boolean followCur, boolean writeThru)
	{
		getLock();
		try
		{
			// The three flags are handed on, with a 0 and a null, to the controller's startEdit.
			controller.startEdit(empty, followCur, writeThru, 0, null);
		}
		finally
		{
			releaseLock();
		}
	}

	public void endEdit() throws F1Exception
	{
		getLock();
		try
		{
			// endEdit and cancelEdit differ only in the first argument: true here, false when
			// canceling.
			controller.endEdit(true, false);
		}
		finally
		{
			releaseLock();
		}
	}

	public void cancelEdit()
	{
		getLock();
		try
		{
			controller.endEdit(false, false);
		}
		finally
		{
			releaseLock();
		}
	}

	// ---- Find and replace

	/** Search options: case must match, the whole cell must match, formulas are searched, by columns. */
	static final int SEARCH_MATCH_CASE = 1;
	/**
	 * Bit flags combined with |: 1 | 4 = 5 searches formulas with a case-sensitive match.
	 */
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
		getLock();
		try
		{
			CellRange r = selectedBlock();
			// A one-cell selection searches from the first cell of the sheet to its last used row
			// and column; a larger block searches only that block.
			if (r.getRow1() == r.getRow2() && r.getCol1() == r.getCol2())
				return findFirst(0, 0, getLastRow(), getLastCol(), searchText, searchOptions);
			return findFirst(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2(), searchText, searchOptions);
		}
		finally
		{
			releaseLock();
		}
	}

	public FindReplaceInfo findFirst(int topRow, int leftCol, int bottomRow, int rightCol, String searchText, int searchOptions) throws F1Exception
	{
		getLock();
		try
		{
			// Searches only the shown sheet: first and last sheet are the same.
			return findFirst(topRow, leftCol, bottomRow, rightCol, getSheet(), getSheet(), searchText, searchOptions);
		}
		finally
		{
			releaseLock();
		}
	}

	public FindReplaceInfo findFirst(int topRow, int leftCol, int bottomRow, int rightCol, int sheetIndex, int searchType, String searchText, int searchOptions) throws F1Exception
	{
		getLock();
		try
		{
			// JBook.findFirst passes the first and the last sheet searched here
			book.checkSheetRange(sheetIndex, searchType);
			FindReplaceInfo info = new FindReplaceInfo(sheetIndex, searchType, topRow, leftCol, bottomRow, rightCol);
			// advance steps before it tests, and by columns it moves the row first, so row topRow
			// - 1 makes topRow, leftCol the first cell tested.
			if ((searchOptions & SEARCH_BY_COLUMNS) != 0)
			{
				// By columns the search goes down the first column first.
				info.row = topRow - 1;
				info.col = leftCol;
			}
			// null when nothing matches, else the info standing on the match.
			return advance(info, searchText, searchOptions) ? info : null;
		}
		finally
		{
			releaseLock();
		}
	}

	public FindReplaceInfo findNext(String searchText, int searchOptions, FindReplaceInfo prevFRInfo)
	{
		getLock();
		try
		{
			// Continues from where prevFRInfo stands and moves that same object; null at the end,
			// for a null info or on an error, since the signature declares none.
			return prevFRInfo != null && advance(prevFRInfo, searchText, searchOptions) ? prevFRInfo : null;
		}
		catch (F1Exception e)
		{
			return null;
		}
		finally
		{
			releaseLock();
		}
	}

	/** Finds the next match after the active cell, in the used part of the sheet. */
	public FindReplaceInfo findNext(String searchText, int searchOptions) throws F1Exception
	{
		getLock();
		try
		{
			FindReplaceInfo info = new FindReplaceInfo(getSheet(), getSheet(), 0, 0, getLastRow(), getLastCol());
			info.row = getActiveRow();
			info.col = getActiveCol();
			// advance steps before testing, so the active cell itself is skipped and the search
			// starts at the cell after it.
			return advance(info, searchText, searchOptions) ? info : null;
		}
		finally
		{
			releaseLock();
		}
	}

	/** Replaces the match info stands on and moves to the next one; false when there is none left. */
	public boolean replace(String searchText, String replaceText, int searchOptions, FindReplaceInfo prevFRInfo) throws F1Exception
	{
		getLock();
		try
		{
			if (prevFRInfo == null)
				return false;
			SheetImpl sheet = sheetAt(prevFRInfo.sheet);
			// The cell at info's position is tested again, so it is written only if it still
			// matches.
			String text = cellSearchText(sheet, prevFRInfo.row, prevFRInfo.col, searchOptions);
			if (matchAt(text, searchText, searchOptions) >= 0)
			{
				String replaced;
				// An entire-cell match replaces the whole text.
				if ((searchOptions & SEARCH_ENTIRE_CELL) != 0)
					replaced = replaceText;
				else
				{
					StringBuffer out = new StringBuffer();
					int from = 0;
					// Every occurrence, left to right and not overlapping: text aaa, search aa and
					// replacement b give ba. An empty search text ends the loop at once, so the
					// text is kept.
					for (int at; searchText.length() > 0 && (at = matchFrom(text, searchText, searchOptions, from)) >= 0; from = at + searchText.length())
						out.append(text, from, at).append(replaceText);
					replaced = out.append(text.substring(from)).toString();
				}
				// The result is entered as typed, like setTabbedText with formulas on, so text
				// starting with = becomes a formula.
				sheet.setEntry(prevFRInfo.row, prevFRInfo.col, replaced);
			}
			// Moves on whether or not anything was replaced; the return says whether another match
			// exists.
			return advance(prevFRInfo, searchText, searchOptions);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Moves info to the next cell after its position that matches; false at the end of the area. */
	boolean advance(FindReplaceInfo info, String searchText, int searchOptions) throws F1Exception
	{
		// By rows the column steps first and wraps to col1 on the next row; by columns the row
		// steps first and wraps to row1 in the next column.
		boolean byCols = (searchOptions & SEARCH_BY_COLUMNS) != 0;
		for (; info.sheet <= info.sheet2; info.sheet++)
		{
			SheetImpl sheet = sheetAt(info.sheet);
			// The bounds are clipped to the sheet's used area, so cells past its last row or
			// column are never tested.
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
				// Past the last row (by rows) or the last column (by columns), this sheet is done.
				if (info.row > lastRow || info.col > lastCol)
					break;
				if (matchAt(cellSearchText(sheet, info.row, info.col, searchOptions), searchText, searchOptions) >= 0)
					return true;
			}
			// The position goes back to just before the first cell in the order used, for the next
			// sheet.
			info.row = byCols ? info.row1 - 1 : info.row1;
			info.col = byCols ? info.col1 : info.col1 - 1;
		}
		// The loop leaves info.sheet at sheet2 + 1; it is set back to sheet2, with the position
		// reset to before its first cell.
		info.sheet = info.sheet2;
		return false;
	}

	String cellSearchText(SheetImpl sheet, int row, int col, int searchOptions) throws F1Exception
	{
		// The formulas flag picks the entry text; otherwise the displayed text is searched.
		return (searchOptions & SEARCH_FORMULAS) != 0 ? sheet.getEntry(row, col) : sheet.getFormattedText(row, col);
	}

	int matchAt(String text, String searchText, int searchOptions)
	{
		// An entire-cell match compares the whole text and returns 0 or -1.
		if ((searchOptions & SEARCH_ENTIRE_CELL) != 0)
			return ((searchOptions & SEARCH_MATCH_CASE) != 0 ? text.equals(searchText) : text.equalsIgnoreCase(searchText)) ? 0 : -1;
		return matchFrom(text, searchText, searchOptions, 0);
	}

	int matchFrom(String text, String searchText, int searchOptions, int from)
	{
		if ((searchOptions & SEARCH_MATCH_CASE) != 0)
			return text.indexOf(searchText, from);
		// Without case matching both strings are lowered before indexOf.
		return text.toLowerCase().indexOf(searchText.toLowerCase(), from);
	}

	// ---- Reading and writing

	public short read(java.io.InputStream is) throws java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			// The stream is read as it is; this overload leaves it open.
			return book.read(is);
		}
		finally
		{
			releaseLock();
		}
	}

	public ReadResults read(java.io.InputStream is, ReadParams params) throws java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			return book.read(is, params);
		}
		finally
		{
			releaseLock();
		}
	}

	public short readURL(String filename) throws java.net.MalformedURLException, java.io.IOException, F1Exception
	{
		// new URL throws MalformedURLException for bad text before any lock is taken; the file
		// type comes from the read results.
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
		getLock();
		try
		{
			// The whole book is read through readURL(URL, params); sheet is only used for the
			// rename afterwards, so a bad sheet number throws after the read has already run.
			ReadResults results = readURL(new URL(filename), params);
			if (name != null && name.length() > 0)
				sheetAt(sheet).setName(name);
			return results;
		}
		finally
		{
			releaseLock();
		}
	}

	public ReadResults readURL(URL url, ReadParams params) throws java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			// The stream is closed in finally even when the read throws, and the lock is held for
			// the whole network read.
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
		finally
		{
			releaseLock();
		}
	}

	public void write(String filename, short fileType) throws java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			// Writes with the shown sheet passed along to the book's write.
			book.write(getActiveSheet(), filename, fileType);
		}
		finally
		{
			releaseLock();
		}
	}

	public void write(String filename, WriteParams params) throws java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			book.write(getActiveSheet(), filename, params);
		}
		finally
		{
			releaseLock();
		}
	}

	public void write(OutputStream os, short fileType) throws java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			book.write(getActiveSheet(), os, fileType);
		}
		finally
		{
			releaseLock();
		}
	}

	public void write(OutputStream os, WriteParams params) throws java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			book.write(getActiveSheet(), os, params);
		}
		finally
		{
			releaseLock();
		}
	}

	public void write(String filename, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, short fileType) throws java.io.IOException, F1Exception
	{
		write(filename, topRow, leftCol, rightRow, bottomCol, sheet, nameNr, new WriteParams(fileType));
	}

	public void write(String filename, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, WriteParams params) throws java.io.IOException, F1Exception
	{
		// Only the block goes out: writeRange builds a one-sheet book and the lambda writes its
		// sheet 0.
		writeRange(topRow, leftCol, rightRow, bottomCol, sheet, nameNr, part -> part.write(part.getSheet(0), filename, params));
	}

	public void write(OutputStream os, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, short fileType) throws java.io.IOException, F1Exception
	{
		write(os, topRow, leftCol, rightRow, bottomCol, sheet, nameNr, new WriteParams(fileType));
	}

	public void write(OutputStream os, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, WriteParams params) throws java.io.IOException, F1Exception
	{
		writeRange(topRow, leftCol, rightRow, bottomCol, sheet, nameNr, part -> part.write(part.getSheet(0), os, params));
	}

	/** Writes a block of a sheet, as rangeBook makes it, with writer. */
	interface PartWriter
	{
		void write(BookImpl part) throws java.io.IOException, F1Exception;
	}

	/**
	 * quitGroup runs in finally, so the temporary book leaves the group whether the write succeeds
	 * or throws.
	 */
	private void writeRange(int topRow, int leftCol, int bottomRow, int rightCol, int sheet, int nameNr, PartWriter writer) throws java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			// Built under the lock, so the copied block is read from a locked book.
			BookImpl part = rangeBook(topRow, leftCol, bottomRow, rightCol, sheet, nameNr);
			try
			{
				writer.write(part);
			}
			finally
			{
				part.quitGroup();
			}
		}
		finally
		{
			releaseLock();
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
			// nameNr is one-based; 0 or less keeps the block given. The name text is parsed as a
			// reference, with sheet as the default sheet and cell 0, 0 as the base.
			RangeRef ref = book.parseReference(book.getDefinedNameAt(nameNr - 1).getName(), sheet, 0, 0, localeInfo(false));
			// A name that points at another sheet takes its block from that sheet.
			if (ref.sheet != null)
				from = ref.sheet;
			topRow = ref.getRow1();
			leftCol = ref.getCol1();
			bottomRow = ref.getRow2();
			rightCol = ref.getCol2();
		}
		// A new book in the same group, initialised so that its sheet 0 exists.
		BookImpl part = new BookImpl(book.getGroup());
		part.initBook();
		// The block lands at row 0, column 0 of the new sheet: rows 5 to 9 of the source become
		// rows 0 to 4.
		from.copyRange(topRow, bottomRow, leftCol, rightCol, part.getSheet(0), 0, bottomRow - topRow, 0, rightCol - leftCol, COPY_ALL);
		return part;
	}

	public byte[] writeToBlob(WriteParams params) throws java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			// The shown sheet goes along with params to the book's writer.
			return book.writeToBlob(getActiveSheet(), params);
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * Writes the book to filename as file type fileType (the designer's companion files), with the
	 * passwords and encryption of params.
	 */
	public void writeFile(String filename, int fileType, WriteParams params) throws java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			// type 8 is the report executable (.vtf) the designer writes beside an Excel file: the native format
			book.write(getActiveSheet(), filename, new WriteParams(params).setFileType((short) (fileType == 8 ? 17 : fileType)));
		}
		finally
		{
			releaseLock();
		}
	}

	public void writeURL(String filename, short fileType) throws MalformedURLException, java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			// Whole-book writes pass the shown sheet along, like write.
			book.writeURL(getActiveSheet(), filename, fileType);
		}
		finally
		{
			releaseLock();
		}
	}

	public void writeURL(String filename, WriteParams params) throws MalformedURLException, java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			book.writeURL(getActiveSheet(), filename, params);
		}
		finally
		{
			releaseLock();
		}
	}

	public void writeURL(URL url, short fileType) throws java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			book.writeURL(getActiveSheet(), url, fileType);
		}
		finally
		{
			releaseLock();
		}
	}

	public void writeURL(URL url, WriteParams params) throws java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			book.writeURL(getActiveSheet(), url, params);
		}
		finally
		{
			releaseLock();
		}
	}

	public void writeURL(String filename, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, short fileType) throws MalformedURLException, java.io.IOException, F1Exception
	{
		writeURL(filename, topRow, leftCol, rightRow, bottomCol, sheet, nameNr, new WriteParams(fileType));
	}

	public void writeURL(String filename, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, WriteParams params) throws MalformedURLException, java.io.IOException, F1Exception
	{
		// the string form goes to the servlet path, as the book's own string form does
		writeRange(topRow, leftCol, rightRow, bottomCol, sheet, nameNr, part -> part.writeURL(part.getSheet(0), filename, params));
	}

	public void writeURL(URL url, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, short fileType) throws java.io.IOException, F1Exception
	{
		writeURL(url, topRow, leftCol, rightRow, bottomCol, sheet, nameNr, new WriteParams(fileType));
	}

	public void writeURL(URL url, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, WriteParams params) throws java.io.IOException, F1Exception
	{
		writeRange(topRow, leftCol, rightRow, bottomCol, sheet, nameNr, part -> part.writeURL(part.getSheet(0), url, params));
	}

	public void writeURL(String filename, int sheet, String auth, String password, short fileType) throws MalformedURLException, java.io.IOException, F1Exception
	{
		writeURL(filename, sheet, auth, password, new WriteParams(fileType));
	}

	public void writeURL(String filename, int sheet, String auth, String password, WriteParams params) throws MalformedURLException, java.io.IOException, F1Exception
	{
		getLock();
		try
		{
			// The URL text is parsed before anything is written, so bad text throws
			// MalformedURLException.
			writeWithAuth(book, sheetAt(sheet), new URL(filename), auth, password, params);
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * Sends the book written with params to url, signed in as user auth with password (basic
	 * authentication) when auth is given.
	 */
	static void writeWithAuth(BookImpl book, SheetImpl sheet, URL url, String auth, String password, WriteParams params) throws java.io.IOException, F1Exception
	{
		// Works for any URL the JDK can open.
		java.net.URLConnection connection = url.openConnection();
		// Output must be enabled before getOutputStream is called, or the connection refuses to
		// send a body.
		connection.setDoOutput(true);
		if (auth != null && auth.length() > 0)
		{
			// A null password becomes an empty one: user u gives u: before encoding.
			String credentials = auth + ":" + (password == null ? "" : password);
			// The user and password pair is encoded as UTF-8, then Base64, and sent as an HTTP
			// Basic Authorization header.
			connection.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
		}
		// The output stream is closed in finally, even when the book write throws.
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
		// Closing the answer without reading it releases the connection's stream.
		answer.close();
	}

	public void writeURL(String filename, int sheet, String auth, String password, int topRow, int leftCol, int rightRow, int bottomCol, int nameNr, int replace, short fileType) throws MalformedURLException, java.io.IOException, F1Exception
	{
		writeURL(filename, sheet, auth, password, topRow, leftCol, rightRow, bottomCol, nameNr, replace, new WriteParams(fileType));
	}

	public void writeURL(String filename, int sheet, String auth, String password, int topRow, int leftCol, int rightRow, int bottomCol, int nameNr, int replace, WriteParams params) throws MalformedURLException, java.io.IOException, F1Exception
	{
		// The temporary one-sheet book is sent the same way; replace is not passed to the lambda.
		writeRange(topRow, leftCol, rightRow, bottomCol, sheet, nameNr, part -> writeWithAuth(part, part.getSheet(0), new URL(filename), auth, password, params));
	}

	public void writeVTF(java.io.OutputStream os, int options) throws java.io.IOException, F1Exception, Exception
	{
		getLock();
		try
		{
			// the report executable is the book in the native format, which keeps what Excel files cannot
			book.write(getActiveSheet(), os, new WriteParams((short) 17));
		}
		finally
		{
			releaseLock();
		}
	}

	public byte[] writeParametersFileToBlob(short parametersFileFormat) throws F1Exception
	{
		getLock();
		try
		{
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			try
			{
				book.writeParameters(out, parametersFileFormat);
			}
			catch (IOException e)
			{
				// ByteArrayOutputStream does not throw on write, so an IOException can only come
				// from writeParameters; it is wrapped as F1Exception code 19.
				throw new F1Exception((short) 19, e);
			}
			return out.toByteArray();
		}
		finally
		{
			releaseLock();
		}
	}

	public void writeParametersFile(String filename, short parametersFileFormat) throws F1Exception, IOException
	{
		getLock();
		try
		{
			// The file stream is closed in finally, even when writing throws.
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
		finally
		{
			releaseLock();
		}
	}

	public void writeParametersFile(OutputStream os, short parametersFileFormat) throws F1Exception, IOException
	{
		getLock();
		try
		{
			// The caller's stream is written to and left open.
			book.writeParameters(os, parametersFileFormat);
		}
		finally
		{
			releaseLock();
		}
	}

	// ---- The book this model shows

	public void initWorkbook() throws F1Exception, OutOfMemoryError
	{
		getLock();
		try
		{
			// After the book is reset the view shows its sheet 0.
			book.initBook();
			view.setSheet(book.getSheet(0));
		}
		finally
		{
			releaseLock();
		}
	}

	public void attach(Book book)
	{
		attachBook((BookImpl) book);
	}

	public void attach(BookModel model)
	{
		// Takes the other model's book field; the model must be a BookModelImpl.
		attachBook(((BookModelImpl) model.getBookModelImpl()).book);
	}

	/** Attaches to the book of the component named ssControlName (a book of that name in the group). */
	public void attach(String ssControlName) throws F1Exception
	{
		// The name is looked up from this book; an unknown name throws InvalidArgumentException
		// and changes nothing. No lock is taken.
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
		// This view moves to the other book first and the other view takes this model's old book
		// second; the listener reference brackets both moves.
		attachBook(other.book);
		other.attachBook(mine);
		mine.releaseListenerRef();
	}

	public void copyAll(BookModel source) throws F1Exception
	{
		getLock();
		try
		{
			// The other model's book is copied into this one, and the view then shows sheet 0.
			book.copyAll(((BookModelImpl) source.getBookModelImpl()).book);
			view.setSheet(book.getSheet(0));
		}
		finally
		{
			releaseLock();
		}
	}

	public void copyAllToBook(Book book) throws F1Exception
	{
		getLock();
		try
		{
			// book here is the parameter and is the target; this.book is the source.
			book.copyAll(this.book);
		}
		finally
		{
			releaseLock();
		}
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
		getLock();
		try
		{
			BookModelImpl dest = (BookModelImpl) destBook.getBookModelImpl();
			// The source is this view's shown sheet and the destination is the other model's shown
			// sheet.
			copyRange(topRow, leftCol, bottomRow, rightCol, getSheet(), destBook, destRow, destCol, rowCount, colCount, dest.getSheet(), insCut);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Copies the block to destRow, destCol of destSheet in destBook, repeated over rowCount rows and colCount columns. */
	public void copyRange(int topRow, int leftCol, int bottomRow, int rightCol, int sheetIndex, BookModel destBook, int destRow, int destCol, int rowCount, int colCount, int destSheet, short insCut) throws F1Exception
	{
		getLock();
		try
		{
			BookModelImpl dest = (BookModelImpl) destBook.getBookModelImpl();
			SheetImpl to = dest.sheetAt(destSheet);
			// The destination span is at least the size of the block: rowCount 0 copies a 2-row
			// block once, and rowCount 10 with destRow 0 fills rows 0 to 9.
			sheetAt(sheetIndex).copyRange(topRow, bottomRow, leftCol, rightCol, to, destRow, destRow + Math.max(rowCount, bottomRow - topRow + 1) - 1,
					destCol, destCol + Math.max(colCount, rightCol - leftCol + 1) - 1, insCut);
		}
		finally
		{
			releaseLock();
		}
	}

	public void closeDataSourceConnections()
	{
		getLock();
		try
		{
			book.releaseDataConnections();
		}
		finally
		{
			releaseLock();
		}
	}

	public void flushModifiedEvents()
	{
		getLock();
		try
		{
			book.notifyAllChanged();
		}
		finally
		{
			releaseLock();
		}
	}

	// ---- Transactions: a saved copy of the book that a rollback puts back

	public void transactStart() throws F1Exception
	{
		getLock();
		try
		{
			// Takes the copy that a rollback puts back and a commit drops.
			book.pushSaved();
		}
		finally
		{
			releaseLock();
		}
	}

	public void transactCommit() throws F1Exception
	{
		getLock();
		try
		{
			book.discardSaved();
		}
		finally
		{
			releaseLock();
		}
	}

	public void transactRollback() throws F1Exception
	{
		getLock();
		try
		{
			// The view is refreshed after the saved book is restored, so it shows the restored
			// contents.
			book.restoreSaved();
			view.refresh();
		}
		finally
		{
			releaseLock();
		}
	}

	// ---- Report modes and callbacks

	public void setReportMode(short reportMode, boolean preview) throws Exception
	{
		setReportModeInternal(reportMode, preview, this);
	}

	/** Switches the book to reportMode (0 preview, 1 design), running the data queries for a preview. */
	public void setReportModeInternal(short reportMode, boolean lockLayout, BookModel caller) throws Exception
	{
		getLock();
		try
		{
			book.applyReportMode(reportMode);
			// The mode change can alter the sheet count, so the shown sheet number is clamped to
			// the last sheet: sheet 4 of a book that now has 3 sheets becomes sheet 2.
			view.setSheet(book.getSheet(Math.min(getSheet(), book.getSheetCount() - 1)));
			view.invalidateView();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setReportDesignMode()
	{
		getLock();
		try
		{
			// Any failure goes to view.reportError, since this method declares no exception.
			setReportMode((short) 1, false);
		}
		catch (Exception e)
		{
			view.reportError(e);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setReportPreviewMode(boolean preview) throws Exception
	{
		setReportMode((short) 0, preview);
	}

	public void setReportPreviewMode() throws Exception
	{
		getLock();
		try
		{
			// Whether the queries are complete is passed on as the preview flag.
			setReportPreviewMode(isDataQueriesComplete());
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isReportModePreview()
	{
		getLock();
		try
		{
			return book.getReportMode() == 0;
		}
		finally
		{
			releaseLock();
		}
	}

	/** True when no data query of the book is still running. */
	public boolean isDataQueriesComplete()
	{
		getLock();
		try
		{
			// True unless the book still has report ranges running.
			return !book.hasRunningReportRanges();
		}
		finally
		{
			releaseLock();
		}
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
		// No callback class set means nothing happens and nothing is thrown.
		BookImpl book = ((BookModelImpl) model.getBookModelImpl()).book;
		String className = book.getReportCallback();
		if (className == null)
			return;
		try
		{
			// The class is loaded by the book and comes from the callback directory.
			Class callback = book.loadCallbackClass(className);
			java.lang.reflect.Method[] methods = callback.getMethods();
			for (int i = 0; i < methods.length; i++)
			{
				// Only public methods with exactly that name are considered, in the order
				// getMethods returns them, which the JDK does not fix.
				if (!methods[i].getName().equals(functionName))
					continue;
				Class[] types = methods[i].getParameterTypes();
				Object[] args = new Object[types.length];
				// Arguments are filled by type: boolean gets start, a type the model is an
				// instance of gets the model, and anything else gets null. A method (BookModel,
				// boolean) called from startCallback receives (model, true).
				for (int j = 0; j < types.length; j++)
					args[j] = types[j] == boolean.class ? (Object) Boolean.valueOf(start) : types[j].isInstance(model) ? model : null;
				// A static method is called without an instance; otherwise a new instance is made
				// for this call through the no-argument constructor.
				Object target = java.lang.reflect.Modifier.isStatic(methods[i].getModifiers()) ? null : callback.newInstance();
				methods[i].invoke(target, args);
				// Only the first matching method runs, and a class with no such method is not an
				// error.
				return;
			}
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			// The callback's own exception becomes the cause, so its stack trace is kept.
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
		getLock();
		try
		{
			// The selection's program-form text is parsed back into a formula object, relative to
			// the shown sheet and the active cell.
			return book.getFormulaEngine().parse(getSelection(), book, getActiveSheet(), getActiveRow(), getActiveCol(), 0, null, localeInfo(false));
		}
		finally
		{
			releaseLock();
		}
	}

	public void setSelection(CellPoint2 selection) throws F1Exception
	{
		getLock();
		try
		{
			CellRange r = new CellRange();
			selection.getRange(r);
			// The formula object's range becomes the whole selection, checked like any other
			// setSelection.
			setSelection(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2());
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isSelectionFormatUsed()
	{
		// Builds and stores a whole SelectionFormat just to test it for null.
		return getSelectionFormat() != null;
	}

	/** The format the selection (or the text selected in the cell being edited) has in common. */
	public SelectionFormat getSelectionFormat()
	{
		getLock();
		try
		{
			// A new format on each call. The field is set before the formats are read, so after a
			// failure it holds an unfilled format while null is returned.
			selectionFormat = new SelectionFormat(book);
			selectionFormat.getCellFormats(controller.getEditor());
			return selectionFormat;
		}
		catch (F1Exception e)
		{
			return null;
		}
		finally
		{
			releaseLock();
		}
	}

	/** Puts the properties the format sets on the selection (or on the text selected in the cell). */
	public void setSelectionFormat(SelectionFormat newSelectionFormat)
	{
		getLock();
		try
		{
			selectionFormat = newSelectionFormat;
			try
			{
				// A failure is reported through the view and not thrown.
				newSelectionFormat.setCellFormats(controller.getEditor());
			}
			catch (F1Exception e)
			{
				view.reportError(e);
			}
			// The selection is repainted even when applying the format failed.
			view.repaintSelection();
		}
		finally
		{
			releaseLock();
		}
	}

	PivotRangeModel pivotRangeModel;

	/** One pivot model per book model: it knows the table its last definition came from. */
	public PivotRangeModel getPivotRangeModel()
	{
		getLock();
		try
		{
			// Made once and then kept for the life of this model.
			if (pivotRangeModel == null)
				pivotRangeModel = new com.f1j.ss.pivot.PivotRangeModelImpl(this);
			return pivotRangeModel;
		}
		finally
		{
			releaseLock();
		}
	}

	/** The pivot table the active cell lies in, null when it lies in none. */
	public PivotRange getSelectedPivotRange()
	{
		getLock();
		try
		{
			SheetImpl sheet = getActiveSheet();
			// Searched from the last table to the first, so where tables overlap the later one
			// wins; the bounds come from getPivotRangeAt and the returned object from
			// getPivotRange.
			for (int i = sheet.getPivotRangeCount(); i-- > 0;)
				if (sheet.getPivotRangeAt(i).getRange().contains(getActiveRow(), getActiveCol()))
					return sheet.getPivotRange(i);
			return null;
		}
		finally
		{
			releaseLock();
		}
	}

	/** Puts the block on the clipboard, as a copy of it does. */
	public void setClip(int topRow, int leftCol, int rightRow, int bottomCol)
	{
		getLock();
		try
		{
			// Rows first, as in editCopy; a failure goes to view.reportError instead of being
			// thrown.
			getActiveSheet().editCopy(topRow, rightRow, leftCol, bottomCol);
		}
		catch (F1Exception e)
		{
			view.reportError(e);
		}
		finally
		{
			releaseLock();
		}
	}
}
