/*
 * Selection state exposing an index span and a cell membership test.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.Element2;

public interface SelectionState extends Element2 {
    
    int getFirstIndex();
    
    int getLastIndex();
    
    boolean containsCell(int row, int col);
    
}
