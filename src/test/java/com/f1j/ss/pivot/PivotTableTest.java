package com.f1j.ss.pivot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.BookModelImpl;
import com.f1j.spreadsheet.SheetController;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.spreadsheet.SheetViewBase;
import com.f1j.spreadsheet.Sheet;
import com.f1j.spreadsheet.View;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.ui.ss.pivot.PivotCommandTarget;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.Test;

/**
 * A pivot table made the way the wizard makes it (the definition at the active cell, its
 * list found around that cell, placed on the same sheet, applied), then laid out with Region as
 * row field and Amount as data field, sums each region and the whole list.
 */
public class PivotTableTest {
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

    @Test
    public void sumsAmountsByRegion() throws Exception {
        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
        if (book.getSheetCount() == 0) {
            book.setNumSheets(1);
        }
        SheetImpl sheet = book.getSheet(0);
        sheet.setText(0, 0, "Region");
        sheet.setText(0, 1, "Amount");
        String[] regions = { "East", "West", "East", "West", "East" };
        double[] amounts = { 5, 2, 7, 4, 1 };
        for (int i = 0; i < regions.length; i++) {
            sheet.setText(i + 1, 0, regions[i]);
            sheet.setNumber(i + 1, 1, amounts[i]);
        }

        View view = new View(book, null);
        SheetController controller = new SheetController(view);
        view.setController(controller);
        BookModelImpl model = new BookModelImpl(view, controller);
        model.setActiveCell(0, 0);

        PivotRangeModel pivots = model.getPivotRangeModel();
        PivotRangeDef def = pivots.getPivotRangeDef();
        DataSourceInfo info = def.getDataSourceInfo();
        info.applyList(info.detectList());
        def.setLocationType(PivotRangeDef.ELocationType.eExistingSheet);
        def.setLocation(sheet, 0, 4);
        PivotRange pivot = pivots.applyPivotRangeDef(def);
        pivot.getField("Region").setOrientation(PivotRange.EArea.row);
        pivot.getField("Amount").setOrientation(PivotRange.EArea.data);

        // The table starts at E1: its header row, a row per region, then the grand total (its
        // label comes from the resources, kept empty).
        assertEquals("East", sheet.getText(1, 4));
        assertEquals(13, sheet.getNumber(1, 5), 0);
        assertEquals("West", sheet.getText(2, 4));
        assertEquals(6, sheet.getNumber(2, 5), 0);
        assertEquals(19, sheet.getNumber(3, 5), 0);
    }

    /** A definition taken from the table and applied again (each through its own call) changes it. */
    @Test
    public void reappliedDefinitionChangesItsTable() throws Exception {
        System.setProperty("java.awt.headless", "true");
        com.f1j.swing.engine.ss.JBook book = new com.f1j.swing.engine.ss.JBook();
        book.setText(0, 0, "Region");
        book.setText(0, 1, "Amount");
        book.setText(1, 0, "East");
        book.setNumber(1, 1, 5);
        PivotRangeDef def = book.getPivotRangeModel().getPivotRangeDef();
        DataSourceInfo info = def.getDataSourceInfo();
        info.applyList(info.detectList());
        def.setLocationType(PivotRangeDef.ELocationType.eExistingSheet);
        def.setLocation(book.getBook().getSheet(0), 0, 4);
        book.getPivotRangeModel().applyPivotRangeDef(def);

        book.setActiveCell(0, 4);
        PivotRangeDef again = book.getPivotRangeModel().getPivotRangeDef();
        again.getOptions().setName("Sales");
        book.getPivotRangeModel().applyPivotRangeDef(again);
        SheetImpl sheet = book.getSSView().getCurrentSheet();
        assertEquals(1, sheet.getPivotRangeCount());
        assertEquals("Sales", sheet.getPivotRangeAt(0).toPivotRange().getName());
    }

    /**
     * The Size field grouped the way NumericGroupDialog applies it (from 1 by 10) shows one
     * row per range with the sums of its records; ungrouping the selected field gives the sizes back.
     */
    @Test
    public void groupsSizesIntoRangesAndUngroups() throws Exception {
        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
        if (book.getSheetCount() == 0) {
            book.setNumSheets(1);
        }
        SheetImpl sheet = book.getSheet(0);
        sheet.setText(0, 0, "Size");
        sheet.setText(0, 1, "Amount");
        double[] sizes = { 3, 14, 7, 25, 12 };
        double[] amounts = { 5, 2, 7, 4, 1 };
        for (int i = 0; i < sizes.length; i++) {
            sheet.setNumber(i + 1, 0, sizes[i]);
            sheet.setNumber(i + 1, 1, amounts[i]);
        }

        View view = new View(book, null);
        SheetController controller = new SheetController(view);
        view.setController(controller);
        BookModelImpl model = new BookModelImpl(view, controller);
        model.setActiveCell(0, 0);
        PivotRangeModel pivots = model.getPivotRangeModel();
        PivotRangeDef def = pivots.getPivotRangeDef();
        DataSourceInfo info = def.getDataSourceInfo();
        info.applyList(info.detectList());
        def.setLocationType(PivotRangeDef.ELocationType.eExistingSheet);
        def.setLocation(sheet, 0, 4);
        PivotRange pivot = pivots.applyPivotRangeDef(def);
        Field size = pivot.getField("Size");
        size.setOrientation(PivotRange.EArea.row);
        pivot.getField("Amount").setOrientation(PivotRange.EArea.data);

        FieldGroupDef group = size.createFieldGroupDef();
        assertEquals(FieldGroupDef.EType.eNumeric, group.getType());
        group.setWantsDefaultInitialValue(false);
        group.setInitialValue("1");
        group.setIncrement("10");
        size.applyFieldGroupDef(group);
        assertTrue(size.isGrouped());
        assertEquals("1-10", sheet.getText(1, 4));
        assertEquals(12, sheet.getNumber(1, 5), 0);
        assertEquals("11-20", sheet.getText(2, 4));
        assertEquals(3, sheet.getNumber(2, 5), 0);
        assertEquals("21-30", sheet.getText(3, 4));
        assertEquals(4, sheet.getNumber(3, 5), 0);
        assertEquals(19, sheet.getNumber(4, 5), 0);

        model.setSelection(0, 4, 0, 4);
        pivots.getSelectedRange().ungroup(size);
        assertFalse(size.isGrouped());
        assertEquals(3, sheet.getNumber(1, 4), 0);
        assertEquals(5, sheet.getNumber(1, 5), 0);
        assertEquals(25, sheet.getNumber(5, 4), 0);
    }

    /**
     * A calculated field Total = Amount * 2 + Bonus, added the way CalculatedFieldDialog adds
     * it and summed per region, is worked out by the formula engine from the sums of its fields; a
     * calculated item of Region from the values of two regions.
     */
    @Test
    public void sumsCalculatedFieldByRegion() throws Exception {
        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
        if (book.getSheetCount() == 0) {
            book.setNumSheets(1);
        }
        SheetImpl sheet = book.getSheet(0);
        sheet.setText(0, 0, "Region");
        sheet.setText(0, 1, "Amount");
        sheet.setText(0, 2, "Bonus");
        String[] regions = { "East", "West", "East" };
        double[] amounts = { 5, 2, 7 };
        for (int i = 0; i < regions.length; i++) {
            sheet.setText(i + 1, 0, regions[i]);
            sheet.setNumber(i + 1, 1, amounts[i]);
            sheet.setNumber(i + 1, 2, 1);
        }

        View view = new View(book, null);
        SheetController controller = new SheetController(view);
        view.setController(controller);
        BookModelImpl model = new BookModelImpl(view, controller);
        model.setActiveCell(0, 0);
        PivotRangeModel pivots = model.getPivotRangeModel();
        PivotRangeDef def = pivots.getPivotRangeDef();
        DataSourceInfo info = def.getDataSourceInfo();
        info.applyList(info.detectList());
        def.setLocationType(PivotRangeDef.ELocationType.eExistingSheet);
        def.setLocation(sheet, 0, 5);
        PivotRange pivot = pivots.applyPivotRangeDef(def);
        pivot.getField("Region").setOrientation(PivotRange.EArea.row);
        Field total = pivot.addCalculatedFieldLocal("Total", "=Amount*2+Bonus");
        total.setOrientation(PivotRange.EArea.data);

        assertEquals(1, pivot.getCalculatedFieldCount());
        assertEquals("East", sheet.getText(1, 5));
        assertEquals(26, sheet.getNumber(1, 6), 0);
        assertEquals("West", sheet.getText(2, 5));
        assertEquals(5, sheet.getNumber(2, 6), 0);
        assertEquals(31, sheet.getNumber(3, 6), 0);

        // A calculated item of Region: East less West, of the calculated field.
        pivot.getField("Region").addCalculatedItemLocal("Gap", "=East-West");
        assertEquals("Gap", sheet.getText(3, 5));
        assertEquals(21, sheet.getNumber(3, 6), 0);
    }

    /**
     * Choosing the Classic auto-format lays its rules over the table's cells: the region
     * labels turn bold with a fill, cells outside the table keep their format.
     */
    @Test
    public void autoFormatFormatsTheTableCells() throws Exception {
        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
        if (book.getSheetCount() == 0) {
            book.setNumSheets(1);
        }
        // The book's palette is made before a view listens to the book.
        book.getPalette();
        SheetImpl sheet = book.getSheet(0);
        sheet.setText(0, 0, "Region");
        sheet.setText(0, 1, "Amount");
        String[] regions = { "East", "West", "East" };
        double[] amounts = { 5, 2, 7 };
        for (int i = 0; i < regions.length; i++) {
            sheet.setText(i + 1, 0, regions[i]);
            sheet.setNumber(i + 1, 1, amounts[i]);
        }

        View view = new View(book, null);
        SheetController controller = new SheetController(view);
        view.setController(controller);
        BookModelImpl model = new BookModelImpl(view, controller);
        model.setActiveCell(0, 0);
        PivotRangeModel pivots = model.getPivotRangeModel();
        PivotRangeDef def = pivots.getPivotRangeDef();
        DataSourceInfo info = def.getDataSourceInfo();
        info.applyList(info.detectList());
        def.setLocationType(PivotRangeDef.ELocationType.eExistingSheet);
        def.setLocation(sheet, 0, 4);
        PivotRange pivot = pivots.applyPivotRangeDef(def);
        pivot.getField("Region").setOrientation(PivotRange.EArea.row);
        pivot.getField("Amount").setOrientation(PivotRange.EArea.data);
        assertFalse(sheet.getCellFormat(1, 1, 4, 4).isFontBold());

        pivot.setAutoFormat(PivotRange.EAutoFormat.eClassic);
        assertEquals(PivotRange.EAutoFormat.eClassic, pivot.getAutoFormat());
        assertEquals("East", sheet.getText(1, 4));
        assertTrue(sheet.getCellFormat(1, 1, 4, 4).isFontBold());
        assertTrue(sheet.getCellFormat(1, 1, 4, 4).fill().getForeColorIndex() != 0);
        assertFalse(sheet.getCellFormat(1, 1, 0, 0).isFontBold());
        assertEquals(5, sheet.getNumber(1, 1), 0);
    }

    /**
     * The 6-row list (Region, Product, Amount in A1:C7; East 13, North 10, West 6,
     * total 29) and a pivot table at F1 made the way the wizard makes it, with Region as row field
     * and Amount as data field.
     */
    private static PivotRange salesPivot(JBook book) throws Exception {
        String[] regions = { "East", "West", "North", "East", "North", "West" };
        double[] amounts = { 5, 2, 4, 8, 6, 4 };
        book.setText(0, 0, "Region");
        book.setText(0, 1, "Product");
        book.setText(0, 2, "Amount");
        for (int i = 0; i < regions.length; i++) {
            book.setText(i + 1, 0, regions[i]);
            book.setText(i + 1, 1, i < 3 ? "A" : "B");
            book.setNumber(i + 1, 2, amounts[i]);
        }

        book.setActiveCell(0, 0);
        PivotRangeDef def = book.getPivotRangeModel().getPivotRangeDef();
        DataSourceInfo info = def.getDataSourceInfo();
        info.applyList(info.detectList());
        def.setLocationType(PivotRangeDef.ELocationType.eExistingSheet);
        def.setLocation(book.getBook().getSheet(0), 0, 5);
        PivotRange pivot = book.getPivotRangeModel().applyPivotRangeDef(def);
        pivot.getField("Region").setOrientation(PivotRange.EArea.row);
        pivot.getField("Amount").setOrientation(PivotRange.EArea.data);
        return pivot;
    }

    /** Moving a field or an item and changing field settings show at once. */
    @Test
    public void fieldAndItemChangesShowAtOnce() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        pivot.getField("Product").setOrientation(PivotRange.EArea.row);
        pivot.getField("Product").setPosition(0);
        assertEquals("A", book.getText(1, 5));
        assertEquals("East", book.getText(1, 6));

        pivot.getField("Region").getItem("West").setPosition(0);
        assertEquals("West", book.getText(1, 6));
        assertEquals(2, book.getNumber(1, 7), 0);

        FieldSettings settings = pivot.getField("Product").getFieldSettings();
        settings.setSubtotalType(FieldSettings.ESubtotalType.eNone);
        pivot.getField("Product").setFieldSettings(settings);
        assertEquals("B", book.getText(4, 5));
        assertEquals(4, book.getNumber(4, 7), 0);
    }

    /** Product as a page field showing item A gives the totals of A only. */
    @Test
    public void pageFieldShowsItsItemOnly() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        Field product = pivot.getField("Product");
        product.setOrientation(PivotRange.EArea.page);
        product.setPage("A");
        assertEquals("A", product.getPage().getName());
        assertEquals(2, product.getPageItems().length);
        assertEquals("East", book.getText(3, 5));
        assertEquals(5, book.getNumber(3, 6), 0);
        assertEquals(2, book.getNumber(5, 6), 0);
        assertEquals(11, book.getNumber(6, 6), 0);
    }

    /** A list widened by a column after a calculated field was added gets a field of that column. */
    @Test
    public void widenedListAfterACalculatedFieldGetsItsNewField() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        pivot.addCalculatedFieldLocal("Twice", "=Amount*2").setOrientation(PivotRange.EArea.data);
        book.setText(0, 3, "Cost");
        for (int i = 1; i <= 6; i++) {
            book.setNumber(i, 3, 1);
        }
        book.setActiveCell(0, 5);
        PivotRangeDef again = book.getPivotRangeModel().getPivotRangeDef();
        DataSourceInfo info = again.getDataSourceInfo();
        info.applyList(info.detectList());
        pivot = book.getPivotRangeModel().applyPivotRangeDef(again);
        assertNotNull(pivot.getField("Cost"));
        assertEquals("East", book.getText(2, 5));
        assertEquals(26, book.getNumber(2, 7), 0);
    }

    /** Switching Amount from Sum to Count, then Max, changes the values. */
    @Test
    public void summaryFunctionCanBeChanged() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        Field amount = pivot.getField("Amount").getSummary(0);
        SummaryFieldSettings settings = amount.getSummaryFieldSettings();
        assertEquals(BaseFieldSettings.EFunctionType.eSum, settings.getFunctionType());
        settings.setFunctionType(BaseFieldSettings.EFunctionType.eCount);
        amount.setSummaryFieldSettings(settings);
        assertEquals(2, book.getNumber(1, 6), 0);
        assertEquals(6, book.getNumber(4, 6), 0);
        settings.setFunctionType(BaseFieldSettings.EFunctionType.eMax);
        amount.setSummaryFieldSettings(settings);
        assertEquals(8, book.getNumber(1, 6), 0);
        assertEquals(8, book.getNumber(4, 6), 0);
    }

    /** A data field's number format, set through its settings, shows in its cells and totals. */
    @Test
    public void dataFieldNumberFormatShowsInItsCells() throws Exception {
        JBook book = new JBook();
        Field amount = salesPivot(book).getField("Amount").getSummary(0);
        SummaryFieldSettings settings = amount.getSummaryFieldSettings();
        settings.getNumberFormat().setFormatIndex(4);
        amount.setSummaryFieldSettings(settings);
        assertEquals(4, amount.getSummaryFieldSettings().getNumberFormat().getFormatIndex());
        assertEquals("13.00", book.getFormattedText(1, 6));
        assertEquals("29.00", book.getFormattedText(4, 6));
    }

    /** The grand total takes in a calculated item's value, as it takes in the others. */
    @Test
    public void grandTotalTakesInCalculatedItems() throws Exception {
        JBook book = new JBook();
        salesPivot(book).getField("Region").addCalculatedItemLocal("Gap", "=East-West");
        assertEquals("Gap", book.getText(4, 5));
        assertEquals(7, book.getNumber(4, 6), 0);
        assertEquals(36, book.getNumber(5, 6), 0);
    }

    /** GETPIVOTDATA of a calculated item gives the item's value. */
    @Test
    public void getPivotDataOfACalculatedItem() throws Exception {
        JBook book = new JBook();
        salesPivot(book).getField("Region").addCalculatedItemLocal("Gap", "=East-West");
        book.setFormula(10, 0, "GETPIVOTDATA(\"Amount\",F1,\"Region\",\"Gap\")");
        assertEquals(7, book.getNumber(10, 0), 0);
    }

    /** GETPIVOTDATA with no pairs gives the grand total cell's value, calculated items included. */
    @Test
    public void getPivotDataGrandTotalTakesInCalculatedItems() throws Exception {
        JBook book = new JBook();
        salesPivot(book).getField("Region").addCalculatedItemLocal("Gap", "=East-West");
        book.setFormula(10, 0, "GETPIVOTDATA(\"Amount\",F1)");
        assertEquals(36, book.getNumber(10, 0), 0);
    }

    /** The top 2 regions by Amount, and Count and Max subtotals of Region. */
    @Test
    public void topItemsAndCustomSubtotals() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        FieldSettings settings = pivot.getField("Region").getFieldSettings();
        settings.setAutoShowEnabled(true);
        settings.setNumAutoShowItems(2);
        settings.setAutoShowField("Amount");
        pivot.getField("Region").setFieldSettings(settings);
        assertEquals("East", book.getText(1, 5));
        assertEquals("North", book.getText(2, 5));
        assertEquals(23, book.getNumber(3, 6), 0);

        settings.setAutoShowEnabled(false);
        settings.setSubtotalType(FieldSettings.ESubtotalType.eCustom);
        settings.setSubtotalEnabled(BaseFieldSettings.EFunctionType.eSum, false);
        settings.setSubtotalEnabled(BaseFieldSettings.EFunctionType.eCount, true);
        settings.setSubtotalEnabled(BaseFieldSettings.EFunctionType.eMax, true);
        pivot.getField("Region").setFieldSettings(settings);
        pivot.getField("Product").setOrientation(PivotRange.EArea.row);
        // East A 5, B 8, then its Count and Max lines
        assertEquals(8, book.getNumber(2, 7), 0);
        assertEquals(2, book.getNumber(3, 7), 0);
        assertEquals(8, book.getNumber(4, 7), 0);
        assertEquals("North", book.getText(5, 5));
    }

    /** A pivot over a JDBC query joining two tables sums as over the same rows on a sheet. */
    @Test
    public void pivotOverJdbcQuery() throws Exception {
        String url = "jdbc:h2:mem:pivotQueryTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            Statement ddl = db.createStatement();
            ddl.execute("CREATE TABLE REGIONS (ID INT PRIMARY KEY, NAME VARCHAR(20))");
            ddl.execute("CREATE TABLE SALES (ID INT PRIMARY KEY, REGION INT, AMOUNT DOUBLE)");
            ddl.close();
            PreparedStatement region = db.prepareStatement("INSERT INTO REGIONS VALUES (?, ?)");
            String[] names = { "East", "West", "North" };
            for (int i = 0; i < names.length; i++) {
                region.setInt(1, i + 1);
                region.setString(2, names[i]);
                region.executeUpdate();
            }
            PreparedStatement sale = db.prepareStatement("INSERT INTO SALES VALUES (?, ?, ?)");
            int[] regions = { 1, 2, 3, 1, 3, 2 };
            double[] amounts = { 5, 2, 4, 8, 6, 4 };
            for (int i = 0; i < regions.length; i++) {
                sale.setInt(1, i + 1);
                sale.setInt(2, regions[i]);
                sale.setDouble(3, amounts[i]);
                sale.executeUpdate();
            }
            JBook book = new JBook();
            JdbcQuery query = salesQuery(book, url, "SELECT R.NAME AS REGION, S.AMOUNT FROM SALES S JOIN REGIONS R ON R.ID = S.REGION");
            PivotRange pivot = book.getPivotRangeModel().createPivotRange(0, 0, 5, query);
            pivot.getField("REGION").setOrientation(PivotRange.EArea.row);
            pivot.getField("AMOUNT").setOrientation(PivotRange.EArea.data);
            assertEquals("East", book.getText(1, 5));
            assertEquals(13, book.getNumber(1, 6), 0);
            assertEquals(10, book.getNumber(2, 6), 0);
            assertEquals(6, book.getNumber(3, 6), 0);
            assertEquals(29, book.getNumber(4, 6), 0);
        } finally {
            db.close();
        }
    }

    /** The query of a JDBC source "Sales" over the H2 database at url, reading sql. */
    private static JdbcQuery salesQuery(JBook book, String url, String sql) throws Exception {
        JDBC source = (JDBC) book.getBook().getDataSourceCollection().factory("Sales", 0);
        source.setDriverName("org.h2.Driver");
        source.setDatabase(url);
        JdbcQuery query = (JdbcQuery) ((SourceImpl) source).getFirstDataQuery(true);
        query.setQuery(sql, false);
        return query;
    }

    /** A pivot over a pivot that reads a query reads the same query. */
    @Test
    public void pivotOverQueryPivot() throws Exception {
        String url = "jdbc:h2:mem:pivotOverPivotTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            db.createStatement().execute("CREATE TABLE SALES AS SELECT * FROM (VALUES ('East', 'A', 5), ('East', 'B', 7), ('East', 'A', 1), ('North', 'B', 10), ('West', 'A', 2), ('West', 'B', 4)) T(REGION, PRODUCT, AMOUNT)");
            JBook book = new JBook();
            JdbcQuery query = salesQuery(book, url, "SELECT REGION, PRODUCT, AMOUNT FROM SALES");
            PivotRange first = book.getPivotRangeModel().createPivotRange(0, 0, 0, query);
            book.setActiveCell(20, 20);
            PivotRangeDef def = book.getPivotRangeModel().getPivotRangeDef();
            def.getDataSourceInfo().setSourcePivotRange(first);
            def.setLocationType(PivotRangeDef.ELocationType.eExistingSheet);
            def.setLocation(book.getBook().getSheet(0), 0, 5);
            PivotRange pivot = book.getPivotRangeModel().applyPivotRangeDef(def);
            assertEquals(3, pivot.getFieldCount());
            pivot.getField("PRODUCT").setOrientation(PivotRange.EArea.row);
            pivot.getField("AMOUNT").setOrientation(PivotRange.EArea.data);
            assertEquals("A", book.getText(1, 5));
            assertEquals(8, book.getNumber(1, 6), 0);
            assertEquals(21, book.getNumber(2, 6), 0);
            assertEquals(29, book.getNumber(3, 6), 0);
        } finally {
            db.close();
        }
    }

    /** Region sorted descending by Amount, as FieldAutoSortDialog sets it. */
    @Test
    public void autoSortByDataField() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        FieldSettings settings = pivot.getField("Region").getFieldSettings();
        settings.setAutoSortOption(FieldSettings.EAutoSortOption.eDescending);
        settings.setAutoSortField("Amount");
        pivot.getField("Region").setFieldSettings(settings);
        assertEquals("Amount", pivot.getField("Region").getFieldSettings().getAutoSortField());
        assertEquals("East", book.getText(1, 5));
        assertEquals("North", book.getText(2, 5));
        assertEquals(10, book.getNumber(2, 6), 0);
        assertEquals("West", book.getText(3, 5));
    }

    /** Region in outline form with blank lines, then with its subtotals at top. */
    @Test
    public void outlineFormWithBlankLinesAndTopSubtotals() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        pivot.getField("Product").setOrientation(PivotRange.EArea.row);
        FieldSettings settings = pivot.getField("Region").getFieldSettings();
        settings.getFieldLayout().setDisplayForm(FieldLayout.EDisplayForm.eOutline);
        settings.getFieldLayout().setWantBlankLines(true);
        pivot.getField("Region").setFieldSettings(settings);
        // East on its own row, A and B below it, East's subtotal, a blank row, then North
        assertEquals("East", book.getText(1, 5));
        assertEquals("", book.getText(1, 7));
        assertEquals("A", book.getText(2, 6));
        assertEquals(13, book.getNumber(4, 7), 0);
        assertEquals("", book.getText(5, 5));
        assertEquals("North", book.getText(6, 5));

        settings.getFieldLayout().setWantTopSubtotals(true);
        pivot.getField("Region").setFieldSettings(settings);
        assertEquals(13, book.getNumber(1, 7), 0);
        assertEquals("B", book.getText(3, 6));
        assertEquals("", book.getText(4, 7));
        assertEquals("North", book.getText(5, 5));
    }

    /** Pivot files 1: Region's outline form, top subtotals and sort by Amount come back from a native (17) and an Excel (11) file. */
    @Test
    public void fieldLayoutAndSortSurviveSaveAndRead() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        pivot.getField("Product").setOrientation(PivotRange.EArea.row);
        FieldSettings settings = pivot.getField("Region").getFieldSettings();
        settings.getFieldLayout().setDisplayForm(FieldLayout.EDisplayForm.eOutline);
        settings.getFieldLayout().setWantTopSubtotals(true);
        settings.setAutoSortOption(FieldSettings.EAutoSortOption.eDescending);
        settings.setAutoSortField("Amount");
        pivot.getField("Region").setFieldSettings(settings);
        for (short type = 11; type <= 17; type += 6) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            book.write(out, type);
            JBook back = new JBook();
            back.read(new ByteArrayInputStream(out.toByteArray()));
            // East's 13 heads A and B, then North's 10, then West's 6
            assertEquals(13, back.getNumber(1, 7), 0);
            assertEquals("B", back.getText(3, 6));
            assertEquals("North", back.getText(4, 5));
            assertEquals(10, back.getNumber(4, 7), 0);
            assertEquals("West", back.getText(7, 5));
        }
    }

    /** Pivot files 2: Product sorted by Amount, then its top item, go by each region's own sums. */
    @Test
    public void innerFieldRanksItsItemsWithinEachGroup() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        pivot.getField("Product").setOrientation(PivotRange.EArea.row);
        // East's A 50 puts A ahead over the whole table (56 to 18); B still leads in North and West
        book.setNumber(1, 2, 50);
        pivot.refresh();
        FieldSettings settings = pivot.getField("Product").getFieldSettings();
        settings.setAutoSortOption(FieldSettings.EAutoSortOption.eDescending);
        settings.setAutoSortField("Amount");
        pivot.getField("Product").setFieldSettings(settings);
        assertEquals("A", book.getText(1, 6));
        assertEquals("B", book.getText(4, 6));
        assertEquals(6, book.getNumber(4, 7), 0);
        assertEquals("A", book.getText(5, 6));

        settings.setAutoShowEnabled(true);
        settings.setNumAutoShowItems(1);
        settings.setAutoShowField("Amount");
        pivot.getField("Product").setFieldSettings(settings);
        assertEquals("B", book.getText(3, 6));
        assertEquals(6, book.getNumber(3, 7), 0);
        assertEquals(60, book.getNumber(7, 7), 0);
    }

    /** The detail of East's total (West and North hidden) holds East's records only. */
    @Test
    public void showDetailListsOnlyTheRecordsOfTheCell() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        pivot.getField("Region").getItem("West").setVisibility(false);
        pivot.getField("Region").getItem("North").setVisibility(false);
        assertEquals(13, book.getNumber(2, 6), 0);
        book.setSelection(2, 6, 2, 6);
        Sheet detail = book.getPivotRangeModel().getSelectedRange().showDetail(2, 6);
        assertEquals("East", detail.getText(1, 0));
        assertEquals("East", detail.getText(2, 0));
        assertEquals("", detail.getText(3, 0));
    }

    /** Undo of Show Detail takes the detail sheet away, and the pivot's sheet is worked on again. */
    @Test
    public void undoOfShowDetailShowsThePivotSheet() throws Exception {
        JBook book = new JBook();
        salesPivot(book);
        book.setSelection(2, 6, 2, 6);
        View view = book.getSSView();
        // the undo step and the switch to the detail sheet, as the designer's Show Detail makes them
        SheetViewBase undo = SheetViewBase.createTextView(view, "");
        view.setSheet(book.getPivotRangeModel().getSelectedRange().showDetail(2, 6));
        undo.undo();
        assertEquals(1, book.getNumSheets());
        assertEquals(view.getCurrentSheet(), book.getBook().getSheet(0));
        assertTrue(book.isSelectionFormatUsed());
        assertEquals(10, book.getNumber(2, 6), 0);
    }

    /** The expand command (Range.showDetail at the label) shows a collapsed item's detail again. */
    @Test
    public void collapsedItemExpandsAtItsLabel() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        pivot.getField("Product").setOrientation(PivotRange.EArea.row);
        book.setSelection(1, 5, 1, 5);
        book.getPivotRangeModel().getSelectedRange().hideDetail(pivot.getField("Region"));
        assertEquals("", book.getText(1, 6));
        Sheet sheet = book.getPivotRangeModel().getSelectedRange().showDetail(1, 5);
        assertEquals(book.getBook().getSheet(0), sheet);
        assertEquals("A", book.getText(1, 6));
        assertEquals(5, book.getNumber(1, 7), 0);
    }

    /** With an item label selected, Move to Beginning moves the item, not its field. */
    @Test
    public void selectedItemMovesToTheBeginning() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        book.setSelection(3, 5, 3, 5);
        Range range = book.getPivotRangeModel().getSelectedRange();
        assertTrue(range.canMove(Range.EMoveType.eToBeginning, pivot.getField("Region")));
        range.move(Range.EMoveType.eToBeginning, pivot.getField("Region"));
        assertEquals("West", book.getText(1, 5));
        assertEquals(6, book.getNumber(1, 6), 0);
        assertEquals("East", book.getText(2, 5));
    }

    /** Select Labels / Data / Both on Region's East select its label, its data cells, or both. */
    @Test
    public void selectLabelsDataOrBothOfAnItem() throws Exception {
        JBook book = new JBook();
        salesPivot(book).getField("Product").setOrientation(PivotRange.EArea.column);
        PivotCommandTarget target = PivotCommandTarget.create(book);
        String[] expected = { "F3", "G3:I3", "F3:I3" };
        for (int i = 0; i < expected.length; i++) {
            book.setSelection(2, 5, 2, 5);
            target.getPivotState().refresh();
            if (i == 0) {
                target.selectLabels();
            } else if (i == 1) {
                target.selectData();
            } else {
                target.selectLabelsAndData();
            }
            assertEquals(expected[i], book.getSelection());
        }
    }

    /** Select Labels / Data / Both are offered on a plain pivot selection, and the chosen type stays checked. */
    @Test
    public void selectCommandsAreOfferedInThePivot() throws Exception {
        JBook book = new JBook();
        salesPivot(book);
        PivotCommandTarget target = PivotCommandTarget.create(book);
        book.setSelection(2, 5, 2, 5);
        target.getPivotState().refresh();
        assertTrue(target.canSelectAny());
        target.selectLabels();
        target.getPivotState().refresh();
        assertTrue(target.canSelectLabels());
    }

    /** Grand totals switched off are gone, and a refresh sums the changed source. */
    @Test
    public void grandTotalsFollowTheOptionsAndTheSource() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        PivotRangeDef def = pivot.getDefinition();
        def.getOptions().setWantRowGrandTotal(false);
        def.getOptions().setWantColumnGrandTotal(false);
        pivot.applyDefinition(def);
        assertEquals("", book.getText(4, 6));

        book.setNumber(1, 2, 105);
        def.getOptions().setWantRowGrandTotal(true);
        pivot.applyDefinition(def);
        pivot.refresh();
        assertEquals(113, book.getNumber(1, 6), 0);
        assertEquals(129, book.getNumber(4, 6), 0);
    }

    /** A pivot table comes back from a native (17) and an Excel (11) file and refreshes. */
    @Test
    public void pivotSurvivesSaveAndRead() throws Exception {
        JBook book = new JBook();
        salesPivot(book).getField("Product").setOrientation(PivotRange.EArea.column);
        for (short type = 11; type <= 17; type += 6) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            book.write(out, type);
            JBook back = new JBook();
            back.read(new ByteArrayInputStream(out.toByteArray()));
            back.setActiveCell(2, 6);
            PivotRange pivot = back.getPivotRangeModel().getActivePivotRange();
            assertNotNull(pivot);
            assertEquals(PivotRange.EArea.column, pivot.getField("Product").getOrientation());
            back.setNumber(1, 2, 105);
            pivot.refresh();
            assertEquals(105, back.getNumber(2, 6), 0);
            assertEquals(113, back.getNumber(2, 8), 0);
            assertEquals(129, back.getNumber(5, 8), 0);
        }
    }
    /** Walk J/K: a hidden item stays hidden in a native (17) and an Excel (11) file. */
    @Test
    public void hiddenItemStaysHiddenInFiles() throws Exception {
        JBook book = new JBook();
        salesPivot(book).getField("Region").getItem("North").setVisibility(false);
        for (short type = 11; type <= 17; type += 6) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            book.write(out, type);
            JBook back = new JBook();
            back.read(new ByteArrayInputStream(out.toByteArray()));
            assertEquals("West", back.getText(2, 5));
            assertEquals(19, back.getNumber(3, 6), 0);
        }
    }
    /** A calculated item leaves no item behind in a native (17) and an Excel (11) file. */
    @Test
    public void calculatedItemIsLeftOutOfFiles() throws Exception {
        JBook book = new JBook();
        salesPivot(book).getField("Region").addCalculatedItemLocal("Gap", "=East-West");
        for (short type = 11; type <= 17; type += 6) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            book.write(out, type);
            JBook back = new JBook();
            back.read(new ByteArrayInputStream(out.toByteArray()));
            back.setActiveCell(1, 6);
            assertEquals(3, back.getPivotRangeModel().getActivePivotRange().getField("Region").getItemCount());
        }
    }
    /** Walk J/K: dates grouped by month (the date types count seven with their titles hidden). */
    @Test
    public void datesGroupByMonth() throws Exception {
        JBook book = new JBook();
        book.setText(0, 0, "Date");
        book.setText(0, 1, "Amount");
        String[] dates = { "2024-01-05", "2024-01-20", "2024-02-03" };
        for (int i = 0; i < dates.length; i++) {
            book.setEntry(i + 1, 0, dates[i]);
            book.setNumber(i + 1, 1, i + 1);
        }
        book.setActiveCell(0, 0);
        PivotRangeDef def = book.getPivotRangeModel().getPivotRangeDef();
        def.getDataSourceInfo().applyList(def.getDataSourceInfo().detectList());
        def.setLocationType(PivotRangeDef.ELocationType.eExistingSheet);
        def.setLocation(book.getBook().getSheet(0), 0, 5);
        PivotRange pivot = book.getPivotRangeModel().applyPivotRangeDef(def);
        Field date = pivot.getField("Date");
        date.setOrientation(PivotRange.EArea.row);
        pivot.getField("Amount").setOrientation(PivotRange.EArea.data);
        FieldGroupDef group = date.createFieldGroupDef();
        assertTrue(group.isDateTypeEnabled(FieldGroupDef.EDateType.eMonths));
        date.applyFieldGroupDef(group);
        assertEquals(3, book.getNumber(1, 6), 0);
        assertEquals(3, book.getNumber(2, 6), 0);
        assertEquals(6, book.getNumber(3, 6), 0);
    }

    /** Walk J/K: with a text for empty cells set in the options, the empty body cells show it. */
    @Test
    public void emptyCellsShowTheNullText() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        pivot.getField("Product").setOrientation(PivotRange.EArea.column);
        book.setText(4, 1, "A");
        pivot.refresh();
        PivotRangeDef def = pivot.getDefinition();
        def.getOptions().setDisplayNullString(true);
        def.getOptions().setNullString("-");
        pivot.applyDefinition(def);
        // East has no B now: its A cell holds the sum 13, its B cell shows "-"
        assertEquals(13, book.getNumber(2, 6), 0);
        assertEquals("-", book.getText(2, 7));
    }

    /** Walk J/K: a hidden item stays hidden after a refresh that meets the values in another order. */
    @Test
    public void hiddenItemStaysHiddenAfterRefresh() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        pivot.getField("Region").getItem("North").setVisibility(false);
        book.setText(1, 0, "North");
        pivot.refresh();
        // East keeps its 8, West its 6; North (now 15) stays hidden
        assertEquals("East", book.getText(1, 5));
        assertEquals(8, book.getNumber(1, 6), 0);
        assertEquals("West", book.getText(2, 5));
        assertEquals(14, book.getNumber(3, 6), 0);
    }

    /** Walk J/K: Show Detail of a cell of a pivot over a query lists that cell's records. */
    @Test
    public void showDetailOfAQueryPivot() throws Exception {
        String url = "jdbc:h2:mem:queryDetailTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            db.createStatement().execute("CREATE TABLE SALES AS SELECT * FROM (VALUES ('East', 5), ('North', 10), ('East', 7)) T(REGION, AMOUNT)");
            JBook book = new JBook();
            JdbcQuery query = salesQuery(book, url, "SELECT REGION, AMOUNT FROM SALES");
            PivotRange pivot = book.getPivotRangeModel().createPivotRange(0, 0, 0, query);
            pivot.getField("REGION").setOrientation(PivotRange.EArea.row);
            pivot.getField("AMOUNT").setOrientation(PivotRange.EArea.data);
            book.setSelection(1, 1, 1, 1);
            Sheet detail = book.getPivotRangeModel().getSelectedRange().showDetail(1, 1);
            assertEquals("REGION", detail.getText(0, 0));
            assertEquals(5, detail.getNumber(1, 1), 0);
            assertEquals(7, detail.getNumber(2, 1), 0);
            assertEquals("", detail.getText(3, 0));
        } finally {
            db.close();
        }
    }

    /** A pivot over a query comes back from a native file (17) with its query and refreshes from it. */
    @Test
    public void queryPivotSurvivesSaveAndRead() throws Exception {
        String url = "jdbc:h2:mem:queryPivotFileTest;DB_CLOSE_DELAY=-1";
        Connection db = DriverManager.getConnection(url);
        try {
            db.createStatement().execute("CREATE TABLE SALES AS SELECT * FROM (VALUES ('East', 13), ('North', 10), ('West', 6)) T(REGION, AMOUNT)");
            JBook book = new JBook();
            JdbcQuery query = salesQuery(book, url, "SELECT REGION, AMOUNT FROM SALES");
            PivotRange pivot = book.getPivotRangeModel().createPivotRange(0, 0, 10, query);
            pivot.getField("REGION").setOrientation(PivotRange.EArea.row);
            pivot.getField("AMOUNT").setOrientation(PivotRange.EArea.data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            book.write(out, (short) 17);
            JBook back = new JBook();
            back.read(new ByteArrayInputStream(out.toByteArray()));
            back.setActiveCell(1, 10);
            db.createStatement().execute("INSERT INTO SALES VALUES ('West', 100)");
            back.getPivotRangeModel().getActivePivotRange().refresh();
            assertEquals("West", back.getText(3, 10));
            assertEquals(106, back.getNumber(3, 11), 0);
        } finally {
            db.close();
        }
    }

    /** A page field of numbers takes an item by the text its cell shows ("8", not "8.0"). */
    @Test
    public void numericPageItemIsSetByItsText() throws Exception {
        JBook book = new JBook();
        Field amount = salesPivot(book).getField("Amount");
        amount.setOrientation(PivotRange.EArea.page);
        amount.setPage("8");
        assertEquals("8", amount.getPage().getName());
        assertEquals("East", book.getText(3, 5));
        assertEquals(8, book.getNumber(4, 6), 0);
    }

    /** The items of a date field show as dates, in the format of their source cells. */
    @Test
    public void dateItemsShowAsDates() throws Exception {
        JBook book = new JBook();
        book.setText(0, 0, "Date");
        book.setText(0, 1, "Amount");
        book.setEntry(1, 0, "2024-01-05");
        book.setNumber(1, 1, 3);
        book.setActiveCell(0, 0);
        PivotRangeDef def = book.getPivotRangeModel().getPivotRangeDef();
        def.getDataSourceInfo().applyList(def.getDataSourceInfo().detectList());
        def.setLocationType(PivotRangeDef.ELocationType.eExistingSheet);
        def.setLocation(book.getBook().getSheet(0), 0, 5);
        book.getPivotRangeModel().applyPivotRangeDef(def).getField("Date").setOrientation(PivotRange.EArea.row);
        assertEquals(45296, book.getNumber(1, 5), 0);
        assertEquals(book.getFormattedText(1, 0), book.getFormattedText(1, 5));
    }

    /** After rows are inserted above the list and the table (insert type 3), a refresh reads and writes where they moved. */
    @Test
    public void refreshAfterRowsInsertedAbove() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        book.insertRange(0, 0, 1, 0, (short) 3);
        book.setNumber(3, 2, 105);
        pivot.refresh();
        assertEquals(2, pivot.getBounds().getRow1());
        assertEquals("East", book.getText(3, 5));
        assertEquals(113, book.getNumber(3, 6), 0);
        assertEquals(129, book.getNumber(6, 6), 0);
    }

    /** A location given as text (PivotRangeDef.setLocation) places the table at that cell. */
    @Test
    public void locationTypedAsTextPlacesTheTable() throws Exception {
        JBook book = new JBook();
        book.setNumSheets(2);
        book.setText(0, 0, "Region");
        book.setText(0, 1, "Amount");
        book.setText(1, 0, "East");
        book.setNumber(1, 1, 5);
        book.setActiveCell(0, 0);
        PivotRangeDef def = book.getPivotRangeModel().getPivotRangeDef();
        def.getDataSourceInfo().applyList(def.getDataSourceInfo().detectList());
        def.setLocationType(PivotRangeDef.ELocationType.eExistingSheet);
        def.setLocation("Sheet2!B2");
        PivotRange pivot = book.getPivotRangeModel().applyPivotRangeDef(def);
        assertEquals(1, ((SheetImpl) book.getBook().getSheet(1)).getPivotRangeCount());
        assertEquals(1, pivot.getBounds().getRow1());
        assertEquals(1, pivot.getBounds().getCol1());
    }

    /** With page breaks, each region but the first starts a new page; switched off, the breaks go. */
    @Test
    public void fieldPageBreaksStartEachItemOnANewPage() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        pivot.getField("Product").setOrientation(PivotRange.EArea.row);
        FieldSettings settings = pivot.getField("Region").getFieldSettings();
        settings.getFieldLayout().setWantPageBreaks(true);
        pivot.getField("Region").setFieldSettings(settings);
        // East's A, B and subtotal, then North (row 4) and West (row 7) each on a new page
        assertEquals(4, book.getNextRowPageBreak(0));
        assertEquals(7, book.getNextRowPageBreak(4));
        settings.getFieldLayout().setWantPageBreaks(false);
        pivot.getField("Region").setFieldSettings(settings);
        assertEquals(-1, book.getNextRowPageBreak(0));
    }

    /** GETPIVOTDATA finds a number item given as text, as it does given as a number. */
    @Test
    public void getPivotDataFindsANumberItemGivenAsText() throws Exception {
        JBook book = new JBook();
        book.setText(0, 0, "Year");
        book.setText(0, 1, "Amount");
        book.setNumber(1, 0, 2020);
        book.setNumber(1, 1, 30);
        book.setNumber(2, 0, 2021);
        book.setNumber(2, 1, 40);
        book.setActiveCell(0, 0);
        PivotRangeDef def = book.getPivotRangeModel().getPivotRangeDef();
        def.getDataSourceInfo().applyList(def.getDataSourceInfo().detectList());
        def.setLocationType(PivotRangeDef.ELocationType.eExistingSheet);
        def.setLocation(book.getBook().getSheet(0), 1, 10);
        PivotRange pivot = book.getPivotRangeModel().applyPivotRangeDef(def);
        pivot.getField("Year").setOrientation(PivotRange.EArea.row);
        pivot.getField("Amount").setOrientation(PivotRange.EArea.data);
        book.setFormula(10, 0, "GETPIVOTDATA(\"Amount\",K2,\"Year\",\"2021\")");
        book.setFormula(11, 0, "GETPIVOTDATA(\"Amount\",K2,\"Year\",2021)");
        assertEquals("40", book.getFormattedText(10, 0));
        assertEquals("40", book.getFormattedText(11, 0));
    }

    /** With merged labels, an outer row item's label is merged over the rows of its group; switched off, the merge goes. */
    @Test
    public void mergedLabelsSpanTheRowsOfTheirGroup() throws Exception {
        JBook book = new JBook();
        salesPivot(book).getField("Product").setOrientation(PivotRange.EArea.row);
        book.setActiveCell(0, 5);
        PivotRangeDef def = book.getPivotRangeModel().getPivotRangeDef();
        def.getOptions().setWantMergedLabels(true);
        book.getPivotRangeModel().applyPivotRangeDef(def);
        SheetImpl sheet = (SheetImpl) book.getBook().getSheet(0);
        // East's A and B rows (1 and 2); its subtotal row 3 keeps its own label
        assertEquals(2, sheet.getMergedRange(1, 5).getRow2());
        def.getOptions().setWantMergedLabels(false);
        book.getPivotRangeModel().applyPivotRangeDef(def);
        assertFalse(sheet.isMergedCell(1, 5));
    }

    /** Layout and print options applied with a definition are there when the table's definition is taken again. */
    @Test
    public void layoutAndPrintOptionsAreKeptByTheTable() throws Exception {
        JBook book = new JBook();
        salesPivot(book);
        book.setActiveCell(0, 5);
        PivotRangeDef def = book.getPivotRangeModel().getPivotRangeDef();
        def.getOptions().setUseAcrossPageLayout(true);
        def.getOptions().setRepeatLabelsWhenPrinting(true);
        def.getOptions().setWantPrintedTitles(true);
        def.getOptions().setPreserveFormatting(false);
        def.getOptions().setSubtotalHiddenPageItems(true);
        def.getOptions().setAlwaysDisplayItems(true);
        book.getPivotRangeModel().applyPivotRangeDef(def);
        PivotRangeOptions again = book.getPivotRangeModel().getPivotRangeDef().getOptions();
        assertTrue(again.useAcrossPageLayout() && again.repeatLabelsWhenPrinting() && again.wantPrintedTitles());
        assertTrue(!again.preserveFormatting() && again.subtotalHiddenPageItems() && again.alwaysDisplayItems());
    }

    /** A row inserted inside the list makes the list larger, so a refresh takes in its record. */
    @Test
    public void rowInsertedInsideTheListIsRefreshed() throws Exception {
        JBook book = new JBook();
        PivotRange pivot = salesPivot(book);
        book.insertRange(6, 0, 6, 0, (short) 3);
        book.setText(6, 0, "West");
        book.setNumber(6, 2, 100);
        pivot.refresh();
        assertEquals(106, book.getNumber(3, 6), 0);
    }
}
