package com.quavivan.drawing;

import com.f1j.mvc.Model;

/**
 * The frame of a chart among the shapes of a drawing: a shape whose content is the chart's view.
 * It joins a drawing when it is added to one of its groups.
 */
public class ChartShape extends HostControlShape {
	private final DrawingGroup group;
	private Model model;

	public ChartShape(DrawingGroup group) {
		super(false);
		// The group is fixed for the shape's lifetime.
		this.group = group;
	}

	public DrawingGroup getDrawingGroup() {
		return group;
	}

	/**
	 * The chart shown in the frame.
	 */
	public Model getModel() {
		// Null until setModel is called.
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}
}
