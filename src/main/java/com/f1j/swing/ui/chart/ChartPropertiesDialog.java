/*
 * Chart properties dialog with axis, legend and data label pages, used in two modes. Opened on a
 * chart, it edits a copy of the model, and afterApply copies the edited document back into the
 * original. Opened from wizard state, it edits the wizard's model directly, hides Apply and looks
 * up three wizard buttons. The selected tab index is kept in a static field, so the next dialog
 * opens on the tab chosen last.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.chart.Format;
import com.f1j.mvc.SheetChartRef;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.Dialog;
import com.f1j.swing.tools.TabbedDialog;
import com.f1j.swing.ui.chart.wizard.ChartWizardDialog;
import com.f1j.swing.ui.chart.wizard.ChartWizardState;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

public class ChartPropertiesDialog extends ChartDialogBase {
    /**
     * Shared by every instance: onTabSelected sets it and getInitialIndex returns it.
     */
    private static int instanceCount = 0;
    private JButton applyButton;
    private JButton okButton;
    private JButton cancelButton;

    private ChartModel model;

    /**
     * Wizard state when the dialog is used as a wizard step, otherwise null.
     */
    private ChartWizardState wizardSettings;

    public ChartPropertiesDialog(Panel book, ChartModel chartModel) {
        // Edits a copy, so changes reach chartModel only when afterApply copies the document back.
        super(book, chartModel.copy(), true, 1073741856);
        model = chartModel;
        addPages();
    }

    public ChartPropertiesDialog(Panel book, ChartWizardState wizState) {
        super(book, wizState.getOtherModel(), true, 1073741857, true);

        // the wizard's own footer buttons take the place of the apply button
        setApplyVisible(false);

        wizardSettings = wizState;
        model = wizState.getOtherModel();
        addPages();
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);

        Object source = e.getSource();
        if (source == okButton) {
            // The three buttons are fetched only in initLayout's wizard-mode branch, so outside
            // wizard mode they stay null and no event source matches them; each branch therefore
            // runs with wizardSettings set.
            if (closeIfValid()) {
                getLock();
                try {
                    wizardSettings.setBounds(getBounds());
                    // The next step is created by class name with the panel and the wizard state;
                    // if the class cannot be found, nothing is shown.
                    Class<?> cls = Class.forName("com.f1j.swing.ui.ss.ago");
                    final Dialog dlg = (Dialog)ObjConst.newInstance(cls, new Object[]{getPanel(), wizardSettings});
                    dlg.show();
                } catch (ClassNotFoundException ignored) {
                } finally {
                    releaseLock();
                }
            }
        } else if (source == applyButton) {
            if (closeIfValid()) {
                getLock();
                try {
                    wizardSettings.setBounds(getBounds());
                    // If this class cannot be found, the Swing ChartWizardDialog is shown instead
                    // with the same wizard state.
                    Class<?> cls = Class.forName("com.f1j.swing.ui.ss.agi");
                    TabbedDialog oldWizard = (TabbedDialog)ObjConst.newInstance(cls, new Object[]{getPanel(), wizardSettings});
                    oldWizard.show();
                } catch (ClassNotFoundException ignored) {
                    // fall back to the Swing chart wizard
                    ChartWizardDialog swingWiz = new ChartWizardDialog(getPanel(), wizardSettings);
                    swingWiz.show();
                } finally {
                    releaseLock();
                }
            }
        } else if (source == cancelButton) {
            if (closeIfValid()) {
                // The third button applies the wizard state once closeIfValid succeeds.
                wizardSettings.apply();
            }
        }
    }

    protected void afterApply() {
        // In wizard mode the dialog edits the wizard's model itself, so there is nothing to copy.
        if (!isWizardMode()) {
            getLock();
            try {
                // copy the edited chart back into the original model
                model.getDocument().copyFrom(getChartModel().getDocument());
            } catch (Exception ignored) {
            } finally {
                releaseLock();
            }
        }
    }

    /**
     * Uses the original model rather than the copy being edited, so the undo reference is built on
     * the chart that afterApply updates.
     */
    protected SheetChartRef createModel() throws F1Exception {
        return model.createSheetRef(getTitle());
    }

    /**
     * Closing the window in wizard mode ends the wizard without a chart.
     */
    public void windowClosing(java.awt.event.WindowEvent e) {
        if (isWizardMode()) {
            wizardSettings.finish();
        }

        super.windowClosing(e);
    }

    protected int getInitialIndex() {
        return instanceCount;
    }

    protected void initLayout() {
        super.initLayout();

        if (isWizardMode()) {
            applyButton = getButton(1073872980);
            okButton = getButton(1073872981);
            cancelButton = getButton(1073872982);
            try {
                // Checks that the next-step class exists; if it does not, the button that opens it
                // is disabled.
                Class<?> cls = Class.forName("com.f1j.swing.ui.ss.ago");
                ObjConst.newInstance(cls, new Object[]{getPanel(), wizardSettings});
            } catch (ClassNotFoundException ignored) {
                okButton.setEnabled(false);
            }
        }
    }

    protected void onTabSelected(int selection) {
        instanceCount = selection;
    }

    protected void placeWindow() {
        if (isWizardMode()) {
            wizardSettings.positionDialog(this);
        } else {
            super.placeWindow();
        }
    }

    /**
     * Reads the whole chart's format rather than the selection's.
     */
    protected Format syncSelection() throws Throwable {
        return getChartModel().getChartFormat();
    }

    /**
     * Writes nothing, so afterApply's document copy is what carries the changes back.
     */
    void writeSelectionFormat(Format format) throws Throwable {}

    private void addPages() {
        // The axis page is added only for charts with axes; the legend and data label pages are
        // always added, both with previews.
        if (getChartModel().hasAxes()) {
            addPage(new AxisOptionsPanel(this));
        }

        addLegendSection(true);

        addDataLabelSection(true);
    }

    private boolean isWizardMode() {
        return wizardSettings != null;
    }
}
