/*
 * Runs hand-written SQL with one placeholder against in-memory H2 databases and checks that the
 * data range holds only the matching rows. The placeholder's value comes from the parameter added
 * to the query's parameter collection. That value is either given directly or taken from a report
 * parameter named after a defined name that points to a cell. When a cell supplies it, changing
 * the cell and refreshing again reselects the rows, and this binding survives a write and read of
 * the book.
 */
package com.f1j.data.query;

import static org.junit.Assert.assertEquals;

import com.f1j.data.DataRange;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.swing.engine.ss.JBook;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;

import org.junit.Test;

/**
 * A named input parameter of a database query goes to the database as a bound value,
 * so the range holds only the rows it selects.
 */
public class QueryParameterTest {
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);
    private static final String URL = "jdbc:h2:mem:queryParameterTest;DB_CLOSE_DELAY=-1";

    @Test
    public void namedParameterSelectsTheRows() throws Exception {
        Connection db = DriverManager.getConnection(URL);
        try {
            Statement ddl = db.createStatement();
            ddl.execute("CREATE TABLE SALES (ID INT PRIMARY KEY, REGION VARCHAR(20), AMOUNT DOUBLE)");
            ddl.execute("INSERT INTO SALES VALUES (1, 'East', 5), (2, 'West', 2.5), (3, 'West', 7)");
            ddl.close();

            BookImpl book = new BookImpl(GROUP);
            book.initialize(true);
            if (book.getSheetCount() == 0) {
                book.setNumSheets(1);
            }
            SheetImpl sheet = book.getSheet(0);
            JDBC source = (JDBC) book.getDataSourceCollection().factory("Sales", 0);
            source.setDriverName("org.h2.Driver");
            source.setDatabase(URL);
            JdbcQuery query = (JdbcQuery) ((SourceImpl) source).getFirstDataQuery(true);
            // The single placeholder is filled by parameter 0 below. ORDER BY ID makes the row
            // order fixed.
            query.setQuery("SELECT AMOUNT FROM SALES WHERE REGION = ? ORDER BY ID", false);
            query.getParameterCollection().addInputParameter(0, Types.VARCHAR, "West", "Region");
            DataRange range = sheet.getDataRangeCollection().factory("SalesRange", 0, 0);
            sheet.getDataRangeCollection().setDataQuery(range, query);

            book.refreshDataRanges();

            // The West rows are ID 2 (2.5) and ID 3 (7), in that order. Row 2 stays empty because
            // East is not selected.
            assertEquals(2.5, sheet.getNumber(0, 0), 0);
            assertEquals(7, sheet.getNumber(1, 0), 0);
            assertEquals("", sheet.getText(2, 0));
            // The book's sources report the name Region as in use because the query's parameter
            // carries that name.
            assertEquals(true, book.getDataSourceCollection().isParameterUsed("Region"));
        } finally {
            db.close();
        }
    }

    // A parameter bound to a defined name that refers to a cell takes its value.
    @Test
    public void parameterOfADefinedNameTakesTheCellValue() throws Exception {
        String url = "jdbc:h2:mem:queryParameterNameTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            Statement ddl = db.createStatement();
            ddl.execute("CREATE TABLE T (N VARCHAR(5), V INT)");
            ddl.execute("INSERT INTO T VALUES ('a', 1), ('b', 6), ('c', 8), ('d', 12)");
            ddl.close();

            JBook jbook = new JBook();
            // A1 holds 5, and the defined name Least points to it, so the parameter's value
            // follows the cell.
            jbook.setNumber(0, 0, 5);
            jbook.setDefinedName("Least", "Sheet1!$A$1");
            jbook.getReportParameterCollection().factory("Least");
            JDBC source = (JDBC) jbook.getDataSourceCollection().factory("T", 0);
            source.setDriverName("org.h2.Driver");
            source.setDatabase(url);
            JdbcQuery query = (JdbcQuery) ((SourceImpl) source).getFirstDataQuery(true);
            query.setQuery("SELECT N FROM T WHERE V > ? ORDER BY N", false);
            // The value is null, so the parameter depends on the name Least for its value.
            query.getParameterCollection().addInputParameter(0, Types.INTEGER, null, "Least");
            // The range starts at row 2, below A1, so the results never overwrite the cell that
            // drives them.
            DataRange range = jbook.getDataRangeCollection(0).factory("Names", 2, 0);
            jbook.getDataRangeCollection(0).setDataQuery(range, query);
            BookImpl book = (BookImpl) jbook.getBook();

            book.refreshDataRanges();
            // With V > 5, rows b (6), c (8) and d (12) fill rows 2 to 4.
            assertEquals("b", jbook.getText(2, 0));
            assertEquals("d", jbook.getText(4, 0));

            // With V > 10 only d (12) remains. It moves up to row 2, and the old c in row 3 is
            // cleared.
            jbook.setNumber(0, 0, 10);
            book.refreshDataRanges();
            assertEquals("d", jbook.getText(2, 0));
            assertEquals("", jbook.getText(3, 0));
        } finally {
            db.close();
        }
    }

    // Walk J/K: a query parameter bound to a defined name is kept in a native file and still bound after reading.
    @Test
    public void parameterKeptInTheFile() throws Exception {
        String url = "jdbc:h2:mem:queryParameterFileTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            // Builds the table from a VALUES list, with X(N, V) naming its columns.
            db.createStatement().execute("CREATE TABLE T AS SELECT * FROM (VALUES ('a', 1), ('b', 6), ('c', 8)) X(N, V)");
            JBook jbook = new JBook();
            jbook.setNumber(0, 0, 5);
            jbook.setDefinedName("Least", "Sheet1!$A$1");
            jbook.getReportParameterCollection().factory("Least");
            JDBC source = (JDBC) jbook.getDataSourceCollection().factory("T", 0);
            source.setDriverName("org.h2.Driver");
            source.setDatabase(url);
            JdbcQuery query = (JdbcQuery) ((SourceImpl) source).getFirstDataQuery(true);
            query.setQuery("SELECT N FROM T WHERE V > ? ORDER BY N", false);
            query.getParameterCollection().addInputParameter(0, Types.INTEGER, null, "Least");
            jbook.getDataRangeCollection(0).setDataQuery(jbook.getDataRangeCollection(0).factory("Names", 2, 0), query);

            JBook back = new JBook();
            back.read(new java.io.ByteArrayInputStream(jbook.writeToBlob()));
            // A1 is changed only after the read. V > 7 leaves just c (8), where the stored 5 would
            // have given b first, so the parameter still reads the cell.
            back.setNumber(0, 0, 7);
            ((BookImpl) back.getBook()).refreshDataRanges();
            assertEquals("c", back.getText(2, 0));
            assertEquals("", back.getText(3, 0));
        } finally {
            db.close();
        }
    }
}
