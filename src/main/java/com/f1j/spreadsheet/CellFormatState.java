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

	public BorderSpec borders = new BorderSpec();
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
	/**
	 * Set by markShared; copyFrom clears it.
	 */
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
		// Only for right to left (2): left (1) and right (3) swap; general, centre and the rest
		// stay.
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
		// Wrapped, merged or rotated text never spills.
		if (wrapText || merged || rotation != 0)
			return false;
		int align = getEffectiveAlignment();
		// General text spills in reading direction: right unless right to left. Left-aligned
		// spills right, centred both ways.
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
		// each format has its own borders: a format being changed must not change the one it was copied from
		borders = new BorderSpec();
		if (other.borders != null)
			borders.copyFrom(other.borders);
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
		// The copy is never shared, even when other was.
		shared = false;
	}

	public void setFont(TextFont font)
	{
		this.font = font;
	}

	/** True when the format sets nothing of its own, so the cells it covers need no visit. */
	public boolean isSkippable()
	{
		// Only the set flags count; the masks are not looked at.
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

	/**
	 * 0 when the other format has the same values (the book keeps one entry for equal formats),
	 * 1 otherwise. Fonts, number formats and rules are compared by value.
	 */
	public int compare(com.quavivan.util.Copyable other, com.quavivan.util.CopyInfo info)
	{
		if (other == this)
			return 0;
		// A different class, a subclass too, never compares equal.
		if (other == null || other.getClass() != getClass())
			return 1;
		CellFormatState o = (CellFormatState) other;
		// The masks, highlightFormat, modified and shared are left out: states differing only
		// there compare equal.
		boolean same = same(font, o.font, info) && same(numberFormat, o.numberFormat, info) && numberFormatIndex == o.numberFormatIndex
				&& halign == o.halign && verticalAlignment == o.verticalAlignment && wrapText == o.wrapText
				&& orientation == o.orientation && rotation == o.rotation && direction == o.direction && merged == o.merged
				&& sameBorders(borders, o.borders) && hasBorders == o.hasBorders && pattern == o.pattern
				&& hasPattern == o.hasPattern && patternFgIndex == o.patternFgIndex && patternBgIndex == o.patternBgIndex
				&& patternColor == o.patternColor && backColor == o.backColor && locked == o.locked && hidden == o.hidden
				&& same(validationRule, o.validationRule, info) && pivotRangeButton == o.pivotRangeButton
				&& dropdownFlags == o.dropdownFlags && dropdownMode == o.dropdownMode && highlightInput == o.highlightInput
				&& fontSet == o.fontSet && numberSet == o.numberSet && alignmentSet == o.alignmentSet
				&& bordersSet == o.bordersSet && fillSet == o.fillSet && protectionSet == o.protectionSet;
		return same ? 0 : 1;
	}

	static boolean same(com.quavivan.util.Obj a, com.quavivan.util.Obj b, com.quavivan.util.CopyInfo info)
	{
		// Two nulls count as the same.
		return a == b || a != null && b != null && a.compare(b, info) == 0;
	}

	private static boolean sameBorders(BorderSpec a, BorderSpec b)
	{
		if (a == b)
			return true;
		if (a == null || b == null)
			return false;
		// Every side's style and colour and both diagonal flags must match.
		return a.leftStyle == b.leftStyle && a.leftColor == b.leftColor && a.rightStyle == b.rightStyle
				&& a.rightColor == b.rightColor && a.topStyle == b.topStyle && a.topColor == b.topColor
				&& a.bottomStyle == b.bottomStyle && a.bottomColor == b.bottomColor && a.diagStyle == b.diagStyle
				&& a.diagColor == b.diagColor && a.diagUp == b.diagUp && a.diagDown == b.diagDown;
	}

	/** A copy (clone) of a format has all its values. */
	protected void copyFrom(com.quavivan.util.Copyable source, com.quavivan.util.CopyInfo info)
	{
		super.copyFrom(source, info);
		// Takes every value and clears shared after the base copy.
		copyFrom((CellFormatState) source);
		if (info instanceof BookCopyOptions)
		{
			// With book copy options, the font and rule are mapped through inTarget.
			font = ((BookCopyOptions) info).inTarget(font);
			validationRule = ((BookCopyOptions) info).inTarget(validationRule);
		}
	}
}
