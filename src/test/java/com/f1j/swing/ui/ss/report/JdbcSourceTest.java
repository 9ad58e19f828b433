/*
 * Builds a JDBC data source inside a fresh BookImpl and checks SourceDialog.testConnection against
 * an in-memory H2 database. The test opens the database first and keeps it open for its whole
 * duration. It then checks the login with the matching password and with a wrong one.
 */
package com.f1j.swing.ui.ss.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.f1j.data.source.JDBC;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

/**
 * A database source defined in a book (driver, URL, user and password) passes the
 * source dialog's connection test with the right password and fails it with a wrong one.
 */
public class JdbcSourceTest {
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);
    /**
     * In H2, DB_CLOSE_DELAY=-1 keeps this in-memory database alive until the JVM ends, rather than
     * until its last connection closes.
     */
    private static final String URL = "jdbc:h2:mem:jdbcSourceTest;DB_CLOSE_DELAY=-1";

    @Test
    public void connectionTestChecksTheLogin() throws Exception {
        // This first connection creates the database with the user designer and password secret.
        // It stays open until the finally block, so the later connection tests find that login.
        Connection db = DriverManager.getConnection(URL, "designer", "secret");
        try {
            BookImpl book = new BookImpl(GROUP);
            book.initialize(true);
            // The cast requires the collection's factory to return a JDBC source for this call.
            JDBC source = (JDBC) book.getDataSourceCollection().factory("Sales", 0);
            source.setDriverName("org.h2.Driver");
            source.setDatabase(URL);
            source.setUserName("designer");
            source.setPassword("secret");
            assertTrue(SourceDialog.testConnection(source));
            // The factory also registered the source, so looking it up by name returns the same
            // object.
            assertEquals(source, book.getDataSourceCollection().find("Sales"));

            source.setPassword("wrong");
            assertFalse(SourceDialog.testConnection(source));
        } finally {
            db.close();
        }
    }
}
