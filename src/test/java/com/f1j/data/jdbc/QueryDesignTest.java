/*
 * Builds SQL through QueryDefinition over in-memory H2 tables and checks what a data range
 * receives. Each test opens its own named in-memory database and creates its tables there. It then
 * points a JDBC source at the same URL, takes that source's first JdbcQuery and builds a
 * QueryDefinition over it. Fields, filters, sorts or joins are added, and the definition is handed
 * back with setQuery. The tests check rows after refreshDataRanges, or compare the SQL after a
 * native-file round trip. The tests' own connection stays open until the finally block closes it.
 */
package com.f1j.data.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.f1j.data.DataRange;
import com.f1j.data.query.ESortType;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.SourceImpl;
import com.f1j.ss.report.ReportParameter;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.swing.engine.ss.JBook;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/**
 * A query designed over a database's tables (fields, a filter naming a parameter, a sort)
 * becomes SQL whose filter value is a placeholder; the query binds the report parameter of that
 * name and fills the range with the rows it selects, in the order asked.
 */
public class QueryDesignTest {
    /**
     * Locale group for the BookImpl; both of its locales are US English.
     */
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);
    /**
     * DB_CLOSE_DELAY=-1 keeps H2's in-memory database alive even when it has no open connection,
     * so the source's connections see the tables created through db.
     */
    private static final String URL = "jdbc:h2:mem:queryDesignTest;DB_CLOSE_DELAY=-1";

    @Test
    public void designedQueryBindsItsFilterParameter() throws Exception {
        Connection db = DriverManager.getConnection(URL);
        try {
            Statement ddl = db.createStatement();
            ddl.execute("CREATE TABLE SALES (ID INT PRIMARY KEY, REGION VARCHAR(20), AMOUNT DOUBLE)");
            // Two of the three rows are West, with amounts 2.5 and 7.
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
            // The string parameter Region holds "West"; the filter below names it, and refresh
            // binds it.
            book.getReportParameterCollection().factory("Region", ReportParameter.EType.EString, "West", false, false, false, true);

            // Driver and URL are set on the source first; findTable then locates SALES in the
            // database created above.
            QueryDefinition design = new QueryDefinition(query);
            Table sales = design.findTable("SALES");
            QueryField region = new QueryField(design, 0, sales.getColumn("REGION").getIdentifier(), null, 0, true, ESortType.None);
            QueryField amount = new QueryField(design, 0, sales.getColumn("AMOUNT").getIdentifier(), null, 0, true, ESortType.None);
            // With -1 each field goes after the ones already inserted; the asserts find REGION in
            // column 0 and AMOUNT in column 1.
            design.insertField(region, -1);
            design.insertField(amount, -1);
            // The braces name the report parameter, so the SQL gets a placeholder instead of the
            // literal West.
            design.addFilter(region, -1, "={Region}", 0, (short) -1);
            design.addSort(amount, 0, ESortType.Descending, true);
            query.setQuery(design);
            // The message is the generated SQL itself, so a failure shows what was built.
            assertFalse(query.getQuery(), query.getQuery().contains("West"));

            // No field names are included, so data starts at A1.
            DataRange range = sheet.getDataRangeCollection().factory("SalesRange", 0, 0);
            sheet.getDataRangeCollection().setDataQuery(range, query);
            book.refreshDataRanges();

            // Trace: the filter keeps IDs 2 and 3, and the descending sort puts 7 before 2.5; an
            // empty row 2 shows East was left out.
            assertEquals("West", sheet.getText(0, 0));
            assertEquals(7, sheet.getNumber(0, 1), 0);
            assertEquals(2.5, sheet.getNumber(1, 1), 0);
            assertEquals("", sheet.getText(2, 0));
        } finally {
            db.close();
        }
    }

    // A plain field beside an aggregate groups by the plain field.
    @Test
    public void aggregateBesideAPlainFieldIsGroupedByIt() throws Exception {
        // A database name of its own keeps this SALES table from clashing with the one created in
        // the first test.
        String url = "jdbc:h2:mem:queryDesignGroupTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            Statement ddl = db.createStatement();
            ddl.execute("CREATE TABLE REGIONS (RID INT PRIMARY KEY, REGION VARCHAR(20))");
            ddl.execute("CREATE TABLE SALES (ID INT PRIMARY KEY, RID INT, AMOUNT DOUBLE)");
            ddl.execute("INSERT INTO REGIONS VALUES (1, 'East'), (2, 'West'), (3, 'North'), (4, 'South')");
            // Per region: East 5+7=12, West 2+4=6, North 1, South 9.
            ddl.execute("INSERT INTO SALES VALUES (1, 1, 5), (2, 2, 2), (3, 1, 7), (4, 2, 4), (5, 3, 1), (6, 4, 9)");
            ddl.close();

            JBook jbook = new JBook();
            SheetImpl sheet = (SheetImpl) jbook.getBook().getSheet(0);
            JDBC source = (JDBC) jbook.getDataSourceCollection().factory("Sales", 0);
            source.setDriverName("org.h2.Driver");
            source.setDatabase(url);
            JdbcQuery query = (JdbcQuery) ((SourceImpl) source).getFirstDataQuery(true);
            QueryDefinition design = new QueryDefinition(query);
            // The join matches SALES.RID to REGIONS.RID, so each sale carries its region's name.
            design.addRelationship(0, "REGIONS.RID", "SALES.RID", 0);
            QueryField region = new QueryField(design, 0, design.findTable("REGIONS").getColumn("REGION").getIdentifier(), null, 0, true, ESortType.None);
            // AMOUNT is the aggregated field: the values checked below are per-region sums, not
            // single rows.
            QueryField amount = new QueryField(design, 1, design.findTable("SALES").getColumn("AMOUNT").getIdentifier(), null, 1, true, ESortType.None);
            design.insertField(region, -1);
            design.insertField(amount, -1);
            // Without this filter, South with 9 would make a fourth row; the empty row 3 checks
            // that it is gone.
            design.addFilter(region, -1, "<>'South'", 0, (short) -1);
            // The ascending sort gives East, North, West, the order asserted below.
            design.addSort(region, 0, ESortType.Ascending, true);
            query.setQuery(design);
            DataRange range = jbook.getDataRangeCollection(0).factory("Totals", 0, 0);
            jbook.getDataRangeCollection(0).setDataQuery(range, query);
            ((BookImpl) jbook.getBook()).refreshDataRanges();

            assertEquals("East", sheet.getText(0, 0));
            assertEquals(12, sheet.getNumber(0, 1), 0);
            assertEquals("North", sheet.getText(1, 0));
            assertEquals(1, sheet.getNumber(1, 1), 0);
            assertEquals("West", sheet.getText(2, 0));
            assertEquals(6, sheet.getNumber(2, 1), 0);
            assertEquals("", sheet.getText(3, 0));
        } finally {
            db.close();
        }
    }

    // A typed filter value keeps its apostrophe: it is doubled inside the quoted literal.
    @Test
    public void filterValueWithAnApostrophe() throws Exception {
        String url = "jdbc:h2:mem:queryDesignQuoteTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            Statement ddl = db.createStatement();
            ddl.execute("CREATE TABLE PEOPLE (ID INT PRIMARY KEY, NAME VARCHAR(20))");
            // SQL doubles an apostrophe inside a literal, so the names stored are O'Brien, Obama
            // and O'Neil.
            ddl.execute("INSERT INTO PEOPLE VALUES (1, 'O''Brien'), (2, 'Obama'), (3, 'O''Neil')");
            ddl.close();
            JBook jbook = new JBook();
            SheetImpl sheet = (SheetImpl) jbook.getBook().getSheet(0);
            JDBC source = (JDBC) jbook.getDataSourceCollection().factory("People", 0);
            source.setDriverName("org.h2.Driver");
            source.setDatabase(url);
            JdbcQuery query = (JdbcQuery) ((SourceImpl) source).getFirstDataQuery(true);
            QueryDefinition design = new QueryDefinition(query);
            QueryField name = new QueryField(design, 0, design.findTable("PEOPLE").getColumn("NAME").getIdentifier(), null, 0, true, ESortType.None);
            design.insertField(name, -1);
            // The prefix O' matches O'Brien and O'Neil; Obama fails on its second character. If
            // the apostrophe were lost, a prefix of O would match all three names.
            design.addFilter(name, QueryFilter.kBeginsWith, "O'", 0, (short) -1);
            query.setQuery(design);
            DataRange range = jbook.getDataRangeCollection(0).factory("Names", 0, 0);
            jbook.getDataRangeCollection(0).setDataQuery(range, query);
            ((BookImpl) jbook.getBook()).refreshDataRanges();

            assertEquals("O'Brien", sheet.getText(0, 0));
            assertEquals("O'Neil", sheet.getText(1, 0));
            // An empty third row shows that Obama was not returned.
            assertEquals("", sheet.getText(2, 0));
        } finally {
            db.close();
        }
    }

    // The designed fields are kept with the query, in a native file too.
    @Test
    public void designedFieldsKeptInTheFile() throws Exception {
        String url = "jdbc:h2:mem:queryDesignFileTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            // The test never refreshes, so the table gets no rows.
            db.createStatement().execute("CREATE TABLE SALES (ID INT PRIMARY KEY, REGION VARCHAR(20))");
            JBook jbook = new JBook();
            JDBC source = (JDBC) jbook.getDataSourceCollection().factory("Sales", 0);
            source.setDriverName("org.h2.Driver");
            source.setDatabase(url);
            JdbcQuery query = (JdbcQuery) ((SourceImpl) source).getFirstDataQuery(true);
            QueryDefinition design = new QueryDefinition(query);
            design.insertField(new QueryField(design, 0, design.findTable("SALES").getColumn("REGION").getIdentifier(), null, 0, true, ESortType.None), -1);
            query.setQuery(design);

            JBook back = new JBook();
            // The book goes to an in-memory blob and comes back as a fresh JBook, so the check
            // below can only pass if the file format carries the design.
            back.read(new java.io.ByteArrayInputStream(jbook.writeToBlob()));
            JdbcQuery read = (JdbcQuery) ((SourceImpl) back.getDataSourceCollection().find("Sales")).getFirstDataQuery(false);
            assertEquals(1, read.getQueryDefinition().getFieldCount());
            // The SQL rebuilt from the read definition equals the original query text, so the
            // fields survived, not just a stored string.
            assertEquals(query.getQuery(), read.getQueryDefinition().toSql());
        } finally {
            db.close();
        }
    }
}
