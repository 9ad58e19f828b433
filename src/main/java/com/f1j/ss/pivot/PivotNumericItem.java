/*
 * Stores one field's numeric items in a growable DoubleList, where NaN stands for a blank, and
 * records in flags whether blanks, numbers and only whole numbers were seen. populateItems replays
 * the list into a PivotValueList. getItem hands back one of two shared item objects instead of
 * creating new ones.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Element2;
import com.quavivan.util.Copyable;
import com.quavivan.util.DoubleList;

public class PivotNumericItem extends PivotItemCollection
{
	private PivotDoubleItem	itemValue;
	private PivotBlankItem	blankItem;
	/**
	 * Growth equals the current size clamped to 100..25000: size 40 gives 100, 5000 gives 5000,
	 * and 80000 gives 25000.
	 */
	private DoubleList		numbers	= new DoubleList()
									{
											@Override
											public int getGrowth()
											{
												return (Math.min(25000, Math.max(100, getSize())));
											}
									};
	// bit 2: whole numbers only, bit 4: has blanks, bit 8: has numbers
	private int				flags;
	/**
	 * Set once populateItems hits the entry cap. Later non-overwriting calls then return false at
	 * once.
	 */
	private boolean			overflowed;

	PivotNumericItem()
	{
		super();
		itemValue = new PivotDoubleItem(Double.NaN);
		blankItem = new PivotBlankItem();
		flags = 2;
	}

	@Override
	protected Element2 createCopy(CopyInfo info)
	{
		PivotNumericItem child = new PivotNumericItem();
		child.copyFrom(this, info);
		return (child);
	}

	@Override
	protected void copyFrom(Copyable copy, CopyInfo info)
	{
		PivotNumericItem copyFrom = (PivotNumericItem) copy;
		numbers.copy(copyFrom.numbers, info);
		flags = copyFrom.flags;
		overflowed = copyFrom.overflowed;
		super.copyFrom(copy, info);
	}

	@Override
	public int compare(Copyable other, CopyInfo info)
	{
		// Returns 0 only for another PivotNumericItem with equal numbers and the same overflow
		// state; flags are not compared.
		int result = 1;
		if (other instanceof PivotNumericItem)
		{
			PivotNumericItem compare = (PivotNumericItem) other;
			if (((numbers.equals(compare.numbers) == false))
					|| (overflowed != compare.overflowed))
				result = 1;
			else
				result = 0;
		}
		return (result);
	}

	@Override
	protected void clearItem()
	{
		// A blank is stored as NaN and also clears the whole-numbers bit.
		numbers.add(Double.NaN);
		flags &= ~2;
		flags |= 4;
	}

	protected void addValue(double value)
	{
		numbers.add(value);
		// A fractional value such as 2.5 clears bit 2, since IEEEremainder(2.5, 1) is 0.5.
		if (Math.IEEEremainder(value, 1d) == 0d)
			flags |= 1;
		else
			flags &= ~2;
		flags |= 8;
	}

	@Override
	protected boolean populateItems(PivotValueList list, boolean overwriteExisting)
	{
		if (overflowed && (overwriteExisting == false))
			return (false);

		int maxCount = numbers.getSize();
		list.ensureCapacity(maxCount);
		for (int i = 0; i < maxCount; i++)
		{
			double value = numbers.get(i);
			if (Double.isNaN(value))
				list.addBlank(true);
			else
				list.addNumber(value, true);

			// Only non-overwriting fills are capped. Once the list holds more than 32500 entries
			// it is emptied, overflowed is set, and false is returned.
			if ((overwriteExisting == false) && (list.getEntryCount() > 32500))
			{
				list.clearItems();
				overflowed = true;
				return (false); // overflow, can't add items
			}
		}
		return (true);
	}

	@Override
	protected PivotItemBase getItem(int index)
	{
		// The returned number item is shared: itemValue is overwritten on each call, so a caller
		// must use it before the next getItem.
		if ((index < 0) || (index >= numbers.getSize()))
			return (null);

		double value = numbers.get(index);
		if (Double.isNaN(value))
			return (blankItem);
		else
		{
			itemValue.setValue(value);
			return (itemValue);
		}
	}

	@Override
	protected int getItemCount()
	{
		return (numbers.getSize());
	}

	@Override
	protected void removeItem(int index)
	{
		numbers.resetCapacity(index);
	}

	@Override
	protected void applyDisplayFlags(PivotValueList list)
	{
		// An empty item leaves the list's flags untouched. Without bit 8, the numbers and
		// whole-number flags are not changed either.
		if (numbers.getSize() > 0)
		{
			list.setHasText(false);
			list.setHasLogicals(false);
			list.setHasBlanks((flags & 4) != 0);
			list.setHasErrors(false);
			if ((flags & 8) != 0)
			{
				list.setHasNumbers(true);
				list.setWholeNumbers((flags & 2) != 0);
			}
		}
	}
}
