/*
 * Exercises JDBC-backed data ranges against named in-memory H2 databases. Each test creates a
 * SALES table, points a JDBC source and its query at it, binds the query to a range at B2 and
 * checks the cells after book.refreshDataRanges. Most tests share salesBook, which fills the table
 * with four records and builds a JBook whose range has no field-name row, so record n lands on row
 * n. Each test uses its own database name, since the databases outlive their connections and
 * CREATE TABLE would fail on a name already used.
 */
package com.f1j.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.BookModelImpl;
import com.f1j.spreadsheet.SheetController;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.UndoHistory;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.TaskParent;
import com.quavivan.util.WaitListener;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.awt.event.KeyEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A JDBC source and its query defined through the book's data model fill a data range
 * on a sheet when the book's data ranges are refreshed: the field names, then a row per record.
 */
public class JdbcDataRangeTest {
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);
    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while the JVM runs, so the
     * source's own connection sees the table this test's connection created.
     */
    private static final String URL = "jdbc:h2:mem:jdbcDataRangeTest;DB_CLOSE_DELAY=-1";

    @Test
    public void refreshPutsQueryRowsIntoTheRange() throws Exception {
        Connection db = DriverManager.getConnection(URL);
        try {
            Statement ddl = db.createStatement();
            ddl.execute("CREATE TABLE SALES (ID INT PRIMARY KEY, REGION VARCHAR(20), AMOUNT DOUBLE)");
            ddl.close();
            PreparedStatement insert = db.prepareStatement("INSERT INTO SALES VALUES (?, ?, ?)");
            Object[][] rows = { { 1, "East", 5.0 }, { 2, "West", 2.5 }, { 3, "North", 7.0 } };
            for (int i = 0; i < rows.length; i++) {
                insert.setInt(1, (Integer) rows[i][0]);
                insert.setString(2, (String) rows[i][1]);
                insert.setDouble(3, (Double) rows[i][2]);
                insert.executeUpdate();
            }
            insert.close();

            BookImpl book = new BookImpl(GROUP);
            book.initialize(true);
            if (book.getSheetCount() == 0) {
                book.setNumSheets(1);
            }
            SheetImpl sheet = book.getSheet(0);
            // The cast shows that kind 0 from the factory is a JDBC source.
            JDBC source = (JDBC) book.getDataSourceCollection().factory("Sales", 0);
            source.setDriverName("org.h2.Driver");
            source.setDatabase(URL);
            JdbcQuery query = (JdbcQuery) ((SourceImpl) source).getFirstDataQuery(true);
            // ORDER BY ID fixes the record order, which the row-by-row checks below depend on.
            query.setQuery("SELECT REGION, AMOUNT FROM SALES ORDER BY ID", false);
            // Row 1, column 1 is B2; with field names on, the headers take that row and the
            // records take rows 2 to 4.
            DataRange range = sheet.getDataRangeCollection().factory("SalesRange", 1, 1);
            ((DataRangeImpl) range).setIncludeFieldNames(true);
            sheet.getDataRangeCollection().setDataQuery(range, query);

            book.refreshDataRanges();

            // The range starts at B2 with the field names, then grows to the last record.
            assertEquals("REGION", sheet.getText(1, 1));
            assertEquals("AMOUNT", sheet.getText(1, 2));
            assertEquals("East", sheet.getText(2, 1));
            assertEquals(5, sheet.getNumber(2, 2), 0);
            assertEquals("West", sheet.getText(3, 1));
            assertEquals(2.5, sheet.getNumber(3, 2), 0);
            assertEquals("North", sheet.getText(4, 1));
            assertEquals(7, sheet.getNumber(4, 2), 0);
            // The header row 1 plus three records ends the range at row 4.
            assertEquals(4, range.getRange().getRow2());
        } finally {
            db.close();
        }
    }

    /** A book whose range at B2 holds the four rows of a SALES table in the database at url. */
    private static JBook salesBook(String url, Connection db) throws Exception {
        // The amounts 5, 2, 7 and 1 are what the later tests read back, double or filter on.
        Statement ddl = db.createStatement();
        ddl.execute("CREATE TABLE SALES (ID INT PRIMARY KEY, REGION VARCHAR(20), AMOUNT DOUBLE)");
        ddl.execute("INSERT INTO SALES VALUES (1, 'East', 5), (2, 'West', 2), (3, 'East', 7), (4, 'North', 1)");
        ddl.close();
        JBook jbook = new JBook();
        JDBC source = (JDBC) jbook.getDataSourceCollection().factory("Sales", 0);
        source.setDriverName("org.h2.Driver");
        source.setDatabase(url);
        JdbcQuery query = (JdbcQuery) ((SourceImpl) source).getFirstDataQuery(true);
        query.setQuery("SELECT REGION, AMOUNT FROM SALES ORDER BY ID", false);
        // No field names are asked for, so record 1 lands on row 1 and record 4 on row 4.
        DataRange range = jbook.getDataRangeCollection(0).factory("SalesRange", 1, 1);
        jbook.getDataRangeCollection(0).setDataQuery(range, query);
        return jbook;
    }

    // Undo/data: with undo on, Delete copies the book with its source, query and range; after undo the range still refreshes.
    @Test
    public void deleteAndUndoKeepTheRange() throws Exception {
        // Must be set before the first AWT component is made, so the JBook can be built without a
        // display.
        System.setProperty("java.awt.headless", "true");
        String url = "jdbc:h2:mem:jdbcUndoTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            JBook jbook = salesBook(url, db);
            BookImpl book = (BookImpl) jbook.getBook();
            book.refreshDataRanges();
            UndoHistory history = new UndoHistory();
            ((SheetController) jbook.getController()).addUndoEditListener(history::undoableEditHappened);
            jbook.setText(0, 4, "Note");
            jbook.setSelection(0, 4, 0, 4);
            // The Delete key is sent through the adapter, the way a keystroke arrives, so the
            // history registered above sees the edit and undo can restore Note.
            jbook.getAdapter().keyPressed(new KeyEvent(jbook, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
            assertEquals("", jbook.getText(0, 4));
            history.undo();
            assertEquals("Note", jbook.getText(0, 4));

            // the range refreshes through the source's query as the undo put it back
            SourceImpl source = (SourceImpl) jbook.getDataSourceCollection().find("Sales");
            ((JdbcQuery) source.getFirstDataQuery(false)).setQuery("SELECT REGION, AMOUNT FROM SALES WHERE ID = 3", false);
            // Only record 3 now matches, so B2 gets East and 7 and the second row is cleared. This
            // shows the book after undo still has a working source and range.
            book.refreshDataRanges();
            assertEquals("East", jbook.getText(1, 1));
            assertEquals(7, jbook.getNumber(1, 2), 0);
            assertEquals("", jbook.getText(2, 1));
        } finally {
            db.close();
        }
    }

    // A result with fewer rows leaves no rows of the one before.
    @Test
    public void smallerResultClearsTheOldRows() throws Exception {
        String url = "jdbc:h2:mem:jdbcShrinkTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            JBook jbook = salesBook(url, db);
            BookImpl book = (BookImpl) jbook.getBook();
            book.refreshDataRanges();
            assertEquals("North", jbook.getText(4, 1));
            DataRange range = jbook.getDataRangeCollection(0).find("SalesRange");
            ((JdbcQuery) range.getQuery()).setQuery("SELECT REGION, AMOUNT FROM SALES WHERE ID = 3", false);

            book.refreshDataRanges();

            assertEquals("East", jbook.getText(1, 1));
            assertEquals(7, jbook.getNumber(1, 2), 0);
            for (int row = 2; row <= 4; row++) {
                assertEquals("", jbook.getText(row, 1));
                assertEquals("", jbook.getText(row, 2));
            }
            // One record is left, so the range's last row shrinks from 4 to 1.
            assertEquals(1, range.getRange().getRow2());
        } finally {
            db.close();
        }
    }

    // A result with no rows clears the whole old range, its top-left cell too.
    @Test
    public void emptyResultClearsTheWholeRange() throws Exception {
        String url = "jdbc:h2:mem:jdbcEmptyTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            JBook jbook = salesBook(url, db);
            BookImpl book = (BookImpl) jbook.getBook();
            book.refreshDataRanges();
            Statement dml = db.createStatement();
            // Deleting every record makes the next refresh return no rows.
            dml.execute("DELETE FROM SALES");
            dml.close();

            book.refreshDataRanges();

            // Row 1 is included, so even the old top-left record cell must be blank.
            for (int row = 1; row <= 4; row++) {
                assertEquals("", jbook.getText(row, 1));
                assertEquals("", jbook.getText(row, 2));
            }
        } finally {
            db.close();
        }
    }

    // Walk J/K: a formula next to the range is filled down to each of its rows, and off the rows it lost.
    @Test
    public void adjacentFormulaIsFilledDown() throws Exception {
        String url = "jdbc:h2:mem:jdbcFillDownTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            JBook jbook = salesBook(url, db);
            BookImpl book = (BookImpl) jbook.getBook();
            jbook.getDataRangeCollection(0).find("SalesRange").setFillDownFormulasAdjacentToRange(true);
            book.refreshDataRanges();
            // D2 doubles the amount beside it, 5 giving 10; with fill-down on, each refreshed row
            // gets a copy shifted to its own row.
            jbook.setFormula(1, 3, "C2*2");
            db.createStatement().execute("INSERT INTO SALES VALUES (5, 'South', 3)");
            book.refreshDataRanges();
            // Row 3 holds record 3 with amount 7, so its copy gives 14; new row 5 holds South with
            // 3, giving 6.
            assertEquals(14, jbook.getNumber(3, 3), 0);
            assertEquals(6, jbook.getNumber(5, 3), 0);

            db.createStatement().execute("DELETE FROM SALES WHERE ID > 2");
            book.refreshDataRanges();
            // Only records 1 and 2 remain. Row 2 doubles West's 2 to 4, and row 3, no longer in
            // the range, loses its formula.
            assertEquals(4, jbook.getNumber(2, 3), 0);
            assertEquals("", jbook.getText(3, 3));
        } finally {
            db.close();
        }
    }

    // Walk J/K: in insert/delete mode (1) what is below the range moves down with new rows and back up when rows go.
    @Test
    public void cellsBelowFollowTheRangeInInsertDeleteMode() throws Exception {
        String url = "jdbc:h2:mem:jdbcInsertDeleteTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            JBook jbook = salesBook(url, db);
            BookImpl book = (BookImpl) jbook.getBook();
            book.refreshDataRanges();
            // Total sits two rows under the last record, at row 6.
            jbook.setText(6, 1, "Total");
            db.createStatement().execute("INSERT INTO SALES VALUES (5, 'South', 3), (6, 'South', 4)");
            book.refreshDataRanges();
            // Two added records push the range's end from row 4 to row 6, and Total from row 6 to
            // row 8.
            assertEquals("Total", jbook.getText(8, 1));

            db.createStatement().execute("DELETE FROM SALES WHERE ID > 1");
            book.refreshDataRanges();
            // Shrinking to one record pulls Total up five rows to row 3 and leaves row 8 empty.
            assertEquals("Total", jbook.getText(3, 1));
            assertEquals("", jbook.getText(8, 1));
        } finally {
            db.close();
        }
    }

    // Walk J/K: adjusting the column widths fits each of the range's columns; the other columns keep theirs.
    @Test
    public void adjustedWidthsFitEachColumn() throws Exception {
        String url = "jdbc:h2:mem:jdbcWidthTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            JBook jbook = salesBook(url, db);
            // Column 5 lies outside the range, so its width before any refresh is the baseline it
            // must keep.
            int other = jbook.getColWidth(5);
            db.createStatement().execute("UPDATE SALES SET REGION = 'Far East region' WHERE ID = 1");
            ((BookImpl) jbook.getBook()).refreshDataRanges();
            // Column 1 holds the longer region text, so after fitting it is wider than the amounts
            // in column 2.
            assertTrue(jbook.getColWidth(1) > jbook.getColWidth(2));
            assertEquals(other, jbook.getColWidth(5));
        } finally {
            db.close();
        }
    }

    // A data-pipes override re-points a database source and its query when the book is opened.
    @Test
    public void overrideRepointsTheSourceAndItsQuery() throws Exception {
        String url = "jdbc:h2:mem:jdbcPipesTest;DB_CLOSE_DELAY=-1";
        String other = "jdbc:h2:mem:jdbcPipesOther;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        Connection db2 = DriverManager.getConnection(other);
        try {
            JBook jbook = salesBook(url, db);
            // The second book only creates and fills a SALES table in the other database; its
            // amounts are then multiplied by ten.
            salesBook(other, db2);
            db2.createStatement().execute("UPDATE SALES SET AMOUNT = AMOUNT * 10");
            String query = jbook.getDataRangeCollection(0).find("SalesRange").getQuery().getName();
            java.util.Properties pipes = new java.util.Properties();
            pipes.setProperty("datasource.Sales.driver", "org.h2.Driver");
            pipes.setProperty("datasource.Sales.database", other);
            // The keys name the source, Sales, and the query by the name the range reports, so the
            // reopened book runs the override query on the other database.
            pipes.setProperty("datasource.Sales.dataquery." + query + ".query", "SELECT REGION, AMOUNT FROM SALES WHERE ID = 3");
            JBook back = new JBook();
            back.read(new java.io.ByteArrayInputStream(jbook.writeToBlob()), new com.f1j.spreadsheet.ReadParams().setDataPipesOverrideProperties(pipes));
            ((BookImpl) back.getBook()).refreshDataRanges();
            assertEquals("East", back.getText(1, 1));
            // Record 3 in the other database has amount 7 times 10.
            assertEquals(70, back.getNumber(1, 2), 0);
        } finally {
            db.close();
            db2.close();
        }
    }

    // A source pointed at another database runs its next refresh there, not on the old connection.
    @Test
    public void changedDatabaseIsUsedByTheNextRefresh() throws Exception {
        String url = "jdbc:h2:mem:jdbcFirstTest;DB_CLOSE_DELAY=-1";
        String other = "jdbc:h2:mem:jdbcSecondTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        Connection db2 = DriverManager.getConnection(other);
        try {
            JBook jbook = salesBook(url, db);
            salesBook(other, db2);
            db2.createStatement().execute("UPDATE SALES SET AMOUNT = AMOUNT * 10");
            BookImpl book = (BookImpl) jbook.getBook();
            book.refreshDataRanges();
            assertEquals(5, jbook.getNumber(1, 2), 0);
            ((JDBC) jbook.getDataSourceCollection().find("Sales")).setDatabase(other);

            book.refreshDataRanges();

            // Record 1's amount 5 became 50 in the other database, which shows the new URL was
            // used.
            assertEquals(50, jbook.getNumber(1, 2), 0);
        } finally {
            db.close();
            db2.close();
        }
    }

    // A range whose source is removed before save is left out, so the saved book opens again.
    @Test
    public void rangeOfASourceRemovedBeforeSaveIsNotWritten() throws Exception {
        String url = "jdbc:h2:mem:jdbcRemovedTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            JBook jbook = salesBook(url, db);
            ((BookImpl) jbook.getBook()).refreshDataRanges();
            // The flag is set after the refresh, so the saved cells keep their values while the
            // range itself is left out of the written book.
            jbook.getDataSourceCollection().find("Sales").setEnableSourceRemovalBeforeSave(true);
            JBook back = new JBook();
            back.read(new java.io.ByteArrayInputStream(jbook.writeToBlob()));
            assertEquals("East", back.getText(1, 1));
            assertEquals(null, back.getDataRangeCollection(0).find("SalesRange"));
        } finally {
            db.close();
        }
    }

    // With caching on, a refresh hands on the rows the cache kept.
    @Test
    public void cachedRowsOutliveTheTable() throws Exception {
        String url = "jdbc:h2:mem:jdbcCacheTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            JBook jbook = salesBook(url, db);
            BookImpl book = (BookImpl) jbook.getBook();
            // Caching is on before the first refresh, so that refresh fills the cache the second
            // one hands on.
            jbook.getDataSourceCollection().setCaching(true);
            book.refreshDataRanges();
            Statement dml = db.createStatement();
            dml.execute("DELETE FROM SALES");
            dml.close();

            book.refreshDataRanges();

            assertEquals("East", jbook.getText(1, 1));
            assertEquals(7, jbook.getNumber(3, 2), 0);
            assertEquals("North", jbook.getText(4, 1));
            // The range still spans the four cached records even though the table is now empty.
            assertEquals(4, jbook.getDataRangeCollection(0).find("SalesRange").getRange().getRow2());
        } finally {
            db.close();
        }
    }

    /**
     * Shared by hold and the canceler; it is counted down once, after which every later hold call
     * returns at once.
     */
    private static final CountDownLatch RELEASE = new CountDownLatch(1);

    /** Called by the database for each row of the long query: waits until the test lets it go. */
    public static int hold() throws InterruptedException {
        // Waits at most 20 seconds per call, so a canceler that never fires cannot hang the test
        // indefinitely.
        RELEASE.await(20, TimeUnit.SECONDS);
        // Returning 1 makes WHERE ID = HOLD() match record 1 once released.
        return 1;
    }

    // A query that runs long is cancelled through the book's query canceler.
    @Test
    public void longQueryIsCancelledAndTheRangeKeepsItsRows() throws Exception {
        String url = "jdbc:h2:mem:jdbcCancelTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            JBook jbook = salesBook(url, db);
            final boolean[] asked = new boolean[1];
            ((BookModelImpl) jbook.getBookModel()).setQueryCanceler(new WaitListener() {
                // Synchronized because notify needs the listener's monitor; without it, notify
                // throws IllegalMonitorStateException.
                public synchronized void signal(TaskParent parent) {
                    asked[0] = true;
                    parent.execute();
                    // Releasing the latch lets hold return, so the database call the refresh waits
                    // on can end.
                    RELEASE.countDown();
                    notify();
                }

                public void wake() {
                }
            });
            BookImpl book = (BookImpl) jbook.getBook();
            book.refreshDataRanges();
            Statement ddl = db.createStatement();
            // CREATE ALIAS maps the SQL function HOLD to the public static hold method, named by
            // class and method.
            ddl.execute("CREATE ALIAS HOLD FOR \"" + JdbcDataRangeTest.class.getName() + ".hold\"");
            ddl.close();
            DataRange range = jbook.getDataRangeCollection(0).find("SalesRange");
            ((JdbcQuery) range.getQuery()).setQuery("SELECT REGION, AMOUNT FROM SALES WHERE ID = HOLD()", false);

            book.refreshDataRanges();

            // The canceler must have been consulted, and the range still shows the four records of
            // the first refresh.
            assertTrue(asked[0]);
            assertEquals("West", jbook.getText(2, 1));
            assertEquals("North", jbook.getText(4, 1));
            assertEquals(4, range.getRange().getRow2());
        } finally {
            db.close();
        }
    }

    // Walk data: a range with a style sheet takes the query's rows as RSML through it.
    @Test
    public void styleSheetOfTheRangeTransformsTheRows() throws Exception {
        String url = "jdbc:h2:mem:jdbcXsltTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            JBook jbook = salesBook(url, db);
            // The style sheet copies every node except rows whose first field is not East, which
            // it drops.
            DataRange range = jbook.getDataRangeCollection(0).find("SalesRange");
            ((XslDocument) range.getXSLTDocument()).setDocument("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                    + "<xsl:template match='@*|node()'><xsl:copy><xsl:apply-templates select='@*|node()'/></xsl:copy></xsl:template>"
                    + "<xsl:template match='data/row[field[1]!=\"East\"]'/></xsl:stylesheet>");
            ((DataRangeImpl) range).updateQuery(range.getQuery());
            ((BookImpl) jbook.getBook()).refreshDataRanges();
            // Only records 1 and 3, both East, survive, so rows 1 and 2 show 5 and 7 and row 3 is
            // empty.
            assertEquals(5, jbook.getNumber(1, 2), 0);
            assertEquals(7, jbook.getNumber(2, 2), 0);
            assertEquals("", jbook.getText(3, 1));
        } finally {
            db.close();
        }
    }

    // Walk data: a row inserted above the range moves it down; the next refresh writes there.
    @Test
    public void insertedRowMovesTheRange() throws Exception {
        String url = "jdbc:h2:mem:jdbcInsertRowTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            JBook jbook = salesBook(url, db);
            BookImpl book = (BookImpl) jbook.getBook();
            book.refreshDataRanges();
            // Afterwards the range starts one row lower, as the checks show: row 1 is empty, East
            // sits on row 2, North on row 5 and row 6 stays empty.
            jbook.insertRange(0, 0, 0, 0, (short) 3);
            book.refreshDataRanges();
            assertEquals("", jbook.getText(1, 1));
            assertEquals("East", jbook.getText(2, 1));
            assertEquals("North", jbook.getText(5, 1));
            assertEquals("", jbook.getText(6, 1));
        } finally {
            db.close();
        }
    }
}

