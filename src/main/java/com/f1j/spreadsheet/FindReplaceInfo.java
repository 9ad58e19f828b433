package com.f1j.spreadsheet;

/**
 * Where a find stopped: the sheet, row and column of the cell found, and the search area, so that
 * findNext and replace can continue from it.
 */
public class FindReplaceInfo
{
	int sheet;
	int row;
	int col;
	int row1;
	int col1;
	int row2;
	int col2;
	int sheet1;
	int sheet2;

	FindReplaceInfo(int sheet1, int sheet2, int row1, int col1, int row2, int col2)
	{
		this.sheet1 = sheet1;
		this.sheet2 = sheet2;
		this.row1 = row1;
		this.col1 = col1;
		this.row2 = row2;
		this.col2 = col2;
		this.sheet = sheet1;
		this.row = row1;
		// col starts one column left of the area, so the first step right lands on col1.
		this.col = col1 - 1;
	}

	public int getSheet()
	{
		return sheet;
	}

	public int getRow()
	{
		return row;
	}

	public int getCol()
	{
		return col;
	}
}
