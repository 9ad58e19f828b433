package com.f1j.data.query;

/**
 * Ordered list of sort keys, each a key name plus a sort type.
 */
public interface SortingModelInfo {


	/**
	 * Copies this model's keys into the target.
	 */
	void get(SortingModelInfo target);

	/**
	 * Replaces this model's keys with those of the source.
	 */
	void set(SortingModelInfo source);

	/**
	 * Returns the number of sort keys in the sorting model
	 */
	int getSortCount();

	/**
	 * Adds sort keys from the given sorting model to this sorting model
	 * @param newSort the sorting model
	 */
	void add(SortingModelInfo newSort);

	SortInfo add(String key, ESortType sortType);

	SortInfo add(SortInfo srtInfo);

	/**
	 * Returns the sort model sortInfo
	 * @param sortNum the sort model index
	 * @return the sort info at the given index
	 */
	SortInfo getSortInfo(int sortNum);

	/**
	 * Finds the position of the sort
	 * @param name the sort key
	 * @return the index of the sort key
	 */
	int findSortKey(String name);

	/**
	 * Removes the sort key from the sorting model
	 * @param sortName the sort key
	 */
	void removeSortKey(String sortName);

	/**
	 * Removes all sort keys.
	 */
	void clear();

    /**
     * Defines the sort key and sort type.
     */
    interface SortInfo {
        void get(SortInfo dlgInfo);

        void set(SortInfo dlgInfo);

        /**
         * Returns  sort key name
         */
        String getKey();

        void setKey(String key);

        ESortType getSortType();

        void setSortType(ESortType sortType);

	}
}
