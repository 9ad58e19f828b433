package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;

/**
 * One data label of a pie, kept in a ring of the labels that take part in spreading (prev/next).
 * The main axis runs along the side of the pie (mainStart, weight), the cross axis away from it
 * (crossStart, extent); x/y/width/height follow them when the label is placed.
 */
public class PieLabelItem extends ChartSeriesItem
{
	public PieLabelItem     prev;
	public PieLabelItem     next;
	/** the view whose style and format the label shows; style code 0 hides it */
	public TrendLineRenderer shape;
	/** the slice data (PieSliceData) the label belongs to */
	public Object           data;
	/** the label this one is stacked against when it shares a group position */
	public HitRect          group;
	/** the text of the label, painted at the label's bounds */
	public ChartObject      text;

	private double  angle;
	private short   kind;
	private boolean active;
	private boolean fixed;
	private boolean left;
	private int     groupX;
	private int     groupY;
	private int     anchorX;
	private int     anchorY;
	private HitRect attached;

	public PieLabelItem(short kind, double angle, int anchorX, int anchorY)
	{
		this.kind    = kind;
		this.angle   = angle;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.active  = true;
	}

	/**
	 * Points the label at its slice: the middle angle of the slice and the point on the slice's
	 * edge the leader line starts from.
	 */
	public void setAngle(double angle, int anchorX, int anchorY)
	{
		this.angle   = angle;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	/** middle angle of the slice of the label */
	public double getAngle()
	{
		return angle;
	}

	public short getKind()
	{
		return kind;
	}

	public boolean isActive()
	{
		// A missing view does not hide the label; an unset active flag or a hidden view does.
		return active && (shape == null || !shape.isHidden());
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setGroup(int groupX, int groupY)
	{
		this.groupX = groupX;
		this.groupY = groupY;
	}

	public int getGroupX()
	{
		return groupX;
	}

	public int getGroupY()
	{
		return groupY;
	}

	public boolean isFixed()
	{
		return fixed;
	}

	public void setFixed(boolean fixed)
	{
		this.fixed = fixed;
		// Unfixing also forgets the area, so a later detachFrom of that area changes nothing.
		if (!fixed)
			attached = null;
	}

	/**
	 * True when the main ranges of the two labels touch or overlap.
	 */
	public boolean isAdjacent(HitRect r)
	{
		if (r == null || r == this)
			return false;
		// The +1 lets labels touch. A range ending at 9 is adjacent to one starting at 10, but not
		// to one starting at 11.
		return mainStart <= r.mainEnd() + 1 && r.mainStart <= mainEnd() + 1;
	}

	/**
	 * Fixes the label against the left or right side of the area on the cross axis.
	 */
	public void attachTo(HitRect area, boolean left)
	{
		// A left label ends where the area starts, so it is extent wide to the left. A right label
		// starts at the area's end.
		crossStart = left ? area.crossStart - extent : area.crossEnd();
		attached = area;
		fixed = true;
		sync();
	}

	/**
	 * Releases the label if it is fixed against the area.
	 */
	public void detachFrom(HitRect area)
	{
		// Only the area the label is attached to can release it.
		if (attached == area)
		{
			attached = null;
			fixed = false;
		}
	}

	/**
	 * Turns the label toward the left or right side: a left label grows away from the pie to the
	 * left, so its text is aligned at its right edge.
	 */
	public void orient(boolean left)
	{
		this.left = left;
	}

	public boolean isLeft()
	{
		return left;
	}

	/**
	 * Places the label on the main axis within start..end. A label of a group is stacked next to
	 * the group's label, following the run's direction; a fixed label keeps its place.
	 */
	public void place(boolean forward, int start, int end, HitRect group)
	{
		if (fixed)
			return;
		// An ungrouped label counts as its own group.
		this.group = group != null ? group : this;
		if (group != null)
			mainStart = forward ? group.mainEnd() + 1 : group.mainStart - weight - 1;
		// The end is clamped first and the start last, so the start wins when the range is shorter
		// than the label.
		if (mainEnd() > end)
			mainStart = end - weight;
		if (mainStart < start)
			mainStart = start;
		sync();
	}

	/**
	 * Paints the label text and, with hints, the leader line from the slice to the near side of
	 * the label.
	 */
	public void draw(Painter g, boolean hints)
	{
		if (hints)
		{
			// The leader line meets the edge facing the pie: the right edge of a left label.
			int nearX = left ? getRight() : x;
			g.lineTo(anchorX, anchorY, nearX, getCenterY());
		}
		if (text != null)
		{
			// The text takes the label's bounds on every paint, so a move shows without further
			// sync.
			text.copyFrom(this);
			text.paintWithHost(g);
		}
	}

	private void sync()
	{
		// The main axis maps to y and height, the cross axis to x and width.
		y = mainStart;
		height = weight;
		x = crossStart;
		width = extent;
	}
}
