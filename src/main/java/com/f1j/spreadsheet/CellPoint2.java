package com.f1j.spreadsheet;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Obj;

/**
 * A parsed formula as the sheet model keeps it. The formula engine supplies the implementation
 * (its token list); the model only asks what the formula refers to and copies it.
 */
public abstract class CellPoint2 extends Obj
{
	/** True when the formula is a single reference to a range of cells. */
	public abstract boolean isRange();

	/**
	 * The block a range formula refers to, as first and last row and column; it means something
	 * only while isRange is true.
	 */
	public abstract int topRow();

	public abstract int leftCol();

	public abstract int bottomRow();

	public abstract int rightCol();

	/** The sheet the reference points at, or null when it names no sheet. */
	public abstract SheetImpl getSheet();

	/** Copies the referenced block into range. */
	public abstract void getRange(CellRange range);

	/** True when the formula was changed since it was stored (for undo). */
	public abstract boolean isModified();

	/** Marks the formula as in use, so that saving and compaction keep it. */
	public abstract void setUsed();

	/**
	 * A copy of the formula as info directs; relocate is the one that moves references to a copy's
	 * target.
	 */
	public abstract CellPoint2 duplicate(CopyInfo info);

	/** The formula as it reads in the copy's target (references moved to the target book/sheet). */
	public abstract CellPoint2 relocate(BookCopyOptions options);
}
