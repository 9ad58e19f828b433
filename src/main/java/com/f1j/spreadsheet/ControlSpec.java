package com.f1j.spreadsheet;

import com.f1j.mvc.Model;
import com.quavivan.drawing.DrawObject;
import com.quavivan.drawing.HostControlShape;
import com.quavivan.drawing.ObjectSpec;
import com.quavivan.drawing.SheetDrawing;
import com.quavivan.drawing.ShapeStyle;

/**
 * A form control (or chart) of a sheet waiting to be drawn: the view it goes on and its type (a
 * GRObject code). When its place is dragged out the drawing makes its shape: a chart frame for a
 * chart, a control shape otherwise.
 */
public class ControlSpec extends ObjectSpec
{
	/** The shape of a form control: a view of its own in the drawing, bound to no model yet. */
	public static class ControlShape extends HostControlShape
	{
		public final short controlType;

		public ControlShape(SheetDrawing drawing, ShapeStyle parent, short controlType)
		{
			super(drawing, parent);
			this.controlType = controlType;
		}

		public Model getModel()
		{
			// A control shape has no model until it is bound to one.
			return null;
		}
	}

	final View view;
	public final short controlType;

	public ControlSpec(View view, short controlType)
	{
		this.view = view;
		this.controlType = controlType;
	}

	public DrawObject createShape(SheetDrawing drawing, ShapeStyle parent)
	{
		if (controlType == GRObject.eChart)
		{
			// a chart added by type gets its model (an empty chart) as the wizard's chart does
			ChartTarget chart = new ChartTarget(view, drawing, parent);
			// Without initialize the frame would have no chart model, so its view and model would
			// be null.
			chart.initialize();
			return chart;
		}
		return new ControlShape(drawing, parent, controlType);
	}
}
