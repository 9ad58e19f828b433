/*
 * A mutable column and row pair used as a cell position. It offers in-place arithmetic (offset,
 * sum, difference, subtract), copying and assignment through its base type, and an ordering by
 * column first, then row.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Element2;

import java.io.Serializable;

public class CellPoint extends CellPointBase implements Serializable, Element2 {
	int column;
	int row;	
	
	public void offset(int dc, int dr) {
		column += dc;
		row += dr;
	}

	/**
	 * Writes the point as source moved by dc columns and dr rows. For example, dc 2 and dr 1 from
	 * (3, 4) give column 5, row 5. Each axis reads source before writing, so source may be this
	 * point itself.
	 */
	public void setSum(int dc, int dr, CellPoint source) {
		column = dc + source.column;
		row = dr + source.row;
	}
	
	public int decrementColumn()
    {
        return --column;
    }

    /**
     * The cast throws ClassCastException when object is not a CellPoint.
     */
    public boolean equals(Copyable object)
    {
        CellPoint other = (CellPoint)object;
        return equalsPoint(other);
    }

    public boolean equalsPoint(CellPoint other)
    {
        return column == other.column && row == other.row;
    }

    public int getRow()
    {
        return row;
    }

    public int getColumn()
    {
        return column;
    }

    public int decrementRow()
    {
        return --row;
    }
	
	public int incrementColumn()
    {
        return ++column;
    }

    public int incrementRow()
    {
        return ++row;
    }

    public void assignPoint(CellPoint other)
    {
        column = other.column;
        row = other.row;
    }

    public void set(int column, int row)
    {
        this.column = column;
        this.row = row;
    }

    public void setRow(int row)
    {
        this.row = row;
    }

    public void setColumn(int column)
    {
        this.column = column;
    }

    /**
     * Stores end minus start on each axis; end (7, 9) and start (2, 4) give (5, 5).
     */
    public void diff(CellPoint end, CellPoint start)
    {
        column = end.column - start.column;
        row = end.row - start.row;
    }

    // row first, as every caller passes it
    public boolean isAt(int row, int column)
    {
        return this.column == column && this.row == row;
    }

    public void shrink()
    {
    }

    /**
     * Copies only the two coordinates; info is not consulted.
     */
    public void copy(Copyable object, CopyInfo info)
    {
        CellPoint other = (CellPoint)object;
        assignPoint(other);
    }

    public void assign(CellPointBase base)
    {
        CellPoint other = (CellPoint)base;
        assignPoint(other);
    }

    public void subtract(CellPoint other)
    {
        column -= other.column;
        row -= other.row;
    }

    /**
     * The returned point holds its own ints, so later changes to either point leave the other
     * unchanged.
     */
    public CellPoint clonePoint()
    {
        return new CellPoint(column, row);
    }

    /**
     * Orders by column, then row. (2, 5) against (2, 7) returns -1, (3, 0) against (2, 9) returns
     * 1, and equal points return 0.
     */
    public int compareTo(CellPoint other)
    {
        if(column < other.column)
            return -1;
        if(column == other.column)
            return row >= other.row ? row != other.row ? 1 : 0 : -1;
        else
            return 1;
    }
    
	public CellPoint(int column, int row) {
		this.column = column;
		this.row = row;
	}

	public CellPoint(CellPoint other) {
		column = other.column;
		row = other.row;
	}

	/**
	 * Accepts only CellPoint instances; any other CellPointBase fails the cast.
	 */
	public CellPoint(CellPointBase other) {
		this((CellPoint) other);
	}

	public CellPoint() {
	}
	
}
