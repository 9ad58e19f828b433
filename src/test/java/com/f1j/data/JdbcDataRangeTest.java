package com.f1j.data;

import static org.junit.Assert.assertEquals;

import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.Test;

/**
 * Job 81: a JDBC source and its query defined through the book's data model fill a data range
 * on a sheet when the book's data ranges are refreshed: the field names, then a row per record.
 */
public class JdbcDataRangeTest {
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);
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
            JDBC source = (JDBC) book.getDataSourceCollection().factory("Sales", 0);
            source.setDriverName("org.h2.Driver");
            source.setDatabase(URL);
            JdbcQuery query = (JdbcQuery) ((SourceImpl) source).getFirstDataQuery(true);
            query.setQuery("SELECT REGION, AMOUNT FROM SALES ORDER BY ID", false);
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
            assertEquals(4, range.getRange().getRow2());
        } finally {
            db.close();
        }
    }
}
