package com.f1j.ss.pivot;

import com.quavivan.util.TextBuffer;

/**
 * A filter of a pivot table: a condition (its type, 0 for none) on a member name, whether it is
 * active and whether it is displayed. The item filter of the auto-formats is the kind that
 * selects items by position; a plain condition filter selects no cells of its own.
 */
public class PivotFilter {
	/**
	 * 0 means no condition; isEmpty tests only this, so a member name alone leaves the filter
	 * empty.
	 */
	private short conditionType;
	private String memberName;
	private boolean active;
	private boolean displayed;

	public void clearCondition() {
		conditionType = 0;
	}

	public void setConditionType(short conditionType) {
		this.conditionType = conditionType;
	}

	public short getConditionType() {
		return conditionType;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public void setDisplayed(boolean displayed) {
		this.displayed = displayed;
	}

	public boolean isDisplayed() {
		return displayed;
	}

	/** The cells the filter is bound to; a condition filter has none of its own. */
	FilterTarget getTarget() {
		// This base filter is bound to no cells; matchesCell, matchesAt and apply likewise select
		// nothing.
		return null;
	}

	boolean checkField(PivotField field, FieldContext context, int index) {
		return false;
	}

	protected boolean isVisible() {
		return displayed;
	}

	boolean applyToItem(AbstractPivotField item) {
		return false;
	}

	void clear() {
		clearCondition();
		// Active and displayed survive a clear; only the condition and the member name are reset.
		memberName = null;
	}

	boolean isEmpty() {
		return conditionType == 0;
	}

	TextBuffer describe(PivotRange2 range) {
		// No member name gives null, not an empty buffer.
		return memberName == null ? null : new TextBuffer(memberName);
	}

	/** Marks the items the filter selects; true when it marked any. */
	boolean apply(PivotRange2 range) {
		return false;
	}

	boolean matches(PivotFilter other) {
		// Classes must be equal, so a subclass never matches a base filter. Active and displayed
		// are not compared.
		return other != null && other.getClass() == getClass() && other.conditionType == conditionType && (memberName == null ? other.memberName == null : memberName.equals(other.memberName));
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
