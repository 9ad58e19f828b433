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

	/**
	 * Null until getRegion first builds it.
	 */
	private com.quavivan.paint.Rgn region;

	/**
	 * The areas as a region of rectangles (right and bottom edges exclusive), made from the areas
	 * when first asked for; the formula engine moves its rectangles in place when cells are
	 * inserted, deleted or moved, so it is what the formats cover from then on.
	 */
	public com.quavivan.paint.Rgn getRegion()
	{
		// Built once; areas added to the list afterwards are not seen by getRegion or covers.
		// Example: rows 2..4 and columns 1..3 become Rect(1, 2, 4, 5).
		if (region == null)
		{
			region = new com.quavivan.paint.Rgn();
			for (int i = 0; i < areas.size(); i++)
			{
				CellRange a = areas.get(i);
				region.add(new com.quavivan.paint.Rect(a.getCol1(), a.getRow1(), a.getCol2() + 1, a.getRow2() + 1));
			}
		}
		return region;
	}

	public boolean covers(int row, int col)
	{
		com.quavivan.paint.Rgn r = getRegion();
		for (int i = 0; i < r.getNrRects(); i++)
		{
			com.quavivan.paint.Rect rect = r.getRect(i);
			// The half-open test matches the exclusive right and bottom edges of the rectangles.
			if (col >= rect.left && col < rect.right && row >= rect.top && row < rect.bottom)
				return true;
		}
		return false;
	}
}
