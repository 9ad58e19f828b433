/*
 * Stores the cells of one series row: each element is an Array of three Cells for one point, and a
 * separate summary cell sits beside them. Element classes are looked up once by name and cached in
 * static fields. resize, setCell and setSummary each call notifyChanged on the owning
 * DataPointSet.
 */
package com.f1j.chart;

import com.quavivan.util.Array;
import com.quavivan.util.Cell;

/**
 * One series row. Each point is an Array of 3 cells, and the row also keeps an optional summary
 * cell. Every change notifies the owning DataPointSet.
 */
class DataPointRow extends Array {
    private DataPointSet owner;
    private Cell summary;

    static Class arrayClass;
    static Class cellClass;

    DataPointRow(DataPointSet owner) {
        // The class is looked up on first use and reused from then on.
        super(arrayClass != null ? arrayClass : (arrayClass = classForName("com.quavivan.util.Array")));
        this.owner = owner;
    }

    public Cell getCell(int i, int j) {
        // i picks the point and j one of its cells, which run 0 to 2 for points created by resize.
        return (Cell) getCellArray(i).get(j);
    }

    public int getCellCount() {
        // Returns the inherited count field.
        return count;
    }

    public Cell getSummary() {
        return summary;
    }

    /**
     * New points are created with 3 cells. A resize to the same size does nothing and sends no
     * notification.
     */
    public void resize(int i) {
        int j;
        // Example: growing from 2 to 5 creates cell arrays at 2, 3 and 4; shrinking runs no loop
        // but still notifies the owner.
        if ((j = getSize()) != i) {
            setSize(i, true);
            for (int k = j; k < i; k++) {
                Array array = new Array(cellClass != null ? cellClass : (cellClass = classForName(
                        "com.quavivan.util.Cell")));
                array.setSize(3, true);
                set(k, array);
            }

            notifyOwner();
        }
    }

    /**
     * Writing past the end grows the row to i+1 first.
     */
    public void setCell(int i, int j, Cell cell) {
        // Example: with 3 points, setCell(5, ...) first resizes to 6, so the owner is notified
        // twice.
        if (i >= getCellCount())
            resize(i + 1);
        getCellArray(i).set(j, cell);
        notifyOwner();
    }

    public void setSummary(Cell cell) {
        summary = cell;
        notifyOwner();
    }

    private Array getCellArray(int i) {
        return (Array) get(i);
    }

    private void notifyOwner() {
        owner.notifyChanged();
    }

    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException classNotFound) {
            // A missing class becomes an Error, not a checked exception.
            throw new NoClassDefFoundError(classNotFound.getMessage());
        }
    }
}
