/*
 * Extends the shared pivot actions with designer-specific behaviour. It toggles the pivot designer
 * pane and the field list, turns subtotals on and off for the active field, and decides when field
 * options and subtotals apply. It answers the commands PivotCommandHandler forwards, and a second
 * set of ids through handleCommand and updateState, which hold the panel lock for the whole call.
 * Field-list and selection settings live in the preferences reached through the handler passed to
 * the constructor.
 */
package com.f1j.swing.designer;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldSettings;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.CommandState;
import com.f1j.swing.tools.ChartTool;
import com.f1j.swing.ui.ss.pivot.PivotActions;
import com.f1j.ui.ChartEvent;
import com.quavivan.util.F1Exception;

import java.awt.Component;

public class PivotDesignerActions extends PivotActions {

    /**
     * Texts shown by updateState for the designer and field-list toggles, chosen by the selected
     * flag and read once from the group's resources.
     */
    final String designerOnLabel;
    final String designerOffLabel;
    final String fieldListOnLabel;
    final String fieldListOffLabel;
    /**
     * Used only to reach the pivot preferences through peekPreferences.
     */
    private final PivotCommandHandler handler;

    public PivotDesignerActions( PivotCommandHandler handler, Panel panel ) {
        super( panel, Resources.lockAndGetResources( panel.getAdapter().getGroup() ) );
        this.handler = handler;
        designerOffLabel = Resources.lockAndGetResources( getGroup() ).getString( 1073742179 );
        designerOnLabel = Resources.lockAndGetResources( getGroup() ).getString( 1073742180 );
        fieldListOffLabel = Resources.lockAndGetResources( getGroup() ).getString( 1073742177 );
        fieldListOnLabel = Resources.lockAndGetResources( getGroup() ).getString( 1073742178 );

    }

    public void showContextMenu( ChartEvent event ) {
        // Shows the popup menu at the event's coordinates.
        showPopupMenu( 1073742198, 1073742200, event.getX(), event.getY() );
    }

    // Only row, column and page fields that are neither summaries nor data fields qualify
    protected boolean canToggleSubtotals() {
        // Requires write access and at least one pivot range before the active field is examined,
        // so getActiveField is not called otherwise.
        boolean enabled = canWrite() && getPivotState().hasPivotRanges();

        if ( enabled ) {
            Field field = getPivotState().getActiveField();
            enabled = field != null;

            if ( enabled ) {
                enabled = !field.isSummary() && !field.isDataField();

                if ( enabled ) {
                    PivotRange.EArea orientation = field.getOrientation();
                    // For example, a data field in the row area fails the earlier check before its
                    // orientation is read, and a field outside the three areas fails here.
                    enabled =
                            ( orientation == PivotRange.EArea.row || orientation == PivotRange.EArea.column || orientation == PivotRange.EArea.page );

                }
            }
        }

        return enabled;
    }

    // Only row and column fields that are neither summaries nor data fields qualify
    protected boolean canShowFieldOptions() {
        boolean enabled = canWrite() && getPivotState().hasPivotRanges();

        if ( enabled ) {
            Field field = getPivotState().getActiveField();
            enabled = field != null;

            if ( enabled ) {
                enabled = !field.isSummary() && !field.isDataField();
                if ( enabled ) {
                    PivotRange.EArea orientation = field.getOrientation();
                    // Unlike canToggleSubtotals, page fields are excluded here.
                    enabled = ( orientation == PivotRange.EArea.row || orientation == PivotRange.EArea.column );
                }
            }
        }
        return enabled;
    }

    protected boolean isDesignerPanelVisible() {
        // A hidden panel still counts as visible when it is docked, but only if a pivot range
        // exists.
        boolean visible = Designer.getInstance().isPivotPanelVisible();

        if ( !visible && getPivotState().hasPivotRange() ) {
            visible = Designer.getInstance().isPivotPanelDocked();
        }

        return visible;
    }


    protected boolean isFieldListShown() {
        // The stored preference counts only with write access, so a read-only book reports the
        // field list as hidden even when the preference is on.
        return ( handler.peekPreferences( handler ).isShowingFieldList() && canWrite() );
    }


    protected void toggleSubtotals()
        throws Throwable {
        // The settings object is changed before the batch runs, and the batch applies it to the
        // active field.
        final FieldSettings fieldSettings = getPivotState().getFieldSettings();
        // Any subtotal type other than none, not only automatic, is switched to none; none becomes
        // automatic.
        final boolean none = ( fieldSettings.getSubtotalType() == FieldSettings.ESubtotalType.eNone );
        if ( none ) {
            fieldSettings.setSubtotalType( FieldSettings.ESubtotalType.eAutomatic );
        } else {
            fieldSettings.setSubtotalType( FieldSettings.ESubtotalType.eNone );

        }

        // The batch is built from getShortRange with the id PivotCommandHandler uses for this
        // command, and perform reads the active field again when the batch executes.
        new ChartTool.Batch( getShortRange( 1073741848 ) ) {

            @Override
            protected void perform()
                throws F1Exception {
                PivotDesignerActions.this.getPivotState().getActiveField().setFieldSettings( fieldSettings );
            }
        }.execute();
    }


    protected void showDesignerView() {
        if ( isDesignerPanelVisible() ) {
            selectDesignerMode();
        } else {
            // Shows pane 1 when there is a pivot range and pane 2 otherwise; a visible panel goes
            // to pane 0 through selectDesignerMode instead.
            Designer.getInstance()
                .showPane( getPivotState().hasPivotRange() ?
                    1 : 2 );
        }
    }


    protected void toggleFieldList() {
        // Toggles from what isFieldListShown reports, not from the raw preference. In a read-only
        // book it reports false, so the preference is set to true.
        boolean show = !isFieldListShown();
        handler.peekPreferences( handler ).setIsShowingFieldList( show );

    }


    protected void selectDesignerMode() {
        Designer.getInstance().showPane( 0 );
    }

    protected void hideFieldList() {
        handler.peekPreferences( handler ).setIsShowingFieldList( false );
    }

    protected boolean isSelectionEnabled2() {
        return handler.peekPreferences( handler ).isSelectionEnabled();
    }

    protected void toggleSelection() {
        // Flips the stored selection preference directly, with no write-access check.
        boolean on = !handler.peekPreferences( handler ).isSelectionEnabled();
        handler.peekPreferences( handler ).setSelectionEnabled( on );

    }

    @Override
    public boolean handleCommand( int command, int extra, Component source ) {
        // Takes the panel lock before any action and releases it in finally, whether the action
        // returns or fails.
        Panel panel = this.panel;
        panel.getLock();

        try {
            switch ( command ) {
            case 1073742056:
                refreshPivot();
                break;
            case 1073742181:
                toggleDisplayItems( Designer.getInstance().getDisplayOption() );
                break;
            case 1073742182:
                setDataField();
                break;
            case 1073742183:
                hideRange( command );
                break;
            case 1073742185:
                showDetail( command );
                break;
            case 1073742186:
                hideDetail( command );
                break;
            case 1073742187:
                groupSelected( command );
                break;
            case 1073742188:
                ungroupSelected( command );
                break;
            case 1073742190:
                moveToBeginning( command );
                break;
            case 1073742191:
                moveToPrevious( 1073742203, 1073742201 );
                break;
            case 1073742192:
                moveToNext( 1073742204, 1073742202 );
                break;
            case 1073742193:
                moveToEnd( command );
                break;
            case 1073742194:
                showFormatCells();
                break;
            case 1073742195:
                showLayoutOptions();
                break;
            case 1073742196:
                showDesignerView();
                break;
            case 1073742197:
                toggleFieldList();
                break;
            default:
                break;
            }
        } catch ( Throwable e ) {
            // Errors are passed to handleError and not rethrown.
            handleError( e );
        } finally {
            panel.releaseLock();
        }

        // Returns true for every id, including ones no case matches.
        return true;
    }

    @Override
    public boolean updateState( CommandState state, Component source ) {
        Panel panel = this.panel;
        panel.getLock();

        try {
            // There is no catch here, so a failing check still releases the lock in finally and
            // then propagates to the caller.
            switch ( state.id ) {
            case 1073742056:
                state.enabled = canRefresh();
                break;
            case 1073742181:
                state.enabled = isPivotSelected();
                break;
            case 1073742182:
                state.enabled = canSetDataField();
                break;
            case 1073742183:
                state.enabled = canDelete();
                break;
            case 1073742185:
            case 1073742186:
                state.enabled = canShowDetail();
                break;
            case 1073742187:
            case 1073742188:
                state.enabled = canFormat();
                break;
            case 1073742191:
                // The previous and next cases fill their label and fall through to share the
                // enabled check of the case that follows each of them.
                fillLabel( state, 1073742203, 1073742201 );
                // fall through
            case 1073742190:
                state.enabled = canMoveSelection( false );
                break;
            case 1073742192:
                fillLabel( state, 1073742204, 1073742202 );
                // fall through
            case 1073742193:
                state.enabled = canMoveSelection( true );
                break;
            case 1073742194:
                state.enabled = canPaste();
                break;
            case 1073742195:
                state.enabled = canShowLabels();
                break;
            case 1073742196:
                // Enabled needs a single pivot range here, while the field-list case below uses
                // hasPivotRanges.
                state.enabled = getPivotState().hasPivotRange();
                state.selected = isDesignerPanelVisible();

                if ( state.selected ) {
                    state.text = designerOnLabel;
                } else {
                    state.text = designerOffLabel;
                }

                break;
            case 1073742197:
                state.enabled = getPivotState().hasPivotRanges();
                state.selected = isFieldListShown();

                if ( state.selected ) {
                    state.text = fieldListOnLabel;
                } else {
                    state.text = fieldListOffLabel;
                }

                break;
            default:
                break;
            }
        } finally {
            panel.releaseLock();
        }

        // Returns true for every id, whether or not a case matched.
        return true;
    }
}
