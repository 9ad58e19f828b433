/*
 * Tests the plug-in path end to end. A plugin.xml naming the nested Pairs class is written to a
 * temporary folder, and PlugInLoader builds the plug-in from it. The book's source factory wraps
 * that plug-in in a source whose first query feeds a data range at A1. Pairs serves as plug-in,
 * source and query at once, and each row-source request parses the same two comma-separated lines
 * afresh, so a refresh writes their text and numbers into the sheet.
 */
package com.f1j.data;

import static org.junit.Assert.assertEquals;

import com.f1j.data.handler.DelimitedText;
import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.plugin.PlugInQuery;
import com.f1j.data.plugin.PlugInRangeEditor;
import com.f1j.data.plugin.PlugInRowQuery;
import com.f1j.data.plugin.PlugInSource;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.PlugInQueryHolder;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.RowSource;
import com.f1j.data.source.PlugInSourceHolder;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.ss.report.ReportParameterCollection;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Dialog;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A data plug-in named in the plug-in folder's plugin.xml is loaded, gives a book a source
 * of its own type, and the rows of its query fill a data range.
 */
public class DataPlugInTest {
    /**
     * One locale group serves both the book under test and the plug-in's text parser.
     */
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

    /** A plug-in whose one query hands over two rows of text. */
    public static class Pairs implements DataPlugIn, PlugInSource, PlugInRowQuery {
        public String getPlugInName(java.util.Locale locale) {
            return "Pairs";
        }

        public PlugInSource createPlugInSource(java.util.Locale locale, PlugInSourceHolder holder, ReportParameterCollection parameters) {
            // Every factory method returns this same object, and Pairs keeps no fields, so source
            // and query carry no state of their own.
            return this;
        }

        public boolean allowAddQuery() {
            return true;
        }

        public boolean allowEditQuery() {
            return false;
        }

        public boolean edit(Dialog owner, JBook book, boolean isNew) {
            return true;
        }

        public PlugInQuery createPlugInQuery(PlugInQueryHolder holder) {
            return this;
        }

        public byte[] write() {
            return new byte[0];
        }

        public void read(byte[] bytes) {
        }

        public String getDetailString() {
            return "pairs";
        }

        public boolean isParameterUsed(String name) {
            return false;
        }

        public boolean isParameterRequired(String name) {
            return false;
        }

        public PlugInRangeEditor createPlugInRangeEditor(DataRange range) {
            return null;
        }

        public QueryMetaData getMetaData() {
            // Builds a fresh row source just to read its metadata, so the metadata and the rows
            // describe the same two-column text.
            return getRowSource().getMetaData();
        }

        public RowSource getRowSource() {
            try {
                DelimitedText text = new DelimitedText(GROUP);
                text.setDelimiters(",");
                // The text a,1 and b,2 yields two records of two fields each.
                return text.readRows(new StringReader("a,1\nb,2\n"), 0);
            } catch (Exception e) {
                // This method declares no checked exceptions, so a parse failure surfaces
                // unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void plugInFromTheFolderFillsARange() throws Exception {
        File dir = Files.createTempDirectory("plugins").toFile();
        File descriptor = new File(dir, "plugin.xml");
        FileWriter out = new FileWriter(descriptor);
        // getName gives the binary name with $ for the nested class, the form reflective loading
        // expects.
        out.write("<esdplugins><esdplugin><datatype class=\"" + Pairs.class.getName() + "\"/></esdplugin></esdplugins>");
        out.close();
        DataPlugIn[] plugIns = PlugInLoader.loadPlugins(dir);
        // The files are removed right after loading, so the returned plug-in must not need them
        // again.
        descriptor.delete();
        dir.delete();
        assertEquals(1, plugIns.length);

        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
        if (book.getSheetCount() == 0) {
            book.setNumSheets(1);
        }
        SheetImpl sheet = book.getSheet(0);
        SourceImpl source = (SourceImpl) book.getDataSourceCollection().factory("Pairs", 7, plugIns[0]);
        DataQuery query = source.getFirstDataQuery(true);
        DataRange range = sheet.getDataRangeCollection().factory("PairsRange", 0, 0);
        // Row 0, column 0 puts the range at A1; binding the query is what makes refreshDataRanges
        // fill it.
        sheet.getDataRangeCollection().setDataQuery(range, query);

        book.refreshDataRanges();

        assertEquals("a", sheet.getText(0, 0));
        // With no field-name row, record b,2 lands on the second row, and its 2 becomes a number
        // in the second column.
        assertEquals(2, sheet.getNumber(1, 1), 0);
    }
}
