package com.f1j.swing.engine.ss;

import com.f1j.swing.tools.ChartTool;
import com.f1j.ui.ChartEvent;
import com.quavivan.util.Resources;

/**
 * The UI listener every book has: it passes the events on the charts of the book to the book's
 * chart view listeners, as a selection change or, when a chart is activated, a view change.
 */
public class EngineUIFactory extends ChartTool {
    private final JBook book;

    public EngineUIFactory(final JBook book) {
        super(book, Resources.getResources(book.getBook().getGroup()));
        this.book = book;
    }

    public void handleEvent(final ChartEvent event) {
        // Events whose source is not a chart model are dropped.
        if (event.getSource() instanceof com.f1j.chart.ChartModel) {
            final ChartViewEvent e = new ChartViewEvent(event.getSource());
            // Activation goes to viewChanged; every other click kind goes to selectionChanged.
            if (event.getClickKind() == ChartEvent.ACTIVATE) {
                this.book.viewChanged(e);
            }
            else {
                this.book.selectionChanged(e);
            }
        }
    }
}
