/*
 * Checks that an RSML file bound as a book's file source fills a data range, that an unparsable
 * XML file or stylesheet fails with error 61, and how defined names reach an XSLT stylesheet as
 * parameters. The two file tests each write a temporary file, point a file source at it, take the
 * source's first query, bind it to a range and then refresh. The stylesheet tests skip the data
 * source: they set a range's XSLT document and run XsltDomAdapter directly on a one-element RSML
 * input.
 */
package com.f1j.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.f1j.data.adapter.XsltDomAdapter;
import com.f1j.data.query.DataQuery;
import com.f1j.data.source.File;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.swing.engine.ss.JBook;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import java.io.FileWriter;
import java.io.StringReader;

import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

/**
 * An XML (RSML) file defined as a file source of the book fills a data range by its query:
 * the fields its metadata names, then a row per data row, typed as the metadata says.
 */
public class XmlFileRangeTest {
    /**
     * Locale group for every BookImpl built here; both of its locales are US English.
     */
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

    @Test
    public void xmlFileFillsARange() throws Exception {
        java.io.File xml = java.io.File.createTempFile("sales", ".xml");
        xml.deleteOnExit();
        // The metadata row declares Region as string and Amount as number, and each data row gives
        // its fields in that same order.
        FileWriter out = new FileWriter(xml);
        out.write("<rsml><metadata><row><field name=\"Region\" type=\"string\"/><field name=\"Amount\" type=\"number\"/></row></metadata>"
                + "<data><row><field>East</field><field>5</field></row><row><field>West</field><field>2.5</field></row></data></rsml>");
        // Closing before the refresh flushes the text to disk; without it the source could read a
        // partial or empty file.
        out.close();

        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
        // Sheet 0 is read below, so a book that starts with no sheets gets one.
        if (book.getSheetCount() == 0) {
            book.setNumSheets(1);
        }
        SheetImpl sheet = book.getSheet(0);
        // The cast to File holds only because kind 2 yields a file source here.
        File source = (File) book.getDataSourceCollection().factory("Sales", 2);
        source.setFilePath(xml.getPath());
        DataQuery query = ((SourceImpl) source).getFirstDataQuery(true);
        // Handler type 5 is the setting both file tests give an RSML file.
        query.setDataHandlerType(5);
        // The range starts at A1 and includes field names, so row 0 holds the labels and rows 1
        // and 2 hold East and West.
        DataRange range = sheet.getDataRangeCollection().factory("SalesRange", 0, 0);
        ((DataRangeImpl) range).setIncludeFieldNames(true);
        sheet.getDataRangeCollection().setDataQuery(range, query);

        book.refreshDataRanges();

        assertEquals("Region", sheet.getText(0, 0));
        assertEquals("East", sheet.getText(1, 0));
        // Because the metadata types Amount as number, getNumber reads 5 here and 2.5 for West,
        // rather than text.
        assertEquals(5, sheet.getNumber(1, 1), 0);
        assertEquals("West", sheet.getText(2, 0));
        assertEquals(2.5, sheet.getNumber(2, 1), 0);
    }

    // An XML file that does not parse fails the refresh with the code's error 61.
    @Test
    public void xmlFileThatDoesNotParseFailsTheRefresh() throws Exception {
        java.io.File xml = java.io.File.createTempFile("sales", ".xml");
        xml.deleteOnExit();
        FileWriter out = new FileWriter(xml);
        // The text stops inside open elements, so it is not well-formed XML.
        out.write("<rsml><data><row><field>East</field>");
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
        sheet.getDataRangeCollection().setDataQuery(range, query);
        try {
            ((DataRangeCollectionImpl) sheet.getDataRangeCollection()).refresh();
            fail("the XML file does not parse");
        } catch (F1Exception e) {
            assertEquals(61, e.getError());
        }
    }

    // A stylesheet that does not parse is the code's error 61.
    @Test
    public void stylesheetThatDoesNotParseIsError61() throws Exception {
        // A JBook comes with a ready first sheet, so no sheet setup is needed before making a
        // range at A1.
        JBook jbook = new JBook();
        DataRange range = jbook.getDataRangeCollection(0).factory("Styled", 0, 0);
        ((XslDocument) range.getXSLTDocument()).setDocument("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>");
        try {
            // The input is a single empty element; the failure must come from the stylesheet,
            // which is never closed.
            new XsltDomAdapter(range).transform(new StreamSource(new StringReader("<rsml/>")));
            fail("the stylesheet does not parse");
        } catch (F1Exception e) {
            assertEquals(61, e.getError());
        }
    }

    // A defined name that refers to a cell reaches the stylesheet as the cell's value.
    @Test
    public void nameOfACellIsPassedWithTheCellValue() throws Exception {
        JBook jbook = new JBook();
        // Row 0, column 1 is B1, the cell the name Region points at.
        jbook.setText(0, 1, "East");
        jbook.setDefinedName("Region", "Sheet1!$B$1");
        DataRange range = jbook.getDataRangeCollection(0).factory("Styled", 0, 0);
        ((XslDocument) range.getXSLTDocument()).setDocument("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:param name='Region'/><xsl:template match='/'><out r='{$Region}'/></xsl:template></xsl:stylesheet>");
        // The template copies $Region into attribute r, so "East" there shows the parameter got
        // the cell's value.
        org.w3c.dom.Document out = new XsltDomAdapter(range).transform(new StreamSource(new StringReader("<rsml/>")));
        assertEquals("East", out.getDocumentElement().getAttribute("r"));
    }

    // A defined name that only begins with the range's name, or equals it, reaches the stylesheet
    // under its whole name; a name of the range, a separator and a parameter reaches it as the parameter.
    @Test
    public void nameThatOnlyBeginsWithTheRangeNameIsPassedWhole() throws Exception {
        JBook jbook = new JBook();
        jbook.setText(0, 1, "East");
        // All three names point at B1, which holds "East".
        jbook.setDefinedName("StyledRegion", "Sheet1!$B$1");
        jbook.setDefinedName("Styled.Rep", "Sheet1!$B$1");
        jbook.setDefinedName("Styled", "Sheet1!$B$1");
        DataRange range = jbook.getDataRangeCollection(0).factory("Styled", 0, 0);
        ((XslDocument) range.getXSLTDocument()).setDocument("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:param name='StyledRegion'/><xsl:param name='Rep'/><xsl:template match='/'><out r='{$StyledRegion}{$Rep}'/></xsl:template></xsl:stylesheet>");
        org.w3c.dom.Document out = new XsltDomAdapter(range).transform(new StreamSource(new StringReader("<rsml/>")));
        // Trace: StyledRegion, with no separator after "Styled", arrives whole and gives "East";
        // Styled.Rep arrives as Rep and gives a second "East"; Styled itself matches no declared
        // parameter and adds nothing.
        assertEquals("EastEast", out.getDocumentElement().getAttribute("r"));
    }
}
