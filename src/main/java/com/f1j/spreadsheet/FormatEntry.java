package com.f1j.spreadsheet;

import com.quavivan.paint.TextFont;
import com.quavivan.util.FormatSections;

/**
 * An entry of the book's cell format table. Besides the format itself it keeps whether it is a
 * style (a named format cells inherit from), its parent style, and which parts of the parent it
 * overrides (the apply flags).
 */
public class FormatEntry extends CellFormatState
{
	public boolean styleFormat;
	public FormatEntry parent;
	/** The parent's index in the format table; 4095 when there is none. */
	public int parentIndex = 4095;
	public boolean applyFont;
	public boolean applyNumber;
	public boolean applyAlignment;
	public boolean applyBorder;
	public boolean applyPattern;
	public boolean applyProtection;
	public boolean prefixed;
	public boolean shrinkToFit;

	/**
	 * Sets every part at once, in the order of the file format's cell format record: font, number
	 * format, validation rule, protection, font apply flag, prefix flag, parent, alignment, the style and apply
	 * flags, and the pattern.
	 */
	public void init(TextFont font, FormatSections valueFormat, CellFormula rule, boolean locked,
			boolean hidden, boolean applyFont, boolean prefixed, int parentIndex, FormatEntry parent,
			short halign, boolean wrapText, short verticalAlignment, short rotation, boolean shrinkToFit,
			short direction, boolean styleFormat, boolean applyNumber, boolean applyAlignment,
			boolean applyBorder, boolean applyPattern, boolean applyProtection, int pattern,
			int patternFgIndex, int patternBgIndex, boolean pivotRangeButton)
	{
		this.font = font;
		this.numberFormat = valueFormat;
		this.validationRule = rule;
		this.locked = locked;
		this.hidden = hidden;
		// Parameters follow the order of the record, while these assignments follow no set order.
		// Each parameter still goes to its own field.
		this.prefixed = prefixed;
		this.parentIndex = parentIndex;
		this.parent = parent;
		this.halign = halign;
		this.wrapText = wrapText;
		this.verticalAlignment = verticalAlignment;
		this.rotation = rotation;
		this.shrinkToFit = shrinkToFit;
		this.direction = direction;
		this.applyFont = applyFont;
		this.styleFormat = styleFormat;
		this.applyNumber = applyNumber;
		this.applyAlignment = applyAlignment;
		this.applyBorder = applyBorder;
		this.applyPattern = applyPattern;
		this.applyProtection = applyProtection;
		this.pattern = pattern;
		// hasPattern is derived here: a pattern of 0 means the cell has no pattern.
		this.hasPattern = pattern != 0;
		this.patternFgIndex = patternFgIndex;
		this.patternBgIndex = patternBgIndex;
		this.pivotRangeButton = pivotRangeButton;
	}

	public TextFont getFontRef()
	{
		// Returns the entry's own font object, not a copy.
		return font;
	}

	public FormatSections getValueFormatRef()
	{
		return numberFormat;
	}

	public void setFont(TextFont font)
	{
		this.font = font;
	}

	public void setValueFormat(FormatSections format)
	{
		this.numberFormat = format;
	}

	/** Marks the entry changed, so views built from it are built again. */
	public void invalidate()
	{
		modified = true;
	}

	/** Lets go of the font, number format, rule and parent (the book is being discarded). */
	public void releaseResources()
	{
		font = null;
		numberFormat = null;
		validationRule = null;
		// parentIndex keeps its value even though parent is dropped.
		parent = null;
	}

	/** As CellFormatState.compare, with the style parts of the entry. */
	public int compare(com.quavivan.util.Copyable other, com.quavivan.util.CopyInfo info)
	{
		// Gives only 0 (equal) or 1 (different), never an ordering. Any difference in the base
		// parts gives 1.
		if (super.compare(other, info) != 0)
			return 1;
		FormatEntry o = (FormatEntry) other;
		// parent is compared by identity, and parentIndex separately.
		return styleFormat == o.styleFormat && parent == o.parent && parentIndex == o.parentIndex && applyFont == o.applyFont
				&& applyNumber == o.applyNumber && applyAlignment == o.applyAlignment && applyBorder == o.applyBorder
				&& applyPattern == o.applyPattern && applyProtection == o.applyProtection && prefixed == o.prefixed
				&& shrinkToFit == o.shrinkToFit ? 0 : 1;
	}

	protected void copyFrom(com.quavivan.util.Copyable source, com.quavivan.util.CopyInfo info)
	{
		super.copyFrom(source, info);
		// When the source is a plain CellFormatState, the style parts keep their values here.
		if (source instanceof FormatEntry)
		{
			FormatEntry o = (FormatEntry) source;
			styleFormat = o.styleFormat;
			// The copy has the same parent object as the source.
			parent = o.parent;
			parentIndex = o.parentIndex;
			applyFont = o.applyFont;
			applyNumber = o.applyNumber;
			applyAlignment = o.applyAlignment;
			applyBorder = o.applyBorder;
			applyPattern = o.applyPattern;
			applyProtection = o.applyProtection;
			prefixed = o.prefixed;
			shrinkToFit = o.shrinkToFit;
		}
	}
}
