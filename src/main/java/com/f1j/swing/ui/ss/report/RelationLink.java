package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Column;
import com.f1j.data.jdbc.Relationship;

/**
 * A relationship drawn between two table frames: kept on the frame of the source column, it
 * points at the target frame and column. The end points are those of the last paint.
 */
class RelationLink
{
	final Column sourceColumn;
	final TableFrame targetFrame;
	final Column targetColumn;
	final Relationship relationship;
	/** The join type of the relationship (Relationship.kInnerJoin, kLeftJoin, kRightJoin). */
	final int type;
	/**
	 * Zero until setEndpoints is first called; after that, the points of the last paint.
	 */
	int x1, y1, x2, y2;

	/**
	 * The join type is stored as passed in, separately from the relationship.
	 */
	RelationLink(Column sourceColumn, TableFrame targetFrame, Column targetColumn,
			Relationship relationship, int type)
	{
		this.sourceColumn = sourceColumn;
		this.targetFrame = targetFrame;
		this.targetColumn = targetColumn;
		this.relationship = relationship;
		this.type = type;
	}

	void setEndpoints(int x1, int y1, int x2, int y2)
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
}
