/*
 * A chart event built from a mouse tool and an id, with one shared empty IdentifiedResource kept
 * as DEFAULT_HANDLER.
 */
package com.f1j.chart;

import com.f1j.ui.ChartEvent;
import com.quavivan.util.IdentifiedResource;

public class ChartDefaults extends ChartEvent
{
	public static final IdentifiedResource DEFAULT_HANDLER = new IdentifiedResource()
	{
	};

	public ChartDefaults(ChartMouseTool source, Object id)
	{
		super(source, id);
	}
}
