package com.f1j.data.query;

/**
 * How a report groups the rows of its query: the groups from the outermost in, each on a key
 * field with a sort, and the sort of the detail rows.
 */
public interface GroupingModelInfo
{
	public int getGroupCount();

	/**
	 * Index 0 is the outermost group.
	 */
	public GroupInfo getGroupInfo(int index);

	public SortingModelInfo getDetailSortingModelInfo();

	public void clear();

	/**
	 * One group: its name, the field it groups on, and how the groups are sorted.
	 */
	public interface GroupInfo
	{
		public String getName();

		public void setName(String name);

		public String getKeyName();

		public void setKeyName(String keyName);

		/**
		 * The sort of the groups on their key: none, ascending or descending.
		 */
		public SortingModelInfo.SortInfo getSortInfo();

		/**
		 * Takes the name, key and sort of the other group.
		 */
		public void set(GroupInfo other);
	}
}
