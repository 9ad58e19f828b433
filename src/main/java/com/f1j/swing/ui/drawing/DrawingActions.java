/*
 * Carries out drawing edit commands on the ShapeDrawingModel of its panel and reports each
 * command's enabled state. The commands are cut, copy, paste, three shape text commands, four
 * z-order changes, group, ungroup, regroup and the properties dialog. handleEvent reacts only to
 * drawing events: it refreshes cached selection flags, then opens the popup menu or the dialog.
 * updateCommandState reads those cached flags for most commands, so updateSelectionState must run
 * after the selection changes for the menu state to be current. Both command methods hold the
 * panel lock for their whole run.
 */
package com.f1j.swing.ui.drawing;

import com.quavivan.drawing.DrawingModel;
import com.quavivan.drawing.Shape;
import com.quavivan.drawing.ShapeRange;
import com.quavivan.drawing.EventTarget;
import com.quavivan.drawing.DrawingAction;
import com.quavivan.drawing.ShapeDrawingModel;
import com.f1j.stdgui.ui.drawing.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.engine.drawing.DrawingPanel;
import com.f1j.swing.tools.ChartTool;
import com.f1j.swing.tools.CommandState;
import com.f1j.ui.ChartEvent;
import com.quavivan.util.F1Exception;
import com.quavivan.util.RscBase;

import java.awt.Component;

/**
 *
 * Handles drawing commands for cut, copy, etc.
 */
public class DrawingActions extends ChartTool {
	
	/**
	 * Resources for the UI locale of the resource base; the properties-dialog command uses it for
	 * the format string of its label.
	 */
	Resources resources;
	
	/**
	 * The six selection flags below are written only by updateSelectionState and read by
	 * updateCommandState.
	 */
	private boolean canChange;
    private boolean canEditText;
    private int shapeCount;
    private boolean singleShape;
    private boolean canUngroup;
    private boolean canRegroup;

	public DrawingActions(Panel panel) {
		// Locks and fetches the group's resources to pass as the resource base, and the protected
		// constructor then loads a second set for that base's UI locale.
		this(panel, Resources.lockAndGetResources(panel.getAdapter().getGroup()));
	}
	
	protected DrawingActions(Panel panel, RscBase rscBase) {
		super(panel, rscBase);
		resources = Resources.lockAndGetResources(panel.getAdapter().getGroup(), rscBase.m_lcidUI);
	}
	
	public void showDialog() { openDialog(new ShapePropertiesDialog(getDrawingPanel())); }
	
	/**
     * Called when this <code>DrawingActions</code> receives a {@link ChartEvent}.<p>
     * 
     * For events on the drawing, a context request shows the popup menu and
     * an activation event displays the drawing properties dialog.
     * 
     * @param event the chart event.
     */
    public void handleEvent(ChartEvent event) {
    	if (takes(event)) {
            // the press that sent the event has selected the shape: the commands' flags follow it
            try { updateSelectionState(); } catch (Throwable t) { reportError(t); }
            // The popup check comes first, so an activating click that is also a popup trigger
            // opens only the menu.
            if(event.isPopupTrigger()) {
                showPopupMenu(0x4000001e, 0x4000001e, event.getX(), event.getY());
            } else if (event.getClickKind() == ChartEvent.ACTIVATE) {
                showDialog();
            }
        }
    }
    
    public boolean takes(ChartEvent event) {
        return event.getTargetType() == EventTarget.DRAWING;
    }

    public boolean executeCommand(int command, int comType, Component source) {
        // The lock covers the whole switch, and the finally releases it even when a model call
        // throws.
        Panel drawingPanel = super.panel;
        drawingPanel.getLock();
        try {
            switch(command) {
            case 1073741838: 
            	getDrawingModel().editCut();
            	break;
            
            case 1073741839: 
            	getDrawingModel().editCopy();
            	break;
            
            case 1073741840: 
            	getDrawingModel().editPaste();
            	break;
            
            case 1073741841: 
                // Clears the selected shape's text before inserting that shape into the model.
                getSelectedShape().setText("");
                getDrawingModel().insertShape(getSelectedShape());
            	break;

            case 1073741842: 
            	getDrawingModel().insertShape(getSelectedShape());
            	break;
            
            case 1073741843: 
            	getDrawingModel().deleteShape(getSelectedShape());
            	break;
            
            case 1073741849: {
            	// The recorded action is created before the reorder and committed after it;
            	// createOrderCommand returns null when undo is off.
            	DrawingAction dr = createOrderCommand(command);
                getDrawingModel().getSelectedShapes().bringToFront();
                super.commitAction(dr);
            	break;
            }
            case 1073741850: {
            	DrawingAction dr = createOrderCommand(command);
                getDrawingModel().getSelectedShapes().sendToBack();
                super.commitAction(dr);
            	break;
            }
            case 1073741851: {
            	DrawingAction dr = createOrderCommand(command);
                getDrawingModel().getSelectedShapes().bringForward();
                super.commitAction(dr);
            	break;
            }
            case 1073741852: {
            	DrawingAction dr = createOrderCommand(command);
                getDrawingModel().getSelectedShapes().sendBackward();
            	super.commitAction(dr);
            	break;
            }
            case 1073741853: 
            	showDialog();
            	break;
            
            case 1073741845: {
            	// Grouping, ungrouping and regrouping reset the undo history instead of committing
            	// an action as the ordering commands do.
            	resetUndo();
            	getDrawingModel().groupShapes(getDrawingModel().getSelectedShapes());
                break;
            }
            case 1073741846: {
            	resetUndo();
                getDrawingModel().ungroupShapes(getDrawingModel().getSelectedShapes());
                break;
            }
            case 1073741847: {
            	resetUndo();
            	getDrawingModel().regroupShapes(getDrawingModel().getSelectedShapes());
            	break;
            }
            }
        } catch(Exception e) {
            // Any exception is reported, and the method still returns true, so the caller sees
            // every command id as handled.
            reportError(e);
        }
        finally {
        	drawingPanel.releaseLock();
        }
        return true;
    }
    
    public boolean updateCommandState(CommandState state, Component source) {
        Panel drawingPanel = super.panel;
        drawingPanel.getLock();
        try {
            int com = state.id;
            switch(com) {
            case 1073741838: 
            	state.enabled = getDrawingModel().canEditCut();
            	break;
            
            case 1073741839: 
            	state.enabled = getDrawingModel().canEditCopy();
            	break;
            
            case 1073741840: 
            	state.enabled = getDrawingModel().canEditPaste();
            	break;
            
            case 1073741841: 
            	// For this command and the next two, canEditText already requires exactly one
            	// selected shape, so getSelectedShape refers to that shape.
            	state.enabled = state.visible = canChange && canEditText && !getSelectedShape().hasText();
            	break;
            
            case 1073741842: 
            	// Needs a selected shape that has text and that the model cannot select.
            	state.enabled = state.visible = canChange && canEditText && getSelectedShape().hasText() && !getDrawingModel().canSelectShape(getSelectedShape());
            	break;
            
            case 1073741843: 
            	// Needs a selected shape that has text and that the model can select.
            	state.enabled = state.visible = canChange && canEditText && getSelectedShape().hasText() && getDrawingModel().canSelectShape(getSelectedShape());
            	break;
            
            case 1073741849:
            case 1073741850:
            case 1073741851:
            case 1073741852:
            	// Each reordering command needs at least one selected shape that allows changes.
            	state.enabled = shapeCount > 0 && canChange;
            	break;
            
            case 1073741853: 
            	state.enabled = shapeCount > 0 && canChange;
            	// The menu label is the resource format string filled with the selection's
            	// description.
            	state.text = RscBase.formatString(resources.getString(0x4000001f), getDrawingModel().getSelectedShapes().getDescription());
            	break;
            
            // Group needs two shapes; ungroup and regroup follow canUngroup and canRegroup.
            case 1073741845: {
            	state.enabled = shapeCount > 1 && canChange;
                break;
            }
            case 1073741846: {
            	state.enabled = canChange && canUngroup;
                break;
            }
            case 1073741847: {
            	state.enabled = canChange && canRegroup;
            }
            	break;
            }
        } catch(F1Exception e) { }
        finally {
        	drawingPanel.releaseLock();
        }
        return true;
    }
    
    public void updateSelectionState() throws Throwable {
    	// Without a drawing no selection is read, and the count drops to zero while the change,
    	// text and ungroup flags become false.
    	boolean drawing = getDrawingPanel().hasDrawing();
        DrawingModel drawingDrawing = getDrawingModel();
        ShapeRange selectedShapes = 
        		drawing ? drawingDrawing.getSelectedShapes() : null;
        if(selectedShapes != null) {
            shapeCount = selectedShapes.getShapeCount();
            singleShape = shapeCount == 1;
            // getSelectedShape reads index 0, and the && consults it only when exactly one shape
            // is selected.
            canEditText = singleShape && getSelectedShape().isAllowText();
            canChange = selectedShapes.isAllowChanges();
            canUngroup = selectedShapes.canUngroup();
            canRegroup = selectedShapes.canRegroup();
        } else {
            shapeCount = 0;
            singleShape = false;
            canEditText = false;
            canChange = false;
            canUngroup = false;
        }
    }
    
    public ShapeDrawingModel getDrawingModel() { 
    	// The cast requires the panel's drawing to be a ShapeDrawingModel; any other type throws
    	// ClassCastException.
    	return (ShapeDrawingModel) getDrawingPanel().getDrawingDrawing(); 
    }
    
    public Shape getSelectedShape() throws F1Exception { 
    	// Returns the shape at index 0 of the selection, which callers treat as the single
    	// selected shape.
    	return getDrawingModel().getSelectedShapes().getShape(0); 
    }
    
    public DrawingPanel getDrawingPanel() { return (DrawingPanel) super.panel; }

    // Creates the action recorded for an ordering command, or null when actions are not recorded.
    private DrawingAction createOrderCommand(int command) {
        if (isUndoEnabled()) {
            // The action's text is the resource string stored under the command id itself.
            return DrawingAction.forText(getDrawingModel().getOwner().getBook(), super.rsc.getString(command), false);
        }
        return null;
    }
	
}
