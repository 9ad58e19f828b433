package com.f1j.swing.ui.ss.report;

import java.util.EventObject;

/**
 * Event whose source is the query chooser that raised it.
 */
public class QueryChooserClosure3 extends EventObject {
    QueryChooserClosure3(QueryChooser queryChooser) {
        super(queryChooser);
    }
}
