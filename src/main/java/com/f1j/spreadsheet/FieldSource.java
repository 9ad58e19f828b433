package com.f1j.spreadsheet;

import com.quavivan.util.IndexObj;
import com.quavivan.util.WeightedString;

/**
 * A source of the names a formula may use besides defined names: the fields, groupings or
 * virtual names of a data range. The formula engine keeps one shared copy of each source and asks
 * it for the token that stands for a name.
 */
public abstract class FieldSource extends IndexObj
{
	/** The token that stands for key in formulas, or null when the source does not know it. */
	public abstract UnparsableToken lookup(WeightedString key);
}
