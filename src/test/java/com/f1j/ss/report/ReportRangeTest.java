package com.f1j.ss.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.f1j.data.handler.DelimitedText;
import com.f1j.data.query.DataQuery;
import com.f1j.data.source.File;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;

import org.junit.Test;

/**
 * Job 83: a report range placed on a sheet and bound to a query is laid out (a row of field
 * labels, a detail row of field formulas), run, and exported as RSML with the rows it wrote.
 */
public class ReportRangeTest {
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

    @Test
    public void reportRangeIsLaidOutRunAndExported() throws Exception {
        java.io.File csv = java.io.File.createTempFile("items", ".csv");
        csv.deleteOnExit();
        FileWriter out = new FileWriter(csv);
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
        query.setDataHandlerType(2);
        DelimitedText handler = (DelimitedText) query.getDataHandler();
        handler.setDelimiters(",");
        handler.setColumnName(0, "Item");
        handler.setColumnName(1, "Count");
        ReportRange report = (ReportRange) sheet.getDataRangeCollection().createReportRange("Items", 2, 1);
        sheet.getDataRangeCollection().setDataQuery(report, query);

        new ReportRangeBuilder(book, report).build();
        assertEquals("Item", sheet.getText(2, 1));
        assertEquals("=[Count]", sheet.getEntry(3, 2));

        book.applyReportMode((short) 0);
        assertEquals("Pen", sheet.getText(3, 1));
        assertEquals("Ink & Paper", sheet.getText(4, 1));
        assertEquals(3, sheet.getNumber(4, 2), 0);

        ByteArrayOutputStream rsml = new ByteArrayOutputStream();
        report.exportRSML(rsml);
        String xml = rsml.toString("UTF-8");
        assertTrue(xml, xml.contains("<cell>Ink &amp; Paper</cell><cell>3</cell>"));
    }
}
