package com.f1j.swing.ui.chart;

import com.f1j.chart.Format;

import java.awt.BorderLayout;

import javax.swing.JPanel;

//-------------------------------------------------------------------------
// SeriesPage
//-------------------------------------------------------------------------
/**
 * Patterns tab of a chart format dialog: the line, fill and marker pages of the dialog's format
 * with a sample of the result. The type says which parts the element has and how the sample is
 * drawn (see PreviewPanel): 0 a box, 1 a box with shadow, 2 a line, 3 a box, 4 a box that can be
 * inverted if negative, 5 a line with markers.
 */
class SeriesPage extends ChartPanelBase {
    private final short type;
    private LinePropertiesPage linePage;
    private FillPropertiesPage fillPage;
    private MarkerPropertiesPage markerPage;
    private PreviewPanel preview;

    SeriesPage(ChartDialogBase dialog, short type) {
        super(dialog, 1073741845);
        this.type = type;
    }

    short getType() {
        return type;
    }

    boolean hasFill() {
        return type != 2 && type != 5;
    }

    boolean hasMarker() {
        return type == 5;
    }

    /**
     * The sub-pages are added once the page is built, so they build their own controls right away
     * and edit the dialog's format directly.
     */
    protected void initControls() {
        super.initControls();
        Format format = getOriginalFormat();
        if (format == null) {
            // With no format no sub-pages are made. loadValues then returns early, and isModified
            // counts only this page.
            return;
        }
        // The cast needs a ChartDialogBase as the dialog.
        ChartDialogBase dialog = (ChartDialogBase) getDialog();

        JPanel pages = new JPanel(new BorderLayout());
        // The flag is true only for type 1, the box with shadow.
        linePage = new LinePropertiesPage(dialog, format, type == 1);
        pages.add(linePage, BorderLayout.WEST);
        // Fill and marker never appear together. Types 0, 1, 3 and 4 get a fill page, type 5 a
        // marker page, and type 2 neither.
        if (hasFill()) {
            fillPage = new FillPropertiesPage(dialog, format, getChartModel().getDocument().getDrawingContainer());
            pages.add(fillPage, BorderLayout.CENTER);
        } else if (hasMarker()) {
            markerPage = new MarkerPropertiesPage(dialog, format);
            pages.add(markerPage, BorderLayout.CENTER);
        }
        preview = new PreviewPanel(dialog, type, null, format);
        pages.add(preview, BorderLayout.SOUTH);
        add(pages);
    }

    public void loadValues() throws Throwable {
        if (linePage == null) {
            return;
        }
        // All pages are refreshed first and cleared after, so filling the controls does not count
        // as an edit.
        linePage.refresh(type, preview);
        if (fillPage != null) {
            fillPage.refresh(type, preview);
        }
        if (markerPage != null) {
            markerPage.refresh(type, preview);
        }
        linePage.setModified(false);
        if (fillPage != null) {
            fillPage.setModified(false);
        }
        if (markerPage != null) {
            markerPage.setModified(false);
        }
    }

    /**
     * The sub-pages write into the dialog's format as they change, and the dialog writes that
     * format back to the chart after the apply; the page is changed when any sub-page is.
     */
    public boolean isModified() {
        return super.isModified()
                || (linePage != null && linePage.isModified())
                || (fillPage != null && fillPage.isModified())
                || (markerPage != null && markerPage.isModified());
    }

    public void setModified(boolean modified) {
        super.setModified(modified);
        // Only a clear is passed down. Setting true marks this page alone, which is enough because
        // isModified also checks this page.
        if (!modified) {
            if (linePage != null) {
                linePage.setModified(false);
            }
            if (fillPage != null) {
                fillPage.setModified(false);
            }
            if (markerPage != null) {
                markerPage.setModified(false);
            }
        }
    }
}
