package com.f1j.spreadsheet;

import com.f1j.ui.ChartEvent;
import com.quavivan.util.IdentifiedResource;

/**
 * The event a view tool sends when a press on the sheet starts a drag: its target is the kind of
 * thing dragged (an area, whole rows or columns, an overlay, a pivot cell or filter button), and
 * it carries the selection as it was when the drag began.
 */
public class DragTool extends ChartEvent
{
	/** Makes the drag event of a tool. */
	public interface Factory
	{
		ChartEvent create(ViewTool tool, Object source, RangeSelection2 selection);
	}

	/**
	 * Each target is its own anonymous instance, so targets can only be told apart by identity.
	 */
	public static final IdentifiedResource AREA = new IdentifiedResource() {};
	public static final IdentifiedResource ROWS = new IdentifiedResource() {};
	public static final IdentifiedResource COLUMNS = new IdentifiedResource() {};
	public static final IdentifiedResource OVERLAY = new IdentifiedResource() {};
	public static final IdentifiedResource PIVOT_CELL = new IdentifiedResource() {};
	public static final IdentifiedResource PIVOT_FILTER_BUTTON = new IdentifiedResource() {};
	public static final Factory FACTORY = new Factory()
	{
		public ChartEvent create(ViewTool tool, Object source, RangeSelection2 selection)
		{
			return new DragTool(tool, source, selection);
		}
	};

	/**
	 * Transient, so neither the tool nor the selection is written when the event is serialized.
	 */
	private final transient ViewTool tool;
	private final transient RangeSelection2 selection;

	public DragTool(ViewTool tool, Object source, RangeSelection2 selection)
	{
		// With no source given, the tool itself is the event's source. The event's kind is the
		// tool's dragKind.
		super(source == null ? tool : source, tool.dragKind);
		this.tool = tool;
		this.selection = selection;
		// Position and popup trigger are read when the event is made, so they are where the drag
		// began.
		this.x = tool.getX();
		this.y = tool.getY();
		this.popupTrigger = tool.isPopupTrigger();
	}

	public ViewTool getTool()
	{
		return tool;
	}

	/** The selection the drag started from. */
	public RangeSelection2 getSelection()
	{
		return selection;
	}
}
