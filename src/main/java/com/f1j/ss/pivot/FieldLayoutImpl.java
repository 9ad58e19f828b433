/*
 * Keeps a pivot field's layout choices: its display form and its blank-line, page-break and
 * top-subtotal flags. saveLayout and loadLayout copy these to and from a PivotCell. Each public
 * accessor holds the lock of the owning FieldSettingsImpl, while the save, load and copy methods
 * take no lock themselves.
 */
package com.f1j.ss.pivot;

public class FieldLayoutImpl implements FieldLayout
{
	private EDisplayForm				displayForm;
	private boolean						wantBlankLines;
	private boolean						wantPageBreaks;
	private boolean						wantTopSubtotals;
	private final FieldSettingsImpl		settings;

	/**
	 * The cast requires a FieldSettingsImpl; any other FieldSettings raises ClassCastException
	 * here.
	 */
	FieldLayoutImpl(FieldSettings settings)
	{
		this.settings = (FieldSettingsImpl) settings;
	}

	@Override
	public void getLock()
	{
		settings.getLock();
	}

	@Override
	public void releaseLock()
	{
		settings.releaseLock();
	}

	@Override
	public FieldLayout.EDisplayForm getDisplayForm()
	{
		getLock();
		try
		{
			return (displayForm);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public void setDisplayForm(FieldLayout.EDisplayForm newDisplayForm)
	{
		getLock();
		try
		{
			displayForm = newDisplayForm;
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public void setWantBlankLines(boolean newWantBlankLines)
	{
		getLock();
		try
		{
			wantBlankLines = newWantBlankLines;
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public void setWantPageBreaks(boolean newWantPageBreaks)
	{
		getLock();
		try
		{
			wantPageBreaks = newWantPageBreaks;
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public void setWantTopSubtotals(boolean newWantTopSubtotals)
	{
		getLock();
		try
		{
			wantTopSubtotals = newWantTopSubtotals;
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public boolean wantBlankLines()
	{
		getLock();
		try
		{
			return (wantBlankLines);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public boolean wantPageBreaks()
	{
		getLock();
		try
		{
			return (wantPageBreaks);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public boolean wantTopSubtotals()
	{
		getLock();
		try
		{
			return (wantTopSubtotals);
		} finally
		{
			releaseLock();
		}
	}

	/**
	 * The cell keeps only an outline flag, so eTabular and a null form both save as false.
	 */
	protected void saveLayout(PivotCell cell)
	{
		cell.setOutlineForm(displayForm == FieldLayout.EDisplayForm.eOutline);
		cell.setBlankLines(wantBlankLines);
		cell.setTopSubtotals(wantTopSubtotals);
		cell.setPageBreaks(wantPageBreaks);
	}

	protected void loadLayout(PivotCell cell)
	{
		// Reading back gives only eOutline or eTabular, so a null form becomes eTabular after a
		// save and load.
		displayForm = cell.isOutlineForm() ? FieldLayout.EDisplayForm.eOutline
				: FieldLayout.EDisplayForm.eTabular;
		wantBlankLines = cell.hasBlankLines();
		wantTopSubtotals = cell.hasTopSubtotals();
		wantPageBreaks = cell.hasPageBreaks();
	}

	/**
	 * Copies the four layout values but keeps this object's own settings, and with them its lock.
	 */
	protected void copyFrom(FieldLayoutImpl copy)
	{
		displayForm = copy.displayForm;
		wantBlankLines = copy.wantBlankLines;
		wantTopSubtotals = copy.wantTopSubtotals;
		wantPageBreaks = copy.wantPageBreaks;
	}
}
