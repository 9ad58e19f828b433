package com.f1j.chart;

import com.f1j.mvc.SheetChartRef;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;

/**
 * Keeps a named copy of a chart context that can be swapped with the linked context.
 */
public class ChartLink extends Obj implements SheetChartRef
{
	//~ Instance fields ----------------------------------------------------------------------------

	private ChartContext2 nameLock;
	private String       name;
	private ChartContext2 nameSource;
	private SheetChartRef listener;

	//~ Constructors -------------------------------------------------------------------------------

	public ChartLink(ChartContext2 source, String s) throws F1Exception
	{
		// The saved copy starts as a snapshot of the source at construction.
		nameLock   = source;
		nameSource = new ChartContext2();
		nameSource.copyFrom(nameLock);
		name = s;
	}

	//~ Methods ------------------------------------------------------------------------------------

	public void clear()
	{
		// After clear, refresh fails because both contexts are null.
		nameSource = null;
		nameLock   = null;
	}

	public String getName()
	{
		return name;
	}

	public void refresh()
	{
		copyBack();
	}

	public void refresh2()
	{
		copyBack();
	}

	public void onChange(SheetChartRef ref)
	{
	}

	// As an undo step: undo and redo both swap the saved copy in, then the listener refreshes.

	/**
	 * The copy was taken when the link was made, so there is nothing left to do.
	 */
	public void commit()
	{
	}

	public void undo()
	{
		copyBack();
		update();
	}

	public void redo()
	{
		copyBack();
		update();
	}

	public String getLabel()
	{
		return name;
	}

	public void dispose()
	{
		clear();
	}

	public void update()
	{
		if(listener != null)
			listener.refresh();
	}

	public void setListener(SheetChartRef listener)
	{
		this.listener = listener;
	}

	/**
	 * Factory method for creating a chart-linked context.
	 *
	 * @param model        the chart context.
	 * @param spacingIndex index of the resource string used as name.
	 */
	public static ChartLink create(ChartHost model, int spacingIndex)
	{
		Resources resources = Resources.getResources(model.getGroup());
		String    name = resources.getString(spacingIndex);

		return create(model, name);
	}

	/**
	 * Factory method for creating a chart-linked context.
	 *
	 * @param model the chart context.
	 * @param name  name of the link.
	 * @return the link, or null if it could not be created
	 */
	public static ChartLink create(ChartHost model, String name)
	{
		try
		{
			// The host must be a ChartContext2, or the cast throws.
			return new ChartLink((ChartContext2)model, name);
		}
		catch(F1Exception e)
		{
			// A failed copy gives null, so callers have to check the result.
			return null;
		}
	}

	/**
	 * Swaps the saved copy with the linked context.
	 */
	private void copyBack()
	{
		// The swap runs under the lock of the linked context, and the finally block releases the
		// lock even when a copy throws.
		nameLock.getLock();
		try
		{
			// Three copies through a temporary context exchange the linked context with the saved
			// copy. Two calls restore the original state.
			ChartContext2 context = new ChartContext2();
			context.copyFrom(nameLock);
			nameLock.copyFrom(nameSource);
			nameSource.copyFrom(context);
		}
		finally
		{
			nameLock.releaseLock();
		}
	}
}
