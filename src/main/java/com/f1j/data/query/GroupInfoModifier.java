package com.f1j.data.query;

import com.quavivan.util.F1Exception;

/**
 * Gives one group's settings to edit and takes them back.
 */
public interface GroupInfoModifier
{
	/**
	 * The settings of the one group this modifier edits.
	 */
	public GroupingModelInfo.GroupInfo getGroupInfo();

	/**
	 * May refuse the settings with F1Exception.
	 */
	public void setGroupInfo(GroupingModelInfo.GroupInfo info) throws F1Exception;
}
