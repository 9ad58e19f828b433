/*
 * Holds a snapshot of the book's pivot selection: the selected pivot range, the selected pivot
 * cells, the active field with its area and settings, and the range definition and options.
 * refresh clears every field and then refills them from the book and its range model; the getters
 * only return those cached values. Fields that depend on a selected pivot range stay null or false
 * when there is no pivot group or no selected range.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldSettings;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.ss.pivot.PivotRangeDef;
import com.f1j.ss.pivot.PivotRangeModel;
import com.f1j.ss.pivot.PivotRangeOptions;
import com.f1j.ss.pivot.Range;
import com.f1j.swing.engine.ss.JBook;
import com.quavivan.util.Obj;

/**
 * The state of the pivot system at a given point in time.
 */
public class PivotState extends Obj {

    private final JBook book;
    
    private PivotRange pivotRange;
    private Range range;
    private Field activeField;
    private com.f1j.spreadsheet.Range selectedRange;
    private FieldSettings fieldSettings;
    /**
     * Counts pivot ranges on the current sheet whether or not one is selected, unlike
     * hasPivotRange, which needs a selection.
     */
    private boolean hasPivotRangeFlag;
    private PivotRangeDef rangeDef;
    private PivotRangeOptions rangeOptions;
    private boolean fieldTitleSelected;
    private PivotRange.EArea orientation;
    
    
    public PivotState( JBook book) {
        this.book = book;
   
        /* -------------------------------------------------------------------
         * make sure our state is correct
         */
        try {
            // Any failure is swallowed, and the state keeps whatever refresh had filled in before
            // the failure; reset runs first, so the remaining fields stay cleared.
            refresh();
        }
        catch ( Throwable t) {
        }
    }
    
    private void reset() {
        pivotRange = null;
        range = null;
        activeField = null;
        selectedRange = null;
        fieldSettings = null;
        hasPivotRangeFlag = false;
        rangeDef = null;
        rangeOptions = null;
        fieldTitleSelected = false;
        orientation = null;
    }
    
    /**
     * Clearing first makes sure no value from an earlier selection survives when the book has no
     * pivot group or nothing is selected.
     */
    public void refresh() {
        reset();
        if ( book.getBook().hasPivotGroup()) {
            PivotRangeModel rangeModel = book.getPivotRangeModel();
            hasPivotRangeFlag = book.getSSView().getCurrentSheet().getPivotRangeCount() > 0;
            pivotRange = book.getSelectedPivotRange();
            if ( pivotRange != null) {
                range = rangeModel.getSelectedRange();
                if ( range != null) {
                    fieldTitleSelected = range.containsFieldTitle();
                }
                activeField = rangeModel.getActiveField();
                if ( activeField != null) {
                    orientation = activeField.getOrientation();
                    // Summary and data fields have no field settings, so getFieldSettings returns
                    // null for them.
                    if ( activeField.isSummary() || activeField.isDataField()) {
                        fieldSettings = null;
                    }
                    else {
                                    fieldSettings = activeField.getFieldSettings();
                    }
                }
                selectedRange = book.getSelectedRange();

                // these are just convenience values shared by command targets

                rangeDef = rangeModel.getPivotRangeDef();
                rangeOptions = rangeDef.getOptions();
            }
        }
    }

    public final PivotRange getPivotRange() {
        return pivotRange;
    }

    public final Range getRange() {
        return range;
    }

    public final Field getActiveField() {
        return activeField;
    }

    public final FieldSettings getFieldSettings() {
        return fieldSettings;
    }

    public final com.f1j.spreadsheet.Range getSelectedRange() {
        return selectedRange;
    }

    public final boolean hasPivotRange() {
        return pivotRange != null;
    }

    public final boolean hasActiveField() {
        return activeField != null;
    }

    public final boolean hasPivotRanges() {
        return hasPivotRangeFlag;
    }

    public final PivotRangeDef getRangeDef() {
        return rangeDef;
    }

    public final PivotRangeOptions getRangeOptions() {
        return rangeOptions;
    }

    public final boolean isFieldTitleSelected() {
        return fieldTitleSelected;
    }

    public final PivotRange.EArea getOrientation() {
        return orientation;
    }
}
