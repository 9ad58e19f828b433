package com.f1j.data.query;

/**
 * Edits one group of a report and tells whether new settings can apply to it.
 */
public interface GroupInfoEditor extends GroupInfoModifier
{
	/**
	 * True when the settings can be applied: their fields exist in the report's data.
	 */
	public boolean isApplicable(GroupingModelInfo.GroupInfo info);
}
