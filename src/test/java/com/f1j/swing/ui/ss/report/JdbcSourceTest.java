/*
 * Runs the report dialogs' database code against in-memory H2 databases. The first test checks
 * SourceDialog.testConnection with a right and then a wrong password. The other two drive
 * QueryParamsModel over a JTable the way the query designer's grid does, then read the query it
 * builds. Each test opens its own named database and holds that connection until its finally
 * block, and DB_CLOSE_DELAY=-1 keeps the database alive while other connections open and close.
 * The book, source and query design are built fresh in every test.
 */
package com.f1j.swing.ui.ss.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.f1j.data.jdbc.QueryDefinition;
import com.f1j.data.jdbc.Table;
import com.f1j.data.query.ESortType;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.JTable;

import org.junit.Test;

/**
 * A database source defined in a book (driver, URL, user and password) passes the
 * source dialog's connection test with the right password and fails it with a wrong one; the
 * query designer's grid gives a query its fields and filters.
 */
public class JdbcSourceTest {
    /**
     * Every book in these tests is built with this group of US English locales.
     */
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);
    private static final String URL = "jdbc:h2:mem:jdbcSourceTest;DB_CLOSE_DELAY=-1";
    /**
     * Answers every operator and sort lookup with an empty text, code 0 or no sort, so the grid
     * tests do not depend on any of the dialog's display texts.
     */
    private static final QueryEditor.ParamEventListener NO_TEXTS = new QueryEditor.ParamEventListener() {
        public String getOperatorText(int code) { return ""; }
        public int getOperatorCode(boolean sqlMode, String text) { return 0; }
        public String getSortText(int index) { return ""; }
        public ESortType getSortType(String text) { return ESortType.None; }
    };

    @Test
    public void connectionTestChecksTheLogin() throws Exception {
        // The first connection to a new H2 database creates it with this user and password, so the
        // login checked below exists; this open connection also keeps the database alive.
        Connection db = DriverManager.getConnection(URL, "designer", "secret");
        try {
            BookImpl book = new BookImpl(GROUP);
            book.initialize(true);
            // factory adds a source named Sales to the book's collection, and the find below
            // confirms it is registered under that name.
            JDBC source = (JDBC) book.getDataSourceCollection().factory("Sales", 0);
            source.setDriverName("org.h2.Driver");
            source.setDatabase(URL);
            source.setUserName("designer");
            source.setPassword("secret");
            assertTrue(SourceDialog.testConnection(source));
            assertEquals(source, book.getDataSourceCollection().find("Sales"));

            // Only the password changes, so the failed test can come only from the login.
            source.setPassword("wrong");
            assertFalse(SourceDialog.testConnection(source));
        } finally {
            db.close();
        }
    }

    // A filter stays with its field after the user drags the grid's columns into another order.
    @Test
    public void filterKeepsItsFieldWhenColumnsAreMoved() throws Exception {
        String url = "jdbc:h2:mem:queryGridTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            db.createStatement().execute("CREATE TABLE SALES (ID INT PRIMARY KEY, REGION VARCHAR(20), AMOUNT DOUBLE)");
            BookImpl book = new BookImpl(GROUP);
            book.initialize(true);
            JDBC source = (JDBC) book.getDataSourceCollection().factory("Sales", 0);
            source.setDriverName("org.h2.Driver");
            source.setDatabase(url);
            QueryDefinition design = new QueryDefinition((JdbcQuery) ((SourceImpl) source).getFirstDataQuery(true));
            Table sales = design.findTable("SALES");
            QueryParamsModel model = new QueryParamsModel(design);
            model.setListener(NO_TEXTS);
            JTable table = new JTable(model.getModel());
            model.setTable(table);
            // Each appendColumn adds one grid column, so REGION is model column 0 and AMOUNT is
            // column 1.
            model.appendColumn(sales.getColumn("REGION").getIdentifier());
            model.appendColumn(sales.getColumn("AMOUNT").getIdentifier());
            // The value at row 6 of column 0 becomes REGION's condition, as the assertion on the
            // SQL shows.
            model.setValue("'West'", 6, 0);
            // This moves view column 0 to index 1 and only reorders the columns on screen. The
            // model indexes stay the same, so applyQuery must still pair 'West' with REGION and
            // not with AMOUNT.
            table.moveColumn(0, 1);

            model.applyQuery(0);
            String sql = design.toSql();
            assertTrue(sql, sql.contains("SALES.REGION='West'"));
        } finally {
            db.close();
        }
    }

    // Switching to SQL mode while a column holds a wildcard is refused: the grid stays out of
    // SQL mode and the query is saved without it.
    @Test
    public void sqlModeIsRefusedWhileAColumnHoldsAWildcard() throws Exception {
        String url = "jdbc:h2:mem:queryWildcardTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            db.createStatement().execute("CREATE TABLE SALES (ID INT PRIMARY KEY, REGION VARCHAR(20))");
            BookImpl book = new BookImpl(GROUP);
            book.initialize(true);
            JDBC source = (JDBC) book.getDataSourceCollection().factory("Sales", 0);
            source.setDriverName("org.h2.Driver");
            source.setDatabase(url);
            QueryDefinition design = new QueryDefinition((JdbcQuery) ((SourceImpl) source).getFirstDataQuery(true));
            QueryParamsModel model = new QueryParamsModel(design);
            model.setListener(NO_TEXTS);
            JTable table = new JTable(model.getModel());
            model.setTable(table);
            model.appendColumn(design.findTable("SALES").getColumn("REGION").getIdentifier());
            // Row 1 of column 0 gets the wildcard SALES.*, which is what makes setSqlMode refuse
            // below.
            model.setValue("SALES.*", 1, 0);
            try {
                // A refusal throws WarningException, so the empty catch is the expected path, and
                // the mode must still read false afterwards.
                model.setSqlMode(true);
                fail("a wildcard column keeps the grid out of SQL mode");
            } catch (QueryEditor.WarningException e) {
            }
            assertFalse(model.isSqlMode());
            model.applyQuery(0);
            // The saved design keeps isKeepEmpty false, so the refused switch leaves no trace in
            // the query.
            assertFalse(design.isKeepEmpty());
        } finally {
            db.close();
        }
    }
}
