package com.f1j.chart;

/**
 * Shared chart constants. The chart model and the chart dialogs implement it to use the
 * constants unqualified; the tree uses none of them by name today, so it declares none.
 */
public interface Constants {
}
