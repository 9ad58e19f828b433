package com.f1j.ss.report;

import com.f1j.spreadsheet.AreaList;

/**
 * Iterates the cells of each area in a list of areas.
 *
 */
class AreaIterator {

    private SheetCellIterator cellIterator;
    private final AreaList areas;
    private int areaIndex;

    /**
     * Create AreaIterator.
     *
     * @param areas the areas to iterate.
     */
    public AreaIterator(AreaList areas) {
        cellIterator = null;
        areaIndex = 0;
        this.areas = areas;
    }

    /**
     * Checks for a next cell, moving on to the next area when the current one is exhausted.
     * @return true iff the cursor can be advanced.
     */
    public boolean advance() {
        // Areas move on only after the current one is exhausted. The index stops at size, so later
        // calls keep returning false.
        if (cellIterator != null) {
            if (cellIterator.hasNext()) {
                return true;
            }
            if (areaIndex < areas.size()) {
                areaIndex++;
            }
        }
        while (areaIndex < areas.size()) {
            // Each area gets a fresh iterator over the list's sheet.
            cellIterator = new SheetCellIterator(areas.sheet, areas.get(areaIndex));
            // An empty area is passed over so that later areas with cells are still visited.
            if (cellIterator.hasNext()) {
                return true;
            }
            areaIndex++;
        }
        return false;
    }

    /**
     * Visit the iterator over the cells in the search area.
     *
     * @param visitor An object implementing the CellVisitor interface.These
     *                methods are invoked as the iterator progresses through cells implied
     *                by it's search area.
     * @return true if continuing or false if terminated by the client
     */
    public boolean forEach(CellVisitor visitor) {
        boolean result = true;
        for (; result && advance();) {
            // Each area is walked with its own row enter and exit calls, and a false from the
            // visitor stops the whole walk.
            result = cellIterator.forEachCell(visitor);
        }
        return result;
    }
}
