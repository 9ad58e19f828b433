package com.f1j.spreadsheet;

/**
 * The alignment of cells: the paint alignment (horizontal, vertical, orientation, wrap, reading
 * order) and whether the cells of a range are merged into one.
 */
public interface AlignFormat extends com.quavivan.paint.AlignFormat
{
	/**
	 * Key of the merge-cells property. As an anonymous instance, it equals only itself.
	 */
	Property eMergeCells = new Property()
	{
	};

	boolean isMergeCells();

	void setMergeCells(boolean mergeCells);
}
