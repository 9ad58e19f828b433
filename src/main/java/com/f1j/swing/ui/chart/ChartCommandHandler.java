/*
 * Receives chart events and runs the chart commands. handleEvent accepts only default-handler
 * events, stores the event's chart model and its selection state in the public fields, and then
 * either opens the format dialog for the selection type or shows a popup menu. executeCommand and
 * updateCommandState read those stored fields. Both hold the panel lock for the whole switch,
 * release it in finally, swallow any Throwable and return true. Commands that change the chart in
 * place pass an undo reference to commitAction; that reference is null when undo is off.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartEventKind;
import com.f1j.chart.ChartModel;
import com.f1j.chart.Constants;
import com.f1j.chart.SelectionState;
import com.f1j.mvc.SheetChartRef;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.ChartTool;
import com.f1j.swing.tools.CommandState;
import com.f1j.swing.tools.Dialogs;
import com.f1j.swing.ui.chart.wizard.ChartWizardDialog;
import com.f1j.ui.ChartEvent;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;
import com.quavivan.util.RscBase;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Chart commands tool.
 * Opens the chart format dialogs and updates the state of the chart commands.
 */
public class ChartCommandHandler extends ChartTool implements Constants {
    /**
     * Resources for the panel's group in the UI locale of the base passed to the constructor; they
     * supply the confirm text, the element names and the undo labels.
     */
    Resources resources;
    /**
     * Replaced by each handled event; the command methods act on the chart of the last event
     * handled.
     */
    public ChartModel model;
    public SelectionState chartState;
    private static String chartXmlPath = "c:\\chart.xml";

    /**
     * Create chart command tool.
     *
     * @param panel that handles command
     */
    public ChartCommandHandler(Panel panel) {
        // Uses the group's resources as the base; the second constructor then looks the resources
        // up again with that base's UI locale id.
        this(panel, Resources.lockAndGetResources(panel.getAdapter().getGroup()));
    }

    protected ChartCommandHandler(Panel panel, RscBase base) {
        super(panel, base);
        resources = Resources.lockAndGetResources(panel.getAdapter().getGroup(), base.m_lcidUI);
    }

    /**
     * Takes the chart model and its selection from the event, then shows the
     * dialog for the selection or runs the command.
     * @param event
     */
    public void handleEvent(ChartEvent event) {
        // Events of other kinds are ignored and leave model and chartState as they were.
        if (takes(event)) {
            model = (ChartModel)event.getSource();
            chartState = model.getSelectionState();
            try {
                if (event.isShowDialog()) {
                    showChartTypeDialog();
                } else if (event.isCommand()) {
                    // The primary and fallback command ids are the same unless a subclass
                    // overrides them; the event's two arguments are passed on unchanged.
                    showPopupMenu(getPrimaryCommand(), getFallbackCommand(), event.getFirstArg(), event.getSecondArg());
                }
            } catch (F1Exception ignored) {
            }
        }
    }

    public boolean takes(ChartEvent event) {
        return event.getKind() == ChartEventKind.DEFAULT_HANDLER;
    }

    public int getPrimaryCommand() {
        return 1073742015;
    }

    public int getFallbackCommand() {
        // Returns the primary command, so overriding getPrimaryCommand alone changes both.
        return getPrimaryCommand();
    }

    /**
     * Execute the given chart command.
     */
    public boolean executeCommand(int commandId, int actionCmdnId, Component src) {
        Panel panel = super.panel;
        // The lock is held for the whole command, including any dialog shown, and is released in
        // finally even when the command fails.
        panel.getLock();
        try
        {
            switch (commandId) {
                case 1073742001:
                    new ChartWizardDialog(panel, model).setVisible(true);
                    break;
                case 1073742002:
                    new ChartOptionsDialog(panel, model).setVisible(true);
                    break;
                case 1073742003:
                    new ChartPropertiesDialog(panel, model).setVisible(true);
                    break;
                case 1073742004:
                    new AxisOptionsDialog(panel, model).setVisible(true);
                    break;
                case 1073742005:
                {
                    // The undo reference is taken and the selection state saved before the dialog
                    // is shown; the reference is committed only when the dialog was not canceled.
                    SheetChartRef ref = lookupCommandRef(commandId);
                    chartState.saveState();
                    SeriesDataDialog dialog = new SeriesDataDialog(panel, model);
                    dialog.setMode(1);
                    dialog.prepare();
                    dialog.setVisible(true);
                    if (dialog.wasCanceled()) {
                        // restore the state saved before the dialog was shown
                        chartState.restoreState();
                        break;
                    }
                    commitAction(ref);
                    break;
                }
                case 1073742006:
                    // In these cases commitAction runs before the selection state is changed.
                    commitAction(lookupCommandRef(commandId));
                    chartState.toggleAxisFlag();
                    break;
                case 1073742007:
                    commitAction(lookupCommandRef(commandId));
                    chartState.explode();
                    break;
                case 1073742008:
                    // Runs only when the user answers yes (0) to the question of the resource
                    // string; otherwise the command does nothing.
                    if (Dialogs.showConfirmDialog(panel, resources.getString(1073741831), null,
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == 0) {
                        commitAction(lookupCommandRef(commandId));
                        chartState.clearExplosion();
                    }
                    break;
                case 1073742009:
                    commitAction(lookupCommandRef(commandId));
                    chartState.enableAutoLayout();
                    break;
                case 1073742010:
                    new ElementOptionsDialog(panel, model).setVisible(true);
                    break;
                case 1073742011:
                    // Deactivates the selection without recording an undo step.
                    chartState.setActive(false);
                    break;
                // These two ids do nothing here, and updateCommandState always disables them.
                case 1073742012:
                case 1073742013:
                    break;

                case 1073742014:
                    // Both branches build the reference from the same short presentation string;
                    // the second branch goes through the overridable lookupSheetRef and is taken
                    // when either custom layout flag is set.
                    commitAction(!chartState.customLayout && !chartState.customPlotLayout
                            ? lookupCommandRef(commandId)
                            : lookupSheetRef(resources.getShortPresentationString(commandId)));
                    chartState.unmanualize();
                    break;

                default:
                    // Any other id opens the dialog for the current selection type.
                    showChartTypeDialog();
                    break;
            }
        } catch (Throwable t) {
            return true;
        } finally {
            panel.releaseLock();
        }
        return true;
    }

    /**
     * Determine if the specified command should be enabled.
     */
    public boolean updateCommandState(CommandState comState, Component src) {
        Panel panel = super.panel;
        panel.getLock();
        try {
            switch(comState.id) {
                case 1073742000:
                {
                    boolean selectable = chartState.isSelectable();
                    comState.selected = selectable;
                    comState.enabled = selectable;
                    if (selectable) {
                        // insert the name of the selected element into the command text
                        comState.text = RscBase.formatString(comState.text, resources.getString(getChartTypeCommand()));
                    }
                    break;
                }
                case 1073742001:
                    // For most ids, enabled and selected are set from one check; 1073742005 and
                    // 1073742006 set them from two different checks.
                    comState.enabled = comState.selected = chartState.canShowWizard();
                    break;
                case 1073742002:
                    comState.enabled = comState.selected = chartState.canShowChartOptions();
                    break;
                case 1073742003:
                    comState.enabled = comState.selected = chartState.canShowChartProperties();
                    break;
                case 1073742004:
                    comState.enabled = comState.selected = chartState.canShowAxisOptions();
                    break;
                case 1073742005:
                    comState.enabled = chartState.isAxisUnlinked();
                    comState.selected = chartState.canApplyToAll();
                    break;
                case 1073742006:
                    comState.enabled = chartState.isSelectionTypeNine();
                    comState.selected = chartState.isMultiPointSeries();
                    break;
                case 1073742007:
                    comState.enabled = comState.selected = chartState.isLastPointSelectable();
                    break;
                case 1073742008:
                    comState.enabled = comState.selected = chartState.isPrimarySelected();
                    break;
                case 1073742009:
                    comState.enabled = comState.selected = chartState.isManualLayoutSeries();
                    break;
                case 1073742010:
                case 1073742011:
                    // Both element commands need a selectable element that is a series or an axis.
                    comState.enabled = comState.selected = chartState.canSelectElement() && (chartState.seriesSelected || chartState.axisSelected);
                    break;
                case 1073742012:
                case 1073742013:
                    comState.selected = false;
                    comState.enabled = false;
                    break;
                case 1073742014:
                    comState.enabled = comState.selected = chartState.hasSeriesOptions();
                    break;
                // Other ids leave the command state unchanged.
                default:
                    break;
            }
        } catch (Throwable t) {
            return true;
        } finally {
            panel.releaseLock();
        }
        return true;
    }

    public void refreshSelection() throws Throwable {
        chartState.refresh();
    }

    /**
     * Shows the format dialog that belongs to the type of the current selection.
     */
    private void showChartTypeDialog() throws F1Exception {
        // Each selection type from 1 to 23 opens one page or dialog, and several types share one;
        // for example, types 2 and 6 both open BarPage. Any other type reaches
        // ObjConst.throwError.
        switch (chartState.getSelectionType()) {
            case 1:
                new GeneralPage(super.panel, model).setVisible(true);
                break;

            case 2:
            case 6:
                new BarPage(super.panel, model).setVisible(true);
                break;

            case 3:
                new LinePage(super.panel, model).setVisible(true);
                break;

            case 4:
                new LegendPage(super.panel, model).setVisible(true);
                break;
            case 5:
                new AxisScalePage(super.panel, model).setVisible(true);
                break;

            case 7:
            case 8:
            case 13:
            case 14:
            case 15:
            case 16:
                new AxisLabelPage(super.panel, model).setVisible(true);
                break;

            case 9:
                new BubblePage(super.panel, model).setVisible(true);
                break;

            case 10:
            case 12:
                new AxisPositionPage(super.panel, model).setVisible(true);
                break;

            case 11:
                new PieSubtypePanel(super.panel, model).setVisible(true);
                break;

            case 17:
            case 18:
            case 20:
            case 21:
                new Pie3DSubtypePanel(super.panel, model).setVisible(true);
                break;

            case 19:
                new SeriesDataDialog(super.panel, model).setVisible(true);
                break;

            case 22:
                new AxisTextPage(super.panel, model).setVisible(true);
                break;

            case 23:
                new SurfacePage(super.panel, model).setVisible(true);
                break;

            default:
                ObjConst.throwError();
                break;
        }
    }

    /**
     * Returns null when undo is not recorded; commitAction then gets null and records nothing.
     */
    protected SheetChartRef lookupSheetRef(String seriesIdx) throws F1Exception {
        if (isUndoEnabled()) {
            return model.createSheetRef(seriesIdx);
        }
        return null;
    }

    /**
     * Builds the same kind of reference as lookupSheetRef, named by the command's short
     * presentation string; it is null when undo is off.
     */
    private SheetChartRef lookupCommandRef(int commandId) throws F1Exception {
        if (isUndoEnabled()) {
            return model.createSheetRef(resources.getShortPresentationString(commandId));
        }
        return null;
    }

    /**
     * Resource id of the name of the selected element, by selection type.
     */
    private int getChartTypeCommand() {
        int commandId;
        // Types 1 to 23 map to a resource id; 7 and 8 share one id, as do 10 and 12, and any other
        // type gives -1000.
        switch (chartState.getSelectionType()) {
            case 1:
                commandId = 1073742016;
                break;
            case 2:
                commandId = 1073742025;
                break;
            case 3:
                commandId = 1073742017;
                break;
            case 4:
                commandId = 1073742023;
                break;
            case 5:
                commandId = 1073742019;
                break;
            case 6:
                commandId = 1073742020;
                break;
            case 7:
            case 8:
                commandId = 1073742018;
                break;
            case 9:
                commandId = 1073742021;
                break;
            case 10:
            case 12:
                commandId = 1073742027;
                break;
            case 11:
                commandId = 1073742026;
                break;
            case 13:
                commandId = 1073742028;
                break;
            case 14:
                commandId = 1073742030;
                break;
            case 15:
                commandId = 1073742022;
                break;
            case 16:
                commandId = 1073742029;
                break;
            case 17:
                commandId = 1073742031;
                break;
            case 18:
                commandId = 1073742032;
                break;
            case 19:
                commandId = 1073742033;
                break;
            case 20:
                commandId = 1073742035;
                break;
            case 21:
                commandId = 1073742036;
                break;
            case 22:
                commandId = 1073742024;
                break;
            case 23:
                commandId = 1073742034;
                break;
            default:
                commandId = -1000;
                break;
        }

        return commandId;
    }
}
