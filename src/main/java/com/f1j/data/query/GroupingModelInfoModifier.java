package com.f1j.data.query;

import com.quavivan.util.F1Exception;

/**
 * Something whose grouping model can be read and replaced (a report range's grouping).
 */
public interface GroupingModelInfoModifier
{
	public GroupingModelInfo getGroupingModelInfo();

	/**
	 * Replaces the grouping; may refuse it with F1Exception.
	 */
	public void applyGroupingModelInfo(GroupingModelInfo info) throws F1Exception;
}
