/*
 * Tests that text data reaches a sheet's data range: fixed-width and delimited files, an input
 * stream, and books saved and read back. Some are read back with a data-pipes override that
 * repoints the file, adds handler settings or declares a range. Each test makes the source through
 * the data source collection's factory, takes its first query, sets up the handler, ties the query
 * to a range and refreshes. The refresh, either refreshDataRanges on the book or refresh on the
 * data source collection, is what reads the text. The assertions then read cells by zero-based row
 * and column.
 */
package com.f1j.data;

import static org.junit.Assert.assertEquals;

import com.f1j.data.handler.DelimitedText;
import com.f1j.data.handler.PositionalText;
import com.f1j.data.query.DataQuery;
import com.f1j.data.source.File;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.swing.engine.ss.JBook;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import java.io.FileWriter;

import org.junit.Test;

/**
 * A fixed-width text file defined as a file source of the book is read by its query into
 * a data range: the column names, then a row per line.
 */
public class TextFileRangeTest {
    /**
     * Used only by the first test, which builds its BookImpl directly; the others use JBook.
     */
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

    @Test
    public void fixedWidthFileFillsARange() throws Exception {
        // The file is written and closed before the refresh reads it; deleteOnExit removes it when
        // the JVM ends.
        java.io.File text = java.io.File.createTempFile("stock", ".txt");
        text.deleteOnExit();
        FileWriter out = new FileWriter(text);
        // "Pens  12" puts the item in characters 0 to 5 and the count from index 6. In "Ink    3"
        // the field from 6 is " 3", which the test expects to read as the number 3.
        out.write("Pens  12\nInk    3\n");
        out.close();

        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
        if (book.getSheetCount() == 0) {
            book.setNumSheets(1);
        }
        SheetImpl sheet = book.getSheet(0);
        // The cast to File relies on what factory returns for type 2.
        File source = (File) book.getDataSourceCollection().factory("Stock", 2);
        source.setFilePath(text.getPath());
        DataQuery query = ((SourceImpl) source).getFirstDataQuery(true);
        // The handler type is set before getDataHandler is called; the cast on the next line
        // expects type 4 to yield a PositionalText.
        query.setDataHandlerType(4);
        PositionalText handler = (PositionalText) query.getDataHandler();
        // Two start positions make two columns, from index 0 and from index 6 to the end of the
        // line.
        handler.setDataPositions(new int[] { 0, 6 });
        handler.setColumnName(0, "Item");
        handler.setColumnName(1, "Count");
        // Top-left at A1 with a header row: Item and Count take row 0, Pens row 1 and Ink row 2.
        DataRange range = sheet.getDataRangeCollection().factory("StockRange", 0, 0);
        ((DataRangeImpl) range).setIncludeFieldNames(true);
        sheet.getDataRangeCollection().setDataQuery(range, query);

        book.refreshDataRanges();

        assertEquals("Item", sheet.getText(0, 0));
        assertEquals("Count", sheet.getText(0, 1));
        assertEquals("Pens", sheet.getText(1, 0));
        assertEquals(12, sheet.getNumber(1, 1), 0);
        assertEquals("Ink", sheet.getText(2, 0));
        assertEquals(3, sheet.getNumber(2, 1), 0);
    }

    /**
     * A text-file source and its data range are kept in the file; reopened with a data-pipes
     * override that names another file, the range is refreshed from that file.
     */
    @Test
    public void sourceAndRangeKeptAndRepointed() throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("pipes").toFile();
        java.io.File first = new java.io.File(dir, "first.txt");
        // Tab-separated lines: the first file holds only Pens and the second holds Ink and Paper,
        // so the cells show which file was read.
        java.nio.file.Files.write(first.toPath(), "Pens\t12\n".getBytes());
        java.io.File second = new java.io.File(dir, "second.txt");
        java.nio.file.Files.write(second.toPath(), "Ink\t3\nPaper\t9\n".getBytes());
        java.io.File pipes = new java.io.File(dir, "pipes.properties");
        // Backslashes become slashes because a backslash in a properties file starts an escape,
        // which would mangle a Windows path.
        java.nio.file.Files.write(pipes.toPath(), ("datasource.Stock.file=" + second.getPath().replace('\\', '/') + "\ndatasource.Stock.filetype=TEXT\n").getBytes());

        com.f1j.swing.engine.ss.JBook book = new com.f1j.swing.engine.ss.JBook();
        File source = (File) book.getDataSourceCollection().factory("Stock", 2);
        source.setFilePath(first.getPath());
        DataQuery query = source.getFirstDataQuery(true);
        query.setDataHandlerType(2);
        // No header row is asked for here, so the data starts at A1: Ink at row 0 and Paper at row
        // 1.
        DataRange range = book.getDataRangeCollection(0).factory("StockRange", 0, 0);
        book.getDataRangeCollection(0).setDataQuery(range, query);
        java.io.File file = new java.io.File(dir, "book.vts");
        book.write(file.getPath(), (short) 17);

        com.f1j.swing.engine.ss.JBook back = new com.f1j.swing.engine.ss.JBook();
        // ReadParams carries the pipes file; reading with it is what points Stock at second.txt
        // instead of first.txt.
        back.read(new java.io.FileInputStream(file), new com.f1j.spreadsheet.ReadParams().setDataPipesOverrideFile(pipes.getPath()));
        // The range survived the write and read under its name.
        assertEquals("StockRange", back.getDataRangeCollection(0).find("StockRange").getName());
        // Ink in A1 proves the override's file was read, since first.txt holds Pens.
        back.getDataSourceCollection().refresh();
        assertEquals("Ink", back.getText(0, 0));
        assertEquals("Paper", back.getText(1, 0));
    }

    /** The native file of a book with the delimited file source "Stock" over old.txt in dir, its range at A1. */
    private static byte[] stockBook(java.io.File dir) throws Exception {
        // old.txt holds Pens and 12, so any other values after a refresh show that an override
        // took effect.
        java.io.File old = new java.io.File(dir, "old.txt");
        java.nio.file.Files.write(old.toPath(), "Pens\t12\n".getBytes());
        JBook book = new JBook();
        File source = (File) book.getDataSourceCollection().factory("Stock", 2);
        source.setFilePath(old.getPath());
        // setDataSource ties the range to the source itself rather than to a query chosen by the
        // caller.
        book.getDataRangeCollection(0).setDataSource(book.getDataRangeCollection(0).factory("StockRange", 0, 0), source);
        // Returns the book as bytes, so each caller can read its own copy with different read
        // parameters.
        return book.writeToBlob();
    }

    // The handler settings of a data-pipes override reach the source's query.
    @Test
    public void overrideHandlerSettingsReachTheQuery() throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("pipes").toFile();
        // new.txt is fixed-width, not tab-separated, so only the override's column positions can
        // split "Pads  40" into Pads and 40.
        java.nio.file.Files.write(new java.io.File(dir, "new.txt").toPath(), "Pads  40\nClips 7\n".getBytes());
        java.io.File pipes = new java.io.File(dir, "pipes.properties");
        // columnpositions 0,6 match the six-character item field of new.txt, as setDataPositions
        // does in the first test.
        java.nio.file.Files.write(pipes.toPath(), "datasource.Stock.file={mergefile.dir}/new.txt\ndatasource.Stock.filetype=TEXT\ndatasource.Stock.columnpositions=0,6\n".getBytes());
        JBook back = new JBook();
        back.read(new java.io.ByteArrayInputStream(stockBook(dir)), new com.f1j.spreadsheet.ReadParams().setDataPipesOverrideFile(pipes.getPath()));
        back.getDataSourceCollection().refresh();
        assertEquals("Pads", back.getText(0, 0));
        // A number in column 1 shows that the split at position 6 came from the override.
        assertEquals(40, back.getNumber(0, 1), 0);
        assertEquals("Clips", back.getText(1, 0));
    }

    // A range the override declares directly under a source is made on its query.
    @Test
    public void overrideRangeUnderTheSourceIsMade() throws Exception {
        // The override comes as Properties in memory rather than as a file.
        java.util.Properties pipes = new java.util.Properties();
        // Declares range Fresh under source Stock with its top-left at Sheet1!D1, which is row 0,
        // column 3.
        pipes.setProperty("datasource.Stock.datarange.Fresh.location", "Sheet1!D1");
        JBook back = new JBook();
        back.read(new java.io.ByteArrayInputStream(stockBook(java.nio.file.Files.createTempDirectory("pipes").toFile())), new com.f1j.spreadsheet.ReadParams().setDataPipesOverrideProperties(pipes));
        back.getDataSourceCollection().refresh();
        // Fresh at D1 receives old.txt, with Pens in D1 and 12 in E1.
        assertEquals("Pens", back.getText(0, 3));
        assertEquals(12, back.getNumber(0, 4), 0);
    }

    // A delimited file whose first line holds the field names.
    @Test
    public void delimitedFileWithFieldNamesTypesItsColumns() throws Exception {
        java.io.File text = java.io.File.createTempFile("sales", ".csv");
        text.deleteOnExit();
        FileWriter out = new FileWriter(text);
        // Semicolons delimit and double quotes qualify, so the quoted "East; North" must stay one
        // field despite its semicolon. The first line gives the names Region and Amount.
        out.write("\"Region\";\"Amount\"\n\"East; North\";5\n\"West\";2.5\n");
        out.close();

        JBook jbook = new JBook();
        // The sheet of the JBook's book, read directly by the assertions.
        SheetImpl sheet = (SheetImpl) jbook.getBook().getSheet(0);
        File source = (File) jbook.getDataSourceCollection().factory("Sales", 2);
        source.setFilePath(text.getPath());
        DataQuery query = ((SourceImpl) source).getFirstDataQuery(true);
        query.setDataHandlerType(2);
        DelimitedText handler = (DelimitedText) query.getDataHandler();
        handler.setDelimiters(";");
        handler.setTextQualifier('"');
        // With names in the first row, that row becomes the header instead of data, so the range
        // holds one header row and two data rows.
        handler.setFieldNamesInFirstRow(true);
        DataRange range = jbook.getDataRangeCollection(0).factory("SalesRange", 0, 0);
        ((DataRangeImpl) range).setIncludeFieldNames(true);
        jbook.getDataRangeCollection(0).setDataQuery(range, query);

        ((BookImpl) jbook.getBook()).refreshDataRanges();

        assertEquals("Region", sheet.getText(0, 0));
        assertEquals("Amount", sheet.getText(0, 1));
        assertEquals("East; North", sheet.getText(1, 0));
        assertEquals(5, sheet.getNumber(1, 1), 0);
        assertEquals(2.5, sheet.getNumber(2, 1), 0);
        // The header at row 0 and two data rows end the range at row 2.
        assertEquals(2, range.getRange().getRow2());
    }

    // Walk J/K: a delimited text query's delimiter, qualifier and field-name row are kept in a native file.
    @Test
    public void textSettingsKeptInTheFile() throws Exception {
        java.io.File text = java.io.File.createTempFile("stock", ".txt");
        text.deleteOnExit();
        java.nio.file.Files.write(text.toPath(), "Item;Count\n\"Pens; blue\";12\n".getBytes());
        JBook book = new JBook();
        File source = (File) book.getDataSourceCollection().factory("Stock", 2);
        source.setFilePath(text.getPath());
        DataQuery query = source.getFirstDataQuery(true);
        // No handler type is set, yet the cast expects a new query on a file source to have a
        // DelimitedText handler.
        DelimitedText handler = (DelimitedText) query.getDataHandler();
        handler.setDelimiters(";");
        handler.setFieldNamesInFirstRow(true);
        DataRange range = book.getDataRangeCollection(0).factory("StockRange", 0, 0);
        range.setIncludeFieldNames(true);
        book.getDataRangeCollection(0).setDataQuery(range, query);

        JBook back = new JBook();
        // Read back with no ReadParams from the bytes writeToBlob produced, so only what the file
        // kept can configure the handler.
        back.read(new java.io.ByteArrayInputStream(book.writeToBlob()));
        ((BookImpl) back.getBook()).refreshDataRanges();
        // Count in B1 shows the first line became field names, and "Pens; blue" in one cell shows
        // the delimiter was kept.
        assertEquals("Count", back.getText(0, 1));
        assertEquals("Pens; blue", back.getText(1, 0));
        assertEquals(12, back.getNumber(1, 1), 0);
    }

    // Walk data: a stream source's text is read once, by the refresh (learning its fields had used it up).
    @Test
    public void streamSourceFillsTheRange() throws Exception {
        JBook book = new JBook();
        // The cast expects factory with type 5 to give an InputStream source.
        com.f1j.data.source.InputStream source = (com.f1j.data.source.InputStream) book.getDataSourceCollection().factory("Stock", 5);
        // A ByteArrayInputStream is used up as it is read, so a second read would find nothing.
        source.setInputStream(new java.io.ByteArrayInputStream("Pens;12\nInk;3\n".getBytes()));
        DataQuery query = source.getFirstDataQuery(true);
        query.setDataHandlerType(2);
        ((DelimitedText) query.getDataHandler()).setDelimiters(";");
        book.getDataRangeCollection(0).setDataQuery(book.getDataRangeCollection(0).factory("StockRange", 0, 0), query);
        ((BookImpl) book.getBook()).refreshDataRanges();
        // Ink in row 1 shows both lines arrived with no header row.
        assertEquals("Ink", book.getText(1, 0));
        assertEquals(3, book.getNumber(1, 1), 0);
    }
}
