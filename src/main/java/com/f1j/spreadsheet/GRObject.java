package com.f1j.spreadsheet;

import com.quavivan.drawing.DrawObject;

/**
 * A graphical object of a sheet (shape, picture, chart or form control) as the book's API hands
 * it out: the sheet, the drawing object and its kind.
 */
public class GRObject
{
	/**
	 * getType returns whatever short the constructor was given; it is not checked against these
	 * constants.
	 */
	public static final short eLine = 1;
	public static final short eRectangle = 2;
	public static final short eOval = 3;
	public static final short eArc = 4;
	public static final short eChart = 5;
	public static final short eText = 6;
	public static final short eButton = 7;
	public static final short ePicture = 8;
	public static final short ePolygon = 9;
	public static final short eCheckBox = 10;
	public static final short eDropDown = 11;

	private final SheetImpl sheet;
	private final DrawObject shape;
	private final short type;

	public GRObject(SheetImpl sheet, DrawObject shape, short type)
	{
		this.sheet = sheet;
		this.shape = shape;
		this.type = type;
	}

	public short getType()
	{
		return type;
	}

	/** Buttons, check boxes and drop-downs are form controls. */
	public boolean isControl()
	{
		return type == eButton || type == eCheckBox || type == eDropDown;
	}

	public SheetImpl getSheet()
	{
		return sheet;
	}

	public DrawObject getShape()
	{
		return shape;
	}
}
