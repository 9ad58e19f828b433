package com.f1j.data;

import static org.junit.Assert.assertEquals;

import com.f1j.data.query.DataQuery;
import com.f1j.data.source.File;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import java.io.FileWriter;

import org.junit.Test;

/**
 * Job 78: an XML (RSML) file defined as a file source of the book fills a data range by its query:
 * the fields its metadata names, then a row per data row, typed as the metadata says.
 */
public class XmlFileRangeTest {
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

    @Test
    public void xmlFileFillsARange() throws Exception {
        java.io.File xml = java.io.File.createTempFile("sales", ".xml");
        xml.deleteOnExit();
        FileWriter out = new FileWriter(xml);
        out.write("<rsml><metadata><row><field name=\"Region\" type=\"string\"/><field name=\"Amount\" type=\"number\"/></row></metadata>"
                + "<data><row><field>East</field><field>5</field></row><row><field>West</field><field>2.5</field></row></data></rsml>");
        out.close();

        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
        if (book.getSheetCount() == 0) {
            book.setNumSheets(1);
        }
        SheetImpl sheet = book.getSheet(0);
        File source = (File) book.getDataSourceCollection().factory("Sales", 2);
        source.setFilePath(xml.getPath());
        DataQuery query = ((SourceImpl) source).getFirstDataQuery(true);
        query.setDataHandlerType(5);
        DataRange range = sheet.getDataRangeCollection().factory("SalesRange", 0, 0);
        ((DataRangeImpl) range).setIncludeFieldNames(true);
        sheet.getDataRangeCollection().setDataQuery(range, query);

        book.refreshDataRanges();

        assertEquals("Region", sheet.getText(0, 0));
        assertEquals("East", sheet.getText(1, 0));
        assertEquals(5, sheet.getNumber(1, 1), 0);
        assertEquals("West", sheet.getText(2, 0));
        assertEquals(2.5, sheet.getNumber(2, 1), 0);
    }
}
