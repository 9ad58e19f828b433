package com.quavivan.util;

/**
 * The number format of a cell or a field: which of the book's value formats it uses.
 */
public interface NumberFormat {
	/**
	 * Interface fields are static, so all number formats share this one property key.
	 */
	FormatBase.EProperty eFormat = new FormatBase.EProperty();

	int getFormatIndex();

	boolean isUsed(FormatBase.EProperty property);

	void setFormatIndex(int index);

	/**
	 * The value that previews of the format show.
	 */
	void setValueFormatSampleValue(CellValue value);
}
