package com.f1j.chart;

import com.quavivan.util.IdentifiedResource;

/**
 * Kind of a chart event, compared by identity. DEFAULT_HANDLER is the event a chart raises when
 * the user asks for the default action on the selected element (a double click), which the
 * chart command handler answers with the element's format dialog. It is the resource of the
 * chart's mouse tool (ChartDefaults.DEFAULT_HANDLER).
 */
public final class ChartEventKind {
	/**
	 * The same object as ChartDefaults.DEFAULT_HANDLER, so an identity comparison matches it under
	 * either name.
	 */
	public static final IdentifiedResource DEFAULT_HANDLER = ChartDefaults.DEFAULT_HANDLER;

	private ChartEventKind() {
	}
}
