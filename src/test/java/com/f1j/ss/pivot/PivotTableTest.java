package com.f1j.ss.pivot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.BookModelImpl;
import com.f1j.spreadsheet.SheetController;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.spreadsheet.View;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import org.junit.Test;

/**
 * Job 66: a pivot table made the way the wizard makes it (the definition at the active cell, its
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
     * Job 69: the Size field grouped the way NumericGroupDialog applies it (from 1 by 10) shows one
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
     * Job 70: a calculated field Total = Amount * 2 + Bonus, added the way CalculatedFieldDialog adds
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
     * Job 72: choosing the Classic auto-format lays its rules over the table's cells: the region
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
}
