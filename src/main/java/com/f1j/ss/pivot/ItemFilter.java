/*
 * Marks hidden items of one field: apply walks the field's entries, picks positions from the mode
 * bits and calls applyToItem, which applies the stored flags and flag 31 only to items hidden at
 * itemIndex. apply reports whether any item was marked; the other overrides return fixed values.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.TextBuffer;

public class ItemFilter extends PivotFilter {
	private final short fieldIndex;
	private final int mode;
	private final int itemIndex;
	private final int flags;

	public ItemFilter(short fieldIndex, int mode, int itemIndex, int flags) {
		this.fieldIndex = fieldIndex;
		this.mode = mode;
		this.itemIndex = itemIndex;
		this.flags = flags;
	}

	FilterTarget getTarget() {
		return null;
	}

	boolean checkField(PivotField field, FieldContext context, int index) {
		return false;
	}

	protected boolean isVisible() {
		return true;
	}

	boolean applyToItem(AbstractPivotField item) {
		boolean hidden = item.isIndexHidden(this.itemIndex);
		if(hidden) {
			item.setFlags(this.flags);
			item.setFlag((short)31);
		}

		return hidden;
	}

	void clear() {
	}

	boolean isEmpty() {
		return false;
	}

	TextBuffer describe(PivotRange2 range) {
		return null;
	}

	boolean apply(PivotRange2 range) {
		PivotEntryList items = range.getEntries(this.fieldIndex);
		boolean changed = false;
		// A null list counts as empty, so the field is skipped.
		int count = items != null ? items.size() : 0;
		if(items != null && count > 0) {
			// Mode 8 alone applies to the last item only.
			if(this.mode == 8) {
				changed |= this.applyToItem(items.get(count - 1));
			} else if(this.mode != 0) {
				// Bit 0 picks the first item, bits 1 and 2 then alternate for the following items,
				// and bit 3 or the single-item case picks the last. With mode 3 and four items,
				// items 0 and 1 are applied, item 2 is not, and item 3 is skipped because bit 3 is
				// clear.
				boolean include = (this.mode & 1) != 0;
				boolean odd = false;

				for(int index = 1; index < count; ++index) {
					if(include) {
						changed |= this.applyToItem(items.get(index - 1));
					}

					include = (this.mode & (odd?4:2)) != 0;
					odd = !odd;
				}

				if((this.mode & 8) != 0 || (count == 1 && include)) {
					changed |= this.applyToItem(items.get(count - 1));
				}
			} else if(count == 1) {
				changed |= this.applyToItem(items.get(0));
			}
		}

		return changed;
	}

	boolean matches(PivotFilter other) {
		return false;
	}

	boolean matchesCell(FilterTarget target, CellPosition position) {
		return false;
	}

	boolean matchesAt(PivotRange2 range, int row, int column) {
		return false;
	}

	void refresh() {
	}
}
