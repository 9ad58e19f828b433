/*
 * Handles the designer's drawing commands. It enters or leaves shape drawing modes, inserts
 * pictures and charts, and changes the type, grouping, stacking order and flip of the selected
 * shapes. It also reports which of these commands are enabled or selected. refreshState reads the
 * spreadsheet, its selection and the drawing model once and caches the results in fields.
 * updateCommand only reads those cached fields, so its answers are only as current as the last
 * refreshState call. executeCommand acts on the drawing model directly and, for some commands,
 * runs a drawing action once the switch has finished.
 */
package com.f1j.swing.designer;

import com.f1j.chart.ChartModel;
import com.quavivan.drawing.AutoShapeTypes;
import com.quavivan.drawing.Drawable;
import com.quavivan.drawing.DrawingAction;
import com.quavivan.drawing.SheetDrawing;
import com.quavivan.drawing.DrawingModel;
import com.quavivan.drawing.PlacementValidator;
import com.quavivan.drawing.Shape;
import com.quavivan.drawing.ShapeRange;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.ChartTarget;
import com.f1j.spreadsheet.ShapeAnchorImpl;
import com.f1j.spreadsheet.SheetAware;
import com.f1j.swing.tools.CommandState;
import com.f1j.swing.ui.chart.wizard.ChartWizardDialog;
import com.f1j.swing.ui.chart.wizard.ChartWizardState;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;

public class DrawingCommandHandler extends DesignerCommandBase
        implements Drawable, SheetAware {

    /**
     * Resource id of the drawing model's current mode type, or -1 when there is no drawing or it
     * is not in drawing mode; updateCommand compares it with 1.
     */
    private short drawingModeType;
    /**
     * Resource id of the shape being drawn, or -1 when there is none; updateCommand compares it
     * with the codes executeCommand passes to toggleDrawingMode (2, 0, 1 and 3).
     */
    private short drawingModeShape;
    private boolean readOnly;
    private boolean hasData;
    /**
     * True only when no chart is being edited, the book is not read-only and the spreadsheet
     * allows new shapes; it gates the drawing-mode, picture and chart commands.
     */
    private boolean canInsertShapes;
    /**
     * Set only when the book is not read-only and the selection permits changes; canGroup,
     * canUngroup, canRegroup, canFlip and canChangeType are all built on it.
     */
    private boolean allowChanges;
    private int selectedShapeCount;
    private boolean canGroup;
    private boolean canUngroup;
    private boolean canRegroup;
    private boolean canFlip;
    private boolean canChangeType;
    private boolean isChartSheet;

    DrawingCommandHandler( DesignerContext context ) {
        super( context );

        // -1 matches none of the codes updateCommand tests, so no drawing-mode command shows as
        // selected before refreshState first runs.
        drawingModeType = ( short )-1;
        drawingModeShape = ( short )-1;
    }

    @Override
    boolean executeCommand( int command, int extra, Component source )
            throws Throwable {

        // The command id also serves as the message id for the action's text. Ids 1073741883 to
        // 1073741889, except 1073741887, get an action; any other command leaves undo null.
        boolean handled = true;
        // The order and flip commands are recorded as one drawing undo step, as a picture is.
        DrawingAction undo = command >= 1073741883 && command <= 1073741889 && command != 1073741887
                ? createTextAction( command ) : null;

        switch ( command ) {
        case 1073741872:
            toggleDrawingMode( ( short )2 );

            break;

        case 1073741873:
            toggleDrawingMode( ( short )0 );

            break;

        case 1073741874:
            toggleDrawingMode( ( short )1 );

            break;

        case 1073741875:
            toggleDrawingMode( ( short )3 );

            break;

        case 1073741876: {
            // A null result ends the case with nothing inserted and no error shown.
            File picture = getDesigner().fileChooser.chooseFile(true);

            if ( picture != null ) {
                try {
                    FileInputStream is =  new FileInputStream( picture );

                    CellRange range = new CellRange();

                    range.valid = true;

                    // The range's top-left corner is the active cell and its bottom-right is one
                    // row and one column before it. For example, an active cell at row 5, column 3
                    // sets the range from (5, 3) to (4, 2).
                    int top_col = getActiveCol();
                    int top_row = getActiveRow();
                    int bot_col = top_col - 1;
                    int bot_row = top_row - 1;
                    range.set( top_row, top_col, bot_row, bot_col );

                    // The insertion action is created before the picture is added and is run only
                    // after the new shape has been selected.
                    DrawingAction action =
                        createTextAction( 1073741922 );
                    ShapeAnchorImpl anchor = new ShapeAnchorImpl( range,
                            getSpreadsheet().getSSView().getCurrentSheet() );
                    Shape picture_shape = getDrawingModel().addPicture( is,
                            anchor );
                    getDrawingModel().setSelection( picture_shape );

                    runAction( action );
                } catch ( Throwable e ) {
                    // A failure while opening the file, adding the picture or running the action
                    // is reported with the file's path rather than rethrown.
                    getDesigner().showError( getResources().formatString(
                            1073741923, picture.getPath() ) );
                }
            }

            break;
        }

        case 1073741877:
            // Both auto-shape cases change the whole selection at once; updateCommand enables them
            // through canChangeType.
            getDrawingModel().getSelectedShapes().setAutoShapeType(
                    AutoShapeTypes.eShapeRectangle );

            break;

        case 1073741878:
            getDrawingModel().getSelectedShapes().setAutoShapeType(
                    AutoShapeTypes.eShapeOval );

            break;

        case 1073741879: {
            // Only the group, ungroup and regroup cases end the controller's current edit before
            // they change the group structure.
            getSpreadsheet().getController().endEdit(true, false);

            DrawingModel drawing_model = getDrawingModel();

            drawing_model.groupShapes( drawing_model.getSelectedShapes() );

            break;
        }

        case 1073741880: {
            getSpreadsheet().getController().endEdit(true, false);

            DrawingModel drawing_model = getDrawingModel();

            drawing_model.ungroupShapes( drawing_model.getSelectedShapes() );

            break;
        }

        case 1073741881: {
            getSpreadsheet().getController().endEdit(true, false);

            DrawingModel drawing_model = getDrawingModel();

            drawing_model.regroupShapes( drawing_model.getSelectedShapes() );

            break;
        }

        case 1073741883:
            getDrawingModel().getSelectedShapes().bringToFront();

            break;

        case 1073741884:
            getDrawingModel().getSelectedShapes().sendToBack();

            break;

        case 1073741885:
            getDrawingModel().getSelectedShapes().bringForward();

            break;

        case 1073741886:
            getDrawingModel().getSelectedShapes().sendBackward();

            break;

        case 1073741888:
            getDrawingModel().getSelectedShapes().flipHorizontal();

            break;

        case 1073741889:
            getDrawingModel().getSelectedShapes().flipVertical();

            break;

        case 1073742050: {
            // The target is tied to the view's current sheet and takes the view's selection as its
            // source range before the wizard opens.
            ChartTarget target = new ChartTarget( getView(), getView().getCurrentSheet() );
            target.initialize();
            target.setSourceRange( getView().getSelection() );

            ChartModel model = target.getChartModel();
            ChartWizardDialog wizardDialog =
                new ChartWizardDialog( getSpreadsheet(), model );
            showDialog( wizardDialog );

            ChartWizardState state = wizardDialog.getWizardState();

            // The chart is added only when the wizard state is not finished. In that case the
            // target is prepared before it joins the drawing's root shape, and the drawing is
            // refreshed before the chart's shape is selected.
            if ( !state.isFinished() ) {
                SheetDrawing drawing = getView().getDrawing();

                target.prepare();

                drawing.getRootShape().addShape( target, true );
                drawing.refresh();
                getDrawingModel().setSelection( target.getShape() );

                // When the wizard reports itself configured, it also sets the chart's location
                // from the level, name flag and name it collected.
                if ( state.isConfigured() ) {
                    getSpreadsheet().setChartLocation( target,
                            state.getLevel(), state.isNameFlagged(), state.getName() );
                }

                refreshView();
            }

            break;
        }

        default:
            // An unmatched id reports false, and the action below still runs with undo null.
            handled = false;
        }
        // Runs after every case, so an action created before the switch is run only after the
        // change above has been made.
        runAction( undo );

        return handled;
    }

    @Override
    boolean updateCommand( CommandState state, Component source ) {
        // Reads only the fields cached by refreshState; no model calls are made here.
        boolean handled = true;

        switch ( state.id ) {
        case 1073741872:
            state.enabled = canInsertShapes;
            // Selected only while the model is in mode 1 with shape 2, the code this command
            // passes to toggleDrawingMode. The next three cases follow the same pattern with codes
            // 0, 1 and 3.
            state.selected = ( drawingModeType == 1 &&
                    drawingModeShape == 2 );

            break;

        case 1073741873:
            state.enabled = canInsertShapes;
            state.selected = ( drawingModeType == 1 &&
                    drawingModeShape == 0 );

            break;

        case 1073741874:
            state.enabled = canInsertShapes;
            state.selected = ( drawingModeType == 1 &&
                    drawingModeShape == 1 );

            break;

        case 1073741875:
            state.enabled = canInsertShapes;
            state.selected = ( drawingModeType == 1 &&
                    drawingModeShape == 3 );

            break;

        case 1073741876:
            state.enabled = canInsertShapes;
            break;

        case 1073741877:
        case 1073741878:
            state.enabled = canChangeType;
            break;

        // Group, ungroup and regroup follow canGroup, canUngroup and canRegroup.
        case 1073741879:
            state.enabled = canGroup;
            break;

        case 1073741880:
            state.enabled = canUngroup;
            break;

        case 1073741881:
            state.enabled = canRegroup;
            break;

        case 1073741883:
        case 1073741884:
        case 1073741885:
        case 1073741886:
            // The stacking commands need at least one selected shape, while canGroup needs two.
            state.enabled = allowChanges && selectedShapeCount > 0;
            break;

        case 1073741888:
        case 1073741889:
            state.enabled = canFlip;
            break;

        case 1073742050:
            // The chart command also needs at least one selected range to act as its source data.
            state.enabled = canInsertShapes && hasData;
            break;

        default:
            handled = false;
        }

        return handled;
    }

    @Override
    void refreshState()
            throws Throwable
    {
        // Cache common variables
        boolean has_drawing = getSpreadsheet().hasDrawing();
        // model and selection stay null when there is no drawing, which sends control to the
        // branch below that clears every selection flag.
        DrawingModel model = null;
        ShapeRange selection = null;

        // readOnly is set first because canInsertShapes and allowChanges are derived from it.
        readOnly = isReadOnly();
        hasData = getSelection().getRangeCount() > 0;
        // True only while the view has an active chart and its controller is editing; it blocks
        // shape insertion and type changes.
        isChartSheet = getView().getActiveChart() != null && getView().getController().isEditing();
        canInsertShapes = !isChartSheet && !readOnly && getSpreadsheet().isAllowNewShapes();

        if ( has_drawing ) {
            model = getDrawingModel();
        }

        if ( has_drawing ) {
            selection = model.getSelectedShapes();
        }

        // Cache selection sensitive variables
        if ( selection == null ) {
            allowChanges = false;
            selectedShapeCount = 0;
            canGroup = false;
            canUngroup = false;
            canRegroup = false;
            canFlip = false;
            canChangeType = false;
        } else {
            allowChanges = !readOnly && selection.isAllowChanges();
            selectedShapeCount = selection.getShapeCount();
            // Grouping needs two or more shapes; for example, one selected shape gives canGroup
            // false even when changes are allowed.
            canGroup = allowChanges && selectedShapeCount > 1;
            canUngroup = allowChanges && selection.canUngroup();
            canRegroup = allowChanges && selection.canRegroup();
            canFlip = allowChanges && selection.canFlip();
            canChangeType = allowChanges && !isChartSheet &&
                    selection.canChangeType();
        }

        // Cache drawing mode variables
        drawingModeType = ( has_drawing && model.isDrawingMode() )
                ? model.getDrawingModeType().getResourceId()
                : ( short )-1;

        // Read whether or not drawing mode is on; updateCommand also checks drawingModeType, so a
        // leftover shape alone selects nothing.
        drawingModeShape = ( has_drawing && model.getDrawingModeShape() != null )
                ? model.getDrawingModeShape().getResourceId()
                : ( short )-1;
    }

    /**
     * Toggles the drawing mode to the specified shape
     * @param shape_type Shape type to be toggled
     * @throws AccessDeniedException access to the drawing was denied
     * @throws F1Exception an error occurred changing the drawing mode
     */
    private void toggleDrawingMode( short shape_type )
            throws AccessDeniedException, F1Exception {

        // Drawing mode for the specified shape is currently active
        if ( getDrawingModel().getDrawingModeType() ==
                PlacementValidator.toModeType(
                        ( short )1 ) &&

                getDrawingModel().getDrawingModeShape() ==
                PlacementValidator.toAutoShape(
                        shape_type ) ) {

            // Cancel drawing mode
            getDrawingModel().cancelDrawingMode();
        } else {
            // Any other state, including drawing mode for a different shape, starts drawing the
            // requested shape without cancelling first.
            getDrawingModel().drawShape(
                    PlacementValidator.toAutoShape(
                            shape_type ) );
        }
    }

    // Returns null when the panel has no drawing
    private DrawingAction createTextAction( int message ) {
        // The action's text is the message for the given id, and its book is the book of the
        // drawing model's owner.
        return getSpreadsheet().hasDrawing()
                ? DrawingAction.forText( getDrawingModel().getOwner().getBook(),
                getMessage( message ), false )
                : null;
    }
}
