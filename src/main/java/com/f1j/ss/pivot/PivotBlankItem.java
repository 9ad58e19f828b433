/*
 * Represents an empty pivot item. It has no text and no value, writes an empty cell value, reports
 * a byte size of 6, and compares as 0 against any item whatever the flags. newInstance ignores the
 * copy info and returns a new blank, since the item holds no state.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Group;
import com.quavivan.util.CellValue;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.Element2;

public class PivotBlankItem extends PivotItemBase
{
	PivotBlankItem()
	{
	}

	@Override
	public Element2 newInstance(CopyInfo info)
	{
		return (new PivotBlankItem());
	}

	@Override
	protected TextBuffer toText(Group group)
	{
		return (null);
	}

	@Override
	protected Object getValue()
	{
		return (null);
	}

	@Override
	protected void writeTo(CellValue value)
	{
		value.setEmpty();
	}

	@Override
	protected int getByteSize()
	{
		return (6);
	}

	@Override
	protected int compareItems(Group group, PivotItemBase other, boolean fEqualsAllowed, boolean reversed)
	{
		return (0);
	}
}
