/*
 * Shows and edits a data range's cell formatting options: an XSLT toggle, four formatting radio
 * buttons, and checkboxes for field names, row numbers, column width and fill-down. load copies
 * the range's settings into the controls, or defaults when there is no range. save writes the
 * enabled controls back to the range. updateEnabledStates runs after every load and action, so the
 * values radio and the checkboxes stay consistent with the XSLT toggle and with the query's data
 * handler type. validatePage applies and reloads pending range and page changes before the page is
 * left.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.query.DataQuery;
import com.f1j.swing.tools.ReportException;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

public class CellFormattingPanel extends DataRangePageBase
{
    private JCheckBox xsltCheck;
    private JRadioButton valuesRadio;
    private JRadioButton formulasRadio;
    private JRadioButton formattedRadio;
    private JRadioButton plainRadio;
    private JCheckBox includeFieldNamesCheck;
    private JCheckBox includeRowNumbersCheck;
    private JCheckBox adjustWidthCheck;
    private JCheckBox fillDownCheck;
    private JButton xsltButton;
    /**
     * Caches the Resources class for error messages; it is loaded through classForName the first
     * time save needs it.
     */
    static Class resourcesClass;
    
    public CellFormattingPanel(final DataRangeDlg dataRangeDlg) {
        super(dataRangeDlg, 1073741954);
    }
    
    @Override
    protected void initControls() {
        // The read-only flag is read before the base initialisation and reapplied once the
        // controls exist; when it is set, applyChanges runs once in read-only mode.
        final boolean readOnly = this.isReadOnly();
        super.initControls();
        this.xsltCheck = this.getCheckBox(1073873024);
        this.formattedRadio = this.getRadioButton(1073873027);
        this.plainRadio = this.getRadioButton(1073873028);
        this.valuesRadio = this.getRadioButton(1073873025);
        this.includeFieldNamesCheck = this.getCheckBox(1073873031);
        this.includeRowNumbersCheck = this.getCheckBox(1073873032);
        this.adjustWidthCheck = this.getCheckBox(1073873033);
        this.fillDownCheck = this.getCheckBox(1073873034);
        this.formulasRadio = this.getRadioButton(1073873026);
        this.xsltButton = this.getButton(1073873029);
        if (readOnly) {
            this.setReadOnly(true);
            this.applyChanges();
        }
    }
    
    @Override
    public void load() throws Throwable {
        super.load();
        final DataRange range = this.getRange();
        // With no range, the controls take fixed defaults: XSLT off, formatted output, and every
        // checkbox cleared.
        if (range == null) {
            this.xsltCheck.setSelected(false);
            this.formattedRadio.setSelected(true);
            this.includeFieldNamesCheck.setSelected(false);
            this.includeRowNumbersCheck.setSelected(false);
            this.adjustWidthCheck.setSelected(false);
            this.fillDownCheck.setSelected(false);
        }
        else {
            // The XSLT box is checked when the range's XSLT document has any source type other
            // than 0.
            this.xsltCheck.setSelected(range.getXSLTDocument().getSourceType() != 0);
            // Mode 1 shows as plain, 2 as formulas, 3 as formatted, and 4 or 5 as values; any
            // other code, including the 6 that save writes first, shows as formatted.
            switch (range.getCellFormattingMode()) {
                case 1: {
                    this.plainRadio.setSelected(true);
                    break;
                }
                case 3: {
                    this.formattedRadio.setSelected(true);
                    break;
                }
                case 2: {
                    this.formulasRadio.setSelected(true);
                    break;
                }
                case 5:
                case 4: {
                    this.valuesRadio.setSelected(true);
                    break;
                }
                default: {
                    this.formattedRadio.setSelected(true);
                    break;
                }
            }
            this.includeFieldNamesCheck.setSelected(range.isIncludeFieldNames());
            this.includeRowNumbersCheck.setSelected(range.isIncludeRowNumbers());
            this.adjustWidthCheck.setSelected(range.isAdjustColWidth());
            this.fillDownCheck.setSelected(range.isFillDownFormulasAdjacentToRange());
        }
        // Both calls run after either branch, so the radio label and the enabled states match the
        // values just loaded.
        this.updateFieldNamesLabel();
        this.updateEnabledStates();
    }
    
    @Override
    public void save() throws Throwable {
        super.save();
        final DataRange range = this.getRange();
        // Only enabled checkboxes are written. A checkbox disabled by updateEnabledStates, such as
        // field names while XSLT and values are both on, leaves the range's stored setting
        // untouched.
        if (this.adjustWidthCheck.isEnabled()) {
            range.setAdjustColWidth(this.adjustWidthCheck.isSelected());
        }
        if (this.includeFieldNamesCheck.isEnabled()) {
            range.setIncludeFieldNames(this.includeFieldNamesCheck.isSelected());
        }
        if (this.includeRowNumbersCheck.isEnabled()) {
            range.setIncludeRowNumbers(this.includeRowNumbersCheck.isSelected());
        }
        if (this.fillDownCheck.isEnabled()) {
            range.setFillDownFormulasAdjacentToRange(this.fillDownCheck.isSelected());
        }
        // Mode 6 is the fallback; the first radio that is both enabled and selected overwrites it,
        // checked in the order formulas, formatted, values, plain. The values radio is saved as 5,
        // never as 4. Example: values selected but disabled leaves 6.
        range.setCellFormattingMode((short)6);
        if (this.formulasRadio.isEnabled() && this.formulasRadio.isSelected()) {
            range.setCellFormattingMode((short)2);
        }
        else if (this.formattedRadio.isEnabled() && this.formattedRadio.isSelected()) {
            range.setCellFormattingMode((short)3);
        }
        else if (this.valuesRadio.isEnabled() && this.valuesRadio.isSelected()) {
            range.setCellFormattingMode((short)5);
        }
        else if (this.plainRadio.isEnabled() && this.plainRadio.isSelected()) {
            range.setCellFormattingMode((short)1);
        }
        // With XSLT on, a document whose source type is still 0 raises an error on the XSLT
        // button, after the other settings are already on the range. With XSLT off, the source
        // type is reset to 0.
        if (this.xsltCheck.isSelected()) {
            if (range.getXSLTDocument().getSourceType() == 0) {
                throw new ReportException(this.xsltButton, (CellFormattingPanel.resourcesClass == null) ? (CellFormattingPanel.resourcesClass = classForName("com.f1j.stdgui.ui.ss.report.Resources")) : CellFormattingPanel.resourcesClass, 1073741956);
            }
        }
        else {
            range.getXSLTDocument().setSourceType((short)0);
        }
    }
    
    /**
     * Returns the data handler type of the range's query, or 0 when there is no range or no query.
     */
    private int getHandlerType() {
        final DataQuery query = (this.getRange() == null) ? null : this.getRange().getQuery();
        return (query == null) ? 0 : query.getDataHandlerType();
    }
    
    /**
     * With XSLT on, the values radio is enabled and becomes the selection if no other radio is
     * selected. The field-names, row-numbers and fill-down boxes are then disabled while values is
     * selected. The adjust-width box is never changed here.
     */
    private void updateEnabledStates() {
        if (this.xsltCheck.isSelected()) {
            this.xsltButton.setEnabled(true);
            this.valuesRadio.setEnabled(true);
            if (!this.formulasRadio.isSelected() && !this.formattedRadio.isSelected() && !this.plainRadio.isSelected()) {
                this.valuesRadio.setSelected(true);
            }
            this.includeFieldNamesCheck.setEnabled(!this.valuesRadio.isSelected());
            this.includeRowNumbersCheck.setEnabled(!this.valuesRadio.isSelected());
            this.fillDownCheck.setEnabled(!this.valuesRadio.isSelected());
        }
        else {
            this.xsltButton.setEnabled(false);
            // The values option is only available for handler type 3 without XSLT
            if (this.valuesRadio.isSelected() && this.getHandlerType() != 3) {
                this.formulasRadio.setSelected(true);
            }
            // The values radio stays enabled only for handler type 3.
            this.valuesRadio.setEnabled(this.getHandlerType() == 3);
            // Falls back to formulas when none of the other three radios is selected, so some
            // option is always selected when XSLT is off.
            if (!this.formattedRadio.isSelected() && !this.plainRadio.isSelected() && !this.valuesRadio.isSelected()) {
                this.formulasRadio.setSelected(true);
            }
            this.includeFieldNamesCheck.setEnabled(true);
            this.includeRowNumbersCheck.setEnabled(true);
            this.fillDownCheck.setEnabled(true);
        }
    }
    
    private void updateFieldNamesLabel() {
        // The formatted radio's caption switches between two resource strings, depending on
        // whether field names are included.
        this.formattedRadio.setText(this.getResourceString(this.includeFieldNamesCheck.isSelected() ? 1073741958 : 1073741957));
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // The page's own handling runs first, then the base handler. updateEnabledStates runs last
        // so the enabled states reflect this event.
        final Object source = actionEvent.getSource();
        if (source == this.xsltButton) {
            // The button is disabled while the XSL document dialog is shown, so it cannot be
            // opened twice. The dialog edits the range's own XSLT document and starts in the host
            // dialog's last directory.
            this.xsltButton.setEnabled(false);
            final XslDocumentDialog xslDocumentDialog = new XslDocumentDialog(this.getBook(), this.getRange().getXSLTDocument());
            xslDocumentDialog.setLastDirectory(this.getDialog().getLastDirectory());
            xslDocumentDialog.show();
            this.xsltButton.setEnabled(true);
        }
        else if (source == this.xsltCheck) {
            if (this.xsltCheck.isSelected()) {
                // Turning XSLT on selects values; updateEnabledStates then disables the three
                // dependent checkboxes.
                this.valuesRadio.setSelected(true);
            }
        }
        else if (source == this.includeFieldNamesCheck) {
            this.updateFieldNamesLabel();
        }
        super.actionPerformed(actionEvent);
        this.updateEnabledStates();
    }
    
    /**
     * Works in two phases. If the range is unsaved, the range and page are marked dirty and
     * applied. The page is then reloaded, read-only is set from isAllowEdit, and the apply
     * control's earlier enabled state is restored. If the page itself is still unsaved, it is
     * applied and reloaded with its read-only flag kept. A failed apply returns false and the page
     * stays as it is.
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
     * surfaces as an Error, not a checked exception.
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
