package com.f1j.spreadsheet;

import com.f1j.ss.report.ReportRangeImpl;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;

import java.util.Vector;

/**
 * The anchor of a shape on a sheet: its cells and placement, whether it shows (the protection
 * dialog keeps the shape's lock there), the formulas the shape links to cells (a control's cell
 * link and input range), which the engine moves with the cells, and the report range it belongs
 * to.
 */
public class DrawingAnchor2 extends CellAnchorRecord
{
	/** One formula of the shape. */
	public static class Link
	{
		private CellPoint2 formula;

		public Link(CellPoint2 formula)
		{
			this.formula = formula;
		}

		public CellPoint2 getFormula()
		{
			return formula;
		}

		public void setFormula(CellPoint2 formula)
		{
			this.formula = formula;
		}
	}

	public boolean visible = true;
	/**
	 * Holds Link objects in the order the formulas were added.
	 */
	private final Vector links = new Vector();
	private ReportRangeImpl reportRange;

	public DrawingAnchor2()
	{
	}

	public int getFormulaCount()
	{
		return links.size();
	}

	public CellPoint2 getFormula(int i)
	{
		// As with any Vector, an index out of range throws ArrayIndexOutOfBoundsException.
		return getEntry(i).getFormula();
	}

	public Link getEntry(int i)
	{
		return (Link) links.elementAt(i);
	}

	public void addFormula(CellPoint2 formula)
	{
		links.addElement(new Link(formula));
	}

	public ReportRangeImpl getReportRange()
	{
		return reportRange;
	}

	public void setReportRange(ReportRangeImpl range)
	{
		reportRange = range;
	}

	/** The report range went away: the shape no longer belongs to it. */
	public void removeReportRange(ReportRangeImpl range)
	{
		// Clears the range only when it is the one given; the removal of any other range leaves it
		// in place.
		if (reportRange == range)
			reportRange = null;
	}

	/** Forgets what ties the anchor to a run of the book (its report range). */
	public void reset()
	{
		reportRange = null;
	}

	protected void copyFrom(Copyable source, CopyInfo info)
	{
		super.copyFrom(source, info);
		// When the source is some other kind of anchor, only the base parts are copied and
		// visible, the report range and the links keep their values.
		if (source instanceof DrawingAnchor2)
		{
			DrawingAnchor2 other = (DrawingAnchor2) source;
			visible = other.visible;
			// The copy belongs to the same report range object as the source.
			reportRange = other.reportRange;
			links.removeAllElements();
			for (int i = 0; i < other.links.size(); i++)
				links.addElement(new Link(other.getFormula(i)));
		}
	}
}
