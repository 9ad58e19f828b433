/*
 * Builds a report over a three-row comma-separated file and checks the sheet it produces. Each
 * test writes the file to a temporary path, points a file data source and its delimited-text query
 * at it, and names the two columns. It then attaches the query to a report range at the sheet's
 * top-left corner, fills a writer's definition and builds it. The definition refers to the columns
 * only by the names given to the handler. The first test checks the band cells before and after
 * report mode is applied; the second sums the measure and checks the group footers and the total.
 */
package com.f1j.ss.report;

import static org.junit.Assert.assertEquals;

import com.f1j.data.handler.DelimitedText;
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
 * The report the wizard defines (fields, a dimension grouped on, a measure format) is
 * laid out as bands whose cells name the query's fields ("[Region]"), and previewing the report
 * fills them with each row's values.
 */
public class ReportWizardTest {
    /**
     * One group built from the same locale twice; only the first test uses it, for both its book
     * and its writer.
     */
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

    @Test
    public void wizardReportBandsShowTheFieldsOfEachRow() throws Exception {
        java.io.File csv = java.io.File.createTempFile("sales", ".csv");
        csv.deleteOnExit();
        FileWriter out = new FileWriter(csv);
        out.write("East,5\nEast,7\nWest,2\n");
        out.close();

        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
        // The book may start with no sheet, so one is added before sheet 0 is read below.
        if (book.getSheetCount() == 0) {
            book.setNumSheets(1);
        }
        SheetImpl sheet = book.getSheet(0);
        // The result is cast to File, so the kind asked for here must yield a file source.
        File source = (File) book.getDataSourceCollection().factory("Sales", 2);
        source.setFilePath(csv.getPath());
        DataQuery query = ((SourceImpl) source).getFirstDataQuery(true);
        // The handler is cast to DelimitedText just after, so the handler type set here must yield
        // one.
        query.setDataHandlerType(2);
        DelimitedText handler = (DelimitedText) query.getDataHandler();
        handler.setDelimiters(",");
        handler.setColumnName(0, "Region");
        handler.setColumnName(1, "Amount");
        ReportRange report = (ReportRange) sheet.getDataRangeCollection().createReportRange("Report", 0, 0);
        sheet.getDataRangeCollection().setDataQuery(report, query);

        ReportWriterImpl writer = new ReportWriterImpl(GROUP, report);
        writer.getDefinition().addField("Region");
        writer.getDefinition().addField("Amount");
        writer.getDefinition().addDimension("Region");
        writer.getDefinition().getMeasure("Amount").setFormat("0.00");
        // build lays the bands out on the sheet; the entries checked next come from that layout,
        // before any data is read.
        writer.build();

        // labels, the group's field, the detail's fields
        assertEquals("Region", sheet.getText(0, 0));
        // Row 1 is the Region group's header; row 2 is the detail, with Amount in column 1.
        assertEquals("=[Region]", sheet.getEntry(1, 0));
        assertEquals("=[Amount]", sheet.getEntry(2, 1));

        // With rows East 5, East 7 and West 2, East's header lands in row 1 and its details in
        // rows 2 and 3; West's header lands in row 4 and its detail in row 5.
        book.applyReportMode((short) 0);

        assertEquals("East", sheet.getText(1, 0));
        assertEquals("East", sheet.getText(2, 0));
        // The measure's 0.00 format shows 5 as 5.00.
        assertEquals("5.00", sheet.getFormattedText(2, 1));
        assertEquals("7.00", sheet.getFormattedText(3, 1));
        assertEquals("West", sheet.getText(4, 0));
        assertEquals("2.00", sheet.getFormattedText(5, 1));
    }

    // A measure summed gives each group a footer with its sum and the report a total.
    @Test
    public void summedMeasureGivesGroupFootersAndATotal() throws Exception {
        java.io.File csv = java.io.File.createTempFile("sales", ".csv");
        csv.deleteOnExit();
        FileWriter out = new FileWriter(csv);
        // West is written first, yet the preview below lists East first, so groups do not follow
        // file order.
        out.write("West,2\nEast,5\nEast,7\n");
        out.close();

        // A JBook is used here, so data ranges are reached through sheet 0's collection and the
        // group through its book.
        JBook jbook = new JBook();
        File source = (File) jbook.getDataSourceCollection().factory("Sales", 2);
        source.setFilePath(csv.getPath());
        DataQuery query = ((SourceImpl) source).getFirstDataQuery(true);
        query.setDataHandlerType(2);
        DelimitedText handler = (DelimitedText) query.getDataHandler();
        handler.setDelimiters(",");
        handler.setColumnName(0, "Region");
        handler.setColumnName(1, "Amount");
        ReportRange report = (ReportRange) jbook.getDataRangeCollection(0).createReportRange("Report", 0, 0);
        jbook.getDataRangeCollection(0).setDataQuery(report, query);

        ReportWriterImpl writer = new ReportWriterImpl(jbook.getBook().getGroup(), report);
        writer.getDefinition().addField("Region");
        writer.getDefinition().addField("Amount");
        writer.getDefinition().addDimension("Region");
        writer.getDefinition().getMeasure("Amount").setAggregateType(1);
        writer.build();
        // Preview mode fills the bands, as report mode does in the first test.
        jbook.setReportPreviewMode();

        // labels; East, its rows and sum; West, its row and sum; the total
        assertEquals("East", jbook.getText(1, 0));
        // East has its header in row 1, details in rows 2 and 3 and a footer in row 4 with 5 + 7 =
        // 12. West has its header in row 5, its detail in row 6 and a footer in row 7 with 2. The
        // total in row 8 is 14, and the report range now ends on that row.
        assertEquals(12, jbook.getNumber(4, 1), 0);
        assertEquals("West", jbook.getText(5, 0));
        assertEquals(2, jbook.getNumber(7, 1), 0);
        assertEquals(14, jbook.getNumber(8, 1), 0);
        assertEquals(8, report.getRange().getRow2());
    }
}
