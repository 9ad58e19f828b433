/*
 * Parses comma-separated text into query rows, loads them into a query cache whose listener is an
 * RSML writer, and captures the writer's output through a text listener. That text is then written
 * to a temporary file and read back through a file data source into a data range on a fresh sheet.
 * The writer must be listening on the cache before the cache loads, or nothing is captured.
 */
package com.f1j.data.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.f1j.data.DataRange;
import com.f1j.data.handler.DelimitedText;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.QueryCache;
import com.f1j.data.query.QueryCacheType;
import com.f1j.data.query.TextListener2;
import com.f1j.data.query.TextSource;
import com.f1j.data.source.File;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import java.io.FileWriter;
import java.io.StringReader;

import org.junit.Test;

/**
 * The rows of a query, handed through the query cache to the RSML writer, come out as an
 * RSML document (fields in its metadata, a row per record, numbers as exact encoded doubles),
 * which an XML file source reads back into a data range with the same values.
 */
public class RsmlOutputTest {
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

    @Test
    public void queryRowsBecomeRsmlThatReadsBack() throws Exception {
        DelimitedText text = new DelimitedText(GROUP);
        text.setDelimiters(",");
        text.setColumnName(0, "Region");
        text.setColumnName(1, "Amount");
        // A one-element array lets the anonymous listener store the text, since a captured local
        // must be effectively final.
        final String[] xml = new String[1];
        RsmlWriter rsml = new RsmlWriter(GROUP);
        rsml.attach(new TextListener2() {
            public void textReady(TextSource source) {
                xml[0] = new String(source.getChars());
            }
        });
        // If the cache had no listener when it loaded, xml[0] would stay null and the assertion
        // below would throw instead of failing with a message.
        QueryCache cache = new QueryCache(GROUP, QueryCacheType.fromFlags(1));
        cache.addListener(rsml);
        cache.load(text.readRows(new StringReader("East,5\nWest,2.5\n"), 0));
        // The document itself is the assertion message, so a failure prints the whole output.
        assertTrue(xml[0], xml[0].contains("<field name=\"Region\" type=\"text\"/>"));

        java.io.File file = java.io.File.createTempFile("sales", ".xml");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        out.write(xml[0]);
        // Closing flushes the writer; without it the file source could read an empty or partial
        // file.
        out.close();
        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
        // If initialize leaves the book without sheets, one is added so getSheet(0) succeeds.
        if (book.getSheetCount() == 0) {
            book.setNumSheets(1);
        }
        SheetImpl sheet = book.getSheet(0);
        // The cast requires this factory code to yield a File source.
        File source = (File) book.getDataSourceCollection().factory("Sales", 2);
        source.setFilePath(file.getPath());
        DataQuery query = ((SourceImpl) source).getFirstDataQuery(true);
        query.setDataHandlerType(5);
        DataRange range = sheet.getDataRangeCollection().factory("SalesRange", 0, 0);
        sheet.getDataRangeCollection().setDataQuery(range, query);
        book.refreshDataRanges();

        // The first record lands in row 0, so no header row is written into the range. A delta of
        // 0 demands that 5 and 2.5 come back exactly.
        assertEquals("East", sheet.getText(0, 0));
        assertEquals(5, sheet.getNumber(0, 1), 0);
        assertEquals(2.5, sheet.getNumber(1, 1), 0);
    }
}
