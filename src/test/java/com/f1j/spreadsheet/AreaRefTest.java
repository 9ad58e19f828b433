package com.f1j.spreadsheet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AreaRefTest
{
	/**
	 * Fill handle drag (AutoFillTool.drop): the cells the selection gained over the source block
	 * are what subtract leaves; a drag down two rows gains a block of two rows.
	 */
	@Test
	public void fillTargetIsTheGainedBlock()
	{
		// Rows 2 to 6 minus source rows 2 to 4 leave rows 5 to 6; columns 1 to 3 are unchanged.
		AreaRef dragged = new AreaRef(2, 1, 6, 3);
		CellRange[] gained = dragged.subtract(new CellRange(2, 1, 4, 3));
		assertEquals(1, gained.length);
		assertEquals("[5,1:6,3]", gained[0].toString());
	}

	/** A block that covers the area leaves nothing; one that misses it leaves the whole area. */
	@Test
	public void subtractCoveredAndDisjoint()
	{
		AreaRef area = new AreaRef(0, 0, 1, 1);
		assertEquals(0, area.subtract(new CellRange(0, 0, 5, 5)).length);
		// A disjoint block returns the whole area as a single range.
		CellRange[] rest = area.subtract(new CellRange(8, 8, 9, 9));
		assertEquals(1, rest.length);
		assertEquals("[0,0:1,1]", rest[0].toString());
	}

	/** A hole in the middle leaves the parts above, below, left and right of it. */
	@Test
	public void subtractHoleLeavesFourParts()
	{
		// Parts come in a fixed order: the full-width strips above and below, then the pieces left
		// and right in the hole's rows.
		CellRange[] parts = new AreaRef(0, 0, 4, 4).subtract(new CellRange(2, 2, 2, 2));
		assertEquals(4, parts.length);
		assertEquals("[0,0:1,4]", parts[0].toString());
		assertEquals("[3,0:4,4]", parts[1].toString());
		assertEquals("[2,0:2,1]", parts[2].toString());
		assertEquals("[2,3:2,4]", parts[3].toString());
	}
}
