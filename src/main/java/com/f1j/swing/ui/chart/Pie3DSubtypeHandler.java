package com.f1j.swing.ui.chart;

import com.f1j.chart.DataLabelFormat;
import com.f1j.chart.Format;

/**
 * Keeps the tabs of a text format dialog in step with the text selected: the number tab applies
 * only to text that shows values, so it is disabled when the data label type has bit 8 set (the
 * same test the number page makes for its format list).
 */
class Pie3DSubtypeHandler {
    private final ChartDialogBase dialog;

    Pie3DSubtypeHandler(ChartDialogBase dialog) {
        this.dialog = dialog;
    }

    boolean isNumberApplicable() {
        Format format = dialog.getOriginalFormat();
        // With no format there is no label to test, so the number tab is disabled.
        if (format == null) {
            return false;
        }
        DataLabelFormat dataLabel = format.dataLabel();
        // For example, type 9 gives 9 & 8 = 8, so the tab is disabled; type 1 gives 0, so it is
        // enabled.
        return (dataLabel.getType() & 8) == 0;
    }

    /** Enables or disables the number tabs of the dialog. */
    void updatePages() {
        boolean enabled = isNumberApplicable();
        javax.swing.JTabbedPane tabs = dialog.getTabs();
        for (int index = 0; index < tabs.getTabCount(); index++) {
            // Only number tabs are switched; every other tab keeps its state.
            if (tabs.getComponentAt(index) instanceof NumberFormatPanel) {
                tabs.setEnabledAt(index, enabled);
            }
        }
    }
}
