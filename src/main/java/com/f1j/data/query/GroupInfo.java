package com.f1j.data.query;

/**
 * Information of a group.
 * 
 */
public class GroupInfo implements QueryElement{

	/**
	 * Position of the group, as returned by getIndex.
	 */
	private int index;
	private String name;
	/**
	 * Constructs a new group.
	 * @param name group name
	 * @param index group index
	 */
	public GroupInfo(String name, int index) {
		this.name = name;
		this.index = index;
	}
	
	/**
	 * Returns the group index.
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Returns the group name.
	 * @return the group name
	 */
	public String getName() {
		return name;
	}

}
