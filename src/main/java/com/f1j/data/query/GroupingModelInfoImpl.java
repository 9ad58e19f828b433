package com.f1j.data.query;

import com.quavivan.util.InvalidNameException;

import java.util.ArrayList;

/**
 * A grouping model held as a list of groups and a detail sort.
 */
public class GroupingModelInfoImpl implements GroupingModelInfo
{
	private final ArrayList groups = new ArrayList();
	private final SortingModel detailSort = new SortingModel();

	public int getGroupCount()
	{
		return groups.size();
	}

	public GroupInfo getGroupInfo(int index)
	{
		return (GroupInfo) groups.get(index);
	}

	public SortingModelInfo getDetailSortingModelInfo()
	{
		return detailSort;
	}

	public void clear()
	{
		groups.clear();
		detailSort.clear();
	}

	/**
	 * Takes the groups (as copies) and the detail sort of the other model.
	 */
	public void copyFrom(GroupingModelInfo other)
	{
		// Clears first, so a null model leaves this one empty.
		clear();
		if (other == null)
			return;
		for (int i = 0; i < other.getGroupCount(); i++)
			groups.add(new GroupInfoImpl(other.getGroupInfo(i)));
		detailSort.set(other.getDetailSortingModelInfo());
	}

	/**
	 * Adds a copy of the group as the innermost; a group needs a name no other group has.
	 */
	public void add(GroupInfo info) throws InvalidNameException
	{
		// Rejects null, blank or duplicate names. Duplicates are matched ignoring case, so
		// "Region" and "region" clash.
		if (info == null || info.getName() == null || info.getName().trim().length() == 0 || indexOf(info.getName()) >= 0)
			throw new InvalidNameException();
		groups.add(new GroupInfoImpl(info));
	}

	public int indexOf(String name)
	{
		for (int i = 0; i < groups.size(); i++)
			if (((GroupInfo) groups.get(i)).getName().equalsIgnoreCase(name))
				return i;
		return -1;
	}

	public void applyDetailSortingModelInfo(SortingModelInfo info)
	{
		detailSort.set(info);
	}

	/**
	 * Checks that the group named oldName may become newInfo: the new name must not be blank nor
	 * be another group's.
	 */
	public void checkGroupInfoChange(String oldName, GroupInfo newInfo) throws InvalidNameException
	{
		String name = newInfo.getName();
		if (name == null || name.trim().length() == 0)
			throw new InvalidNameException();
		int at = indexOf(name);
		// Keeping the group's own name, even in other case, is allowed; only another group's name
		// is refused.
		if (at >= 0 && !((GroupInfo) groups.get(at)).getName().equalsIgnoreCase(oldName))
			throw new InvalidNameException();
	}

	public static class GroupInfoImpl implements GroupInfo
	{
		private String name;
		private String keyName;
		/**
		 * Final: set copies into this object rather than replacing it.
		 */
		private final SortingModel.SortInfoImpl sortInfo;

		public GroupInfoImpl()
		{
			sortInfo = new SortingModel.SortInfoImpl();
		}

		/**
		 * A group on the named field, sorted on it.
		 */
		public GroupInfoImpl(String name, ESortType sortType)
		{
			this.name = name;
			// The group is keyed on the field it is named after.
			this.keyName = name;
			sortInfo = new SortingModel.SortInfoImpl(name, sortType);
		}

		public GroupInfoImpl(GroupInfo other)
		{
			// The sort info must exist before set copies into it.
			this();
			set(other);
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getKeyName()
		{
			return keyName;
		}

		public void setKeyName(String keyName)
		{
			this.keyName = keyName;
		}

		public SortingModelInfo.SortInfo getSortInfo()
		{
			return sortInfo;
		}

		public void set(GroupInfo other)
		{
			name = other.getName();
			keyName = other.getKeyName();
			sortInfo.set(other.getSortInfo());
		}
	}
}
