package com.f1j.spreadsheet;

import com.f1j.chart.ChartController;
import com.f1j.chart.ChartDefaults;
import com.f1j.mvc.ShapeHandle;
import com.f1j.ui.ChartEvent;
import com.quavivan.drawing.DrawObject;
import com.quavivan.drawing.DrawingSelection;

/**
 * Moves the charts and form controls of a sheet (shapes that show a view of their own) with the
 * mouse, as ShapeTracker moves shapes. Once a chart's frame is the one selected shape, the chart
 * takes the gesture itself, in the frame's pixels: its mouse tool selects (and moves) its parts.
 */
class ChartTracker extends ShapeTracker
{
	/** the input handler of the chart that takes the gesture, null while the frame takes it */
	private ShapeHandle chart;

	ChartTracker(SheetController controller)
	{
		super(controller);
	}

	boolean handles(DrawObject shape)
	{
		// Only shapes of type VIEW (charts and form controls) go to this tracker.
		return shape.getShapeType() == VIEW;
	}

	public boolean onMouseDown()
	{
		DrawObject shape = findShape(getX(), getY());
		DrawingSelection selection = getView().getDrawingLayer().getSelection();
		// the popup menu acts on the chart's selection as it is
		chart = shape instanceof ChartTarget && selection.getCount() == 1 && selection.contains(shape) && !isPopupTrigger()
				? ((ChartController) ((ChartTarget) shape).getView()).getShapeTool() : null;
		// When the frame is not the single selected shape, or on a popup trigger, the frame is
		// moved like any other shape.
		if (chart == null)
			return super.onMouseDown();
		// The chart works in the frame's own pixels, so its host is offset by the frame's top-left
		// corner.
		chart.setHost(getView().getAdapter(), frame.left, frame.top);
		chart.mouseDown();
		getView().invalidateView();
		((SheetController) controller).getEventSource().fireUIEvent(createEvent(shape));
		return true;
	}

	public boolean updateDrag()
	{
		if (chart == null)
			return super.updateDrag();
		chart.mouseMove();
		return true;
	}

	public boolean commitChanges()
	{
		if (chart == null)
			return super.commitChanges();
		chart.mouseUp();
		// Cleared before apply so that the next gesture starts again with the frame.
		chart = null;
		return apply();
	}

	/**
	 * The event of the chart's mouse tool, for the chart's handler: its source is the chart's
	 * model; a double click asks for the dialog of the selected part, the popup trigger for the
	 * chart's menu at the mouse.
	 */
	protected ChartEvent createEvent(Object shape)
	{
		if (!(shape instanceof ChartTarget))
			return super.createEvent(shape);
		// Read at mouse-down. A double click sets both the DOUBLE_CLICK kind and showDialog.
		final boolean twice = getView().getAdapter().getClickCount() > 1;
		return new DragTool(this, ((ChartTarget) shape).getChartModel(), getView().getSelection())
		{
			{
				kind = ChartDefaults.DEFAULT_HANDLER;
				clickKind = twice ? DOUBLE_CLICK : CLICK;
				showDialog = twice;
				command = popupTrigger;
				firstArg = x;
				secondArg = y;
			}
		};
	}
}
