package com.f1j.spreadsheet;

/**
 * The conditional formats that apply to a set of areas of a sheet.
 */
public class FormatState
{
	final AreaList areas;
	ConditionalFormat[] formats;

	public FormatState(SheetImpl sheet, ConditionalFormat[] formats)
	{
		this.areas = new AreaList(sheet);
		this.formats = formats;
	}

	public int getFormatCount()
	{
		return formats.length;
	}

	public ConditionalFormat getFormat(int index)
	{
		return formats[index];
	}

	public boolean covers(int row, int col)
	{
		for (int i = 0; i < areas.size(); i++)
			if (areas.get(i).contains(row, col))
				return true;
		return false;
	}
}
