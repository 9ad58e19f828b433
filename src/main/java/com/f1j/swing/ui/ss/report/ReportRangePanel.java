/*
 * Edits a report range's XSLT usage and column width adjustment; load and save do nothing for
 * ranges that are not report ranges. save either switches the range to XSLT output, checking that
 * an XSLT document is set, or turns XSLT off and rebuilds the range with ReportRangeBuilder. In
 * both cases it switches the book's report preview and design modes. validatePage applies and
 * reloads pending range and page changes in the same two phases as the cell formatting page.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.ss.report.ReportRange;
import com.f1j.ss.report.ReportRangeBuilder;
import com.f1j.swing.tools.ReportException;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class ReportRangePanel extends DataRangePageBase
{
    private JCheckBox reportModeCheck;
    private JCheckBox adjustWidthCheck;
    private JButton xsltButton;
    static Class resourcesClass;
    
    public ReportRangePanel(final DataRangeDlg dataRangeDlg) {
        super(dataRangeDlg, 1073741955);
    }

    private CellFormattingPanel formattingPanel;

    /** The formatting page of the same dialog, which shows the range's cell formatting. */
    void setFormattingPanel(final CellFormattingPanel panel) {
        this.formattingPanel = panel;
    }
    
    @Override
    protected void initControls() {
        // The read-only flag is read before the base initialisation and reapplied once the
        // controls exist; when it is set, applyChanges runs once.
        final boolean readOnly = this.isReadOnly();
        super.initControls();
        this.reportModeCheck = this.getCheckBox(1073873037);
        this.adjustWidthCheck = this.getCheckBox(1073873033);
        this.xsltButton = this.getButton(1073873029);
        if (readOnly) {
            this.setReadOnly(true);
            this.applyChanges();
        }
    }
    
    @Override
    public void load() throws Throwable {
        super.load();
        if (this.getRange().isReportRange()) {
            final ReportRange reportRange = (ReportRange)this.getRange();
            this.reportModeCheck.setSelected(reportRange.isUseXslt());
            this.adjustWidthCheck.setSelected(reportRange.isAdjustColWidth());
            // The XSLT button is usable only while report mode is checked; actionPerformed keeps
            // the two in step.
            this.xsltButton.setEnabled(this.reportModeCheck.isSelected());
        }
    }
    
    @Override
    public void save() throws Throwable {
        super.save();
        if (this.getRange().isReportRange()) {
            final ReportRange reportRange = (ReportRange)this.getRange();
            // The source type is read before any change, so the branches below act on the stored
            // value.
            final short sourceType = reportRange.getXSLTDocument().getSourceType();
            if (this.reportModeCheck.isSelected()) {
                // XSLT mode needs a source type other than 0 and 3; otherwise the error is shown
                // on the XSLT button.
                if (sourceType == 0 || sourceType == 3) {
                    throw new ReportException(this.xsltButton, (ReportRangePanel.resourcesClass == null) ? (ReportRangePanel.resourcesClass = classForName("com.f1j.stdgui.ui.ss.report.Resources")) : ReportRangePanel.resourcesClass, 1073741956);
                }
                // Turning XSLT on, or applying a pending XSLT, sets the flag and then switches the
                // book to preview mode and back to design mode.
                if (!reportRange.isUseXslt() || reportRange.isXsltPending()) {
                    reportRange.setUseXslt(true);
                    this.getBook().setReportPreviewMode();
                    this.getBook().setReportDesignMode();
                }
            }
            else if (sourceType == 7) {
                reportRange.getXSLTDocument().setSourceType((short)3);
                reportRange.setUseXslt(false);
            }
            else {
                reportRange.getXSLTDocument().setSourceType((short)3);
                // The rebuild runs when editing is allowed, when XSLT was in use, or when no XSLT
                // is pending. A build failure is reported to the dialog and then rethrown, so save
                // fails.
                if (this.isAllowEdit() || reportRange.isUseXslt() || !reportRange.isXsltPending()) {
                    this.getBook().setReportDesignMode();
                    reportRange.setUseXslt(false);
                    try {
                        new ReportRangeBuilder((BookImpl)this.getBook().getBook(), (ReportRange)this.getRange()).build();
                    }
                    catch (Throwable t) {
                        this.getDialog().fail(t);
                        throw t;
                    }
                }
            }
            // Column width is saved last, so it is not reached when an earlier step throws.
            reportRange.setAdjustColWidth(this.adjustWidthCheck.isSelected());
        }
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final Object source = actionEvent.getSource();
        if (source == this.xsltButton) {
            // The button is disabled while the XSL document dialog is shown; the dialog edits the
            // range's XSLT document and starts in the host dialog's last directory.
            this.xsltButton.setEnabled(false);
            final XslDocumentDialog xslDocumentDialog = new XslDocumentDialog(this.getBook(), this.getRange().getXSLTDocument());
            xslDocumentDialog.setLastDirectory(this.getDialog().getLastDirectory());
            xslDocumentDialog.show();
            this.xsltButton.setEnabled(true);
        }
        else if (source == this.reportModeCheck) {
            this.xsltButton.setEnabled(this.reportModeCheck.isSelected());
        }
        super.actionPerformed(actionEvent);
    }
    
    /**
     * Works like the formatting page's check. An unsaved range is marked dirty, applied and
     * reloaded, read-only is set from isAllowEdit, and the apply control's state is restored. An
     * unsaved page is then applied and reloaded with its read-only flag kept. A failed apply
     * returns false.
     */
    @Override
    protected boolean validatePage() {
        if (!this.isRangeSaved()) {
            this.setRangeDirty(true);
            this.setPageDirty(true);
            final JComponent applyControl = this.getHost().getApplyControl();
            final boolean enabled = applyControl.isEnabled();
            if (!this.applyChanges()) {
                return false;
            }
            this.reload();
            this.setReadOnly(!this.isAllowEdit());
            applyControl.setEnabled(enabled);
        }
        if (!this.isPageSaved()) {
            this.setPageDirty(true);
            final boolean readOnly = this.isReadOnly();
            if (!this.applyChanges()) {
                return false;
            }
            this.reload();
            this.setReadOnly(readOnly);
        }
        return true;
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so a missing resources class
     * surfaces as an Error.
     */
    static Class classForName(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
