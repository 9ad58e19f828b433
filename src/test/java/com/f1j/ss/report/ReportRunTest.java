/*
 * Runs report ranges in several setups and checks the cells the run writes and what design mode
 * restores. Each test binds a query to a report at A1: either delimited text over a temporary CSV,
 * or JDBC over an in-memory H2 table through regionReport. It then sets a grouping by region,
 * builds or rebuilds the bands, and switches to report mode. The assertions read the output cell
 * by cell. Apart from the locale group the tests share no state, and each H2 test uses its own
 * database name.
 */
package com.f1j.ss.report;

import static org.junit.Assert.assertEquals;

import com.f1j.data.handler.DelimitedText;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.ESortType;
import com.f1j.data.query.GroupingModelInfoImpl;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.File;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.CellFormat;
import com.f1j.spreadsheet.ConditionalFormat;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.swing.engine.ss.JBook;
import com.quavivan.paint.Rect;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

/**
 * Switching a book to report preview refreshes its report ranges, and the group engine
 * writes the bands: the report header once, a group header per key, a detail row per row.
 */
public class ReportRunTest {
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

    @Test
    public void previewWritesTheBandsOfEachGroup() throws Exception {
        java.io.File csv = java.io.File.createTempFile("sales", ".csv");
        csv.deleteOnExit();
        FileWriter out = new FileWriter(csv);
        out.write("East,5\nEast,7\nWest,2\n");
        out.close();

        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
        if (book.getSheetCount() == 0) {
            book.setNumSheets(1);
        }
        SheetImpl sheet = book.getSheet(0);
        File source = (File) book.getDataSourceCollection().factory("Sales", 2);
        source.setFilePath(csv.getPath());
        DataQuery query = ((SourceImpl) source).getFirstDataQuery(true);
        query.setDataHandlerType(2);
        DelimitedText handler = (DelimitedText) query.getDataHandler();
        handler.setDelimiters(",");
        handler.setColumnName(0, "Region");
        handler.setColumnName(1, "Amount");

        ReportRangeImpl report = (ReportRangeImpl) sheet.getDataRangeCollection().createReportRange("Report", 0, 0);
        sheet.getDataRangeCollection().setDataQuery(report, query);
        GroupingModelInfoImpl info = new GroupingModelInfoImpl();
        GroupingModelInfoImpl.GroupInfoImpl region = new GroupingModelInfoImpl.GroupInfoImpl("Region", ESortType.Ascending);
        region.setKeyName("Region");
        info.add(region);
        report.getGroupingModelInfoModifier().applyGroupingModelInfo(info);
        // one row per level: the report header, the Region header, the detail
        ReportBandSet bands = report.getBands();
        // rebuild makes one band per level of the grouping tree from its root, three for one
        // Region group. Each band then gets a one-row range (band i in row i, columns 0 to 1) with
        // a fixed text, so the output shows which band wrote each row.
        bands.rebuild(report.getGrouping().getRoot());
        // One text per band, matching the three bands the rebuild yields.
        String[] texts = { "Sales", "Region", "Row" };
        for (int i = 0; i < bands.getCount(); i++) {
            bands.getBandSpec(i).setRangeBounds(i, 0, i, 1);
            sheet.setText(i, 0, texts[i]);
        }

        // Trace for East 5, East 7, West 2: Sales once in row 0, East's header and its two detail
        // rows in rows 1 to 3, then West's header and its one row in rows 4 and 5.
        book.applyReportMode((short) 0);

        // the report header once, a Region header per key, a detail row per row
        assertEquals("Sales", sheet.getText(0, 0));
        assertEquals("Region", sheet.getText(1, 0));
        assertEquals("Row", sheet.getText(2, 0));
        assertEquals("Row", sheet.getText(3, 0));
        assertEquals("Region", sheet.getText(4, 0));
        assertEquals("Row", sheet.getText(5, 0));
        // The range grows to cover what the run wrote, ending at row 5.
        assertEquals(5, report.getRange().getRow2());
        // the report's XML holds a Region element per key
        assertEquals(2, report.getReportXml().getDocument().getElementsByTagName("Region").getLength());
    }

    /**
     * Reads bold from the format the cell shows, so a conditional format on the cell counts.
     */
    private static boolean bold(SheetImpl sheet, int row, int col) {
        return sheet.getEffectiveFormat(sheet.getCell(row, col), row, col, null).font.bold;
    }

    // A run sorts the groups, a footer sums its group's detail cells and the
    // report's footer all of them, the conditional style holds row by row, and design mode shows
    // the bands again.
    @Test
    public void runSortsGroupsSumsFootersAndStylesEachRow() throws Exception {
        java.io.File csv = java.io.File.createTempFile("sales", ".csv");
        csv.deleteOnExit();
        FileWriter out = new FileWriter(csv);
        out.write("East,5\nWest,2\nEast,7\nWest,4\nNorth,1\n");
        out.close();

        JBook jbook = new JBook();
        BookImpl book = (BookImpl) jbook.getBook();
        SheetImpl sheet = book.getSheet(0);
        File source = (File) jbook.getDataSourceCollection().factory("Sales", 2);
        source.setFilePath(csv.getPath());
        DataQuery query = ((SourceImpl) source).getFirstDataQuery(true);
        query.setDataHandlerType(2);
        DelimitedText handler = (DelimitedText) query.getDataHandler();
        handler.setDelimiters(",");
        handler.setColumnName(0, "Region");
        handler.setColumnName(1, "Amount");
        ReportRangeImpl report = (ReportRangeImpl) jbook.getDataRangeCollection(0).createReportRange("Report", 0, 0);
        jbook.getDataRangeCollection(0).setDataQuery(report, query);
        GroupingModelInfoImpl info = new GroupingModelInfoImpl();
        info.add(new GroupingModelInfoImpl.GroupInfoImpl("Region", ESortType.Ascending));
        report.getGroupingModelInfoModifier().applyGroupingModelInfo(info);
        // The builder lays out labels in row 0, the Region header in row 1 and the detail in row
        // 2; the footers are then placed by hand below them.
        new ReportRangeBuilder(book, report).build();
        // rows: labels, the Region header, the detail, the Region footer, the report footer
        report.getBands().getBandSpec(1).getFooter().setRangeBounds(3, 0, 3, 1);
        report.getBands().getBandSpec(0).getFooter().setRangeBounds(4, 0, 4, 1);
        // Both footers name only the detail cell B3. The run widens each SUM to the detail rows it
        // covers: its group's rows for the Region footer, every row for the report footer.
        jbook.setFormula(3, 1, "SUM(B3)");
        jbook.setFormula(4, 1, "SUM(B3)");
        ConditionalFormat big = new ConditionalFormat(sheet);
        big.type = 2;
        // The condition names B3 and is set on B3 alone; the run must apply it to each detail row
        // with that row's own value.
        big.m_formula1.text = "=B3>4";
        big.format = new CellFormat(book);
        big.format.font().setBold(true);
        jbook.setSelection(2, 1, 2, 1);
        jbook.setConditionalFormats(new ConditionalFormat[] { big });

        jbook.setReportPreviewMode();

        // Expected rows from 1 on, groups sorted East, North, West: each header shows its region
        // with no amount (0), and detail rows keep CSV order within a group. Group footers read
        // 5+7=12, 1 and 2+4=6, and the report total is 19. Only the two East rows exceed 4, so
        // only i 1 and 2 are bold; West's 4 is not.
        String[] regions = { "East", "East", "East", "", "North", "North", "", "West", "West", "West", "", "" };
        double[] amounts = { 0, 5, 7, 12, 0, 1, 1, 0, 2, 4, 6, 19 };
        for (int i = 0; i < regions.length; i++) {
            assertEquals(regions[i], jbook.getText(i + 1, 0));
            assertEquals(amounts[i], jbook.getNumber(i + 1, 1), 0);
            assertEquals(i == 1 || i == 2, bold(sheet, i + 1, 1));
        }

        // Design mode brings back the detail formula and the typed footer formula and empties the
        // rows the run wrote below the layout.
        jbook.setReportDesignMode();
        assertEquals("=[Amount]", jbook.getEntry(2, 1));
        assertEquals("=SUM(B3)", jbook.getEntry(4, 1));
        assertEquals("", jbook.getText(5, 0));
        assertEquals("", jbook.getText(12, 1));
    }

    // In design mode the band tabs are painted beside the report; a click on the report's
    // tab makes it the band that the band commands of the book's UI factory act on.
    @Test
    public void bandCommandsActOnTheClickedTab() throws Exception {
        JBook jbook = new JBook();
        jbook.setSize(800, 600);
        jbook.getSSView().setBounds(0, 0, 800, 600);
        ReportRangeImpl report = regionReport(jbook, "reportTabs", "('East', 5), ('West', 2)");
        jbook.setReportPreviewMode();
        jbook.setReportDesignMode();
        // Painting into an off-screen image lays out the tab painter, whose bounds the click point
        // below is taken from.
        jbook.getAdapter().paint(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).getGraphics());
        ReportPainter tabs = jbook.getSSView().getReportLayer().getView().getPainter();
        Rect row = new Rect();
        tabs.computeBounds(new CellRange(0, 0, 0, 0), row);
        // The click point is 5 pixels inside the right edge of the tab area, at the vertical
        // middle of row 0, the report band's row.
        int x = tabs.getBounds().right - 5, y = (row.top + row.bottom) / 2;
        for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
            jbook.dispatchEvent(new MouseEvent(jbook, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
        // The click itself changes no bands: report, Region and detail are still there.
        assertEquals(3, report.getBands().getCount());

        // Runs a band command of the UI factory, by its id, on the tab just clicked; the count
        // then drops to 2.
        jbook.getUIFactoryUI().execute(1073742068, 0, null);
        // the grouping is cleared: the report level and the detail are left
        assertEquals(2, report.getBands().getCount());
    }

    /** A report over SALES(REGION, AMOUNT) of an in-memory database, grouped by REGION, at A1. */
    private static ReportRangeImpl regionReport(JBook jbook, String db, String rows) throws Exception {
        // Each caller passes its own database name. DB_CLOSE_DELAY=-1 keeps an in-memory database
        // until the JVM ends, so a reused name would make CREATE TABLE fail.
        String url = "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1";
        Connection connection = DriverManager.getConnection(url);
        connection.createStatement().execute("CREATE TABLE SALES (REGION VARCHAR(20), AMOUNT DOUBLE)");
        // rows is spliced into the SQL as it is, so callers pass literal tuples such as ('East',
        // 5).
        connection.createStatement().execute("INSERT INTO SALES VALUES " + rows);
        JDBC source = (JDBC) jbook.getDataSourceCollection().factory("Sales", 0);
        source.setDriverName("org.h2.Driver");
        source.setDatabase(url);
        JdbcQuery query = (JdbcQuery) ((SourceImpl) source).getFirstDataQuery(true);
        query.setQuery("SELECT REGION, AMOUNT FROM SALES", false);
        ReportRangeImpl report = (ReportRangeImpl) jbook.getDataRangeCollection(0).createReportRange("Report", 0, 0);
        jbook.getDataRangeCollection(0).setDataQuery(report, query);
        GroupingModelInfoImpl info = new GroupingModelInfoImpl();
        info.add(new GroupingModelInfoImpl.GroupInfoImpl("REGION", ESortType.Ascending));
        report.getGroupingModelInfoModifier().applyGroupingModelInfo(info);
        // Resulting layout: labels in row 0, the REGION header in row 1 and the detail in row 2;
        // the callers' row numbers rely on it.
        new ReportRangeBuilder((BookImpl) jbook.getBook(), report).build();
        return report;
    }

    // Insert mode 2 (rows): what is below the report moves down while it runs, and back under
    // the bands in design mode; it was overwritten.
    @Test
    public void rowsBelowTheReportMoveDownAndBack() throws Exception {
        JBook jbook = new JBook();
        regionReport(jbook, "reportBelow", "('East', 5), ('West', 2), ('East', 7)").setInsertMode((short) 2);
        // Notes sits in row 4, below the three design rows with one empty row between.
        jbook.setText(4, 0, "Notes");

        // The run grows the report from rows 0–2 to rows 0–5 (East header, East 5, East 7, West
        // header, West 2), three rows more, so Notes moves from row 4 to row 7.
        jbook.setReportPreviewMode();
        assertEquals("East", jbook.getText(3, 0));
        assertEquals("West", jbook.getText(5, 0));
        assertEquals("Notes", jbook.getText(7, 0));

        jbook.setReportDesignMode();
        // Design mode shrinks the report back, so Notes returns to row 4 and row 7 is empty.
        assertEquals("Notes", jbook.getText(4, 0));
        assertEquals("", jbook.getText(7, 0));
    }

    // A formula beside the report takes the values the run wrote (it kept the design's values).
    @Test
    public void formulasOnTheRunsCellsAreCalculatedAgain() throws Exception {
        JBook jbook = new JBook();
        regionReport(jbook, "reportRecalc", "('East', 5), ('West', 2), ('East', 7)");
        // E1 sums column B over rows 1 to 20, a span that covers the run's output.
        jbook.setFormula(0, 4, "SUM(B1:B20)");

        jbook.setReportPreviewMode();
        // 5 + 2 + 7 = 14: only detail rows hold amounts; labels and headers add nothing.
        assertEquals(14, jbook.getNumber(0, 4), 0);
    }

    // A date field shows as the date's serial number, as in a data range (it came as text).
    @Test
    public void dateFieldsComeAsDates() throws Exception {
        JBook jbook = new JBook();
        ReportRangeImpl report = regionReport(jbook, "reportDates", "('East', 5)");
        ((JdbcQuery) report.getQuery()).setQuery("SELECT REGION, DATE '2024-01-05' AS AMOUNT FROM SALES", false);

        // The query was swapped after the build, so AMOUNT now yields a date; the single East
        // row's detail cell, row 2, must read back as a number.
        jbook.setReportPreviewMode();
        assertEquals(45296, jbook.getNumber(2, 1), 0);
    }
}
