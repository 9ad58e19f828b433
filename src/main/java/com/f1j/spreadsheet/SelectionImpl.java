package com.f1j.spreadsheet;

/**
 * A cell selection that an undo step works on, with the mode it is shown in and its option flags.
 */
public class SelectionImpl extends CellSelection
{
	/** Option flags of a selection, raised one by one. */
	public static class Options
	{
		private short flags;

		public void setFlag(short flag)
		{
			// Bits only accumulate; nothing in Options clears them.
			flags |= flag;
		}

		public boolean isFlagSet(short flag)
		{
			// For a mask of several bits, any one of them set is enough.
			return (flags & flag) != 0;
		}
	}

	private int mode;
	private final Options options = new Options();

	public SelectionImpl(SheetImpl sheet, CellRange range)
	{
		// The selection starts with range as its only area, and its mode starts at 0.
		super(sheet);
		add(range);
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public Options getOptions()
	{
		return options;
	}
}
