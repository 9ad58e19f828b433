package com.f1j.spreadsheet;

import com.quavivan.paint.BorderSpec;
import com.quavivan.paint.TextFont;
import com.quavivan.util.FormatSections;
import com.quavivan.util.IndexObj;

/**
 * The resolved format of a cell (or of a row, column or sheet): font, number format, alignment,
 * borders, pattern and protection, with the flags that tell which parts a format sets and the
 * masks used when formats are combined. One state may be shared by many cells; a shared state is
 * copied before it is changed.
 *
 * Horizontal alignment codes: 0 general, 1 left, 2 centre, 3 right, 4 fill, 5 justify, 6 centre
 * across cells. Direction: 0 by context, 1 left to right, 2 right to left.
 */
public class CellFormatState extends IndexObj
{
	public TextFont font;
	public FormatSections numberFormat;
	public int numberFormatIndex;

	public int halign;
	public int verticalAlignment;
	public boolean wrapText;
	public int orientation;
	public short rotation;
	public int direction;
	public boolean merged;

	public BorderSpec borders;
	public boolean hasBorders;

	public int pattern;
	public boolean hasPattern;
	public int patternFgIndex;
	public int patternBgIndex;
	public int patternColor;
	public int backColor;

	public boolean locked = true;
	public boolean hidden;
	public CellFormula validationRule;
	public boolean pivotRangeButton;
	public int dropdownFlags;
	public int dropdownMode;
	public boolean highlightInput;
	/** The format highlighted cells of this format are shown in (made and kept by the view). */
	public CellFormatState highlightFormat;

	/** Which parts this format sets. */
	public boolean fontSet;
	public boolean numberSet;
	public boolean alignmentSet;
	public boolean bordersSet;
	public boolean fillSet;
	public boolean protectionSet;

	/** Bit masks of the properties taken when formats are combined. */
	public int fontMask;
	public int numberMask;
	public int alignMask;
	public int borderMask;
	public int patternMask;
	public int protectionMask;

	public boolean modified;
	private boolean shared;

	public boolean isLocked()
	{
		return locked;
	}

	public boolean isShared()
	{
		return shared;
	}

	/** Marks the state as used by more than one owner: it must be copied before a change. */
	public void markShared()
	{
		shared = true;
	}

	/** The alignment as painted: left and right change places for right-to-left text. */
	public int getEffectiveAlignment()
	{
		if (direction == 2)
		{
			if (halign == 1)
				return 3;
			if (halign == 3)
				return 1;
		}
		return halign;
	}

	/** True when text that does not fit may run on into the cells to the right. */
	public boolean spillsRight()
	{
		if (wrapText || merged || rotation != 0)
			return false;
		int align = getEffectiveAlignment();
		return align == 0 ? direction != 2 : align == 1 || align == 2;
	}

	/** True when text that does not fit may run on into the cells to the left. */
	public boolean spillsLeft()
	{
		if (wrapText || merged || rotation != 0)
			return false;
		int align = getEffectiveAlignment();
		return align == 0 ? direction == 2 : align == 3 || align == 2;
	}

	/** Takes every value of other; the copy is not shared. */
	public void copyFrom(CellFormatState other)
	{
		font = other.font;
		numberFormat = other.numberFormat;
		numberFormatIndex = other.numberFormatIndex;
		halign = other.halign;
		verticalAlignment = other.verticalAlignment;
		wrapText = other.wrapText;
		orientation = other.orientation;
		rotation = other.rotation;
		direction = other.direction;
		merged = other.merged;
		borders = other.borders;
		hasBorders = other.hasBorders;
		pattern = other.pattern;
		hasPattern = other.hasPattern;
		patternFgIndex = other.patternFgIndex;
		patternBgIndex = other.patternBgIndex;
		patternColor = other.patternColor;
		backColor = other.backColor;
		locked = other.locked;
		hidden = other.hidden;
		validationRule = other.validationRule;
		pivotRangeButton = other.pivotRangeButton;
		dropdownFlags = other.dropdownFlags;
		dropdownMode = other.dropdownMode;
		highlightInput = other.highlightInput;
		fontSet = other.fontSet;
		numberSet = other.numberSet;
		alignmentSet = other.alignmentSet;
		bordersSet = other.bordersSet;
		fillSet = other.fillSet;
		protectionSet = other.protectionSet;
		fontMask = other.fontMask;
		numberMask = other.numberMask;
		alignMask = other.alignMask;
		borderMask = other.borderMask;
		patternMask = other.patternMask;
		protectionMask = other.protectionMask;
		shared = false;
	}

	public void setFont(TextFont font)
	{
		this.font = font;
	}

	/** True when the format sets nothing of its own, so the cells it covers need no visit. */
	public boolean isSkippable()
	{
		return !fontSet && !numberSet && !alignmentSet && !bordersSet && !protectionSet && !fillSet;
	}

	/** The format must be mapped again: the index it was mapped to is forgotten. */
	public void markDirty()
	{
		clearNewIndex();
	}

	public TextFont getFont()
	{
		return font;
	}
}
