/*
 * Carries only its source, the query chooser that raised it.
 */
package com.f1j.swing.ui.ss.report;

import java.util.EventObject;

/**
 * Event whose source is the query chooser that raised it.
 */
public class QueryChooserEvent extends EventObject {
    QueryChooserEvent(QueryChooser queryChooser) {
        super(queryChooser);
    }
}
