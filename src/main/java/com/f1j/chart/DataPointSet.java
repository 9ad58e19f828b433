/*
 * Holds a chart's point data as an array of DataPointRow objects, one per series, each with cells
 * and a summary. Alongside the rows are three slot stores: a flat primary array for slot 0, one
 * array per index for slot 1 and a flat secondary array for slot 2, plus single cells and
 * per-index extra cells. Row accessors create missing rows on demand by growing the set, so even a
 * read with a high series index enlarges it. Slot, summary and series-count changes go through
 * notifyChanged, while cell writes inside an existing row do not.
 */
package com.f1j.chart;

import com.quavivan.util.Array;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.ObjConst;
import com.quavivan.util.Cell;

/**
 * Point data stored as one DataPointRow per series, plus slot arrays. Slot 0 is primary, 1 is grouped
 * per index, 2 is secondary. Most mutators call notifyChanged, which refreshes the model.
 */
public class DataPointSet extends Array implements PointData {
    private Array primaryValues;
    private Array secondaryValues;
    private Array groupedValues;
    private Array extraValues;
    private Cell summaryValue;
    private Cell mainValue;
    /**
     * Set through slot 2 of setSlotValue and carried over by copy.
     */
    private Cell defaultValue;
    private ChartContext2 model;

    /**
     * Class objects are looked up by name on first use and kept in static fields for all
     * instances.
     */
    static Class dataPointGroupClass;
    static Class cellClass;
    static Class arrayClass;

    public DataPointSet(ChartContext2 chartcontext2) {
        super(dataPointGroupClass != null ? dataPointGroupClass : (dataPointGroupClass = classForName("com.f1j.chart.DataPointRow")));
        model = chartcontext2;
        primaryValues =new Array(cellClass != null ? cellClass : (cellClass = classForName("com.quavivan.util.Cell")));
        secondaryValues = new Array(cellClass != null ? cellClass : (cellClass = classForName("com.quavivan.util.Cell")));
        groupedValues = new Array(arrayClass != null ? arrayClass : (arrayClass = classForName("com.quavivan.util.Array")));
        extraValues =new Array(cellClass != null ? cellClass : (cellClass = classForName("com.quavivan.util.Cell")));
        // clearAll does not notify, so construction triggers no refresh.
        clearAll();
    }

    /**
     * Fills three cells per point of every existing row with d1 minus a random integer, creating
     * any cell that is missing. Example: d = 10 and d1 = 50 give randomInt(40), which is 0 to 39,
     * so the values run from 11 to 50.
     */
    public void randomizeValues(double d, double d1) {
        for (int i = 0, k = getSeriesCount(); i < k; i++) {
            int j = getRowCount(i);
            for (int l = 0; l < j; l++) {
                for (int i1 = 0; i1 < 3; i1++) {
                    Cell cell = getCell(i, l, i1);
                    if (cell == null)
                        cell = new Cell();
                    cell.setNumber(d1 - randomInt(d1 - d));
                    setCell(i, l, i1, cell);
                }
            }
        }
    }

    private int randomInt(double d) {
        // The cast truncates toward zero, so for a positive d the result is at least 0 and below
        // d.
        return (int) (Math.random() * d);
    }

    public void copy(Copyable copyable, CopyInfo copyinfo) {
        DataPointSet source = (DataPointSet) copyable;
        int i = source.getSeriesCount();
        // Matching the source's series count also drops this set's extra rows; rows are then
        // copied one by one, and null single cells stay null.
        ensureSeries(i);
        for (int j = 0; j < i; j++) {
            DataPointRow row = getOrCreateRow(j);
            row.copy(source.getOrCreateRow(j), copyinfo);
        }
        primaryValues.copy(source.primaryValues, copyinfo);
        groupedValues.copy(source.groupedValues, copyinfo);
        secondaryValues.copy(source.secondaryValues, copyinfo);
        extraValues.copy(source.extraValues, copyinfo);
        summaryValue = source.summaryValue != null ? (Cell) source.summaryValue.clone(copyinfo) : null;
        mainValue = source.mainValue != null ? (Cell) source.mainValue.clone(copyinfo) : null;
        defaultValue = source.defaultValue != null ? (Cell) source.defaultValue.clone(copyinfo) : null;
    }

    public void clearSlot(short s, int i) {
        // Goes through setSlotValue, so clearing a slot also notifies.
        setSlotValue(s, i, ((Cell) (null)));
    }

    public void removeSeries(int i) {
        remove(i, 1);
        shrink();
        // The document is told which series index was removed before the model refreshes.
        model.getDocument().onSeriesRemoved(i);
        notifyChanged();
    }

    public void clearSummaryValue() {
        setSummaryValue(((Cell) (null)));
    }

    public Array fillValues(short s, int i, Array array) {
        // Fills array with 0 or 1 column of count cells and returns the same array. Slot 0 uses
        // the primary size when series are grouped, so an empty primary array gives no column;
        // otherwise it uses the model's point count and one column. Slot 1 reads group i, and a
        // null group counts as empty. Slot 2 copies as many secondary cells as there are series,
        // and other slot numbers leave array as it was.
        switch (s) {
        case 0:
            boolean hasColumns = false;
            int count;
            if (model.isSeriesGrouped()) {
                count = primaryValues.getSize();
                hasColumns = count > 0;
            } else {
                count = model.getPointCount();
                hasColumns = true;
            }
            copyColumns(array, primaryValues, hasColumns ? 1 : 0, count);
            break;
        case 1:
            Array array2 = (Array) groupedValues.get(i);
            int i1 = array2 != null ? array2.getSize() : 0;
            copyColumns(array, array2, i1 > 0 ? 1 : 0, i1);
            break;
        case 2:
            int l;
            copyColumns(array, secondaryValues, 1, l = getSeriesCount());
            break;
        }
        return array;
    }

    public Cell getSlotValue(short s, int i) {
        // Slot 0 gives the main cell and slot 1 the extra cell at i; slot 2 and any other slot
        // give null.
        switch (s) {
        case 0:
            return mainValue;
        case 1:
            return (Cell) extraValues.get(i);
        case 2:
            return null;
        }
        return null;
    }

    public Cell getCell(int i, int j, int k) {
        // A missing row is created first, so reading past the end grows the set and notifies.
        DataPointRow row = getOrCreateRow(i);
        return row.getCell(j, k);
    }

    public int getRowCount(int i) {
        DataPointRow row = getOrCreateRow(i);
        return row.getCellCount();
    }

    public int getSeriesCount() {
        return getSize();
    }

    public Cell getRowSummary(int i) {
        DataPointRow row = getOrCreateRow(i);
        return row.getSummary();
    }

    public Cell getSummaryValue() {
        return summaryValue;
    }

    public void clearAll() {
        super.clear();
        primaryValues.clear();
        groupedValues.clear();
        secondaryValues.clear();
        extraValues.clear();
        summaryValue = null;
        mainValue = null;
        defaultValue = null;
    }

    public boolean isValid(int i) {
        return true;
    }

    public void setValueAt(short s, int i, int j, int k, Cell cell) {
        // A position past the end of a slot is grown to k + 1 through resizeSlot, which notifies,
        // and the store notifies again. Example: writing k = 4 into an empty primary array grows
        // it to five entries and refreshes the model twice.
        switch (s) {
        case 0:
            if (k >= primaryValues.getSize())
                resizeSlot(s, i, k + 1);
            primaryValues.set(k, cell);
            break;
        case 1:
            Array array = getOrCreateGroup(i);
            if (k >= array.getSize())
                resizeSlot(s, i, k + 1);
            array.set(k, cell);
            break;
        case 2:
            if (k >= secondaryValues.getSize())
                resizeSlot(s, i, k + 1);
            secondaryValues.set(k, cell);
            break;
        }
        notifyChanged();
    }

    public void resizeSlot(short s, int i, int j) {
        switch (s) {
        case 0:
            primaryValues.setSize(j, true);
            break;
        case 1:
            getOrCreateGroup(i).setSize(j, true);
            break;
        case 2:
            secondaryValues.setSize(j, true);
            break;
        }
        notifyChanged();
    }

    public void setSlotValue(short s, int i, Cell cell) {
        switch (s) {
        case 0:
            mainValue = cell;
            break;
        case 1:
            // The extra array grows to i + 1 first so that the set lands in range.
            if (i >= extraValues.getSize())
                extraValues.setSize(i + 1, true);
            extraValues.set(i, cell);
            break;
        case 2:
            defaultValue = cell;
            break;
        }
        notifyChanged();
    }

    public void resizeRow(int i, int j) {
        DataPointRow row = getOrCreateRow(i);
        row.resize(j);
    }

    public void setCell(int i, int j, int k, Cell cell) {
        DataPointRow row = getOrCreateRow(i);
        row.setCell(j, k, cell);
    }

    /**
     * Newly added rows get fresh DataPointRow objects. Notifies only when the count actually changes,
     * whether it grows or shrinks.
     */
    public void ensureSeries(int i) {
        int j;
        if ((j = getSize()) != i) {
            setSize(i, true);
            // Only indexes from the old size upward are filled, so existing rows keep their
            // contents and shrinking needs no loop.
            for (int k = j; k < i; k++)
                set(k, new DataPointRow(this));

            notifyChanged();
        }
    }

    public void setRow(int i, Cell cell) {
        DataPointRow row = getOrCreateRow(i);
        row.setSummary(cell);
    }

    public void setSummaryValue(Cell cell) {
        summaryValue = cell;
        notifyChanged();
    }

    public void reset() {
    }

    void notifyChanged() {
        // Without a model, as for a set made with a null context, changes are only stored.
        if (model != null)
            model.refreshSeries();
    }

    void setModel(ChartModel chartModel) {
        model = (ChartContext2) chartModel;
    }

    private void copyColumns(Array array, Array array1, int i, int j) {
        // The first i entries of array are made into Cell arrays by ObjConst.ensureArrays; each is
        // then sized to j and filled from the first j entries of array1.
        ObjConst.ensureArrays(array,
                cellClass != null ? cellClass : (cellClass = classForName("com.quavivan.util.Cell")), i);
        for (int k = 0; k < i; k++) {
            Array array2 = (Array) array.get(k);
            array2.setSize(j, true);
            for (int l = 0; l < j; l++)
                array2.set(l, array1.get(l));

        }

    }

    /**
     * The row of series i, made when missing.
     */
    DataPointRow getRow(int i) {
        return getOrCreateRow(i);
    }

    private DataPointRow getOrCreateRow(int i) {
        // An index at or past the size grows the set through ensureSeries, which notifies.
        // Example: a set of 2 rows asked for row 5 ends with 6 rows.
        if (i >= getSize())
            ensureSeries(i + 1);
        return (DataPointRow) get(i);
    }

    private Array getOrCreateGroup(int i) {
        // The group list is grown to i + 1, and a null entry is given a new empty Cell array, so
        // slot 1 writes find an array at i.
        if (i >= groupedValues.getSize())
            groupedValues.setSize(i + 1, true);
        if (groupedValues.get(i) == null) {
            groupedValues.set(i, new Array(cellClass != null ? cellClass : (cellClass = classForName(
                    "com.quavivan.util.Cell"))));
        }
        return (Array) groupedValues.get(i);
    }

    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException classNotFound) {
            throw new NoClassDefFoundError(classNotFound.getMessage());
        }
    }
}
