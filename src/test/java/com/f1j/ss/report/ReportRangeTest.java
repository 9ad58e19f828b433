/*
 * Covers report ranges end to end, plus how ReportFormulaEditor records and shifts cell
 * references. The two running tests follow one order: bind a query to the report range with
 * setDataQuery, lay it out with ReportRangeBuilder.build, then run it with applyReportMode or
 * setReportPreviewMode. One runs a delimited-text query and exports RSML; the other saves an
 * H2-backed report to a native file and runs it after reading it back. The editor tests register
 * references with tokenFor and read the resulting tokens from getOwner.
 */
package com.f1j.ss.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.f1j.data.handler.DelimitedText;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.File;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.spreadsheet.UnparsableToken;
import com.f1j.swing.engine.ss.JBook;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.WeightedString;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.sql.DriverManager;

import org.junit.Test;

/**
 * A report range placed on a sheet and bound to a query is laid out (a row of field
 * labels, a detail row of field formulas), run, and exported as RSML with the rows it wrote.
 */
public class ReportRangeTest {
    /**
     * Locale group for every BookImpl built here; both of its locales are US English.
     */
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

    @Test
    public void reportRangeIsLaidOutRunAndExported() throws Exception {
        java.io.File csv = java.io.File.createTempFile("items", ".csv");
        csv.deleteOnExit();
        FileWriter out = new FileWriter(csv);
        // The file has no header line, so field names come from the handler. The & in the second
        // row checks escaping in the export.
        out.write("Pen,2\nInk & Paper,3\n");
        out.close();

        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
        if (book.getSheetCount() == 0) {
            book.setNumSheets(1);
        }
        SheetImpl sheet = book.getSheet(0);
        File source = (File) book.getDataSourceCollection().factory("Items", 2);
        source.setFilePath(csv.getPath());
        DataQuery query = ((SourceImpl) source).getFirstDataQuery(true);
        // Handler type 2 is what makes the cast to DelimitedText below hold.
        query.setDataHandlerType(2);
        DelimitedText handler = (DelimitedText) query.getDataHandler();
        handler.setDelimiters(",");
        // The names Item and Count become the field names used in labels and in formulas such as
        // =[Count].
        handler.setColumnName(0, "Item");
        handler.setColumnName(1, "Count");
        // The report is anchored at row 2, column 1 (B3).
        ReportRange report = (ReportRange) sheet.getDataRangeCollection().createReportRange("Items", 2, 1);
        sheet.getDataRangeCollection().setDataQuery(report, query);

        new ReportRangeBuilder(book, report).build();
        // Build puts the label row at the anchor row 2 and the detail formulas one row below, at
        // row 3.
        assertEquals("Item", sheet.getText(2, 1));
        assertEquals("=[Count]", sheet.getEntry(3, 2));

        // Running the report repeats the detail row once per data row: Pen in row 3, then Ink &
        // Paper with 3 in row 4.
        book.applyReportMode((short) 0);
        assertEquals("Pen", sheet.getText(3, 1));
        assertEquals("Ink & Paper", sheet.getText(4, 1));
        assertEquals(3, sheet.getNumber(4, 2), 0);

        ByteArrayOutputStream rsml = new ByteArrayOutputStream();
        report.exportRSML(rsml);
        String xml = rsml.toString("UTF-8");
        // Standard XML escaping turns the & into &amp; in the exported cell.
        assertTrue(xml, xml.contains("<cell>Ink &amp; Paper</cell><cell>3</cell>"));
    }

    // A report range is kept in the native file with its query, bands and
    // band cells, and runs after reading back.
    @Test
    public void reportRangeIsKeptInTheNativeFile() throws Exception {
        String url = "jdbc:h2:mem:reportKept;DB_CLOSE_DELAY=-1";
        java.sql.Statement db = DriverManager.getConnection(url).createStatement();
        db.execute("CREATE TABLE SALES (REGION VARCHAR(20), REP VARCHAR(20), AMOUNT DOUBLE)");
        // Five rows, read in the order the unsorted query returns them.
        db.execute("INSERT INTO SALES VALUES ('East', 'Ann', 5), ('West', 'Bob', 2), ('East', 'Cy', 7), ('North', 'Di', 1), ('West', 'Ed', 4)");
        JBook jbook = new JBook();
        JDBC source = (JDBC) jbook.getDataSourceCollection().factory("Sales", 0);
        source.setDriverName("org.h2.Driver");
        source.setDatabase(url);
        JdbcQuery query = (JdbcQuery) ((SourceImpl) source).getFirstDataQuery(true);
        query.setQuery("SELECT REGION, REP, AMOUNT FROM SALES", false);
        // Anchored at row 1, column 1 (B2), so detail formulas land in row 2, the row read back
        // below.
        ReportRange report = (ReportRange) jbook.getDataRangeCollection(0).createReportRange("Sales83", 1, 1);
        jbook.getDataRangeCollection(0).setDataQuery(report, query);
        new ReportRangeBuilder((BookImpl) jbook.getBook(), report).build();
        java.io.File file = java.io.File.createTempFile("report", ".vts");
        file.deleteOnExit();
        // The book goes to a real file and is read by path into a new JBook, so nothing is shared
        // in memory.
        jbook.write(file.getPath(), (short) 17);

        JBook back = new JBook();
        back.read(file.getPath());
        assertEquals("=[REGION]", back.getEntry(2, 1));
        assertEquals(3, ((ReportRange) back.getDataRangeCollection(0).find("Sales83")).getBands().getBandCount());
        // Previewing runs the report: five rows fill rows 2 through 6, and the fifth, Ed with 4,
        // sits in row 6.
        back.setReportPreviewMode();
        assertEquals("East", back.getText(2, 1));
        assertEquals("Ed", back.getText(6, 2));
        assertEquals(4, back.getNumber(6, 3), 0);
    }

    // Adjusting the references of a report range for a new band (makeNew) keeps each
    // reference into the band and adds its shifted copy; otherwise the shifted copy replaces it.
    @Test
    public void adjustedReferencesAreAddedForANewBandAndReplacedOtherwise() throws Exception {
        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
        if (book.getSheetCount() == 0) {
            book.setNumSheets(1);
        }
        ReportRange report = (ReportRange) book.getSheet(0).getDataRangeCollection().createReportRange("Items", 2, 1);
        ReportFormulaEditor editor = new ReportFormulaEditor(report.getQuerySource());
        // Registers a token for B3, the only cell of the band below.
        editor.tokenFor(new WeightedString(GROUP, "B3"));
        CellRange band = new CellRange(2, 1, 2, 1);
        // The band is B3 (row 2) and the target is B6 (row 5), a shift of three rows.
        CellRange moved = new CellRange(5, 1, 5, 1);

        // With makeNew the list holds B3 and its shifted copy B6, two entries.
        assertTrue(editor.adjustRanges(band, moved, 0, true));
        assertEquals(2, editor.getOwner().getSize());
        assertEquals("B3", token(editor, 0));
        assertEquals("B6", token(editor, 1));

        editor.resetEntries();
        assertTrue(editor.adjustRanges(band, moved, 0, false));
        assertEquals(2, editor.getOwner().getSize());
        // After the reset and a run without makeNew, the first entry is the shifted B6.
        assertEquals("B6", token(editor, 0));
    }

    // A reference with absolute markers is kept in its plain form, so it finds the token of the
    // same cell written without them.
    @Test
    public void absoluteReferenceFindsThePlainToken() throws Exception {
        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
        if (book.getSheetCount() == 0) {
            book.setNumSheets(1);
        }
        ReportRange report = (ReportRange) book.getSheet(0).getDataRangeCollection().createReportRange("Items", 2, 1);
        ReportFormulaEditor editor = new ReportFormulaEditor(report.getQuerySource());
        UnparsableToken absolute = editor.tokenFor(new WeightedString(GROUP, "$B$3"));
        assertEquals("B3", absolute.getUnparsedToken().toString());
        // The same token instance comes back for B3, so lookups go by the plain form.
        assertSame(absolute, editor.tokenFor(new WeightedString(GROUP, "B3")));
    }

    /**
     * Reads the editor's entry at index as an UnparsableToken and returns its reference text.
     */
    private static String token(ReportFormulaEditor editor, int index) {
        return ((UnparsableToken) editor.getOwner().get(index)).getUnparsedToken().toString();
    }
}
