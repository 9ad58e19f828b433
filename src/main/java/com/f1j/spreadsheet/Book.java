/*
 * Declares the workbook contract: loading and saving in several forms, inserting and deleting
 * sheets, defined names, recalculation and iteration settings, protection checks, report callbacks
 * and parameters, and window listeners. Every implementer also takes on Model, Constants and
 * ParseConstants, so their members come with it. The interface itself holds no state and fixes no
 * call order.
 */
package com.f1j.spreadsheet;

import com.f1j.data.DataSourceCollection;
import com.f1j.mvc.Model;
import com.quavivan.paint.TextFont;
import com.quavivan.paint.Palette;
import com.f1j.ss.pivot.PivotGroup;
import com.f1j.ss.report.ReportParameterCollection;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ParseConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public  interface Book extends Model, Constants, ParseConstants {
	/**
	 * Listeners are SheetWindow objects, and removeBookListener takes the same type to undo the
	 * registration.
	 */
	public abstract void addBookListener(SheetWindow sheetWindow);
	
	public abstract void checkRecalc();
	
	public abstract void copyAll(Book book)throws F1Exception;
	
	public abstract DataBase createDatabase();
	
	public abstract void deleteDefinedName(String name)throws F1Exception;
	
	/**
	 * Takes a start index and a count rather than two indexes, as insertSheets does.
	 */
	public abstract void deleteSheets(int sheetNr, int numSheets)throws F1Exception;
	
	public abstract Book findBook(String name);
	
	public abstract void forceRecalc();
	
	/**
	 * Row and column each carry their own absolute flag.
	 */
	public abstract String formatRCNr(int row, int col, boolean rowAbsolute, boolean colAbsolute);
	
	public abstract void gc(boolean force, boolean immediate);
	
	public abstract AutoFillLists getAutoFiller();
	
	public abstract BookViewInfo getBookViewInfo();
	
	/**
	 * Takes two corners, each with its own sheet index, so one call can span several sheets.
	 */
	public abstract CellFormat getCellFormat(int sheet1, int row1, int col1, int sheet2, int row2, int col2)throws F1Exception;
	
	public abstract short getColWidthUnits();
	
	public abstract DataSourceCollection getDataSourceCollection();
	
	public abstract TextFont getDefaultFont();
	
	public abstract CellFormatState getDefaultFormat();
	
	/**
	 * Takes a row and column besides the name, as the row-and-column setDefinedName overloads do.
	 */
	public abstract String getDefinedName(String name, int row, int col)throws F1Exception;
	
	public abstract int getDefinedNameCount();
	
	public abstract PivotGroup getPivotGroup(); 
	
	public abstract String getGroupName();
	
	public abstract String getHyperlinkBase();
	
	public abstract int getIterationMax();
	
	public abstract double getIterationMaxChange();
	
	public abstract long getModifiedCount();
	
	public abstract String getName();
	
	public abstract Palette getPalette();
	
	public abstract ReadResults getReadResults();
	
	public abstract ParsedReference parseReference(String reference, int row, int col, int flags, BasicLocaleInfo localeInfo)throws F1Exception;
	
	public abstract Sheet getSheet(int index);
	
	public abstract int getSheetCount();
	
	/**
	 * Both overloads take localeId; the second takes an int type in place of a BasicLocaleInfo.
	 */
	public abstract String[] getValueFormats(int localeId, BasicLocaleInfo localeInfo);

	public abstract String[] getValueFormats(int localeId, int type);
	
	public abstract BookViewInfo getViewInfo();
	
	public abstract int getVersion();
	
	public abstract String getVersionString();
	
	public abstract boolean isDirty();
	
	public abstract boolean hasPivotGroup();
	
	public abstract void initBook();
	
	public abstract void insertSheets(int sheetNr, int numNewSheets)throws F1Exception;
	
	public abstract boolean isAutoRecalc();
	
	public abstract boolean isColWidthInTwips();
	
	public abstract boolean isIterationEnabled();
	
	public abstract boolean isPrecisionAsDisplayed();
	
	/**
	 * Of the read overloads, those taking ReadParams return a ReadResults object and the rest
	 * return a short; getReadResults also hands back a ReadResults.
	 */
	public abstract short read(byte[] bookData)throws F1Exception;
	
	public abstract ReadResults read(byte[] bookData, ReadParams readParams)throws F1Exception;
	
	public abstract short read(InputStream in)throws IOException, F1Exception;
	
	public abstract ReadResults read(InputStream in, ReadParams readParams)throws IOException, F1Exception;
	
	/**
	 * This is the only read overload that takes an explicit book type alongside the stream.
	 */
	public abstract short read(InputStream in, short bookType)throws IOException, F1Exception;
	
	public abstract short read(String filename)throws IOException, F1Exception;
	
	public abstract ReadResults read(String filename, ReadParams readParams)throws IOException, F1Exception;
	
	/**
	 * readFromBlob mirrors the byte-array read overloads but also declares IOException.
	 */
	public abstract short readFromBlob(byte[] bookData)throws IOException, F1Exception;
	
	public abstract ReadResults readFromBlob(byte[] bookData, ReadParams readParams)throws IOException, F1Exception;
	
	public abstract void recalc()throws F1Exception;
	
	public abstract void removeBookListener(SheetWindow sheetWindow);
	
	public abstract void setAutoRecalc(boolean on);
	
	/**
	 * Unlike the other setDefinedName overloads, this one takes a sheet number instead of a row
	 * and column, and its item type is an int rather than a short.
	 */
	public abstract void setDefinedName(String newName, String formula, int sheetnr, int itemType)throws F1Exception;
	
	public abstract void setDefinedName(String newName, String formula, int row, int col, short itemType)throws F1Exception;
	
	public abstract void setDefinedName(String definedName, String formula, int row, int col, boolean rowAbsolute, boolean colAbsolute, short itemType)throws F1Exception ;
	
	/**
	 * The overloads that take a Sheet mirror the row-and-column ones; the longest form of each
	 * adds separate absolute flags for row and column.
	 */
	public abstract void setDefinedName(String definedName, String formula, Sheet sheet, int row, int col)throws F1Exception;
	
	public abstract void setDefinedName(String definedName, String formula, Sheet sheet, int row, int col, short itemType)throws F1Exception;
	
	public abstract void setDefinedName(String definedName, String formula, Sheet sheet, int row, int col, boolean rowAbsolute, boolean colAbsolute, short itemType)throws F1Exception;
	
	public abstract void setGroupName(String groupName)throws F1Exception;
	
	public abstract void setHyperlinkBase(String hyperlinkBase);
	
	public abstract void setIterationEnabled(boolean iteration);
	
	public abstract void setIterationMax(int iterationMax);
	
	public abstract void setIterationMaxChange(double iterationMaxChange);
	
	public abstract void setNumSheets(int numSheets)throws F1Exception;
	
	public abstract void setPrecisionAsDisplayed(boolean precAsDisplayed);
	
	public abstract void setName(String name);
	
	public abstract void setViewInfo(BookViewInfo info);
	
	/**
	 * Write overloads that return byte[] hand back the output; those given an OutputStream or a
	 * file name return a boolean and also declare IOException. Each takes a starting Sheet and
	 * either a short format code or WriteParams.
	 */
	public abstract byte[] write(Sheet start, short outFormat)throws F1Exception;
	
	public abstract byte[] write(Sheet start, WriteParams writeParams)throws F1Exception;
	
	public abstract boolean write(Sheet start, OutputStream out, short outFormat)throws IOException, F1Exception;
	
	public abstract boolean write(Sheet start, OutputStream out, WriteParams writeParams)throws IOException, F1Exception;
	
	/**
	 * This is the only write overload that takes two short format codes.
	 */
	public abstract boolean write(Sheet start, OutputStream out, short outFormat, short outFormat2)throws IOException, F1Exception;
	
	public abstract boolean write(Sheet start, String filename, short outFormat)throws IOException, F1Exception;
	
	public abstract boolean write(Sheet start, String filename, WriteParams writeParams)throws IOException, F1Exception;
	
	/**
	 * The no-argument writeToBlob takes neither a starting sheet nor WriteParams, unlike its
	 * two-argument form.
	 */
	public abstract byte[] writeToBlob()throws F1Exception;
	
	public abstract byte[] writeToBlob(Sheet start, WriteParams writeParams)throws F1Exception;
	
	public abstract void setReportCallback(String reportCallback)throws F1Exception;
	
	public abstract String getReportCallback();
	
	public abstract void setCallbackDir(String callbackDir)throws F1Exception;
	
	public abstract String getCallbackDir();
	
	public abstract void setPromptForReportParameters(boolean promptForReportParameters);
	
	public abstract boolean getPromptForReportParameters();
	
	/**
	 * Takes a width and a flag saying whether it is in twips, the same unit question that
	 * isColWidthInTwips and getColWidthUnits answer.
	 */
	public abstract int convertColWidth(int newWidth, boolean isInTwips);
	
	public abstract short getReportMode();
	
	public abstract boolean isReportModeDesign();
	
	public abstract boolean isContainsDataRange();
	
	public abstract void setModifiedCount(long value);
	
	public abstract BookCopyOptions getCopyInfo();
	
	/**
	 * Declares BookProtectionException besides F1Exception and takes an int options value
	 * alongside the password.
	 */
	public abstract void setProtection(boolean protection, String password, int options)throws BookProtectionException, F1Exception;
	
	public abstract boolean isProtected();
	
	public abstract boolean isPasswordProtected();
	
	public abstract int getProtectionFlags();
	
	/**
	 * isProhibited and checkProhibited take the same int; the first answers with a boolean, while
	 * the second returns nothing and declares this package's AccessDeniedException.
	 */
	public abstract boolean isProhibited(int e);
	
	public abstract void checkProhibited(int e)throws AccessDeniedException;
	
	public abstract ReportParameterCollection getReportParameterCollection();
	
	/**
	 * This overload adds a boolean createFlag that the no-argument form does not take.
	 */
	public abstract ReportParameterCollection getReportParameterCollection(boolean createFlag);
}
