package com.f1j.spreadsheet;

/**
 * One run of a FormatRunList: the rows (or columns) first..last that share a size, a format, an
 * outline level and the hidden and collapsed states. Runs are linked both ways.
 */
public class FormatRun
{
	public int first;
	public int last;
	public int size;
	public boolean hidden;
	public boolean defaultHidden;
	public boolean usesDefault;
	public boolean collapsed;
	public byte level;
	public CellFormatState format;
	public FormatRun next;
	public FormatRun prev;

	public FormatRun(int last, int size, boolean hidden, CellFormatState format)
	{
		this.last = last;
		this.size = size;
		this.hidden = hidden;
		this.format = format;
		// A new run counts as having the default size until assignSize says otherwise.
		this.usesDefault = true;
	}

	/** A copy of the values of run, not linked into any list. */
	public FormatRun(FormatRun run)
	{
		// No options are passed, so the format object is shared with run rather than mapped into
		// another book.
		copyValues(run, null);
		first = run.first;
		last = run.last;
	}

	public int getFirst()
	{
		return first;
	}

	public int getLast()
	{
		return last;
	}

	public int getSize()
	{
		return size;
	}

	public CellFormatState getFormat()
	{
		return format;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public FormatRun previousRun()
	{
		return prev;
	}

	/** Sets the size; a zero size hides the entries. */
	public void assignSize(int size, boolean usesDefault, boolean defaultHidden)
	{
		this.size = size;
		this.usesDefault = usesDefault;
		this.defaultHidden = defaultHidden;
		// Hidden follows the size alone: any nonzero size shows the entries, even if they were
		// hidden before.
		this.hidden = size == 0;
	}

	/** 0 when both runs have the same values (their extent aside), 1 otherwise. */
	public int compareFormat(FormatRun other)
	{
		// Formats are compared by identity, so two equal but distinct CellFormatState objects
		// count as different; first and last are left out.
		return size == other.size && hidden == other.hidden && defaultHidden == other.defaultHidden
				&& usesDefault == other.usesDefault && collapsed == other.collapsed && level == other.level
				&& format == other.format ? 0 : 1;
	}

	/**
	 * Takes the values and extent of run (a copy step ends at the source run's last); its format is
	 * mapped into the target book of a cross-book copy.
	 */
	public void copyValues(FormatRun run, BookCopyOptions options)
	{
		first = run.first;
		last = run.last;
		size = run.size;
		hidden = run.hidden;
		defaultHidden = run.defaultHidden;
		usesDefault = run.usesDefault;
		collapsed = run.collapsed;
		level = run.level;
		format = options != null ? options.inTarget(run.format) : run.format;
	}

	public FormatRun duplicate(BookCopyOptions options)
	{
		// The constructor's values are all overwritten by copyValues; the copy's next and prev
		// stay null, so it is not linked into any list.
		FormatRun copy = new FormatRun(last, size, hidden, format);
		copy.copyValues(this, options);
		copy.first = first;
		return copy;
	}
}
