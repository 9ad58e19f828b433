package com.f1j.chart;

/**
 * Kind of a chart event, compared by identity. DEFAULT_HANDLER is the event a chart raises when
 * the user asks for the default action on the selected element (a double click), which the
 * chart command handler answers with the element's format dialog.
 */
public final class ChartEventKind {
	public static final ChartEventKind DEFAULT_HANDLER = new ChartEventKind("DefaultHandler");

	private final String name;

	private ChartEventKind(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
