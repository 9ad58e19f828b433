package com.f1j.spreadsheet;

/**
 * An undo step over the book that carries a flag for its owner (set when the step was made).
 */
public class FlaggedView extends SheetViewBase
{
	/**
	 * Fixed when the step is made.
	 */
	private final boolean flag;

	public FlaggedView(View view, String name, boolean flag)
	{
		super(view, name);
		this.flag = flag;
	}

	public boolean isFlagged()
	{
		return flag;
	}
}
