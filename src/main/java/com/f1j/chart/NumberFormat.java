package com.f1j.chart;

import com.quavivan.util.FormatBase;

/**
 * Number part of a chart format; a number format linked to the data source takes the format of
 * the source cells instead of its own.
 */
public interface NumberFormat {
	/**
	 * Key of a number format property, used to mark it as set or undefined.
	 */
	public static class Property extends FormatBase.EProperty {
		/**
		 * The package-private constructor means only code in this package can make new keys.
		 */
		Property() {
		}
	}

	Property eLinked = new Property();

	boolean isLinkedToDataSource();

	void setLinkedToDataSource(boolean linked);
}
