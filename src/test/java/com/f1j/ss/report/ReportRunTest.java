package com.f1j.ss.report;

import static org.junit.Assert.assertEquals;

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
 * Job 86: switching a book to report preview refreshes its report ranges, and the group engine
 * writes the bands: the report header once, a group header per key, a detail row per row.
 */
public class ReportRunTest {
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

    @Test
    public void previewWritesTheBandsOfEachGroup() throws Exception {
        java.io.File csv = java.io.File.createTempFile("sales", ".csv");
        csv.deleteOnExit();
        FileWriter out = new FileWriter(csv);
        out.write("East,5\nEast,7\nWest,2\n");
        out.close();

        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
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

        ReportRangeImpl report = (ReportRangeImpl) sheet.getDataRangeCollection().createReportRange("Report", 0, 0);
        sheet.getDataRangeCollection().setDataQuery(report, query);
        GroupingModelInfoImpl info = new GroupingModelInfoImpl();
        GroupingModelInfoImpl.GroupInfoImpl region = new GroupingModelInfoImpl.GroupInfoImpl("Region", ESortType.Ascending);
        region.setKeyName("Region");
        info.add(region);
        report.getGroupingModelInfoModifier().applyGroupingModelInfo(info);
        // one row per level: the report header, the Region header, the detail
        ReportBandSet bands = report.getBands();
        bands.rebuild(report.getGrouping().getRoot());
        String[] texts = { "Sales", "Region", "Row" };
        for (int i = 0; i < bands.getCount(); i++) {
            bands.getBandSpec(i).setRangeBounds(i, 0, i, 1);
            sheet.setText(i, 0, texts[i]);
        }

        book.applyReportMode((short) 0);

        // the report header once, a Region header per key, a detail row per row
        assertEquals("Sales", sheet.getText(0, 0));
        assertEquals("Region", sheet.getText(1, 0));
        assertEquals("Row", sheet.getText(2, 0));
        assertEquals("Row", sheet.getText(3, 0));
        assertEquals("Region", sheet.getText(4, 0));
        assertEquals("Row", sheet.getText(5, 0));
        assertEquals(5, report.getRange().getRow2());
        // the report's XML holds a Region element per key
        assertEquals(2, report.getReportXml().getDocument().getElementsByTagName("Region").getLength());
    }
}
