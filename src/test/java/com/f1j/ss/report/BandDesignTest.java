/*
 * Drives the band commands of a report range over a small CSV and checks the band count and the
 * sheet after each step. Each test writes its own temporary CSV and binds a delimited-text query
 * to a report at A1. ReportRangeBuilder then lays out the bands before any command runs. The
 * commands act on band specs taken by index from the report's band set, and a run (applyReportMode
 * or preview) shows the result in cells.
 */
package com.f1j.ss.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.f1j.data.handler.DelimitedText;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.ESortType;
import com.f1j.data.query.GroupingModelInfoImpl;
import com.f1j.data.source.File;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import java.io.FileWriter;

import org.junit.Test;

/**
 * The band commands of the report canvas: a group added before the detail band gets a
 * band of its own and its rows, clearing the grouping from the report band leaves only detail
 * rows; the bands are laid out again each time.
 */
public class BandDesignTest {
    /**
     * One locale group for every BookImpl made here; it is only passed to constructors.
     */
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

    @Test
    public void groupsAddedAndClearedThroughTheBands() throws Exception {
        java.io.File csv = java.io.File.createTempFile("sales", ".csv");
        csv.deleteOnExit();
        FileWriter out = new FileWriter(csv);
        out.write("East,5\nEast,7\nWest,2\n");
        out.close();
        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
        // Guards getSheet(0) below: a freshly initialized book with no sheet is given one.
        if (book.getSheetCount() == 0) {
            book.setNumSheets(1);
        }
        SheetImpl sheet = book.getSheet(0);
        File source = (File) book.getDataSourceCollection().factory("Sales", 2);
        source.setFilePath(csv.getPath());
        DataQuery query = ((SourceImpl) source).getFirstDataQuery(true);
        query.setDataHandlerType(2);
        DelimitedText handler = (DelimitedText) query.getDataHandler();
        handler.setDelimiters(",");
        handler.setColumnName(0, "Region");
        handler.setColumnName(1, "Amount");
        // The report's corner is row 0, column 0, so the builder puts the field labels in row 0
        // and the detail formulas in row 1.
        ReportRangeImpl report = (ReportRangeImpl) sheet.getDataRangeCollection().createReportRange("Report", 0, 0);
        sheet.getDataRangeCollection().setDataQuery(report, query);
        new ReportRangeBuilder(book, report).build();
        ReportBandSet bands = report.getBands();
        // Before any grouping there are two bands: index 0 is the report band, index 1 the detail.
        assertEquals(2, bands.getCount());

        // "sort before" on the detail band: a Region group goes outside the detail
        BandSpec detail = bands.getBandSpec(1);
        assertTrue(detail.canSort(ReportEditOptions.BEFORE));
        GroupingModelInfoImpl.GroupInfoImpl region = new GroupingModelInfoImpl.GroupInfoImpl("Region", ESortType.Ascending);
        region.setKeyName("Region");
        // Sorting BEFORE the detail inserts a Region band between the two, so the count goes from
        // 2 to 3, and the new band's row 1 gets the Region field formula.
        detail.sort(region, ReportEditOptions.BEFORE);
        assertEquals(3, bands.getCount());
        assertEquals("=[Region]", sheet.getEntry(1, 0));

        // "clear grouping" on the report band
        BandSpec top = bands.getBandSpec(0);
        assertTrue(top.canClearGrouping());
        // Clearing drops the Region band, back to 2, and with no group left canClearGrouping turns
        // false.
        top.clearGrouping();
        assertEquals(2, bands.getCount());
        assertFalse(top.canClearGrouping());

        // Run trace: labels in row 0, then one detail row per CSV line with no group header
        // between them, so East 5 and East 7 fill rows 1 and 2 and West fills row 3.
        book.applyReportMode((short) 0);
        assertEquals("Region", sheet.getText(0, 0));
        assertEquals(5, sheet.getNumber(1, 1), 0);
        assertEquals(7, sheet.getNumber(2, 1), 0);
        assertEquals("West", sheet.getText(3, 0));
    }

    // Walk data: a row inserted above a report in design mode moves its bands with their field formulas.
    @Test
    public void rowInsertedAboveMovesTheBands() throws Exception {
        java.io.File csv = java.io.File.createTempFile("sales", ".csv");
        csv.deleteOnExit();
        java.nio.file.Files.write(csv.toPath(), "East,5\nWest,2\n".getBytes());
        com.f1j.swing.engine.ss.JBook jbook = new com.f1j.swing.engine.ss.JBook();
        File source = (File) jbook.getDataSourceCollection().factory("Sales", 2);
        source.setFilePath(csv.getPath());
        DataQuery query = source.getFirstDataQuery(true);
        DelimitedText handler = (DelimitedText) query.getDataHandler();
        handler.setDelimiters(",");
        handler.setColumnName(0, "Region");
        handler.setColumnName(1, "Amount");
        ReportRange report = (ReportRange) jbook.getDataRangeCollection(0).createReportRange("Report", 0, 0);
        jbook.getDataRangeCollection(0).setDataQuery(report, query);
        new ReportRangeBuilder((BookImpl) jbook.getBook(), report).build();

        // Inserts at row 0, above the report; the detail formula that sat in row 1 is now found
        // one row lower, in row 2.
        jbook.insertRange(0, 0, 0, 0, (short) 3);
        assertEquals("=[Amount]", jbook.getEntry(2, 1));
        // The run starts from the moved position: labels in row 1, East in row 2, and West's
        // amount 2 in row 3.
        jbook.setReportPreviewMode();
        assertEquals("Region", jbook.getText(1, 0));
        assertEquals("East", jbook.getText(2, 0));
        assertEquals(2, jbook.getNumber(3, 1), 0);
    }
}

