package com.f1j.spreadsheet;

/**
 * The data-range side of the names formulas may use besides defined names: fields, groupings and
 * virtual names.
 */
public interface DataExtension
{
	/** The name of the extension's grouping, as the source spells it. */
	com.quavivan.util.WeightedString getGroupingName(FieldSource source);

	/** The extension's virtual name, as the source spells it. */
	com.quavivan.util.WeightedString getVirtualName(FieldSource source);
}
