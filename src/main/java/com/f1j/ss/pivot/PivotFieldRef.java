/*
 * Holds a reference to a pivot field by index, its display state (auto, expanded, hidden, level,
 * blank) and an optional item, and renders it as a cell value or as label text. link() turns the
 * index into an item reference through an item table and, for an expanded, visible reference,
 * picks the item at the stored level. appendLabel() reads both of these, so link() has to run
 * first. copyFrom() copies the flags and copies the item objects through copy(info) instead of
 * sharing them.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.CellValue;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Element2;
import com.quavivan.util.FormatBase2;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightTable;

/**
* Reference to a pivot field and, optionally, one of its items.
*/ 
public class PivotFieldRef extends FormatBase2 {

	/**
	 * Position in a PivotItemTable; only link() reads it, to resolve itemRef.
	 */
	private int index;
	private double numberValue;
	/**
	 * When non-zero, writeTo() emits it as an error code instead of numberValue.
	 */
	private double offset;
	private boolean auto;
	private boolean expanded;
	private boolean hidden;
	private int level;
	private boolean blank;
	/**
	 * Resolved by link(); appendLabel() uses its new index to find the field's cell.
	 */
	private PivotItemRef itemRef;
	private PivotItemBase itemValue;
	static Class cachedClass;

	/**
	 * Indicates whether the reference is automatic.
	 */
	public boolean isAuto() {
		return this.auto;
	}

	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	/**
	 * Identifies the item.
	 */
	protected PivotItemRef getItemRef() {
		return this.itemRef;
	}

	protected void setItemRef(PivotItemRef itemRef) {
		this.itemRef = itemRef;
	}

	protected void setIndex(int index) {
		this.index = index;
	}

	protected boolean isExpanded() {
		return this.expanded;
	}

	protected void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	protected boolean isHidden() {
		return this.hidden;
	}

	protected void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	protected PivotItemBase getItemValue() {
		return this.itemValue;
	}

	protected void setItemValue(PivotItemBase itemValue) {
		this.itemValue = itemValue;
	}

	protected int getLevel() {
		return this.level;
	}

	protected void setLevel(int level) {
		this.level = level;
	}

	protected boolean isBlank() {
		return blank;
	}

	protected void setBlank(boolean blank) {
		this.blank = blank;
	}

	/**
	 * Clearing the offset makes a later writeTo() write this number unless setOffset() follows.
	 */
	protected void setNumber(final double value) {
		this.numberValue = value;
		this.offset = 0;
	}

	protected void setOffset(final double offset) {
		this.offset = offset;
	}

	/**
	 * Creates a new instance of element.
	 *
	 * @param     copyInfo   the copy mode and options.
	 * @return    new element.
	 */
	public Element2 newInstance(CopyInfo copyInfo) {
		// Returns an empty reference; copyFrom() fills it.
		return new PivotFieldRef();
	}

	/**
	 * Copies the source element to this element.
	 *
	 * @param     source   the source element.
	 * @param     info   the copy mode and options.
	 */
	public void copyFrom(Copyable source, CopyInfo info) {
		PivotFieldRef src = (PivotFieldRef)source;

		this.auto = src.auto;
		this.expanded = src.expanded;
		this.hidden = src.hidden;
		this.level = src.level;
		this.blank = src.blank;

		super.copyFrom(source, info);

		// Null item objects stay null; non-null ones are copied under the same copy options.
		this.itemRef = src.itemRef == null ? null : (PivotItemRef)src.itemRef.copy(info);
		this.itemValue = src.itemValue == null ? null : (PivotItemBase)(src.itemValue.copy(info));
	}

	/**
	 * Index, level, number and offset keep their values; only flags and item objects are cleared.
	 */
	public void reset() {
		this.auto = false;
		this.itemRef = null;
		this.expanded = false;
		this.hidden = false;
		this.itemValue = null;
		this.blank = false;
	}

	protected void link(PivotItemTable table) {
		// The table must return a non-null reference whenever this ref is expanded and visible,
		// since the next step calls into it.
		this.itemRef = table.getItemRef(index);

		// Collapsed or hidden refs leave itemValue as it was.
		if (isExpanded() && !isHidden()) {
			setItemValue(itemRef.getItemAt(getLevel()));
		}
	}

	/**
	 * Auto refs write error 4; otherwise a non-zero offset is truncated to an int error code
	 * (offset 3.0 gives code 3); otherwise the number is written.
	 */
	protected void writeTo(CellValue cell) {
		if (auto) {
			cell.setError((short) 4);
		} else if (offset != 0) {
			cell.setErrorCode((int)offset);
		} else {
			cell.setNumber(numberValue);
		}
	}

	protected void appendLabel(PivotRange2 pivot, WeightTable table, TextBuffer text) {
		// Clears the buffer, so the label replaces any earlier content.
		text.clear();

		PivotCell pivotCell = pivot.getField(this.itemRef.getNewIndex());
		TextBuffer totalText = pivotCell.getText();
		boolean leader;

		if (!isExpanded()) {
			if (!auto) {
				// Field name is quoted when the table says it needs quotes or its first
				// character's parse weight is not a letter, e.g. a name starting with a digit.
				leader = table.needsQuotes(totalText) || !table.isLetter(table.getParseWeight(totalText.charAt(0)));

				if (leader) {
					text.appendChar('\'');
				}

				text.appendQuotedBuffer(table, totalText, leader);

				if (leader) {
					text.appendChar('\'');
				}
			} else {
				// Auto collapsed refs write format name token 5 in the group's UI locale instead
				// of the field name.
				text.appendAllBytes(CellValue.getFormatNameToken((short) 5, pivot.getGroup(), pivot.getGroup().getBasicLocaleInfo().m_lcidUI));
			}
		} else {
			int position = 0;
			TextBuffer itemText = null;
			boolean repeated = false;

			if (!isHidden()) {
				// Item text comes from the field's cell at the item's new index, so itemValue must
				// be linked.
				itemText = pivotCell.getCellAt(getItemValue().getNewIndex()).getText();

				for (int i = 0; i < pivot.getFieldCount(); ++i) {
					PivotCell cell = pivot.getField(i);

					// If any other field contains the same item text, the label is qualified with
					// the field name.
					if (cell != pivotCell && cell.indexOfText(itemText) != -1) {
						repeated = true;

						break;
					}
				}
			}
			
			// Builds Field[Item]; for a hidden ref the brackets hold level + 1 instead, e.g. level
			// 2 gives [3], or [+3] when blank.
			if (repeated || isHidden()) {
				leader = table.needsQuotes(totalText) || !table.isLetter(table.getParseWeight(totalText.charAt(0)));
				
				if (leader) {
					text.appendChar('\'');
				}

				text.appendQuotedBuffer(table, totalText, leader);
				
				if (leader) {
					text.appendChar('\'');
				}

				text.appendChar('[');

				if (!isHidden()) {
					leader = table.needsQuotes(itemText) || !table.isLetter(table.getParseWeight(itemText.charAt(0)));
					
					if (leader) {
						text.appendChar('\'');
					}

					text.appendQuotedBuffer(table, itemText, leader);
					
					if (leader) {
						text.appendChar('\'');
					}
				} else {
					if (isBlank() && this.level >= 0) {
						text.appendChar('+');
					}

					pivot.getGroup().append(this.level + 1, text, pivot.getGroup().getBasicLocaleInfo().m_ctDecimalSeparator);
				}

				text.appendChar(']');
			} else {
				// Unqualified labels always wrap the item text in single quotes.
				text.appendChar('\'');
				text.appendQuotedBuffer(table, itemText, true);
				text.appendChar('\'');
			}
		}
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError with the same message.
	 */
	public static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exception) {
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}
}
