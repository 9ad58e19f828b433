/*
 * Routes the designer's pivot table commands to a PivotDesignerActions instance and reports their
 * enabled and selected states. The constructor creates that instance, registers it with the
 * panel's action registry and loads the pivot preferences for the book's group. executeCommand and
 * updateCommand then delegate to it, and most update cases also disable a command while the pivot
 * dialogs are busy. refreshState refreshes the actions' pivot state and dialogs so that later
 * updates read current data.
 */
package com.f1j.swing.designer;

import com.f1j.ss.pivot.Preferences;
import com.f1j.swing.tools.CommandState;
import com.f1j.swing.ui.ss.ActionRegistry;

import java.awt.Component;

public class PivotCommandHandler extends DesignerCommandBase {
    /**
     * Created and registered in the constructor; every command and update case goes through it.
     */
    private final PivotDesignerActions pivotListener;
    /**
     * Pivot preferences of the book's group, loaded once at construction; PivotDesignerActions
     * reads and writes the field-list and selection flags through peekPreferences.
     */
    private Preferences preferences;

    PivotCommandHandler( DesignerContext context ) {
        super( context );
        ActionRegistry factory = ActionRegistry.forPanel(
                getSpreadsheet() );

        // preferences is assigned only after this line, so the actions must not read them during
        // their own construction; the PivotDesignerActions constructor does not.
        pivotListener = new PivotDesignerActions( this, getSpreadsheet() );
        // Registering lets the panel's action registry reach the same actions object this handler
        // delegates to.
        factory.register( pivotListener );

        preferences = Preferences.Factory.getPreferences( getSpreadsheet().getBook().getGroup() );
    }

    private Preferences getPreferences() {
        return preferences;
    }

    @Override
    boolean executeCommand( int command, int extra, Component source )
            throws Throwable {
        boolean handled = true;

        switch ( command ) {
        case 1073741829:
            pivotListener.selectDesignerMode();
            break;
        case 1073741831:
            pivotListener.removeField();
            break;
        case 1073741832:
            // Several cases below pass the command id itself as the argument.
            pivotListener.showDetail( command );
            break;
        case 1073741833:
            pivotListener.hideDetail( command );
            break;
        case 1073741834:
            pivotListener.setDataField();
            break;
        case 1073741835:
            pivotListener.toggleDisplayItems( command );
            break;
        case 1073741836:
            pivotListener.showFormatCells();
            break;
        case 1073741837:
            pivotListener.toggleFieldList();
            break;
        case 1073741839:
            pivotListener.hideRange( command );
            break;
        case 1073741840:
            pivotListener.groupSelected( command );
            break;
        case 1073741841:
            pivotListener.ungroupSelected( command );
            break;
        case 1073741842:
            pivotListener.moveToBeginning( command );
            break;
        case 1073741843:
            pivotListener.moveToEnd( command );
            break;
        case 1073741848:
            pivotListener.toggleSubtotals();
            break;
        case 1073741850:
            // Passes the designer-wide display option instead of the command id, unlike the
            // 1073741835 case.
            pivotListener.toggleDisplayItems( Designer.getInstance().getDisplayOption() );
            break;
        case 1073741853:
            pivotListener.addCalculatedField();
            break;
        case 1073741854:
            pivotListener.addCalculatedItem();
            break;
        case 1073741855:
            pivotListener.collapse();
            break;
        case 1073741856:
            pivotListener.expand();
            break;
        case 1073741858:
            // Passes two fixed ids rather than the command id; the next case does the same for
            // moving forward.
            pivotListener.moveToPrevious( 1073741846, 1073741844 );
            break;
        case 1073741859:
            pivotListener.moveToNext( 1073741847, 1073741845 );
            break;
        case 1073741860:
            pivotListener.showFieldOptions();
            break;
        case 1073741861:
            pivotListener.showLayoutOptions();
            break;
        case 1073741864:
            pivotListener.selectLabels();
            break;
        case 1073741865:
            pivotListener.selectData();
            break;
        case 1073741866:
            pivotListener.selectLabelsAndData();
            break;
        // Reported as handled but does nothing here; updateCommand still enables it when there is
        // a pivot range and no dialog is busy.
        case 1073741867:
            break;
        case 1073741868:
            pivotListener.toggleSelection();
            break;
        case 1073741993:
            pivotListener.showDesignerView();
            break;
        case 1073742173:
            pivotListener.hideFieldList();
            break;
        default:
            // Unmatched ids report false.
            handled = false;
            break;
        }

        return handled;
    }

    @Override
    boolean updateCommand( CommandState state, Component source ) {
        boolean handled = true;
        switch ( state.id ) {
        case 1073741829:
            // Only the selected flag is set; enabled keeps whatever value the caller supplied.
            state.selected = pivotListener.isDesignerPanelVisible();
            break;
        case 1073741831:
            state.enabled = pivotListener.canRemoveField() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741832:
        case 1073741833:
            state.enabled = pivotListener.canShowDetail() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741834:
            state.enabled = pivotListener.canSetDataField() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741835:
            state.enabled = pivotListener.isPivotSelected() &&
                    !pivotListener.getPivotDialogs().busy;
            // Shown as checked only when the command is enabled and the always-display flag is
            // set.
            state.selected = state.enabled && pivotListener.isAlwaysDisplayItems();
            break;
        case 1073741836:
            state.enabled = pivotListener.canPaste() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741837:
            state.enabled = pivotListener.canWrite() &&
                    pivotListener.hasPivotRange() &&
                    !pivotListener.getPivotDialogs().busy;
            state.selected = pivotListener.isFieldListShown();
            break;
        case 1073741839:
            state.enabled = pivotListener.canDelete() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741840:
        case 1073741841:
            state.enabled = pivotListener.canFormat() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741858:
            // Fills the label, then falls through to take its enabled state from the same check as
            // 1073741842; 1073741859 does the same with 1073741843. Neither of these move checks
            // looks at busy.
            pivotListener.fillLabel( state, 1073742203,
                    1073742201 );
            // fall through
        case 1073741842:
            state.enabled = pivotListener.canMoveSelection( false );
            break;
        case 1073741859:
            pivotListener.fillLabel( state, 1073742204,
                    1073742202 );
            // fall through
        case 1073741843:
            state.enabled = pivotListener.canMoveSelection( true );
            break;
        case 1073741848:
            state.enabled = pivotListener.canToggleSubtotals() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741850:
            state.enabled = pivotListener.canEdit() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741853:
            state.enabled = pivotListener.canAddCalculatedField() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741854:
            state.enabled = pivotListener.canGroupField() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741855:
            state.enabled = pivotListener.canCollapse() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741856:
            state.enabled = pivotListener.canExpand() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741860:
            state.enabled = pivotListener.canShowFieldOptions() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741861:
            state.enabled = pivotListener.canShowLabels() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741864:
            state.selected = pivotListener.canSelectLabels();
            state.enabled = pivotListener.canSelectAny() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741865:
            state.selected = pivotListener.canSelectData();
            state.enabled = pivotListener.canSelectAny() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741866:
            state.selected = pivotListener.canSelectLabelsAndData();
            state.enabled = pivotListener.canSelectAny() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741867:
            state.enabled = pivotListener.hasPivotRange() &&
                    !pivotListener.getPivotDialogs().busy;
            break;
        case 1073741868:
            state.enabled = pivotListener.hasPivotRange() &&
                    !pivotListener.getPivotDialogs().busy;
            // Selected follows the selection preference that toggleSelection flips.
            state.selected = pivotListener.isSelectionEnabled2();
            break;
        case 1073741993:
            state.enabled = !pivotListener.getPivotDialogs().busy;
            state.selected = pivotListener.isDesignerPanelVisible();
            break;
        case 1073742173:
            state.enabled = pivotListener.canWrite() &&
                    !pivotListener.getPivotDialogs().busy;
            // Shown as selected only when a pivot range exists and the field list is shown.
            state.selected = pivotListener.hasPivotRange() && pivotListener.isFieldListShown();
            break;
        default:
            handled = false;
            break;
        }

        return handled;
    }

    @Override
    void refreshState()
            throws Throwable {
        // Refreshes the shared pivot state before the dialogs.
        pivotListener.getPivotState().refresh();
        pivotListener.getPivotDialogs().refresh();
    }

    /**
     * Static access to the preferences; PivotDesignerActions calls it with its own handler.
     */
    static Preferences peekPreferences( PivotCommandHandler handler ) {
        return handler.getPreferences();
    }
}
